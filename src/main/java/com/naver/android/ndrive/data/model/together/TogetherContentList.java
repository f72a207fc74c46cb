/*
 * Wraps a group feed response: the inherited base result plus a nested value with cover URL, group
 * name, total count and the list of TogetherContent items. Gson maps the JSON key "resultvalue"
 * onto the camelCase field through @SerializedName. The convenience getters check the nested value
 * for null and return 0 or null, while getResultValue returns it unchecked.
 */
package com.naver.android.ndrive.data.model.together;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class TogetherContentList extends BaseNPhotoResult {

    @SerializedName("resultvalue")
    private TogetherContentListResultValue resultValue;

    public TogetherContentListResultValue getResultValue() {
        return resultValue;
    }

    /**
     * The returned list is the stored one, not a copy, so edits to its items or order are visible
     * through this response.
     */
    public ArrayList<TogetherContent> getContentsList() {
        return resultValue == null ? null : resultValue.contentsList;
    }

    public int getTotalCount() {
        return resultValue == null ? 0 : resultValue.totalCount;
    }

    public String getCoverUrl() {
        return resultValue == null ? null : resultValue.coverUrl;
    }

    public String getGroupName() {
        return resultValue == null ? null : resultValue.groupName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public class TogetherContentListResultValue {

        String coverUrl;
        String groupName;
        ArrayList<TogetherContent> contentsList;
        int totalCount;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }
    }
}
