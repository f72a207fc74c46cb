/*
 * Exposes the auto-upload settings of a drive response, which sit in a nested value object,
 * through getters that tolerate that object being absent.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

public class GetUserForAutoUpload extends BaseNDriveResult {

    GetUserForAutoUploadResultValue resultvalue;

    public GetUserForAutoUploadResultValue getResultValue() {
        return resultvalue;
    }

    /**
     * When resultvalue is null each getter falls back: null for the type, false for the flag and 0
     * for the time.
     */
    public String getUploadType() {
        return resultvalue == null ? null : resultvalue.uploadType;
    }

    public boolean getUploadYN() {
        return resultvalue == null ? false : resultvalue.uploadYn;
    }

    public long getUploadTime() {
        return resultvalue == null ? 0 : resultvalue.uploadtime;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
