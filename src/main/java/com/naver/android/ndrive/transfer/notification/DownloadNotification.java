/*
 * Shows download progress as successes over started-minus-cancelled items, refreshed by the base
 * class's delayed redraws, and posts one summary notification when every started item is done.
 * Tapping it broadcasts a click action naming DownloadListActivity. Unlike the upload variants,
 * each reported success counts through the base onSuccess without a server-result check.
 */
package com.naver.android.ndrive.transfer.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.NumeralUtils;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

public class DownloadNotification extends TransferNotification {
    private static final String TAG = DownloadNotification.class.getSimpleName();

    /**
     * Request code 100 keeps this PendingIntent apart from the upload ones, which are built with
     * the same action.
     */
    private static final int REQUEST_CODE_DOWNLOAD = 100;
    private static final int NOTIFICATION_ID_DOWNLOAD = 100;

    public DownloadNotification(Context context) {
        super(context);
        notificationID = NOTIFICATION_ID_DOWNLOAD;

        PendingIntent pendingIntent = makePendingIntent();
        if (pendingIntent != null) {
            setContentIntent(pendingIntent);
        }

        setIconResource(R.drawable.ic_stat_notify);
    }

    private PendingIntent makePendingIntent() {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".push.NOTIFICATION_CLICK");
        intent.putExtra("next_activity", DownloadListActivity.class.getName());
        return PendingIntent.getBroadcast(context, REQUEST_CODE_DOWNLOAD, intent, PendingIntent.FLAG_CANCEL_CURRENT); // 항상 최신 Intent
    }

    @Override
    protected void changeNotification() {
        String strSuccessCount = NumeralUtils.getMaxCount(successCount, "9999+");
        // The total subtracts cancelled items, so with 6 started and 1 cancelled the title counts
        // against 5.
        String strTotalCount = NumeralUtils.getMaxCount((startedId.size() - cancelCount), "9999+");
        String title = context.getString(R.string.notification_doing_download, strSuccessCount, strTotalCount);
        setTitle(title);
        setProgress((startedId.size() - cancelCount), successCount);
        showNotification();
    }

    @Override
    protected void onTransferComplete() {
        int failedCount = errorCount;
        // errorCode is the list built by onError, for example "5, 7, " after two errors, and is
        // used only in the log line.
        String errorCode = errorCodeStringBuffer.toString();
        // Cancel wins over failures, and failures win over successes; a batch with none of these
        // just removes the download notification group. This cancel notice is posted without a
        // count.
        if (isCanceled()) {
            NotificationUtils.transferCancelNoti(context);
        }
        else if (failedCount > 0) {
            NotificationUtils.downloadFailNoti(context, outputErrorCode);
            NeloLog.debug(TAG, "Download Failed. failedCount == " + failedCount + ", Error Code == " + errorCode);
        }
        else if (successCount > 0) {
            NotificationUtils.downloadCompleteNoti(context);
        }
        else {
            NotificationUtils.cancelNotification(context, NotificationUtils.NotificationGroupID.DOWNLOAD);
        }
    }

}
