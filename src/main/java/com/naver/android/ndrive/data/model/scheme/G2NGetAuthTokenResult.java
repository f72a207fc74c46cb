/*
 * The field name matches the JSON key resultvalue, since no SerializedName annotation maps it to
 * another name.
 */
package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * JSON answer of /upload/getAccessToken.json: {"resultcode":0,"message":..,"resultvalue":{"accessToken":..}}.
 */
public class G2NGetAuthTokenResult extends BaseNDriveResult {

    private G2NGetAuthTokenResultValue resultvalue;

    public G2NGetAuthTokenResultValue getResultvalue() {
        return resultvalue;
    }
}
