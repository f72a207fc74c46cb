/*
 * Wraps a session reply whose nested value carries a session key, an uploader domain and a draft
 * delivery domain. getResultValue returns the nested value unchecked, so callers test it for null
 * before reading those strings. Both toString methods use the default reflection style, which puts
 * all fields on one line.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class UploadSessionResponse extends BaseNPhotoResult {

    UploadSessionResponseValue resultvalue;

    public UploadSessionResponseValue getResultValue() {
        return resultvalue;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class UploadSessionResponseValue {

        String sessionKey;
        String uploaderDomain;
        String draftDeliveryDomain;

        public String getSessionKey() {
            return sessionKey;
        }

        public String getUploaderDomain() {
            return uploaderDomain;
        }

        public String getDraftDeliveryDomain() {
            return draftDeliveryDomain;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
