package com.naver.android.ndrive.data.model.scheme;

/**
 * The page of an office document that was last shown (0 when none was kept).
 */
public class OfficeRecentPageResult {

    private int pageno;

    public int getPageno() {
        return pageno;
    }
}
