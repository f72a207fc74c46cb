/*
 * Schedules a deferred restart of transfers. run() posts a message that fires ten seconds later,
 * and each new run() first cancels any pending message, so a burst of calls leads to one restart.
 * When it fires, the handler starts auto-upload if settings and network allow it. It then starts
 * manual upload and download through TransferService when any network is up. One instance, holding
 * the application context, is shared by the whole process.
 */
package com.naver.android.ndrive.transfer.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.utils.SettingsUtils;

public class RestartTransferHelper {
    private static final String TAG = RestartTransferHelper.class.getSimpleName();

    public static final int START_TRANSFER_DELAY = 10 * 1000; // 10sec
    private static final int MSG_START_TRANSFER = 9200;
    /**
     * Built with the no-argument Handler constructor during the first getInstance call. It
     * therefore binds to that thread's Looper, and that thread must have one or construction
     * throws.
     */
    private final StartTransferHandler startHandler = new StartTransferHandler();

    private static RestartTransferHelper instance = null;

    private final Context context;

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized RestartTransferHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RestartTransferHelper(context.getApplicationContext());
        }

        return instance;
    }

    private RestartTransferHelper(Context context) {
        this.context = context;
    }

    public void run() {
        sendRestartTransferMessage();
    }

    private void sendRestartTransferMessage() {
        // Dropping the pending message restarts the 10-second countdown. For example, calls at 0 s
        // and 4 s give a single restart at 14 s.
        if (startHandler.hasMessages(MSG_START_TRANSFER)) {
            startHandler.removeMessages(MSG_START_TRANSFER);
        }
        startHandler.sendEmptyMessageDelayed(MSG_START_TRANSFER, START_TRANSFER_DELAY);
    }

    private class StartTransferHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean isAutoUploadAndNetworkAvailable = TransferHelper.isAutoUploadAndNetworkAvailable(context);
            if (isAutoUploadAndNetworkAvailable) {
                startAutoUpload();
            }

            // Checked apart from the auto-upload test, so manual upload and download still start
            // when auto-upload is off or not allowed on the current network.
            boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                startUpload();
                startDownload();
            }
        }
    }

    private void startDownload() {
        Intent intent = new Intent(context, TransferService.class);
        intent.setAction("com.naver.android.ndrive.START_DOWNLOAD");
        intent.putExtra("com.naver.android.ndrive.IS_USER_TOUCH", false);
        context.startService(intent);
    }

    private void startUpload() {
        Intent intent = new Intent(context, TransferService.class);
        intent.setAction("com.naver.android.ndrive.START_UPLOAD");
        intent.putExtra("com.naver.android.ndrive.IS_USER_TOUCH", false);
        context.startService(intent);
    }

    private void startAutoUpload() {
        if (NDriveConfig.isNaver()) {
            Intent intent = new Intent(context, TransferService.class);
            intent.setAction("com.naver.android.ndrive.START_AUTO_UPLOAD");
            intent.putExtra("com.naver.android.ndrive.IS_USER_TOUCH", false);
            context.startService(intent);
        }
    }
}
