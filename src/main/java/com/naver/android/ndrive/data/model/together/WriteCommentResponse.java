/*
 * Carries a single comment id from a reply; getCommentId returns 0 when the nested value is
 * missing, so 0 stands for no id.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class WriteCommentResponse extends BaseNPhotoResult {

    WriteCommentResultValue resultvalue;

    public WriteCommentResultValue getResultValue() {
        return resultvalue;
    }

    public long getCommentId() {
        return resultvalue == null ? 0L : resultvalue.commentId;
    }

    public class WriteCommentResultValue {
        long commentId;
    }
}
