/*
 * Holds a cover URL in resultvalue. No outer accessor exists and resultvalue is package-private,
 * so only code in this package can reach it and its getCoverUrl.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class ModifyGroupCoverResponse extends BaseNPhotoResult {
    ModifyGroupCoverResponseValue resultvalue;


    public class ModifyGroupCoverResponseValue {
        String coverUrl;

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
     * Produces a one-line reflective dump with resultvalue's own one-line text nested inside.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.DEFAULT_STYLE);
    }
}
