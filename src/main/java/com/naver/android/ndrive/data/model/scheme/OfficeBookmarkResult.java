package com.naver.android.ndrive.data.model.scheme;

import java.util.ArrayList;

/**
 * The bookmarked pages of one office document, in page order.
 */
public class OfficeBookmarkResult {

    private ArrayList<Integer> pagenos;

    public ArrayList<Integer> getPagenos() {
        return pagenos;
    }
}
