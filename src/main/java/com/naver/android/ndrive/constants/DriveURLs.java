/*
 * Builds the download and thumbnail URIs for drive items from a PropStat. getDownloadUrl and
 * getThumbnailUrl pick a route from the item's fields and the build config. Each route hands off
 * to one builder, which starts from a base URL given by UrlConstants and appends query parameters.
 * Download builders share appendDefaultQueryParams, which reads the stored user ids, the
 * mobile-network setting and the current Wi-Fi state on every call; the NDrive thumbnail builders
 * append only the user part by hand. exceptUrlParam trims a thumbnail URL back to a form without
 * its type and size.
 */
package com.naver.android.ndrive.constants;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.NetworkStateUtils;

import org.apache.commons.io.FilenameUtils;

public class DriveURLs {
	private static final String TAG = DriveURLs.class.getSimpleName();
	
	/**
	 * Picks the download route in a fixed order. A photo download path plus token wins even for
	 * shared items; otherwise shared items go to the share endpoint and all others to the user's
	 * own endpoints. In each of those two branches, an empty sub-path or href falls back to the
	 * resource-number form.
	 */
	public static Uri getDownloadUrl(Context context, PropStat item) {
		Uri uri;
		
		// Both values must be non-empty; a path without a token falls through to the shared or own
		// branches.
		if (StringUtils.isNotEmpty(item.getPhotoDownloadPath()) &&
				StringUtils.isNotEmpty(item.getPhotoDownloadToken())) {

			uri = getNPhotoDownloadUrl(item.getPhotoDownloadPath(), item.getPhotoDownloadToken());
		} else if (item.isShared(context)) {
			if (StringUtils.isEmpty(item.getSubPath())) {
				uri = getSharedNDriveDownloadByResourceNoUrl(context, item.getResourceNoString(), item.getShareNoString(), item.getOwnerId(), item.getOwnerIdx(), item.getOwnerIdc());
			} else {
				uri = getSharedNDriveDownloadUrl(context, item.getSubPath(), item.getShareNoString(), item.getOwnerId(), item.getOwnerIdx(), item.getOwnerIdc());
			}
		} else {
			if (StringUtils.isEmpty(item.getHref())) {
				uri = getMyNDriveDownloadByResourceNoUrl(context, item.getResourceNoString());
			} else {
				uri = getMyNDriveDownloadUrl(context, item.getHref());
			}
		}
		return uri;
	}
	
	public static Uri getMyNDriveDownloadUrl(Context context, String href) {
		Uri.Builder builder = Uri.parse(UrlConstants.getUrl("/DoDownload.ndrive")).buildUpon();
		appendDefaultQueryParams(context, builder);
		builder.appendQueryParameter("orgresource", href);
		NLog.i(TAG, "getMyNDriveDownloadUrl() %s", builder.toString());
		return builder.build();
	}
	
	public static Uri getMyNDriveDownloadByResourceNoUrl(Context context, String resourceNo) {
		Uri.Builder builder = Uri.parse(UrlConstants.getUrl("/DoDownloadByRn.ndrive")).buildUpon();
		appendDefaultQueryParams(context, builder);
		// Keeps only the part before the first colon, so "123:4" is sent as "123"; a value without
		// a colon is sent whole.
		builder.appendQueryParameter("resourceno", StringUtils.substringBefore(resourceNo, ":"));
		NLog.i(TAG, "getMyNDriveDownloadByResourceNoUrl() %s", builder.toString());
		return builder.build();
	}
	
	public static Uri getSharedNDriveDownloadUrl(Context context, String subpath, String shareNo, String ownerId, String ownerIdx, String ownerIdc) {
		// Uses the same endpoint as getSharedNDriveDownloadByResourceNoUrl; the two differ only in
		// sending subpath instead of resourceno.
		Uri.Builder builder = Uri.parse(UrlConstants.getUrl("/Share/GetFileDownByRn.ndrive")).buildUpon();
		appendDefaultQueryParams(context, builder);
		builder.appendQueryParameter("subpath", subpath);
		builder.appendQueryParameter("shareno", shareNo);
		builder.appendQueryParameter("ownerid", ownerId);
		builder.appendQueryParameter("owneridx", ownerIdx);
		builder.appendQueryParameter("owneridcnum", ownerIdc);
		NLog.i(TAG, "getSharedNDriveDownloadUrl() %s", builder.toString());
		return builder.build();
	}
	
	public static Uri getSharedNDriveDownloadByResourceNoUrl(Context context, String resourceNo, String shareNo, String ownerId, String ownerIdx, String ownerIdc) {
		Uri.Builder builder = Uri.parse(UrlConstants.getUrl("/Share/GetFileDownByRn.ndrive")).buildUpon();
		appendDefaultQueryParams(context, builder);
		builder.appendQueryParameter("resourceno", StringUtils.substringBefore(resourceNo, ":"));
		builder.appendQueryParameter("shareno", shareNo);
		builder.appendQueryParameter("ownerid", ownerId);
		builder.appendQueryParameter("owneridx", ownerIdx);
		builder.appendQueryParameter("owneridcnum", ownerIdc);
		NLog.i(TAG, "getSharedNDriveDownloadByResourceNoUrl() %s", builder.toString());
		return builder.build();
	}
	
	public static Uri getNPhotoDownloadUrl(String downloadPath, String downloadToken) {
		// The path is joined to the thumbnail domain by plain string concatenation, not as a path
		// segment, so any separator between them must come from one of the two strings.
		Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain() + downloadPath).buildUpon();
		builder.appendQueryParameter("t", downloadToken);
		NLog.i(TAG, "getNPhotoDownloadUrl() %s", builder.toString());
		return builder.build();
	}
	
	/**
	 * Called by every download builder except the photo one, right after the base URL is parsed,
	 * so these six parameters come first in the query. allow3g4g mirrors the stored mobile-network
	 * setting and iswifi the live Wi-Fi check, each as "true" or "false".
	 */
	private static void appendDefaultQueryParams(Context context, Uri.Builder builder) {
		boolean useMobileNetwork = SettingsPreferences.getInstance(context).getUseMobileNetwork();
		boolean isWifiConnected = NetworkStateUtils.isWifiConnected(context);

		builder.appendQueryParameter("auth", "0");
		builder.appendQueryParameter("svctype", NDriveConstants.getServiceType(context));
		builder.appendQueryParameter("userid", UserPreferences.getInstance(context).getUserId());
		builder.appendQueryParameter("useridx", UserPreferences.getInstance(context).getUserIdx());
		builder.appendQueryParameter("allow3g4g", Boolean.toString(useMobileNetwork));
		builder.appendQueryParameter("iswifi", Boolean.toString(isWifiConnected));
	}
	
	/**
	 * Only a Naver build with file type 1 (photo, per the comment below) uses the photo thumbnail
	 * service; every other case, including photos on other builds, goes to the drive's DoDownload
	 * or GetFileDown thumbnails.
	 */
	public static Uri getThumbnailUrl(Context context, PropStat item, String type) {
        String extension = FilenameUtils.getExtension(item.getHref());
        // 파일 타입 1: 사진
        return (NDriveConfig.isNaver() && (NFileUtils.getFileType(extension) == 1)) ? getNPhotoThumbnailUrl(context, item, type) : getNDriveThumbnailUrl(context, item, type);
	}
	
	public static Uri getNPhotoThumbnailUrl(Context context, PropStat item, String type/*m1280_1280_2, ...*/) {
        // An item counts as shared here if isShared says so or if it carries an auth token; the
        // shared form passes that token as t.
        return (item.isShared(context) || StringUtils.isNotEmpty(item.getAuthToken())) ? getSharedNPhotoThumbnailUrl(context, item, type) : getMyNPhotoThumbnailUrl(context, item, type);
	}
	
	private static Uri getMyNPhotoThumbnailUrl(Context context, PropStat item, String type/*m1280_1280_2, ...*/) {
		Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
		// The resource number becomes the path segment, so resource 42 with type m1280_1280_2
		// gives <domain>/42?type=m1280_1280_2.
		builder.appendPath(Long.toString(item.getResourceNo()));
		builder.appendQueryParameter("type", type);
		
		// size는 값이 있을 때만 전달
        if (StringUtils.isNotEmpty(item.getContentLengthString()) && 0 < item.getContentLength()) {
            builder.appendQueryParameter("size", item.getContentLengthString());
        }

		NLog.i(TAG, "getMyNPhotoThumbnailUrl() %s", builder.toString());
		return builder.build();
	}
	
	private static Uri getSharedNPhotoThumbnailUrl(Context context, PropStat item, String type/*m1280_1280_2, ...*/) {
		Uri.Builder builder = Uri.parse(UrlConstants.getThumbnailDomain()).buildUpon();
		builder.appendPath(Long.toString(item.getResourceNo()));
		builder.appendQueryParameter("type", type);
		builder.appendQueryParameter("t", item.getAuthToken());

		// size는 값이 있을 때만 전달
		if (StringUtils.isNotEmpty(item.getContentLengthString()) && 0 < item.getContentLength()) {
			builder.appendQueryParameter("size", item.getContentLengthString());
		}
		
		NLog.i(TAG, "getSharedNPhotoThumbnailUrl() %s", builder.toString());
		return builder.build();
	}

	/*
	<DoDownload.ndrive>
		- auth=0
		- svctype=
		- userid=
		- useridx=
		- orgresource=/.thumbnail/{resourceNo}_thumbnail.jpg
		- size=
	*/
	public static Uri getNDriveThumbnailUrl(Context context, PropStat item, String type) {
		// Uses the same shared test as getNPhotoThumbnailUrl, so an item with an auth token goes
		// through the share endpoint even when isShared is false.
		return (item.isShared(context) || StringUtils.isNotEmpty(item.getAuthToken())) ? getSharedNDriveThumbnailUrl(context, item, type) : getMyNDriveThumbnailUrl(context, item, type);
	}

	private static Uri getMyNDriveThumbnailUrl(Context context, PropStat item, String type) {
		// Sets the four user parameters by hand instead of through appendDefaultQueryParams, so
		// these URLs carry no allow3g4g or iswifi.
		Uri.Builder builder = Uri.parse(UrlConstants.getUrl("/DoDownload.ndrive")).buildUpon();
		builder.appendQueryParameter("auth", "0");
		builder.appendQueryParameter("svctype", NDriveConstants.getServiceType(context));
		builder.appendQueryParameter("userid", UserPreferences.getInstance(context).getUserId());
		builder.appendQueryParameter("useridx", UserPreferences.getInstance(context).getUserIdx());

		String extension = FilenameUtils.getExtension(item.getHref());
		// The thumbnail file name comes from the file type and the requested type. For resource
		// 42, types 2 and 3 give 42_thumbnail01.jpg for m1280_1280_2 and 42_thumbnail.jpg
		// otherwise. Type 4 always gives 42_thumbnail.png. Other types use _thumbnail01.jpg on
		// Naver builds or _origin.jpg elsewhere for m1280_1280_2, else _thumbnail.jpg.
		switch (NFileUtils.getFileType(extension)) {
			case 2:
			case 3:
				if (StringUtils.equals(type, "m1280_1280_2")) {
					builder.appendQueryParameter("orgresource", "/.thumbnail/" + item.getResourceNo() + "_thumbnail01.jpg");
				} else {
					builder.appendQueryParameter("orgresource", "/.thumbnail/" + item.getResourceNo() + "_thumbnail.jpg");
				}
				break;
			case 4:
				builder.appendQueryParameter("orgresource", "/.thumbnail/" + item.getResourceNo() + "_thumbnail.png");
				break;
			default:
				if (StringUtils.equals(type, "m1280_1280_2")) {
					if (NDriveConfig.isNaver())
						builder.appendQueryParameter("orgresource", "/.thumbnail/" + item.getResourceNo() + "_thumbnail01.jpg");
					else
						builder.appendQueryParameter("orgresource", "/.thumbnail/" + item.getResourceNo() + "_origin.jpg");
				} else {
					builder.appendQueryParameter("orgresource", "/.thumbnail/" + item.getResourceNo() + "_thumbnail.jpg");
				}
				break;
		}
		
		// Unlike the photo builders, this appends size even when the length string is empty.
		builder.appendQueryParameter("size", item.getContentLengthString());
		NLog.i(TAG, "getMyNDriveThumbnailUrl() %s", builder.toString());
		return builder.build();
	}
	
	private static Uri getSharedNDriveThumbnailUrl(Context context, PropStat item, String type) {
		// Goes to GetFileDown rather than the GetFileDownByRn endpoint used for shared downloads,
		// and the thumbnail path is passed as subpath.
		Uri.Builder builder = Uri.parse(UrlConstants.getUrl("/Share/GetFileDown.ndrive")).buildUpon();
		builder.appendQueryParameter("auth", "0");
		builder.appendQueryParameter("svctype", NDriveConstants.getServiceType(context));
		builder.appendQueryParameter("userid", UserPreferences.getInstance(context).getUserId());
		builder.appendQueryParameter("useridx", UserPreferences.getInstance(context).getUserIdx());

		String extension = FilenameUtils.getExtension(item.getHref());
		// Same file-name choice as getMyNDriveThumbnailUrl; the two switches must stay in step so
		// both routes ask for the same file.
		switch (NFileUtils.getFileType(extension)) {
			case 2:
			case 3:
				if (StringUtils.equals(type, "m1280_1280_2")) { // 1280*1280 type
					builder.appendQueryParameter("subpath", "/.thumbnail/" + item.getResourceNo() + "_thumbnail01.jpg");
				} else {
					builder.appendQueryParameter("subpath", "/.thumbnail/" + item.getResourceNo() + "_thumbnail.jpg");
				}
				break;
			case 4:
				builder.appendQueryParameter("subpath", "/.thumbnail/" + item.getResourceNo() + "_thumbnail.png");
				break;
			default:
				if (StringUtils.equals(type, "m1280_1280_2")) {
					if (NDriveConfig.isNaver())
						builder.appendQueryParameter("subpath", "/.thumbnail/" + item.getResourceNo() + "_thumbnail01.jpg");
					else
						builder.appendQueryParameter("subpath", "/.thumbnail/" + item.getResourceNo() + "_origin.jpg");
				} else {
					builder.appendQueryParameter("subpath", "/.thumbnail/" + item.getResourceNo() + "_thumbnail.jpg");
				}
				break;
		}
		
		// The share number and owner fields come from the item and are sent alongside the
		// signed-in user's ids set above.
		builder.appendQueryParameter("shareno", Long.toString(item.getShareNo()));
		builder.appendQueryParameter("ownerid", item.getOwnerId());
		builder.appendQueryParameter("owneridx", item.getOwnerIdx());
		builder.appendQueryParameter("owneridcnum", item.getOwnerIdc());
		builder.appendQueryParameter("size", item.getContentLengthString());
		
		NLog.i(TAG, "getSharedNDriveThumbnailUrl() %s", builder.toString());
		return builder.build();
	}
	
	/**
	 * 썸네일 URL에서 type 또는 size query param 은 제외
	 * @param url thumbnail url
	 * @return type, size query param 이 제거된 url
	 */
	public static String exceptUrlParam(String url){
		String startStr = "?type=";
		String endStr = "&size=";
		
		// Cuts at the first "?type=" and then at the first "&size=", dropping everything after
		// either. A photo thumbnail <domain>/42?type=m&size=5 becomes <domain>/42. A DoDownload
		// thumbnail has no "?type=", so one ending in
		// &orgresource=/.thumbnail/42_thumbnail.jpg&size=5 loses only its size part. Either way,
		// the same image gives the same string whatever size was requested.
		String removedDesc = StringUtils.substringBefore(url, startStr);
		removedDesc = StringUtils.substringBefore(removedDesc, endStr);
		return removedDesc;
	}
}
