/*
 * Builds and posts the app's status-bar notifications for finished, failed, cancelled and paused
 * transfers, and cancels them again. Each public notifier picks a message, often by mapping a
 * server error code through getErrorCodeToString, fills plain Intents with extras naming the
 * screens to open, and hands them to showNotification or showNotificationTwoActions. Those two
 * wrap the intents as broadcasts with a shared click action, add sound unless the user's no-sound
 * setting is on, and post under an id taken from NotificationGroupID. A newer notification of the
 * same group therefore replaces the older one, and the cancel methods remove by the same ids.
 */
package com.naver.android.ndrive.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddGateActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.ui.video.VideoActivity;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.works.drive.R;

import java.util.Locale;

public class NotificationUtils {
	private static final String TAG = NotificationUtils.class.getSimpleName();
	/**
	 * Base notification id; each group adds its own number to it, so ids run from 2166 (DEFAULT)
	 * to 2179 (ONE_TB_USER).
	 */
	private static final int NOTIFICATION_GROUP_ID = 2166;
	/**
	 * Each group is one notification slot: posting twice with the same group reuses its id and
	 * replaces the notification already shown.
	 */
	public enum NotificationGroupID {
		DEFAULT(0),UPLOAD(1),DOWNLOAD(2),INVITE(3),AUTO_ACCEPT(4),MEMBER_JOINED(5), MEMBER_JOINED_AUTO(6), AUTO_UPLOAD(7), NOTICE(8), NOTICE_AUTOUPLOAD_POPUP(9), TOGETHER_VIEW(10), TOGETHER_INVITE(11), MOMENT(12),ONE_TB_USER(13);

		/**
		 * Numbers are written out rather than taken from ordinal(), and here they match
		 * declaration order; a new group needs a number no other group uses, or the two will share
		 * a notification id.
		 */
		private final int ordinalNum;
	 	private NotificationGroupID(int ordinal) {
	 		ordinalNum = ordinal;
	 	}

	 	/**
	 	 * Example: UPLOAD gives 2166 + 1 = 2167, which is both the notification id and, in
	 	 * showNotification, the PendingIntent request code.
	 	 */
	 	public int getNotificationCode() {
	 		return (NotificationUtils.NOTIFICATION_GROUP_ID + ordinalNum);
	 	}
	}
	
	/**
	 * Posts a notification that responds to a single tap. A zero or negative icon falls back to
	 * the default status icon and a null or empty title to the app name; the message fills the
	 * text, the ticker and the expanded big-text view. The passed intent is changed: its action is
	 * overwritten with the package's notification-click action, so the tap reaches a broadcast
	 * receiver rather than an activity directly.
	 */
	public static void showNotification(Context context, Intent intent, int iconRes, String title, String message, NotificationGroupID notificationGroupID) {

		if( iconRes <= 0 ) {
			iconRes = R.drawable.ic_stat_notify;
		}

		if( StringUtils.isEmpty(title) ) {
			title = context.getString(com.nhn.android.navernotice.R.string.app_name);
		}

		String action = context.getPackageName() + ".push.NOTIFICATION_CLICK";

		intent.setAction(action);

		// Intent extras don't count when PendingIntents are matched, so the group's code is used
		// as the request code to keep each group's PendingIntent apart. FLAG_CANCEL_CURRENT
		// replaces the group's earlier one so that the newest extras are the ones delivered.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationGroupID.getNotificationCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setSmallIcon(iconRes);
		builder.setColor(context.getResources().getColor(R.color.together_icon_push_background));
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		// Sound and the vibrate pattern are set only when the no-sound preference is off;
		// otherwise the notification is posted without them.
		if( isMute(context) == false )
		{
			builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			builder.setVibrate(new long[]{0});
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// build() is used from Jelly Bean on; older versions go through the earlier
		// getNotification() call.
		if (VersionUtils.hasJellyBean()) {
			mNotificationManager.notify(notificationGroupID.getNotificationCode(), builder.build());
		} else {
			mNotificationManager.notify(notificationGroupID.getNotificationCode(), builder.getNotification());
		}
	}

	/**
	 * Cancels by raw notification id, so callers must pass a group code such as
	 * NotificationGroupID.UPLOAD.getNotificationCode(), not the enum's own small number.
	 */
	public static void removeNotification(Context context, int notificationType) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationType);
	}

	/**
	 * Works like showNotification but adds two action buttons, each with its own icon, label and
	 * intent; the click action is set on all three intents.
	 */
	public static void showNotificationTwoActions(Context context, Intent intentEntire, Intent intentFirstIcon, Intent intentSecondIcon, int iconRes, String title, String message, NotificationGroupID notificationGroupID, int iconFirstRes, int iconSecondRes, String stringFirst, String stringSecond) {

		if( iconRes <= 0 ) {
			iconRes = R.drawable.ic_stat_notify;
		}

		if( StringUtils.isEmpty(title) ) {
			title = context.getString(com.nhn.android.navernotice.R.string.app_name);
		}

		String action = context.getPackageName() + ".push.NOTIFICATION_CLICK";

		intentEntire.setAction(action);
		intentFirstIcon.setAction(action);
		intentSecondIcon.setAction(action);

		// The whole-notification intent always uses request code 0, whatever the group, so it
		// stays apart from showNotification's group-coded ones but is shared by every two-action
		// notification; FLAG_CANCEL_CURRENT cancels the earlier one whose intent matches.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentEntire, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setContentIntent(pendingIntent);

		builder.setColor(context.getResources().getColor(R.color.together_icon_push_background));

		builder.setSmallIcon(iconRes);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		// Buttons use fixed request codes 2 and 1, distinct from 0 and from each other so the
		// three PendingIntents stay separate; FLAG_UPDATE_CURRENT keeps a matching existing one
		// and replaces its extras, so a later two-action notification also changes the button
		// extras of an earlier one still shown.
		PendingIntent pendingIntentIconFirst = PendingIntent.getBroadcast(context, 2, intentFirstIcon, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntentIconSecond = PendingIntent.getBroadcast(context, 1, intentSecondIcon, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.addAction(iconFirstRes, stringFirst, pendingIntentIconFirst);
		builder.addAction(iconSecondRes, stringSecond, pendingIntentIconSecond);

		if( isMute(context) == false )
		{
			builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			builder.setVibrate(new long[]{0});
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (VersionUtils.hasJellyBean()) {
			mNotificationManager.notify(notificationGroupID.getNotificationCode(), builder.build());
		} else {
			mNotificationManager.notify(notificationGroupID.getNotificationCode(), builder.getNotification());
		}
	}


	/**
	 * Removes the group's notification using the same id showNotification posted it under.
	 */
	public static void cancelNotification(Context context, NotificationGroupID notificationGroupID) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationGroupID.getNotificationCode());
	}

	/**
	 * 생성했던 모든 개별 noti를 cancel한다
	 */
	public static void cancelAll(Context context)	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * True when the user's no-sound notification setting is on; it is read from
	 * SettingsPreferences on every post.
	 */
	private static boolean isMute(Context context) {
		SettingsPreferences settingPrefs = SettingsPreferences.getInstance(context);
		boolean isMute = settingPrefs.getNoSoundNoti();
		return isMute;
	}

	/**
	 * Tells uploadCompleteNoti what kind of files finished, which picks the screen and the buttons
	 * the notification offers.
	 */
	public enum UploadFileType {
		UPLOAD_ONLY_PHOTO_TYPE, UPLOAD_ONLY_MOVIE_TYPE, UPLOAD_PHOTO_AND_VIDEO_TYPE
	}

	/**
	 * Manual versus automatic upload; it chooses the completion text and some of the extras put on
	 * the intents.
	 */
	public enum UploadMode {
		AUTO_UPLOAD_MODE, UPLOAD_MODE
	}

	/**
	 * Does nothing unless the NDriveConfig check passes. The count is formatted into a manual or
	 * automatic completion string, then the file type picks the layout: only photos get a
	 * two-button notification in the TOGETHER_VIEW group, the other two types a single-tap one in
	 * the UPLOAD group. A null file type throws NullPointerException at the switch.
	 */
	public static void uploadCompleteNoti(Context context, int uploadCount, UploadFileType uploadFileType , UploadMode uploadMode) {
		if (NDriveConfig.isNaver()) {
			String uploadCompleteStr;
			if (uploadMode == UploadMode.UPLOAD_MODE) {
				uploadCompleteStr = context.getString(R.string.upload_complete_noti, uploadCount);
			} else {
				uploadCompleteStr = context.getString(R.string.auto_upload_complete_noti, uploadCount);
			}

			switch (uploadFileType) {
				case UPLOAD_ONLY_PHOTO_TYPE:
					UploadingCompleteNotiForOnlyPhotos(context, uploadCount, uploadCompleteStr, uploadMode);
					break;
				case UPLOAD_ONLY_MOVIE_TYPE:
					UploadingCompleteNotiForOnlyMovies(context, uploadCompleteStr);
					break;
				case UPLOAD_PHOTO_AND_VIDEO_TYPE:
					UploadingCompleteNotiForPhotoAndMovie(context, uploadCompleteStr, uploadMode);
					break;
					
			}
		}
	}

	/**
	 * Tapping sends the last shown activity as next_activity and VideoActivity as
	 * add_next_activity; the list mode extra is 2 whether the upload was manual or automatic.
	 */
	public static void UploadingCompleteNotiForOnlyMovies(Context context, String uploadCompleteStr) {
		String lastActivity = AppPreferences.getInstance(context).getLastActivity();
		Intent intentForFirstIcon = new Intent();
		intentForFirstIcon.putExtra("next_activity", lastActivity);
		intentForFirstIcon.putExtra("add_next_activity", VideoActivity.class.getName());
		intentForFirstIcon.putExtra("upload_list_init_mode", 2);
		showNotification(context, intentForFirstIcon, R.drawable.ic_stat_notify, null, uploadCompleteStr, NotificationUtils.NotificationGroupID.UPLOAD);
	}

	/**
	 * Opens the upload list on top of the last activity, with mode 2 for manual uploads and 3 for
	 * automatic ones.
	 */
	public static void UploadingCompleteNotiForPhotoAndMovie(Context context, String uploadCompleteStr, UploadMode uploadMode) {
		String lastActivity = AppPreferences.getInstance(context).getLastActivity();
		Intent intentForFirstIcon = new Intent();
		intentForFirstIcon.putExtra("next_activity", lastActivity);
		intentForFirstIcon.putExtra("add_next_activity", UploadListActivity.class.getName());
		if (uploadMode == UploadMode.UPLOAD_MODE) {
			intentForFirstIcon.putExtra("upload_list_init_mode", 2);
		} else {
			intentForFirstIcon.putExtra("upload_list_init_mode", 3);
		}
		showNotification(context, intentForFirstIcon, R.drawable.ic_stat_notify, null, uploadCompleteStr, NotificationUtils.NotificationGroupID.UPLOAD);
	}

	/**
	 * Tapping the body opens the upload list in mode 3; the first button targets PhotoActivity at
	 * page 0 and the second the together photo-add gate with the upload count. The upload mode
	 * only changes the nclick_action values and push_upload_type (2 manual, 3 automatic).
	 */
	public static void UploadingCompleteNotiForOnlyPhotos(Context context, int uploadCount, String uploadCompleteStr, UploadMode uploadMode) {
		String lastActivity = AppPreferences.getInstance(context).getLastActivity();

		Intent intentEntire = new Intent();
		intentEntire.putExtra("next_activity", lastActivity);
		intentEntire.putExtra("add_next_activity", UploadListActivity.class.getName());
		intentEntire.putExtra("upload_list_init_mode", 3);

		Intent intentForFirstIcon = new Intent();
		intentForFirstIcon.putExtra("next_activity", PhotoActivity.class.getName());
		intentForFirstIcon.putExtra("page_position", 0);
		intentForFirstIcon.putExtra("nclick_category", "alr");

		Intent intentForSecondIcon = new Intent();
		intentForSecondIcon.putExtra("next_activity", TogetherPhotoAddGateActivity.class.getName());
		intentForSecondIcon.putExtra("upload_count", uploadCount);
		intentForSecondIcon.putExtra("nclick_category", "alr");
		if (uploadMode == UploadMode.UPLOAD_MODE) {
			intentForFirstIcon.putExtra("nclick_action", "photo");
			intentForSecondIcon.putExtra("nclick_action", "together");
			intentForSecondIcon.putExtra("push_upload_type", 2);
		} else {
			intentForFirstIcon.putExtra("nclick_action", "autophoto");
			intentForSecondIcon.putExtra("nclick_action", "autotogether");
			intentForSecondIcon.putExtra("push_upload_type", 3);
		}
		showNotificationTwoActions(context, intentEntire, intentForFirstIcon, intentForSecondIcon, R.drawable.ic_stat_notify, null, uploadCompleteStr, NotificationUtils.NotificationGroupID.TOGETHER_VIEW, R.drawable.noti_icon_pic, R.drawable.noti_icon_together, context.getText(R.string.together_noti_pic).toString(), context.getText(R.string.together_noti_together).toString());
	}

	/**
	 * Picks the message in a set order: unmapped codes give a generic text with the failure count;
	 * quota or size-limit texts divert to the upgrade notification and return; any other mapped
	 * text is wrapped in the auto-upload failure template. The upgrade check has to run before
	 * wrapping, since isNeed1TBUpgrade compares exact strings.
	 */
	public static void autoUploadingFailNoti(Context context, int failCount, int errorCode) {

		if (NDriveConfig.isNaver()) {
			String uploadFailStr = getErrorCodeToString(context, errorCode, NotificationGroupID.AUTO_UPLOAD);
			if (StringUtils.isEmpty(uploadFailStr)) {
				uploadFailStr = context.getString(R.string.auto_upload_fail_noti, failCount);
			} else {
				if (isNeed1TBUpgrade(context, uploadFailStr)) {
					uploadFailNotiFor1tb(context, uploadFailStr);
					return;
				}
				uploadFailStr = context.getString(R.string.notification_auto_upload_fail, uploadFailStr);
			}
			// The tap opens the upload list in mode 3, posted in the UPLOAD group so it replaces
			// any upload notification already shown.
			String lastActivityForUpload = AppPreferences.getInstance(context).getLastActivity();

			Intent intentForFirstIcon = new Intent();
			intentForFirstIcon.putExtra("next_activity", lastActivityForUpload);
			intentForFirstIcon.putExtra("add_next_activity", UploadListActivity.class.getName());
			intentForFirstIcon.putExtra("upload_list_init_mode", 3);
			showNotification(context, intentForFirstIcon, R.drawable.ic_stat_notify, null, uploadFailStr, NotificationUtils.NotificationGroupID.UPLOAD);
		}
	}

	/**
	 * Shows a failure with an upload-list button and an upgrade button, in the ONE_TB_USER group
	 * so it does not replace the UPLOAD group's notification. The body and the first button carry
	 * identical extras, both opening the upload list in mode 2.
	 */
	public static void uploadFailNotiFor1tb(Context context, String uploadFailStr) {
		String lastActivityForUpload = AppPreferences.getInstance(context).getLastActivity();

		Intent intentEntire = new Intent();
		intentEntire.putExtra("next_activity", lastActivityForUpload);
		intentEntire.putExtra("add_next_activity", UploadListActivity.class.getName());
		intentEntire.putExtra("upload_list_init_mode", 2);

		Intent intentForFirstIcon = new Intent();
		intentForFirstIcon.putExtra("next_activity", lastActivityForUpload);
		intentForFirstIcon.putExtra("add_next_activity", UploadListActivity.class.getName());
		intentForFirstIcon.putExtra("upload_list_init_mode", 2);

		Intent intentForSecondIcon = new Intent();
		intentForSecondIcon.putExtra("next_activity", lastActivityForUpload);
		intentForSecondIcon.putExtra("add_next_activity", MiniWebBrowser.class.getName());
		// The browser intent is started with FLAG_ACTIVITY_NEW_TASK and carries the upgrade page
		// as its data URI.
		intentForSecondIcon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Locale.toString gives forms such as en_US, which are passed as the lang query value.
		String paramLocale = Locale.getDefault().toString();
		// Alpha builds point at the alpha host, every other build at the production host.
		if (NDriveConfig.isAlpha()) {
			intentForSecondIcon.setData(Uri.parse("http://alpha.m.storage.example/mobile/payment/user/upgrade.nhn?lang=" + paramLocale));
		} else {
			intentForSecondIcon.setData(Uri.parse("http://m.storage.example/mobile/payment/user/upgrade.nhn?lang=" + paramLocale));
		}
		intentForSecondIcon.putExtra("appID", NDriveConstants.getAppName());

		showNotificationTwoActions(context, intentEntire, intentForFirstIcon, intentForSecondIcon, R.drawable.ic_stat_notify, null, uploadFailStr, NotificationUtils.NotificationGroupID.ONE_TB_USER, R.drawable.noti_icon_list, R.drawable.noti_icon_upgrade, context.getText(R.string.together_noti_upload_list).toString(), context.getText(R.string.together_noti_upgrade).toString());
	}

	/**
	 * Matches by exact text rather than by error code: true for the over-quota message, or for the
	 * size-limit message built with the upload maximum, the second only on KitKat and later. This
	 * works because getErrorCodeToString builds the same string for UPLOAD and AUTO_UPLOAD, so a
	 * change to either formatting must be made in both places. Callers pass only non-empty text;
	 * null would throw.
	 */
	public static boolean isNeed1TBUpgrade(Context context, String uploadFailStr) {
		return (uploadFailStr.equals(context.getString(R.string.notification_fail_over_upload_quota))
				|| (uploadFailStr.equals(context.getString(R.string.notification_fail_max_available_file_length, SpaceUtils.getReadableFileSize(TransferHelper.getUploadableMaxFileSize(context), "###,###"))) && VersionUtils.hasKitkat()));
	}

	/**
	 * Same flow as autoUploadingFailNoti, but without the configuration check, without a count in
	 * the fallback text, and with list mode 2.
	 */
	public static void uploadFailNoti(Context context, int errorCode) {
		String uploadFailStr = getErrorCodeToString(context, errorCode, NotificationGroupID.UPLOAD);
		if (StringUtils.isEmpty(uploadFailStr)) {
			uploadFailStr = context.getString(R.string.upload_fail_noti);
		} else  {
			if (isNeed1TBUpgrade(context, uploadFailStr)) {
				uploadFailNotiFor1tb(context, uploadFailStr);
				return ;
			}
			uploadFailStr = context.getString(R.string.notification_upload_fail, uploadFailStr);
		}
		String lastActivity = AppPreferences.getInstance(context).getLastActivity();
		Intent intent = new Intent();
		intent.putExtra("next_activity", lastActivity);
		intent.putExtra("add_next_activity", UploadListActivity.class.getName());
		intent.putExtra("upload_list_init_mode", 2);
		showNotification(context, intent, R.drawable.ic_stat_notify, null, uploadFailStr, NotificationGroupID.UPLOAD);
	}

	/**
	 * Download notifications use the DOWNLOAD group, so they never replace upload ones; no list
	 * mode extra is set.
	 */
	public static void downloadCompleteNoti(Context context) {
		String lastActivity = AppPreferences.getInstance(context).getLastActivity();

		Intent intent = new Intent();
		intent.putExtra( "next_activity", lastActivity);
		intent.putExtra( "add_next_activity", DownloadListActivity.class.getName());
		showNotification(context, intent, R.drawable.ic_stat_notify, null, context.getString(R.string.download_complete_noti), NotificationGroupID.DOWNLOAD);
	}

	/**
	 * Unmapped codes fall back to the generic download failure text; mapped ones are wrapped in
	 * the download failure template, with any size limit taken from the download maximum.
	 */
	public static void downloadFailNoti(Context context, int errorCode) {
		String downloadFailStr = getErrorCodeToString(context, errorCode, NotificationGroupID.DOWNLOAD);
		if (StringUtils.isEmpty(downloadFailStr)) {
			downloadFailStr = context.getString(R.string.download_fail_noti);
		} else {
			downloadFailStr = context.getString(R.string.notification_download_fail, downloadFailStr);
		}
		String lastActivity = AppPreferences.getInstance(context).getLastActivity();
		
		Intent intent = new Intent();
		intent.putExtra( "next_activity", lastActivity);
		intent.putExtra( "add_next_activity", DownloadListActivity.class.getName());
		showNotification(context, intent, R.drawable.ic_stat_notify, null, downloadFailStr, NotificationGroupID.DOWNLOAD);
	}

	/**
	 * Posts the cancel message with an empty intent, so the tap carries only the click action; it
	 * reuses the UPLOAD id and replaces any upload notification shown.
	 */
	public static void transferCancelNoti(Context context) {
		String transferFailStr = context.getString(R.string.notification_cancel);
		Intent intent = new Intent();
		showNotification(context, intent, R.drawable.ic_stat_notify, null, transferFailStr, NotificationGroupID.UPLOAD);
	}

	/**
	 * When auto upload is paused, cancelModeInfo is formatted into the pause message and the
	 * notification offers an upload-list button and a retry button marked by extra_retry;
	 * otherwise it falls back to the plain cancel notice.
	 */
	public static void transferCancelNoti(Context context, int cancelModeInfo) {
		TransferPreference tf = TransferPreference.getInstance(context);
		if (tf.isPauseAutoUpload()) {
			String transferFailStr = context.getString(R.string.notification_upload_pause_message, cancelModeInfo);
			String lastActivity = AppPreferences.getInstance(context).getLastActivity();

			Intent intentEntrie = new Intent();
			intentEntrie.putExtra("next_activity", lastActivity);
			intentEntrie.putExtra("add_next_activity", UploadListActivity.class.getName());
			intentEntrie.putExtra("upload_list_init_mode", 3);

			Intent intentForFirstIcon = new Intent();
			intentForFirstIcon.putExtra("next_activity", UploadListActivity.class.getName());
			intentForFirstIcon.putExtra("upload_list_init_mode", 3);

			Intent intentForSecondIcon = new Intent();
			intentForSecondIcon.putExtra("next_activity", UploadListActivity.class.getName());
			intentForSecondIcon.putExtra("upload_list_init_mode", 3);
			intentForSecondIcon.putExtra("extra_retry", true);
			showNotificationTwoActions(context, intentEntrie, intentForFirstIcon, intentForSecondIcon, R.drawable.ic_stat_notify, null,
					transferFailStr, NotificationUtils.NotificationGroupID.UPLOAD, R.drawable.noti_icon_list, R.drawable.noti_icon_retry, context.getText(R.string.together_noti_upload_list_view).toString(), context.getText(R.string.together_noti_retry).toString());
		} else
		{
			transferCancelNoti(context);
		}
	}

	/**
	 * Returns an empty string for codes it does not map, which every caller treats as a sign to
	 * use its generic message. Several codes share one text, such as the three lock codes.
	 */
	private static String getErrorCodeToString(Context context, int errorCode, NotificationGroupID notificationGroupID) {
			String errorMsg = "";
			switch (errorCode) {
				case ApiResultCode.OVER_UPLOAD_QUOTA: // upload limit
					errorMsg = context.getString(R.string.notification_fail_over_upload_quota);
					break;
				case ApiResultCode.EXIST_PROTECTED_FILE: // protected file..
				case ApiResultCode.DUPLICATED_FILE_EXIST:
					errorMsg = context.getString(R.string.notification_fail_exist_protected_file);
					break;
				case ApiResultCode.FILE_LOCK:
				case ApiResultCode.FOLDER_LOCK:
				case ApiResultCode.FILE_OR_FOLDER_LOCK:
					errorMsg = context.getString(R.string.notification_fail_file_lock);
					break;
				case ApiResultCode.PARENT_FOLDER_NOT_FOUND: // parent folder not found
					errorMsg = context.getString(R.string.notification_fail_parent_folder_not_found);
					break;
				case ApiResultCode.NOT_ALLOWED_NAME: // contain unavailable letter
					errorMsg = context.getString(R.string.notification_fail_not_allowed_name);
					break;
				case ApiResultCode.READ_ONLY_SERVICE_ERROR: // root of shared is not allowed
					errorMsg = context.getString(R.string.notification_fail_ros);
					break;
				case ApiResultCode.CANCEL_TRANSFER_SETTINGS_CHANGED: // user_id, host url changed during operation
					errorMsg = context.getString(R.string.notification_fail_cancel_transfer_settings_changed);
					break;
				case ApiResultCode.MAX_AVAILABLE_FILE_LENGTH: // max available size exceed
					// The size-limit text names the limit for the transfer direction: the upload
					// maximum for UPLOAD and AUTO_UPLOAD, the download maximum for any other
					// group, both formatted with the ###,### grouping pattern.
					switch (notificationGroupID) {
						case UPLOAD:
						case AUTO_UPLOAD:
							errorMsg = context.getString(R.string.notification_fail_max_available_file_length, SpaceUtils.getReadableFileSize(TransferHelper.getUploadableMaxFileSize(context), "###,###"));
							break;
						default:
							errorMsg = context.getString(R.string.notification_fail_max_available_file_length, SpaceUtils.getReadableFileSize(TransferHelper.getDownloadableMaxFileSize(context), "###,###"));
							break;
					}
					break;
				case ApiResultCode.INSUFFICIENT_STORAGE_AVAILABLE:
					errorMsg = context.getString(R.string.notification_fail_insufficient_storage_available);
					break;
				// These four raw codes all share the no-response text.
				case -2000:
				case -3000:
				case -4000:
				case -5000:
					errorMsg = context.getString(R.string.notification_fail_error_no_response);
					break;
				default:
					break;
			}
			return errorMsg;
	}
}
