/*
 * Turns push-service callbacks into server registration and local notifications. On registration,
 * requestUpdateDeviceInfo sends this device's registration id to the server, and on success stores
 * it and fetches the share and notice push flags into SettingsPreferences. On a message,
 * parseGCMPayloadMessage copies intent extras into a PushPalyload and handlePush filters it by
 * login state and those flags. handlePush then sends it by type to a handler. Each handler builds
 * a broadcast intent with action package name plus ".push.NOTIFICATION_CLICK", carrying the
 * payload and a "next_activity" extra, and showNotification posts it. AppPreferences and
 * SettingsPreferences are the shared state read and written across these steps.
 */
package com.naver.android.ndrive.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.PowerUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.settings.FileTransferSettingBO;
import com.naver.android.ndrive.data.bo.settings.PushBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.GetUserForAutoUpload;
import com.naver.android.ndrive.data.model.setting.NoticePushFlagResponse;
import com.naver.android.ndrive.data.model.setting.PushFlagResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.ui.folder.SharedFolderActivity;
import com.naver.android.ndrive.ui.folder.share.ShareFolderInfoActivity;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.setting.SettingActivity;
import com.naver.android.ndrive.ui.setting.SettingAutoUploadActivity;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.works.drive.R;
import com.nhn.npush.NPushBaseIntentService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class NDriveNPushIntentService extends NPushBaseIntentService {

    private static final String TAG = NDriveNPushIntentService.class.getSimpleName();

    public NDriveNPushIntentService() {
    }

    /**
     * Only push type 17 triggers the server update; any other type is just logged, so no device
     * info is sent for it.
     */
    @Override
    protected void onRegistered(Context context, String registrationId, int pushType) {

        NLog.d(TAG, "onRegistered() pushType=%s, registrationId=%s", pushType, registrationId);

        switch (pushType) {
            case 17: // GCM
                requestUpdateDeviceInfo(context, registrationId, "gcm");
                break;
        }
    }

    /**
     * Runs on each registration. If a stored earlier device key exists, the new push type and id
     * are saved, the old registration is deleted on the server, and the earlier key is removed, so
     * later registrations skip this block.
     */
    private void requestUpdateDeviceInfo(final Context context, final String registrationId, final String pushType) {
        // 기존 푸쉬 타입과 registration Id를 서버로 전송하기 위해 preferences에 저장한다.
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        if (prefs.getPreDeviceUniqueKey() != null) {
            prefs.setPushType(pushType);
            prefs.setPushRegistrationId(registrationId);
            // preDeviceUniqueKey를 가지고 해지 API를 호출한다.
            PushBO.requestPreDeleteDeviceInfo(context);
            prefs.removePreDeviceUniqueKey();
        }

        // deviceId, deviceType을 서버로 보낸다.
        Map<String, Object> params = new HashMap<String, Object>();
        // uniquekey comes from the current device unique key, not the earlier one checked above.
        // locale is the default locale's toString form, such as "en_US".
        params.put("deviceid", registrationId);
        params.put("devicetype", pushType);
        params.put("uniquekey", AppPreferences.getInstance(context).getDeviceUniqueKey());
        params.put("locale", Locale.getDefault().toString());

        // Push type and id are stored again only on a successful response. Each flag request then
        // runs only while its has-set check returns false, so the server value is fetched only for
        // a flag not yet recorded.
        PushBO.requestUpdateDeviceInfo(context, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {

                AppPreferences.getInstance(context).setPushType(pushType);
                AppPreferences.getInstance(context).setPushRegistrationId(registrationId);

                // 공유 푸쉬 설정값을 가져온다.
                if (!SettingsPreferences.getInstance(context).hasSetSharePush()) {
                    requestGetSharePushFlag(context, registrationId, pushType);
                }

                // 공지 푸쉬 설정값을 가져온다.
                if (!SettingsPreferences.getInstance(context).hasSetNoticePush()) {
                    requestGetNoticePushFlag(context, registrationId, pushType);
                }
            }

            // An error or cancel leaves the stored push type, id and both flags unchanged.
            @Override
            public void onError(int statusCode, InputStream responseBody) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the same three device fields as the update request. On success it stores the server's
     * share flag, which handlePush later reads to drop share pushes.
     */
    private void requestGetSharePushFlag(final Context context, String registrationId, String pushType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", registrationId);
        params.put("devicetype", pushType);
        params.put("uniquekey", AppPreferences.getInstance(context).getDeviceUniqueKey());

        PushBO.requestGetSharePushFlag(context, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                // The cast runs only after ApiHelper.isSuccess accepts the response against
                // PushFlagResponse.class; otherwise nothing is stored.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, PushFlagResponse.class)) {
                    PushFlagResponse pushFlagResponse = (PushFlagResponse) response;
                    boolean flag = pushFlagResponse.getPushFlag();
                    NLog.d(TAG, "Share push flag=%s", flag);
                    SettingsPreferences.getInstance(context).setSharePush(flag);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {

            }
        });
    }

    /**
     * Mirrors requestGetSharePushFlag for the notice flag. The stored value is what handlePush
     * reads to drop notice pushes.
     */
    private void requestGetNoticePushFlag(final Context context, String registrationId, String pushType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", registrationId);
        params.put("devicetype", pushType);
        params.put("uniquekey", AppPreferences.getInstance(context).getDeviceUniqueKey());

        PushBO.requestGetNoticePushFlag(context, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, NoticePushFlagResponse.class)) {
                    NoticePushFlagResponse pushFlagResponse = (NoticePushFlagResponse) response;
                    boolean flag = pushFlagResponse.getPushFlag();
                    NLog.d(TAG, "Notice push flag=%s", flag);
                    SettingsPreferences.getInstance(context).setNoticePush(flag);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {

            }
        });
    }

    /**
     * Reached for AUTO_UPLOAD pushes, and only when the NDriveConfig check passes. It asks the
     * server whether this user's auto upload should be on. A notification is posted only when
     * uploadYN is true and the upload type is "now" or "all".
     */
    private void requestGetUserForAutoUpload(final Context context, final PushPalyload data) {
        if (NDriveConfig.isNaver()) {
            FileTransferSettingBO.requestGetUserForAutoUpload(context, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetUserForAutoUpload.class)) {
                        GetUserForAutoUpload userForAutoUpload = (GetUserForAutoUpload) response;
                        boolean uploadYN = userForAutoUpload.getUploadYN();
                        if (uploadYN) {
                            String uploadType = userForAutoUpload.getUploadType();
                            // "now" stores the server's upload time as the start date with
                            // start-date type 301. "all" stores start date 0 with type 302. Any
                            // other type, including null, returns before settings change or the
                            // service starts.
                            if (StringUtils.equalsIgnoreCase(uploadType, "now")) {
                                long uploadTime = userForAutoUpload.getUploadTime();
                                SettingsPreferences.getInstance(context).setAutoUpload(true);
                                SettingsPreferences.getInstance(context).setAutoUploadStartDate(uploadTime);
                                SettingsPreferences.getInstance(context).setAutoUploadStartDateType(301);
                            } else if (StringUtils.equalsIgnoreCase(uploadType, "all")) {
                                SettingsPreferences.getInstance(context).setAutoUpload(true);
                                SettingsPreferences.getInstance(context).setAutoUploadStartDate(0L);
                                SettingsPreferences.getInstance(context).setAutoUploadStartDateType(302);
                            } else {
                                return;
                            }

                            // These calls follow the preference writes above. handleAutoUploadPush
                            // comes last, so its notification appears only after auto upload was
                            // switched on here.
                            NLog.d(TAG, "Start auto upload!!! (%s)", uploadType);
                            SettingsUtils.printAutoUploadPrefInNelo(getApplicationContext());
                            SettingsUtils.requestSetAutoUploadStatus(getApplicationContext());
                            TransferHelper.startAutoUploadService(getApplicationContext());
                            handleAutoUploadPush(context, data);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int statusCode, InputStream responseBody) {

                }
            });
        }
    }

    /**
     * Clears stored push state through resetPush; no server request is made on unregistration.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId, int pushType) {

        NLog.d(TAG, "onUnregistered() pushType=%s, registrationId=%s", pushType, registrationId);

        AppPreferences.getInstance(context).resetPush();
    }

    @Override
    protected void onError(Context context, String errorId, int pushType) {

    }

    /**
     * Only type 17 payloads are parsed. For any other type data stays null and the message ends
     * after logging.
     */
    @Override
    protected void onMessage(Context context, Intent intent, String payload, int pushType) {

        NLog.d(TAG, "onMessage() pushType=%s, payload=%s", pushType, payload);
        if (intent != null) {
            NLog.d(TAG, "onMessage() intent=%s, extras=%s", intent, intent.getExtras());
        }

        PushPalyload data = null;
        switch (pushType) {
            case 17: // GCM
                data = parseGCMPayloadMessage(intent, payload);
                break;
        }

        if (data != null) {
            NLog.d(TAG, "Payload=%s", data);
            handlePush(context, data);
        }
    }

    /**
     * Returns null when the intent is null or has no "type" extra, so such messages never reach
     * handlePush. All other fields are copied as strings and are null when absent. Several extra
     * keys differ from the field names, e.g. "targetUserCd" fills targetUserCode and "countPeriod"
     * fills daysToSearch.
     */
    private PushPalyload parseGCMPayloadMessage(Intent intent, String payload) {
        PushPalyload data = null;

        if (intent != null && intent.hasExtra("type")) {
            data = new PushPalyload();
            data.type = intent.getStringExtra("type");
            data.title = intent.getStringExtra("title");
            data.content = intent.getStringExtra("content");
            data.linkType = intent.getStringExtra("linkType");
            data.linkUrl = intent.getStringExtra("linkUrl");
            data.targetUserCode = intent.getStringExtra("targetUserCd");
            data.daysToSearch = intent.getStringExtra("countPeriod");
            data.path = intent.getStringExtra("path");
            data.shareNo = intent.getStringExtra("shareno");
            data.ownerId = intent.getStringExtra("ownerid");
            data.ownerIdx = intent.getStringExtra("owneridx");
            data.badgeCount = intent.getStringExtra("badge");
            data.sound = intent.getStringExtra("sound");
            data.groupId = intent.getStringExtra("groupId");
            data.albumId = intent.getStringExtra("albumId");
            data.key = intent.getStringExtra("key");
            data.target = intent.getStringExtra("target");
        }

        return data;
    }

    /**
     * A logged-out user gets nothing, not even a badge update. For a logged-in user, the badge is
     * set and the group list marked for refresh before any filtering, so even a suppressed push
     * updates both.
     */
    private void handlePush(Context context, PushPalyload data) {
        if (data == null) {
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }

        SettingsPreferences pref = SettingsPreferences.getInstance(getApplicationContext());
        boolean showNotice = pref.getNoticePush();
        boolean showShare = pref.getSharePush();

        //공통 배지갯수
        updateCommonBadgeCount(context, data);

        GroupListManager.getInstance(this).setIsNeedUpdate(true);

        // The first matching filter only logs: notice pushes with notice off, share pushes with
        // share off, then any push with empty content. Because empty content is dropped here,
        // every handler below receives non-empty content. Types are compared ignoring case. An
        // unknown type matches no branch and shows nothing. ACCEPT and AUTO_ACCEPT_EX share one
        // handler.
        if (!showNotice && data.isNoticePush()) {
            NLog.d(TAG, "Show notice push is OFF.");
        } else if (!showShare && data.isSharePush()) {
            NLog.d(TAG, "Show share push is OFF.");
        } else if (data.content == null || data.content.length() == 0) {
            NLog.d(TAG, "Show push is OFF.");
        } else if (StringUtils.equalsIgnoreCase(data.type, "NOTICE")) {
            handleNoticePush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "AUTO_UPLOAD")) {
            requestGetUserForAutoUpload(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "INVITE")) {
            handleInvitePush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "AUTO_ACCEPT")) {
            handleAutoAcceptPush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "ACCEPT")) {
            handleMemberJoinedPush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "AUTO_ACCEPT_EX")) {
            handleMemberJoinedPush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "GROUP")) {
            handleTogetherPush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "GROUPINVITE")) {
            handleTogetherGroupInvitePush(context, data);
        } else if (StringUtils.equalsIgnoreCase(data.type, "EVENT")) {
            handleMomentPush(context, data);
        }
    }

    /**
     * Builds a deep link from the app's scheme resource with host "together". groupId, key and
     * target become query parameters after version, e.g. groupId "5" and key "k" yield
     * "?version=12&groupId=5&key=k&from=…". The link becomes the intent's data for the browser
     * activity.
     */
    private void handleTogetherGroupInvitePush(Context context, PushPalyload data) {
        if (NDriveConfig.isNaver()) {
            String urlTogetherRoot = context.getString(R.string.new_scheme) + "://together";
            Uri.Builder uriBuilder = Uri.parse(urlTogetherRoot).buildUpon();
            uriBuilder.appendQueryParameter("version", "12");
            uriBuilder.appendQueryParameter("groupId", data.groupId);
            uriBuilder.appendQueryParameter("key", data.key);
            uriBuilder.appendQueryParameter("from", data.target);
            final Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
            intent.putExtra("next_activity", MiniWebBrowser.class.getName());
            intent.putExtra("appID", NDriveConstants.getAppName());
            intent.setData(uriBuilder.build());
            intent.putExtra("group_id", NotificationUtils.NotificationGroupID.NOTICE);
            intent.putExtra("payload", data);
            showNotification(context, data, intent, NotificationUtils.NotificationGroupID.TOGETHER_INVITE.getNotificationCode());
        }
    }

    /**
     * 전달 받은 정보에 따라 알림 창을 출력한다.
     */
    private void handleTogetherPush(Context context, PushPalyload data) {
        // Integer.parseInt on groupId feeds both the extra and the notification id, so each group
        // has its own slot and a newer push for that group replaces the older one. A null or
        // non-numeric groupId throws NumberFormatException here. Group ids 0 to 9 also get default
        // vibration in showNotification.
        if (NDriveConfig.isNaver()) {
            // HTML entities in the content are decoded before display. For example, "&amp;"
            // becomes "&".
            data.content = StringEscapeUtils.unescapeHtml4(data.content);
            final Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
            intent.putExtra("payload", data);
            intent.putExtra("groupId", Integer.parseInt(data.groupId));
            intent.putExtra("coverUrl", "");
            intent.putExtra("groupName", "");
            intent.putExtra("inPush", "inPush");
            intent.putExtra("next_activity", TogetherListActivity.class.getName());
            showNotification(context, data, intent, Integer.parseInt(data.groupId));
            GroupListManager.getInstance(this).setIsNeedUpdate(true);
        }
    }

    /**
     * With the screen off, the payload goes to PushScreenService via startService and no
     * notification is posted. With it on, a notification is posted under the MOMENT id. Both paths
     * carry the same next_activity and page position.
     */
    private void handleMomentPush(Context context, PushPalyload data) {
        if (NDriveConfig.isNaver()) {
            if (!PowerUtils.isScreenOn(this)) {
                final Intent intent = new Intent(this, PushScreenService.class);
                intent.setAction("com.nhn.android.ndrive.START_SCREEN_SERVICE");
                intent.putExtra("payload", data);
                intent.putExtra("next_activity", PhotoActivity.class.getName());
                intent.putExtra("page_position", 4); // 4 : moment
                startService(intent);
            } else {
                final Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
                intent.putExtra("payload", data);
                intent.putExtra("next_activity", PhotoActivity.class.getName());
                intent.putExtra("page_position", 4); // 4 : moment
                showNotification(context, data, intent, NotificationUtils.NotificationGroupID.MOMENT.getNotificationCode());
            }
        }
    }

    /**
     * linkType "2" posts nothing. It only raises the auto upload guide flag, and only when auto
     * upload is off. Otherwise targetUserCode "1" continues only when auto upload is off, and "2"
     * only when it is on. Any other code skips counting and posts the content unchanged.
     */
    private void handleNoticePush(Context context, PushPalyload data) {
        if (StringUtils.equals(data.linkType, "2")) {
            boolean isAutoUpload = SettingsPreferences.getInstance(context).getAutoUpload();
            if (!isAutoUpload) {
                NLog.d(TAG, "Show auto upload guide.");
                AppFirstRunPreferences.getInstance(context).setShowAutoUploadGuide(true);
            }
        } else {
            // targetUserCode: 1=auto upload off, 2=auto upload on
            if (StringUtils.equals(data.targetUserCode, "1")) {
                if (SettingsPreferences.getInstance(getApplicationContext()).getAutoUpload()) {
                    return;
                }

                // count is images added since the cutoff minus uploaded rows since it, floored at
                // 0. Example: countPeriod "7" gives a cutoff of now minus 604,800,000 ms; 30
                // images and 12 uploads give 18. The 24L makes the product long: 30 days is
                // 2,592,000,000 ms, beyond int range. A missing or non-digit countPeriod leaves
                // count 0, so the push is dropped below.
                int count = 0;
                if (NumberUtils.isDigits(data.daysToSearch)) {
                    int days = NumberUtils.toInt(data.daysToSearch);
                    long dateAdded = System.currentTimeMillis() - (days * 24L * 60 * 60 * 1000);
                    int mediaCount = getMediaCount(context, dateAdded);
                    int uploadCount = getUploadCount(context, dateAdded);
                    NLog.d(TAG, "mediaCount=%s, uploadCount=%s", mediaCount, uploadCount);
                    count = Math.max(0, mediaCount - uploadCount);
                }

                if (count <= 0) {
                    return;
                }

                // A "%d" placeholder is filled with count, e.g. "%d photos waiting" with count 18
                // becomes "18 photos waiting". Text without "%d" stays as sent.
                if (StringUtils.contains(data.title, "%d")) {
                    data.title = String.format(data.title, count);
                }

                if (StringUtils.contains(data.content, "%d")) {
                    data.content = String.format(data.content, count);
                }
            } else if (StringUtils.equals(data.targetUserCode, "2")) {
                if (!SettingsPreferences.getInstance(getApplicationContext()).getAutoUpload()) {
                    return;
                }

                // For code "2" the count is only the uploaded rows since the cutoff, with no media
                // comparison.
                int count = 0;
                if (NumberUtils.isDigits(data.daysToSearch)) {
                    int days = NumberUtils.toInt(data.daysToSearch);
                    long dateAdded = System.currentTimeMillis() - (days * 24L * 60 * 60 * 1000);
                    count = getUploadCount(context, dateAdded);
                }

                if (count <= 0) {
                    return;
                }

                if (StringUtils.contains(data.title, "%d")) {
                    data.title = String.format(data.title, count);
                }

                if (StringUtils.contains(data.content, "%d")) {
                    data.content = String.format(data.content, count);
                }
            }

            if (!StringUtils.isEmpty(data.content)) {
                Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
                intent.putExtra("group_id", NotificationUtils.NotificationGroupID.NOTICE);
                intent.putExtra("payload", data);

                // Picks the tap target. linkType "1" opens the in-app browser on linkUrl;
                // otherwise targetUserCode "1" or "2" opens PhotoActivity at a chosen page. With
                // none of these, no next_activity extra is set.
                if (StringUtils.equals(data.linkType, "1")) {
                    intent.putExtra("next_activity", MiniWebBrowser.class.getName());
                    intent.putExtra("appID", NDriveConstants.getAppName());
                    intent.setData(Uri.parse(data.linkUrl));
                } else if (StringUtils.equals(data.targetUserCode, "1")) {
                    intent.putExtra("next_activity", PhotoActivity.class.getName());
                    intent.putExtra("page_position", 3);
                } else if (StringUtils.equals(data.targetUserCode, "2")) {
                    intent.putExtra("next_activity", PhotoActivity.class.getName());
                    intent.putExtra("page_position", 0);
                }

                showNotification(context, data, intent, NotificationUtils.NotificationGroupID.NOTICE.getNotificationCode());
            }
        }
    }

    /**
     * Reached only from requestGetUserForAutoUpload, after auto upload was turned on, and only
     * when the NDriveConfig check passes.
     */
    private void handleAutoUploadPush(Context context, PushPalyload data) {
        if (NDriveConfig.isNaver()) {
            final Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
            intent.putExtra("group_id", NotificationUtils.NotificationGroupID.AUTO_UPLOAD);
            intent.putExtra("payload", data);
            intent.putExtra("next_activity", SettingActivity.class.getName());
            intent.putExtra("next_activity", SettingAutoUploadActivity.class.getName());
            showNotification(context, data, intent, NotificationUtils.NotificationGroupID.AUTO_UPLOAD.getNotificationCode());
        }
    }

    private void handleInvitePush(Context context, PushPalyload data) {
        // The shared-root-folder fetcher is removed before posting, so a listing cached before the
        // invite is discarded.
        ItemFetchManager.getInstance().removeFetcher(ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);

        Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
        intent.putExtra("group_id", NotificationUtils.NotificationGroupID.INVITE);
        intent.putExtra("payload", data);
        intent.putExtra("next_activity", ShareRootFolderActivity.class.getName());
        showNotification(context, data, intent, NotificationUtils.NotificationGroupID.INVITE.getNotificationCode());
    }

    private void handleAutoAcceptPush(Context context, PushPalyload data) {
        // Skipped when shareNo is empty or "0". A non-numeric shareNo passes this guard, and
        // NumberUtils.toLong turns it into 0 below.
        if (StringUtils.isEmpty(data.shareNo) || StringUtils.equals(data.shareNo, "0")) {
            return;
        }

        final Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
        intent.putExtra("group_id", NotificationUtils.NotificationGroupID.AUTO_ACCEPT);
        intent.putExtra("payload", data);
        intent.putExtra("next_activity", SharedFolderActivity.class.getName());
        intent.putExtra("path", "/");
        intent.putExtra("share_no", NumberUtils.toLong(data.shareNo));
        // share_name is the path without one leading slash, e.g. "/Trip" becomes "Trip". The
        // folder opens at "/" inside that share.
        intent.putExtra("share_name", StringUtils.removeStart(data.path, "/"));
        intent.putExtra("owner_id", data.ownerId);
        intent.putExtra("owner_idx", data.ownerIdx);

        showNotification(context, data, intent, NotificationUtils.NotificationGroupID.AUTO_ACCEPT.getNotificationCode());
    }

    /**
     * Same guard and share extras as handleAutoAcceptPush. Here the pushed path is passed as-is
     * and the target is ShareFolderInfoActivity.
     */
    private void handleMemberJoinedPush(Context context, PushPalyload data) {
        if (StringUtils.isEmpty(data.shareNo) || StringUtils.equals(data.shareNo, "0")) {
            return;
        }

        final Intent intent = new Intent(context.getPackageName() + ".push.NOTIFICATION_CLICK");
        intent.putExtra("group_id", NotificationUtils.NotificationGroupID.MEMBER_JOINED);
        intent.putExtra("payload", data);
        intent.putExtra("next_activity", ShareFolderInfoActivity.class.getName());
        intent.putExtra("path", data.path);
        intent.putExtra("share_no", NumberUtils.toLong(data.shareNo));
        intent.putExtra("share_name", StringUtils.removeStart(data.path, "/"));
        intent.putExtra("owner_id", data.ownerId);
        intent.putExtra("owner_idx", data.ownerIdx);

        showNotification(context, data, intent, NotificationUtils.NotificationGroupID.MEMBER_JOINED.getNotificationCode());
    }

    /**
     * Every click intent uses the same action and request code 0. FLAG_CANCEL_CURRENT therefore
     * cancels an earlier matching PendingIntent, one whose intent data also matches, and replaces
     * it. A tap on the older notification then no longer fires.
     */
    private void showNotification(Context context, PushPalyload data, Intent intent, int id) {
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // An empty title falls back to app_name from the notice library's resources, so a
        // notification always has a title.
        if (StringUtils.isEmpty(data.title)) {
            data.title = context.getString(com.nhn.android.navernotice.R.string.app_name);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        builder.setContentTitle(data.title);
        builder.setContentText(data.content);
        builder.setTicker(data.content);
        builder.setColor(context.getResources().getColor(R.color.together_icon_push_background));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.content));

        boolean noSoundNoti = SettingsPreferences.getInstance(getApplicationContext()).getNoSoundNoti();
        // Sound plays only when the no-sound setting is off and the payload has a sound value. Ids
        // 0 to 9 use the default sound and default vibration. Other ids, e.g. a group id of 25,
        // use the default sound with a pattern of 0 ms delay then 200 ms vibration. Otherwise the
        // pattern {0} gives no vibration.
        if (!noSoundNoti && !StringUtils.isEmpty(data.sound)) {
            if (id >= 0 && id < 10) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setVibrate(new long[]{0, 200});
            }

        } else {
            builder.setVibrate(new long[]{0});
        }

        // The light blinks on for 3000 ms and off for 3000 ms.
        builder.setLights(0xff0000ff, 3000, 3000);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with an id already showing replaces that notification, so each fixed-id kind
        // shows only its latest push.
        nm.notify(id, builder.build());
    }

    /**
     * Counts external MediaStore images added strictly after the cutoff. DATE_ADDED is in seconds,
     * so the millisecond cutoff is divided by 1000, e.g. 1,700,000,000,000 ms becomes
     * 1,700,000,000. A null cursor counts as 0.
     */
    private int getMediaCount(Context context, long dateAdded) {
        final String[] PROJECTION = new String[]{MediaStore.Images.Media.DATA};
        final String WHERE = MediaStore.Images.Media.DATE_ADDED + ">?";
        String[] whereArgs = new String[]{Long.toString(dateAdded / 1000)}; // ms -> sec

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, WHERE, whereArgs, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Counts rows in the local file_transfer table for the logged-in user with date_added after
     * the cutoff. Unlike getMediaCount, the cutoff is passed in milliseconds without conversion. A
     * null cursor counts as 0.
     */
    private int getUploadCount(Context context, long dateAdded) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        final String[] PROJECTION = new String[]{"_data"};
        final String WHERE = "user_id=? AND mode>=? AND file_type=?  AND status=? AND date_added>?";
        String[] whereArgs = new String[]{LoginManager.getInstance().getLoginId(), Integer.toString(2), Integer.toString(1), Integer.toString(1), Long.toString(dateAdded)};

        Cursor cursor = databaseHelper.query("file_transfer", PROJECTION, WHERE, whereArgs, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * NumberUtils.toInt returns 0 for a null or non-numeric badge, so a push without a badge value
     * sets the badge to 0.
     */
    private void updateCommonBadgeCount(Context context, PushPalyload payload) {
        if (payload != null) {
            int badgecount = NumberUtils.toInt(payload.badgeCount);
            PackageUtils.setBadge(context, badgecount);
        }
    }
}
