/*
 * Reads the notice push answer, and getPushFlag turns the nested resultvalue object into a single
 * boolean.
 */
package com.naver.android.ndrive.data.model.setting;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * getNoticePush / setNoticePush answer (JSON): {"resultcode":0,"message":"...","resultvalue":{"flag":true}}.
 */
public class NoticePushFlagResponse extends BaseNDriveResult {

    @SerializedName("resultvalue")
    private NoticePushFlag result;

    /**
     * Returns false when resultvalue is missing, so such an answer reads as push off.
     */
    public boolean getPushFlag() {
        return result != null && result.flag;
    }

    /**
     * Gson fills flag from the nested object. A missing flag keeps the default false.
     */
    static class NoticePushFlag {
        @SerializedName("flag")
        boolean flag;
    }
}
