/*
 * Gson maps the JSON resultvalue object to the nested IntergratedNotiResult through
 * @SerializedName, and the unread count is its count field.
 */
package com.naver.android.ndrive.data.model.home;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * appCountIntegratedNoti answer (JSON): {"resultcode":0,"message":"...","resultvalue":{"count":3}}, the number of
 * unread notifications.
 */
public class IntergratedNoti extends BaseNDriveResult {

    @SerializedName("resultvalue")
    private IntergratedNotiResult result;

    public IntergratedNotiResult getResult() {
        return result;
    }

    /**
     * A missing count reads as 0, and getResult is null when resultvalue is absent.
     */
    public static class IntergratedNotiResult {
        @SerializedName("count")
        private int count;

        public int getCount() {
            return count;
        }
    }
}
