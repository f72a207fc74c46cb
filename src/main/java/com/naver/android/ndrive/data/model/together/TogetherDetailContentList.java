/*
 * Wraps the detail list response: a nested value holding group id, content type, a clusterYN flag
 * string, a title, the TogetherDetailContent list and a total count. Gson maps the JSON key
 * "resultvalue" onto resultValue. The outer getters for title, count and list guard against a
 * missing nested value. Group id, content type and the cluster flag are reachable only through
 * getResultValue() and the nested getters.
 */
package com.naver.android.ndrive.data.model.together;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class TogetherDetailContentList extends BaseNPhotoResult {

    @SerializedName("resultvalue")
    private TogetherDetailContentListResultValue resultValue;

    public TogetherDetailContentListResultValue getResultValue() {
        return resultValue;
    }

    public String getContentTitle() {
        // Delegates to the nested getter once the null check passes, so a missing nested value and
        // a missing title both come back as null.
        return resultValue == null ? null : resultValue.getContentTitle();
    }

    public int getTotalCount() {
        return resultValue == null ? 0 : resultValue.totalCount;
    }

    public ArrayList<TogetherDetailContent> getContentsList() {
        return resultValue == null ? null : resultValue.contentsList;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public class TogetherDetailContentListResultValue {
        int groupId;
        String contentType;
        /**
         * Kept as the raw string from the data; nothing here turns it into a boolean.
         */
        String clusterYN;
        String contentTitle;
        ArrayList<TogetherDetailContent> contentsList;
        int totalCount;

        public int getGroupId() {
            return groupId;
        }

        public String getContentType() {
            return contentType;
        }

        public String getClusterYN() {
            return clusterYN;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }
}
