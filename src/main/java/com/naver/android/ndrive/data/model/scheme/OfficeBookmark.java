/*
 * The field name matches the JSON key resultvalue; getResultValue returns null when the answer
 * lacks that object.
 */
package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * JSON answer of /api/bookmark/getBookmarkList.nhn: {"resultcode":0,"message":..,"resultvalue":{"pagenos":[..]}}.
 */
public class OfficeBookmark extends BaseNDriveResult {

    private OfficeBookmarkResult resultvalue;

    public OfficeBookmarkResult getResultValue() {
        return resultvalue;
    }
}
