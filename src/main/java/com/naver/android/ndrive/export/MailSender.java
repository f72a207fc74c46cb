/*
 * Builds a hand-off of up to ten selected drive files to a mail composer app, passing download
 * links rather than file contents. The BaseSender checks (count, per-file size, installed app) are
 * meant to run before send(), which calls startMailApp. That method chooses between two intent
 * shapes depending on whether the user is a one-app user, attaches a mail URI from
 * getMailUrlScheme, and adds a JSON payload from getFilesInfo. getFilesInfo in turn calls
 * getDownloadUrl and getThumbnailUrl once per item.
 */
package com.naver.android.ndrive.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

public class MailSender extends BaseSender<PropStat> {
	
	private static final String TAG = MailSender.class.getSimpleName();
	
	/**
	 * Long literals keep the product in 64 bits; the same expression in int arithmetic would
	 * overflow 2^31 and come out negative. The limit is 2,147,483,648 bytes.
	 */
	private static final long MAX_SINGLE_SIZE = 2l * 1024l * 1024l * 1024l; // 개별 파일 크기는 2GB 이하만 가능
	private static final long MAX_TOTAL_SIZE = 20l * 1024l * 1024l * 1024l; // 전체 파일 크기 제한 20GB
	private static final int MAX_COUNT = 10; // 파일 개수는 10개 이하만 가능
	
	public MailSender(SparseArray<PropStat> map) {
		super(map);
	}

	@Override
	public boolean isValidCount() {
		// Ten selected files pass and eleven fail; an empty selection also passes.
		return items.size() <= MAX_COUNT;
	}
	
	@Override
	public boolean isValidSingleSize() {
		// Fails as soon as one file is larger than 2 GB; a file of exactly 2,147,483,648 bytes
		// still passes.
		for(PropStat item : items) {
			if(item.getContentLength() > MAX_SINGLE_SIZE) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasApp(Context context) {
		if(context == null) {
			return false;
		} else {
			// One-app users are checked against a different package, so the check matches the app
			// that startMailApp will target.
			CharSequence appPackageName = context.getString(R.string.mail_app_package_name);
			if(UserPreferences.getInstance(context).isOneAppUser()) {
				appPackageName = context.getString(R.string.one_app_package_name);
			}
			return PackageUtils.isPackageInstalled(context, appPackageName.toString());
		}
	}

	@Override
	public void send(NDriveBaseActivity activity) {
		startMailApp(activity);
	}

	private void startMailApp(NDriveBaseActivity activity) {
		String userId = LoginManager.getInstance().getLoginId();
		String userName = UserPreferences.getInstance(activity).getUserName();
		String userEmail = UserPreferences.getInstance(activity).getUserEmail();
		String userIdc = UserPreferences.getInstance(activity).getUserIdc();
		String titleFormat = activity.getString(R.string.send_mail_default_title, userName);

		Intent intent;

		// Both branches read the same isOneAppUser flag as getMailUrlScheme, so the action, the
		// URI and the extra keys always describe the same target app.
		if(UserPreferences.getInstance(activity).isOneAppUser()) {
			intent = new Intent(Intent.ACTION_SEND, getMailUrlScheme(activity));
			final String prefix = activity.getString(R.string.one_app_package_name);
			// Extra keys are built from the one-app package name; this branch also sends the user
			// email, which the other branch does not.
			intent.putExtra(prefix + ".intent.extra.user-id", userId);
			intent.putExtra(prefix + ".intent.extra.user-email", userEmail);
			intent.putExtra(prefix + ".intent.extra.ndrive.user-idc", userIdc);
			intent.putExtra(prefix + ".intent.extra.ndrive.files-info", getFilesInfo(activity));
		} else {
			// The plain mail app is opened with ACTION_VIEW and fixed extra keys instead of
			// ACTION_SEND.
			intent = new Intent(Intent.ACTION_VIEW, getMailUrlScheme(activity));
			intent.putExtra("com.nhn.android.mail.intent.extra.user-id", userId);
			intent.putExtra("com.nhn.android.mail.intent.extra.ndrive.user-idc", userIdc);
			intent.putExtra("com.nhn.android.mail.intent.extra.ndrive.files-info", getFilesInfo(activity));
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, titleFormat);
		NLog.d(TAG, "MAIL  Intent=%s\nExtras=%s",  intent, intent.getExtras());


		try {
			activity.startActivity(intent);
		} catch(Exception e) {
			activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
			NLog.e(TAG, e, e.toString());
		}
	}

	private Uri getMailUrlScheme(NDriveBaseActivity activity) {
		Uri.Builder builder = new Uri.Builder();
		if(UserPreferences.getInstance(activity).isOneAppUser()) {
			builder.scheme(activity.getString(R.string.one_app_scheme));
			builder.authority("mail");
			builder.path("write");
		} else {
			builder.scheme(activity.getString(R.string.mail_app_scheme));
			builder.authority("write");
		}
		builder.appendQueryParameter("version", "1");
		// For this config only the login id is sent; otherwise the display id and the stored email
		// are both appended.
		if(NDriveConfig.isNaver()){
			builder.appendQueryParameter("userId", LoginManager.getInstance().getLoginId());
		} else {
			builder.appendQueryParameter("userId", LoginManager.getInstance().getDisplayId());
			builder.appendQueryParameter("userEmail", UserPreferences.getInstance(activity).getUserEmail());
		}

		return builder.build();
	}

	/**
	 * 메일 메뉴 선택시 파일 정보값
	 */
	public String getFilesInfo(NDriveBaseActivity activity) {
		// Produces {"files":[{"fileUri":..., "fileSize":..., "thumbUrl":...}, ...]}, with one
		// object per selected item in iteration order. An empty selection gives {"files":[]}.
		JsonArray array = new JsonArray();
		for(PropStat propStat : items) {
			JsonObject json = new JsonObject();

			// Download URL
			String downloadUrl = getDownloadUrl(activity, propStat);
			json.addProperty("fileUri", downloadUrl);

			//file size
			json.addProperty("fileSize", propStat.getContentLength());

			//미리보기 이미지
			String thumbnail = getThumbnailUrl(activity, propStat);
			// An empty thumbnail string means no thumbnail is supported, so the key is left out
			// instead of being sent empty.
			if(StringUtils.isNotEmpty(thumbnail)) {
				json.addProperty("thumbUrl", thumbnail);
			}

			array.add(json);
		}

		JsonObject result = new JsonObject();
		result.add("files", array);

		return result.toString();
	}

	public String getDownloadUrl(NDriveBaseActivity activity, PropStat item) {
		Uri.Builder builder;
		// Shared items are downloaded through the share endpoint, which needs the owner's
		// identifiers and the share number. Own files only need their href passed as orgresource.
		if(item.isShared(activity)) {
			builder = Uri.parse(UrlConstants.getUrl("/Share/GetFileDown.ndrive")).buildUpon();
			builder.appendQueryParameter("subpath", item.getSubPath());
			builder.appendQueryParameter("ownerid", item.getOwnerId());
			builder.appendQueryParameter("owneridx", item.getOwnerIdx());
			builder.appendQueryParameter("owneridcnum", item.getOwnerIdc());
			builder.appendQueryParameter("shareno", Long.toString(item.getShareNo()));
		} else {
			builder = Uri.parse(UrlConstants.getUrl("/DoDownload.ndrive")).buildUpon();
			builder.appendQueryParameter("orgresource", item.getHref());
		}
		// These parameters are appended in both branches, so every link carries the current user's
		// id and index.
		builder.appendQueryParameter("auth", "0");
		builder.appendQueryParameter("svctype", NDriveConstants.getServiceType(activity));
		builder.appendQueryParameter("userid", UserPreferences.getInstance(activity).getUserId());
		builder.appendQueryParameter("useridx", UserPreferences.getInstance(activity).getUserIdx());
		return builder.toString();
	}

	private String getThumbnailUrl(NDriveBaseActivity activity, PropStat item) {
		// Returns "" when the item is null, has no thumbnail, or has a file type outside the
		// listed cases.
		String thumbnail = "";
		if (item != null && item.hasThumbnail()) {
			String extension = FilenameUtils.getExtension(item.getHref());
			int type = NFileUtils.getFileType(extension);
			switch (type) {
				// thumbnail 이 가능하고 이미지 타입의 thumbnail 을 지원하는 것만 가져옴.
				case 1:
				case 2:
				case 3:
				case 4:
					Uri thumbnailUrl = DriveURLs.getThumbnailUrl(activity, item, "m1280_1280_2");
					thumbnail = thumbnailUrl.toString();
					break;
			}
		}
		return thumbnail;
	}
}
