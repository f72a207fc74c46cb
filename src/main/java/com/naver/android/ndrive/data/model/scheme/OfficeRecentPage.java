/*
 * Wraps the recent-page answer: the result code and message come from BaseNDriveResult, and
 * getResultValue hands back the nested page object.
 */
package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * JSON answer of /api/bookmark/getRecentPage.nhn: {"resultcode":0,"message":..,"resultvalue":{"pageno":..}}.
 */
public class OfficeRecentPage extends BaseNDriveResult {

    private OfficeRecentPageResult resultvalue;

    public OfficeRecentPageResult getResultValue() {
        return resultvalue;
    }
}
