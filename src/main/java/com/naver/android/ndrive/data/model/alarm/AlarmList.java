package com.naver.android.ndrive.data.model.alarm;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

/**
 * Reply of appRetrieveIntegratedNoti (JSON): one page of the user's notifications in resultvalue.
 */
public class AlarmList extends BaseNDriveResult {

    private AlarmListResultValue resultvalue;

    public AlarmListResultValue getResultvalue() {
        return resultvalue;
    }
}
