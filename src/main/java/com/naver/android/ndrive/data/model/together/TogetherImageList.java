/*
 * Wraps the group image list response: a nested value with group id, paging fields, total count
 * and the TogetherImage list, mapped from the "resultvalue" key through @SerializedName. The outer
 * getters return 0 or null when the nested value is missing.
 */
package com.naver.android.ndrive.data.model.together;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class TogetherImageList extends BaseNPhotoResult {

    @SerializedName("resultvalue")
    private TogetherImageListResultValue resultValue;

    public TogetherImageListResultValue getResultValue() {
        return resultValue;
    }

    public int getTotalCount() {
        return resultValue == null ? 0 : resultValue.totalCount;
    }

    public ArrayList<TogetherImage> getContentsList() {
        return resultValue == null ? null : resultValue.contentsList;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public class TogetherImageListResultValue {
        /**
         * groupId, startIndex and displayCount have no getters and appear only in toString output.
         */
        int groupId;
        ArrayList<TogetherImage> contentsList;
        int startIndex;
        int displayCount;
        int totalCount;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }
}
