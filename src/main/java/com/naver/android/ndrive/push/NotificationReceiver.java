/*
 * Handles taps on push notifications. A NOTICE-group notification whose data URL starts with one
 * of the app's two configured schemes is opened as a view intent. Every other non-null intent is
 * redirected to the splash screen in a fresh task, optionally skipping the passcode and recording
 * a click statistic, after which the expanded notification shade is closed.
 */
package com.naver.android.ndrive.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getSimpleName();
    /**
     * Suffix only; PushScreenService prefixes it with the package name to form the broadcast
     * action for notification taps.
     */
    public static final String NOTIFICATION_CLICK = ".push.NOTIFICATION_CLICK";

    public static final String EXTRA_NCLICK_CATEGORY = "nclick_category";
    public static final String EXTRA_NCLICK_ACTION = "nclick_action";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent is ignored without any action.
        if (intent != null) {
            /**
             * open NAVER NOTICE Push
             */
            if (processUrlSchemeIfNeeded(context, intent)) {

            }
            /**
             * open N DRIVE default Push
             */
            else {
                NLog.d(TAG, "onReceive() intent=%s, extras=%s", intent, intent.getExtras());

                // The received intent is reused, keeping all push extras, and is retargeted at the
                // splash activity.
                intent.setClassName(context, SplashActivity.class.getName());
                // The splash screen is started in a new task with any existing task cleared,
                // because a receiver has no activity task of its own to start into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                /*
                 * 앱이 최상위에 있고 passcode 화면이 아니면 passcode 입력을 건너뛰도록 skip_passcode 설정
                 */
                if (ActivityUtils.isTopApplication(context)) {
                    // The passcode skip applies only when the app is already in front and the
                    // passcode screen is not the one showing.
                    String topActivity = ActivityUtils.getTopActivityClassName(context);
                    if (!StringUtils.equals(topActivity, PasscodeLockActivity.class.getName())) {
                        intent.putExtra("skip_passcode", true);
                    }
                }

                // The click statistic is sent only when both the category and the action extras
                // are present.
                if (intent.hasExtra(EXTRA_NCLICK_CATEGORY) && intent.hasExtra(EXTRA_NCLICK_ACTION)) {
                    String category = intent.getStringExtra(EXTRA_NCLICK_CATEGORY);
                    String action = intent.getStringExtra(EXTRA_NCLICK_ACTION);
                    AceHelper.nClick(TAG, category, action, null);
                }
                context.startActivity(intent);
                // Runs after startActivity so the expanded notification shade closes once the
                // screen is opened.
                closeSystemDialog(context);
            }
        }
    }

    /**
     * <pre>
     * call default url scheme
     * </pre>
     *
     * @param context
     * @param intent
     * @return
     */
    private boolean processUrlSchemeIfNeeded(Context context, Intent intent) {

        NotificationUtils.NotificationGroupID notificationGroupID = (NotificationUtils.NotificationGroupID) intent
                .getSerializableExtra("group_id");
        // Only NOTICE-group intents can take the URL path; all others return false and get the
        // default handling.
        if (notificationGroupID == NotificationUtils.NotificationGroupID.NOTICE) {
            String url = intent.getDataString();

            if (StringUtils.isNotEmpty(url)) {
                String defaultScheme = context.getString(R.string.default_scheme);
                String newScheme = context.getString(R.string.new_scheme);

                // The URL must begin with one of the two scheme strings from resources; any other
                // URL falls through to the default path.
                if (url.startsWith(defaultScheme) || url.startsWith(newScheme)) {

                    Intent schemeIntent = new Intent(Intent.ACTION_VIEW);
                    schemeIntent.setData(Uri.parse(url));
                    schemeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // If no activity handles the URL, the error is only logged.
                    try {
                        context.startActivity(schemeIntent);
                    } catch (ActivityNotFoundException e) {
                        NLog.e(TAG, e, e.toString());
                    }

                    NLog.e(TAG, "START_URLSCHEME url=%s, context=%s, %s", url, context,
                            ActivityUtils.getBaseActivityClassName(context));
                    // Returns true even when the view activity was not found, so the splash
                    // fallback is skipped in that case.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * <pre>
     * notificationbar 펼쳐진 상태에서 noti 클릭 시에 startActivity 와 함께 펼쳐진 상태의  notificationbar 닫히기 위함
     * </pre>
     *
     * @param context
     */
    private void closeSystemDialog(Context context) {
        // Sending ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade.
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialog);
    }
}
