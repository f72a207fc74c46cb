/*
 * Holds a push notification back until the screen is turned on, and runs only in the Naver
 * configuration. Each start command is posted to a handler with a 500 ms delay, replacing any
 * message still pending, and the handler saves that intent's extras. When the screen-on broadcast
 * arrives, the saved payload is shown as a notification whose tap broadcasts back to the app, and
 * the service stops itself. The saved extras and the receiver-registered flag are shared between
 * these callbacks.
 */
package com.naver.android.ndrive.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.nhn.android.navernotice.R;

public class PushScreenService extends Service {

    private static final String TAG = PushScreenService.class.getSimpleName();

    private static final String SERVICE_PREFIX = "com.nhn.android.ndrive.";

    public static final String SERVICE_START = SERVICE_PREFIX + "START_SCREEN_SERVICE";

    private static final int MESSAGE_DELAY_TIME = 500;
    /**
     * The `what` code of the delayed message. obtainMessage() leaves `what` at 0, so
     * hasMessages(9999) and removeMessages(9999) only match messages that carry this code.
     */
    private static final int MESSAGE_KEY = 9999;

    private ServiceHandler serviceHandler = new ServiceHandler();

    /**
     * Extras of the most recently handled start intent; it stays null until a delayed message has
     * run with a non-null intent.
     */
    private Bundle bundle = null;

    /**
     * Tracks whether screenReceiver was registered, because onCreate can stop the service without
     * registering it.
     */
    private boolean receiverRegistered = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Outside the Naver configuration the service stops at once and never listens for
        // screen-on.
        if (!NDriveConfig.isNaver()) {
            stopSelf();
        } else {
            initService();
        }
    }

    /**
     * <pre>
     * initService
     * </pre>
     */
    private void initService() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // ACTION_SCREEN_ON is delivered only to receivers registered at run time, which is why the
        // receiver is registered here and not in the manifest.
        registerReceiver(screenReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NLog.d(TAG, "onStartCommand() startId=%s", startId);

        // Drops a still-pending message so that only the latest intent within the delay window is
        // saved.
        if (serviceHandler.hasMessages(MESSAGE_KEY)) {
            serviceHandler.removeMessages(MESSAGE_KEY);
        }
        Message message = serviceHandler.obtainMessage();
        message.obj = intent;
        serviceHandler.sendMessageDelayed(message, MESSAGE_DELAY_TIME);

        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            NLog.d(TAG, "Null intent received");
        } else {
            // Each handled intent replaces the saved extras, so only the newest payload is ever
            // shown.
            bundle = intent.getExtras();
        }
    }

    /**
     * <pre>
     * 저장된 bundle 의 payload 로 notification 을 띄운다.
     * </pre>
     */
    private void handlePushIntent() {
        // Nothing is shown unless a delayed message has already saved the extras.
        if (bundle != null) {

            // The tap intent carries all the original extras under the package-prefixed click
            // action, so NotificationReceiver sees the same data.
            Intent clickIntent = new Intent(getPackageName() + NotificationReceiver.NOTIFICATION_CLICK);
            clickIntent.putExtras(bundle);

            PushPalyload pushPalyload = null;
            // The payload must be stored under "payload" as a PushPalyload; without it no
            // notification is posted.
            if (bundle.containsKey("payload")) {
                pushPalyload = (PushPalyload) bundle.get("payload");
            }

            if (pushPalyload != null) {
                showNotification(this, pushPalyload, clickIntent, NotificationUtils.NotificationGroupID.MOMENT.getNotificationCode());
            }
        }
    }

    /**
     * <pre>
     * show push notification
     * </pre>
     */
    private void showNotification(Context context, PushPalyload item, Intent intent, int notificationCode) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent matching this
        // one, so the tap delivers the newest extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // An empty title is replaced in place with the app name, so the payload object itself is
        // changed.
        if (StringUtils.isEmpty(item.title)) {
            item.title = context.getString(R.string.app_name);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(com.nhn.android.works.drive.R.drawable.ic_stat_notify);

        builder.setContentTitle(item.title);
        builder.setContentText(item.content);
        builder.setTicker(item.content);
        builder.setColor(context.getResources().getColor(com.nhn.android.works.drive.R.color.together_icon_push_background));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(item.content));

        // The user's no-sound setting or an empty payload sound gives a silent notification with
        // the vibrate pattern {0}, which has no vibration time.
        if (SettingsPreferences.getInstance(getApplicationContext()).getNoSoundNoti() || StringUtils.isEmpty(item.sound)) {
            builder.setVibrate(new long[]{0});
        } else {
            // Codes 0 to 9 use the default sound and vibration; any other code uses the default
            // sound with a 200 ms vibration starting at once.
            if (notificationCode >= 0 && notificationCode < 10) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setVibrate(new long[]{0, 200});
            }
        }
        builder.setLights(Color.BLUE, 3000, 3000);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the MOMENT group code replaces any notification already shown with the
        // same code.
        nm.notify(notificationCode, builder.build());

    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Shows the saved payload on the first screen-on, then stops the service so later
                // screen-ons do nothing.
                handlePushIntent();
                stopSelf();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against unregistering a receiver that was never registered, which would throw
        // IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Built in a field initializer with no looper argument, so it uses the looper of the thread
     * that creates the service, which is the main thread.
     */
    private final class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }

}
