/*
 * Carries the auto-upload type, on/off flag and time, which GetUserForAutoUpload reads directly
 * through package access.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

public class GetUserForAutoUploadResultValue {

    String uploadType;
    boolean uploadYn;
    long uploadtime;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
