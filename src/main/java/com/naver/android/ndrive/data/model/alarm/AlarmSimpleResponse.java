package com.naver.android.ndrive.data.model.alarm;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * Reply of the notification read and delete calls (JSON): the result code alone.
 */
public class AlarmSimpleResponse extends BaseNDriveResult {
}
