/*
 * Base for transfer notifications: counts started, succeeded, failed, cancelled and finished items
 * for a batch and renders them into one system notification. Callers report each item through
 * onStart, then onSuccess, onError or onCancel, then onDone. Starts and intermediate dones
 * schedule a debounced redraw through a Handler that calls the subclass's changeNotification. The
 * done that brings doneCount up to totalCount instead calls onTransferComplete and removes the
 * ongoing notification. No method here resets the counters.
 */
package com.naver.android.ndrive.transfer.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.transfer.helper.NotificationHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;

public abstract class TransferNotification {
    private static final String TAG = TransferNotification.class.getSimpleName();

    private static final int MSG_CHANGE_NOTIFICATION = 101;

    /**
     * A redraw request within 500 ms of the previous one pushes the redraw back another 500 ms.
     */
    private static final int CHANGE_NOTIFICATION_DELAY = 500;

    /**
     * Zero until a subclass constructor assigns its own id after this constructor has run. This
     * constructor only configures the builder and posts nothing, so no notification goes out under
     * id 0.
     */
    protected int notificationID = 0;
    private final NotificationCompat.Builder notificationBuilder;
    private final NotificationManager notificationManager;
    protected boolean isCanceled = false;

    // handler
    private final ChangeNotificationHandler handler = new ChangeNotificationHandler();

    // counts
    protected final ArrayList<Long> startedId = new ArrayList<Long>();
    protected int totalCount = 0;
    protected int successCount = 0;
    protected int errorCount = 0;
    protected int cancelCount = 0;
    protected int doneCount = 0; // 파일 개별 전송이 완료될때 마다 카운트된다
    protected int videoTypeCount = 0; // 파일 타입이 비디오인 파일을 카운트

    /**
     * Example: errors 5 then 7 produce "5, 7, ".
     */
    protected StringBuffer errorCodeStringBuffer = new StringBuffer(); // 오류 코드를 ",("콤마)으로 구분하여 스트링으로 조합한다.
    protected int outputErrorCode = 0;

    // context
    protected Context context;

    public TransferNotification(Context context) {
        this.context = context;
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager, initNotification is skipped and showNotification and
        // cancelNotification do nothing, so the instance still counts but never displays.
        if(notificationManager == null){
            NeloLog.error(TAG, "NotificationManager is null!");
        }else  {
            initNotification();
        }
    }

    private void initNotification() {
        notificationBuilder.setProgress(100, 0, false); // 혹시나 indeterminate가 true로 잘못 설정될 경우를 대비해여 막음.
        // The timestamp is fixed at construction; later redraws keep it.
        notificationBuilder.setWhen(System.currentTimeMillis());
    }

    public void setIconResource(int icon) {
        // This overload also tints the notification with a color resource; the two-argument
        // overload sets a large icon and no color.
        notificationBuilder.setColor(context.getResources().getColor(R.color.together_icon_push_background));
        notificationBuilder.setSmallIcon(icon);
    }

    public void setIconResource(int smallIcon, int largeIcon) {
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
    }

    public void setContentIntent(PendingIntent pendingIntent) {
        notificationBuilder.setContentIntent(pendingIntent);
    }

    protected void setTitle(String notiTitle) {
        // The app name becomes the title, and the given text goes in the content line and in the
        // expanded big-text style.
        notificationBuilder.setContentTitle(context.getString(com.nhn.android.navernotice.R.string.app_name));
        notificationBuilder.setContentText(notiTitle);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notiTitle));
    }

    protected void setProgress(int max, int progress) {
        notificationBuilder.setProgress(max, progress, false);
        showNotification();
    }

    protected void showNotification() {
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notificationBuilder.build());
        }
    }

    protected void cancelNotification() {

        if (notificationManager != null) {
            notificationManager.cancel(notificationID);
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public void onStart(long _id) {
        synchronized (startedId) {
            if (!startedId.contains(_id)) {
                startedId.add(_id);
            }
        }
        // Example: onStart(1), onStart(2), onStart(2) give totalCount 2, so two onDone calls
        // finish the batch.
        totalCount = startedId.size();
        sendChangeNotificationMessage();
    }

    public void onSuccess(TransferItem item, Object response) {
        // Counts every reported success; the upload subclasses override this without calling super
        // to check server results.
        successCount++;
    }

    public void onError(long _id, int error_code) {
        errorCount++; // 오류 카운트

        errorCodeStringBuffer.append(error_code).append(", "); // 오류 코드를 하나씩 추가
        // Folds each new code into the running outputErrorCode through NotificationHelper, and the
        // subclasses pass that value to their failure notices.
        outputErrorCode = NotificationHelper.getOutputErrorCode(error_code, outputErrorCode);
    }

    public void retryError() {
        // Undoes one error count for a retried item. The code already appended to
        // errorCodeStringBuffer and folded into outputErrorCode stays.
        errorCount--;
    }

    public void onCancel(long _id) {
        cancelCount++;
    }

    public void onDone(long _id) {
        doneCount++;

        NLog.d(TAG, "totalCount == %s, successCount == %s, errorCount == %s, cancelCount == %s, doneCount == %s",
                totalCount, successCount, errorCount, cancelCount, doneCount);

        if (totalCount == doneCount) {

            // A pending redraw is dropped first, so a delayed changeNotification cannot redraw
            // progress after the summary has been posted.
            if (handler.hasMessages(MSG_CHANGE_NOTIFICATION)) {
                handler.removeMessages(MSG_CHANGE_NOTIFICATION);
            }

            onTransferComplete();
            cancelNotification();
        }
        else {
            sendChangeNotificationMessage();
        }

    }

    public int getTotalCount() {
        return startedId.size();
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    protected void sendChangeNotificationMessage() {
        // Removing the queued message before reposting turns a burst of calls into one redraw, 500
        // ms after the last call.
        if (handler.hasMessages(MSG_CHANGE_NOTIFICATION)) {
            handler.removeMessages(MSG_CHANGE_NOTIFICATION);
        }

        handler.sendEmptyMessageDelayed(MSG_CHANGE_NOTIFICATION, CHANGE_NOTIFICATION_DELAY);
    }


    private class ChangeNotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            changeNotification();
        }
    }

    /**
     * Runs on the handler's thread to redraw progress from the current counts.
     */
    protected abstract void changeNotification();
    /**
     * Called from onDone when doneCount equals totalCount, before the ongoing notification is
     * cancelled, to post the batch summary.
     */
    protected abstract void onTransferComplete();


}
