/*
 * Holds a group id and a list of TogetherDetailContent in resultvalue, read through getters that
 * give 0 and null when resultvalue is missing.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

public class ContentInfo extends BaseNPhotoResult {
    ContentInfoResult resultvalue;

    public long getGroupId() {
        return resultvalue == null ? 0 : resultvalue.groupId;
    }

    /**
     * Returns the stored list itself rather than a copy, so any change a caller makes to it shows
     * up in this response.
     */
    public ArrayList<TogetherDetailContent> getContentsList() {
        return resultvalue == null ? null : resultvalue.contentsList;
    }

    public class ContentInfoResult {
        long groupId;

        ArrayList<TogetherDetailContent> contentsList;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this,
                    ToStringStyle.MULTI_LINE_STYLE);
        }
    }

    /**
     * Fields print one per line by reflection, with resultvalue's own multi-line text nested
     * inside.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.MULTI_LINE_STYLE);
    }
}
