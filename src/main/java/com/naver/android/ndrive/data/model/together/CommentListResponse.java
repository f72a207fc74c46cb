/*
 * Holds comments inside resultvalue and exposes them through null-safe getters: with no
 * resultvalue, the list comes back null and the total count comes back 0.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class CommentListResponse extends BaseNPhotoResult {

    CommentListResponseValue resultvalue;

    public CommentListResponseValue getResultValue() {
        return resultvalue;
    }

    public ArrayList<TogetherComment> getCommentList() {
        return resultvalue == null ? null : resultvalue.commentList;
    }

    /**
     * The total is read from commentsTotalCount, not from the list length, so it is a separate
     * value from getCommentList().size().
     */
    public int getTotalCount() {
        return resultvalue == null ? 0 : resultvalue.commentsTotalCount;
    }

    public class CommentListResponseValue {

        private ArrayList<TogetherComment> commentList;
        private int commentsTotalCount;
    }
}
