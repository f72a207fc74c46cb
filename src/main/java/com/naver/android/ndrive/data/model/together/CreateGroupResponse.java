/*
 * Carries a group id and a cover URL in resultvalue, and hands out the inner object as it stands.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class CreateGroupResponse extends BaseNPhotoResult {

    CreateGroupResponseValue resultvalue;

    /**
     * There is no null guard here: when resultvalue is absent this returns null, and chaining
     * getGroupId() on it throws NullPointerException.
     */
    public CreateGroupResponseValue getResultValue() {
        return resultvalue;
    }

    public class CreateGroupResponseValue {

        int groupId;
        String coverUrl;

        public int getGroupId() {
            return groupId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this,
                    ToStringStyle.DEFAULT_STYLE);
        }
    }

    /**
     * DEFAULT_STYLE puts the class name and identity hash first, then all fields on one line
     * inside brackets.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.DEFAULT_STYLE);
    }
}
