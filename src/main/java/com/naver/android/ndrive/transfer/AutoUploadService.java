/*
 * Background service that watches the external image and video MediaStore URIs and queues an
 * AutoUploadPrepareTask after two seconds without further changes. Content changes and every start
 * command both go through sendAutoUploadMessage, which replaces any pending message, so a burst of
 * changes yields one scan. The handler only submits the task; the scan itself runs on a
 * single-thread executor, so tasks run one at a time in submission order. Unless
 * NDriveConfig.isNaver() holds, the service stops itself at creation.
 */
package com.naver.android.ndrive.transfer;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 사진/비디오가 추가되었을 때 ContentObserver 를 받고 자동업로드 루틴이 돌기 위한 서비스.
 */
public class AutoUploadService extends Service {

    private static final String TAG = AutoUploadService.class.getSimpleName();

    private static final int MESSAGE_START_AUTO_UPLOAD = 9999;

    private ExecutorService executor;

    public AutoUploadService() {}

    @Override public void onCreate() {
        super.onCreate();

        // On this path no observers are registered and no executor is created.
        if (!NDriveConfig.isNaver()) {
            stopSelf();
        } else {
            initService();
        }
    }

    private void initService() {
        // Configuration and URLs are initialized before the observers are registered, since a
        // change can trigger a scan that calls the server.
        NDriveConfig.init(getApplicationContext());
        UrlConstants.init();
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
        executor = Executors.newFixedThreadPool(1);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        NLog.d(TAG, "onStartCommand startId == %s", startId);
        sendAutoUploadMessage();
        // START_STICKY asks the system to recreate the service after it is killed, which triggers
        // a fresh scan.
        return START_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        NLog.d(TAG, "onDestroy~~~");
        getContentResolver().unregisterContentObserver(imageObserver);
        getContentResolver().unregisterContentObserver(videoObserver);
        // Drops a pending scan so none is queued after destruction.
        autoUploadHandler.removeMessages(MESSAGE_START_AUTO_UPLOAD);
        // executor is never created when the service stops itself in onCreate
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private final AutoUploadHandler autoUploadHandler = new AutoUploadHandler();

    /**
     * The Handler is created when the field is initialized, so change callbacks are delivered on
     * the looper of the thread that constructs the service.
     */
    private final ContentObserver imageObserver = new ContentObserver(new Handler()) {
        @Override public void onChange(boolean selfChange) {
            // The older single-argument callback is routed to the two-argument form with a null
            // URI.
            this.onChange(selfChange, null);
        }

        @Override public void onChange(boolean selfChange, Uri uri) {
            NLog.d(TAG, "ImageObserver~~~! uri == %s", uri);
            sendAutoUploadMessage();
        }
    };

    private final ContentObserver videoObserver = new ContentObserver(new Handler()) {
        @Override public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override public void onChange(boolean selfChange, Uri uri) {
            NLog.d(TAG, "VideoObserver~~~! uri == %s", uri);
            sendAutoUploadMessage();
        }
    };

    /**
     * Debounces bursts: changes at 0 ms and 1,500 ms leave one message, handled at 3,500 ms.
     */
    private void sendAutoUploadMessage() {
        if (autoUploadHandler.hasMessages(MESSAGE_START_AUTO_UPLOAD)) {
            autoUploadHandler.removeMessages(MESSAGE_START_AUTO_UPLOAD);
        }
        Message msg = Message.obtain();
        msg.what = MESSAGE_START_AUTO_UPLOAD;
        autoUploadHandler.sendMessageDelayed(msg, 2000);
    }

    private void executeAutoUpload() {
        try {
            boolean isAutoUpload = TransferHelper.isAutoUploadAndNetworkAvailable(getApplicationContext());
            if (isAutoUpload) {
                AutoUploadPrepareTask aupw =
                        new AutoUploadPrepareTask(getApplicationContext());
                // Tasks are not submitted once the executor has been shut down in onDestroy.
                if (!(executor.isShutdown() || executor.isTerminated())) {
                    executor.execute(aupw);
                }
            }
        } catch(Exception e) {
            // Any exception is only logged, so a failed submit never crashes the handler's thread.
            NLog.e(TAG, e, e.toString());
        }
    }

    private class AutoUploadHandler extends Handler {

        @Override public void handleMessage(Message msg) {
            switch(msg.what) {
                case MESSAGE_START_AUTO_UPLOAD:
                    executeAutoUpload();
                    break;
            }
        }
    }
}
