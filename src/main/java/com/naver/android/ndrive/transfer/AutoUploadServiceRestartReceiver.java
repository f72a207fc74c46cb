/*
 * Broadcast receiver that restarts the auto-upload service through TransferHelper whenever it
 * receives any intent, without checking the action, but only when NDriveConfig.isNaver() holds. It
 * passes the application context, which outlives the short-lived receiver context.
 */
package com.naver.android.ndrive.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

public class AutoUploadServiceRestartReceiver extends BroadcastReceiver {
    private static final String TAG = AutoUploadServiceRestartReceiver.class.getSimpleName();
    @Override public void onReceive(Context context, Intent intent) {
        if (NDriveConfig.isNaver()) {
            NLog.d(TAG, "AutoUploadServiceRestartReceiver.onReceive() intent=%s", intent);
            TransferHelper.startAutoUploadService(context.getApplicationContext());
        }
    }
}
