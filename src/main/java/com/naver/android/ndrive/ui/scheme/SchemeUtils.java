package com.naver.android.ndrive.ui.scheme;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.MediaColumns;
import android.util.SparseArray;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.scheme.AttachSchemeParams;
import com.naver.android.ndrive.data.model.scheme.TogetherSchemeParams;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeParams;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.document.DocumentActivity;
import com.naver.android.ndrive.ui.folder.GroupDomainActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.ui.music.MusicActivity;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.setting.SettingActivity;
import com.naver.android.ndrive.ui.setting.SettingAutoUploadActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.ui.video.VideoActivity;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.ndrive.ui.SplashActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeUtils {

    public static final String TAG = SchemeUtils.class.getSimpleName();

    /**
     * Each permission file type is a separate bit, so a request can allow several kinds at once by
     * OR-ing them, e.g. photo plus movie is 1 | 4 = 5.
     */
    public static final int PERMISSION_FILE_TYPE_PHOTO = 1 << 0;
    public static final int PERMISSION_FILE_TYPE_MUSIC = 1 << 1;
    public static final int PERMISSION_FILE_TYPE_MOVIE = 1 << 2;
    public static final int PERMISSION_FILE_TYPE_DOCUMENT = 1 << 3;
    public static final int PERMISSION_FILE_TYPE_ETC = 1 << 4;
    public static final int PERMISSION_FILE_TYPE_GPX = 1 << 5;

    /**
     * All six bits set, which is 63; isPermissionFile and parsePermissionFileType treat this value
     * as "no restriction".
     */
    public static final int PERMISSION_FILE_TYPE_ALL = PERMISSION_FILE_TYPE_PHOTO | PERMISSION_FILE_TYPE_MUSIC | PERMISSION_FILE_TYPE_MOVIE | PERMISSION_FILE_TYPE_DOCUMENT
            | PERMISSION_FILE_TYPE_ETC | PERMISSION_FILE_TYPE_GPX;

    /**
     * Host-to-activity table for view requests; the other three maps below hold attach, upload and
     * office hosts, and a host may appear in more than one map only if it is registered there
     * explicitly.
     */
    private static final HashMap<String, Class<?>> VIEW_HOST_MAP = new HashMap<String, Class<?>>();

    private static final HashMap<String, Class<?>> ATTACH_HOST_MAP = new HashMap<String, Class<?>>();

    private static final HashMap<String, Class<?>> UPLOAD_HOST_MAP = new HashMap<String, Class<?>>();

    private static final HashMap<String, Class<?>> OFFICE_HOST_MAP = new HashMap<String, Class<?>>();

    static {
        // Registration runs once at class load, so hosts added under the NDriveConfig.isNaver()
        // checks exist only in that build flavour, and isFromView returns false for them
        // elsewhere.
        addViewHost("default", SplashActivity.class);
        addViewHost("explorer", MyFolderActivity.class);

        if (NDriveConfig.isNaver()) {
            addViewHost("photo", PhotoActivity.class);
            addViewHost("music", SplashActivity.class);
            addViewHost("video", PhotoActivity.class);
            addViewHost("document", DocumentActivity.class);
        }
        addViewHost("shared", ShareRootFolderActivity.class);
        addViewHost("sharing", ShareRootFolderActivity.class);
        addViewHost("works", GroupDomainActivity.class);
        addViewHost("storage", StorageActivity.class);
        addViewHost("settings", SplashActivity.class);
        addViewHost("upload", SplashActivity.class);

        addUploadHost("upfile", SchemeUploadActivity.class);
        addUploadHost("sendfile2", SchemeUploadActivity.class);

        addAttachHost("dnfile", SchemeAttachActivity.class);
        addAttachHost("receivefile2", SchemeAttachActivity.class);

        addOfficeHost("officesave", SchemeOfficeActivity.class);
        addOfficeHost("officebookmark", SchemeOfficeActivity.class);
        addOfficeHost("officerecentpage", SchemeOfficeActivity.class);
        addOfficeHost("officeopen", SchemeOfficeActivity.class);

        if (NDriveConfig.isNaver()) {
            addViewHost("setautoupload", SplashActivity.class);
        }
        if (NDriveConfig.isNaver()) {
            addViewHost("together", TogetherListActivity.class);
        }
    }

    private static void addViewHost(String host, Class<?> klass) {
        VIEW_HOST_MAP.put(host, klass);
    }

    private static void addAttachHost(String host, Class<?> klass) {
        ATTACH_HOST_MAP.put(host, klass);
    }

    private static void addUploadHost(String host, Class<?> klass) {
        UPLOAD_HOST_MAP.put(host, klass);
    }

    private static void addOfficeHost(String host, Class<?> klass) {
        OFFICE_HOST_MAP.put(host, klass);
    }

    /**
     * Lookups in these maps are exact and case-sensitive, so "Photo" is not recognised even though
     * setViewIntentExtra compares hosts ignoring case.
     */
    public static boolean isFromView(String host) {
        return VIEW_HOST_MAP.containsKey(host);
    }

    public static boolean isFromAttach(String host) {
        return ATTACH_HOST_MAP.containsKey(host);
    }

    public static boolean isFromUpload(String host) {
        return UPLOAD_HOST_MAP.containsKey(host);
    }

    public static boolean isFromOffice(String host) {
        return OFFICE_HOST_MAP.containsKey(host);
    }

    public static boolean isFromTogether(String host) {
        // Unlike the map-based checks, this matches "together" in any letter case and does not
        // depend on the isNaver flag.
        return "together".equalsIgnoreCase(host);
    }

    public static Class<?> getViewLandingActivity(String host) {
        // An unknown or null host falls back to SplashActivity, so callers always get a class to
        // launch; the three methods below apply the same fallback to their own maps.
        Class<?> launcherClass = VIEW_HOST_MAP.get(host);

        if (launcherClass == null) {
            launcherClass = SplashActivity.class;
        }
        return launcherClass;
    }

    public static Class<?> getAttachLandingActivity(String host) {
        Class<?> launcherClass = ATTACH_HOST_MAP.get(host);

        if (launcherClass == null) {
            launcherClass = SplashActivity.class;
        }

        return launcherClass;
    }

    public static Class<?> getUploadLandingActivity(String host) {
        Class<?> launcherClass = UPLOAD_HOST_MAP.get(host);

        if (launcherClass == null) {
            launcherClass = SplashActivity.class;
        }

        return launcherClass;
    }

    public static Class<?> getOfficeLandingActivity(String host) {
        Class<?> launcherClass = OFFICE_HOST_MAP.get(host);

        if (launcherClass == null) {
            launcherClass = SplashActivity.class;
        }

        return launcherClass;
    }

    /**
     * Returns a params object even for a null URI or a failed parse; fields read before an
     * exception keep their values and the rest stay at their defaults.
     */
    public static AttachSchemeParams parseAttachUri(Uri ndriveUri) {
        AttachSchemeParams params = new AttachSchemeParams();
        if (ndriveUri != null) {
            // Escaping each '+' as %2b makes getQueryParameter hand back a literal plus instead of
            // decoding it as a space, which matters for values such as user ids or extensions that
            // may contain '+'.
            Uri uri = encodeUriFromString(ndriveUri.toString());
            try {
                params.setUserId(uri.getQueryParameter("userid"));
                params.setAuthType(uri.getQueryParameter("authtype"));
                params.setServiceType(uri.getQueryParameter("servicetype"));
                params.setPermissionFileType(uri.getQueryParameter("permissionfiletype"));
                // Numeric limits go through getIntParameter and getLongParameter, which yield 0
                // for missing or malformed values; the isExceed checks read a limit of 0 as
                // unlimited, so a bad limit disables that check.
                params.setVersion(getIntParameter(uri, "version"));
                params.setMaxFilesCount(getIntParameter(uri, "maxfilescount"));
                params.setMaxTotalFilesSize(getLongParameter(uri, "maxtotalfilessize"));
                params.setMaxFilesSize(getLongParameter(uri, "maxfilesize"));
                params.setMaxFileNameLength(getIntParameter(uri, "maxfilenamelength"));
                params.setAllowCopyright(uri.getQueryParameter("copyright"));
                params.setLocalDownload(uri.getQueryParameter("localdownload"));
                params.setExtension(uri.getQueryParameter("extension"));
            } catch (Exception e) {
                NLog.e(TAG, e, e.toString());
            }
        }
        return params;
    }

    /**
     * Unlike parseAttachUri, this reads the raw URI without escaping '+', so pluses in these
     * parameters are decoded as spaces.
     */
    public static UploadSchemeParams parseUploadUri(Uri ndriveUri) {
        UploadSchemeParams params = new UploadSchemeParams();
        if (ndriveUri != null) {
            try {
                params.setVersion(getIntParameter(ndriveUri, "version"));
                params.setServiceType(ndriveUri.getQueryParameter("servicetype"));
                params.setAuthType(ndriveUri.getQueryParameter("authtype"));
                params.setUserId(ndriveUri.getQueryParameter("userid"));

                // On releases before Jelly Bean the '+' to space conversion is done by hand on the
                // whole URI string, so the parameters read after this point decode the same way as
                // on newer releases.
                if (!VersionUtils.hasJellyBean()) {
                    ndriveUri = Uri.parse(ndriveUri.toString().replace("+", " "));
                }

                params.setFileInfos(ndriveUri.getQueryParameter("fileInfos"));
                params.setDestination(ndriveUri.getQueryParameter("destination"));
                params.setFiles(ndriveUri.getQueryParameter("files"));
            } catch (Exception e) {
                NLog.e(TAG, e, e.toString());
            }
        }
        return params;
    }

    /**
     * Parsing mirrors the other parse methods: a null URI gives an empty params object, and a
     * non-numeric version or groupId becomes 0.
     */
    public static TogetherSchemeParams parseTogetherUri(Uri ndriveUri) {
        TogetherSchemeParams params = new TogetherSchemeParams();
        if (ndriveUri != null) {
            try {
                params.setVersion(getIntParameter(ndriveUri, "version"));
                params.setGroupId(getIntParameter(ndriveUri, "groupId"));
                params.setCoverURL(ndriveUri.getQueryParameter("coverUrl"));
                params.setGroupTitle(ndriveUri.getQueryParameter("groupName"));
                params.setKey(ndriveUri.getQueryParameter("key"));
                params.setFrom(ndriveUri.getQueryParameter("from"));
            } catch (Exception e) {
                NLog.e(TAG, e, e.toString());
            }
        }
        return params;
    }

    private static Uri encodeUriFromString(String uriString) {
        String encodedPath = uriString.replaceAll("\\+", "%2b");
        Uri uri = Uri.parse(encodedPath);
        return uri;
    }

    /**
     * Adds extras that tell the landing activity what to open next; an empty host leaves the
     * intent untouched, and only non-empty hosts get the "scheme_host" extra.
     */
    public static Intent setViewIntentExtra(Intent intent, String host) {
        if (!StringUtils.isEmpty(host)) {

            if ("shared".equalsIgnoreCase(host)) {
                intent.putExtra("item_type", ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
            } else if ("sharing".equalsIgnoreCase(host)) {
                intent.putExtra("item_type", ItemFetchManager.ItemType.SHARING_ROOT_FOLDER);
            } else if ("upload".equalsIgnoreCase(host)) {
                intent.putExtra("add_next_activity", UploadListActivity.class.getName());
            } else if ("settings".equalsIgnoreCase(host)) {
                intent.putExtra("add_next_activity", SettingActivity.class.getName());
            } else if (NDriveConfig.isNaver()) {
                if ("photo".equalsIgnoreCase(host)) {
                    intent.putExtra("page_position", 0);
                } else if ("video".equalsIgnoreCase(host)) {
                    intent.putExtra("add_next_activity", VideoActivity.class.getName());
                } else if ("music".equalsIgnoreCase(host)) {
                    intent.putExtra("add_next_activity", MusicActivity.class.getName());
                } else if ("setautoupload".equalsIgnoreCase(host)) {
                    // This host alone uses the "next_activity" key rather than
                    // "add_next_activity".
                    intent.putExtra("next_activity", SettingAutoUploadActivity.class.getName());
                } else if ("together".equalsIgnoreCase(host)) {
                    intent.putExtra("add_next_activity", TogetherListActivity.class.getName());
                }
            }

            intent.putExtra("scheme_host", host);
        }

        return intent;
    }

    public static AttachSchemeParams getDefaultAttachSchemeParams() {
        AttachSchemeParams params = new AttachSchemeParams();

        params.setAuthType("1");
        params.setVersion(Integer.MAX_VALUE);
        params.setAllowCopyright("N");
        params.setMaxFilesCount(1);
        params.setMaxFilesSize(Long.MAX_VALUE);
        params.setMaxTotalFilesSize(Long.MAX_VALUE);
        params.setUserId(LoginManager.getInstance().getLoginId());
        params.setLocalDownload("Y");

        return params;
    }

    /**
     * Accepts a decimal or "0x"-prefixed hex mask. For example "0x3" is parsed in base 16 as 3
     * (photo and music), "12" in base 10 as 12 (movie and document), and an empty or unparseable
     * value such as "abc" falls back to 63, meaning all types.
     */
    public static int parsePermissionFileType(String permissionFileType) {
        int fileType = PERMISSION_FILE_TYPE_ALL;

        if (StringUtils.isEmpty(permissionFileType)) {
            return fileType;
        }

        int radix = 10;
        String tempPermissionFileType = permissionFileType;
        // The "0x" marker is detected anywhere in the string, but only its first occurrence is
        // removed before parsing.
        if (permissionFileType.contains("0x")) {
            tempPermissionFileType = permissionFileType.replaceFirst("0x", "");
            radix = 16;
        }

        try {
            fileType = Integer.parseInt(tempPermissionFileType, radix);
        } catch (NumberFormatException e) {
            fileType = PERMISSION_FILE_TYPE_ALL;
        }

        return fileType;
    }

    // 업로드 가능 타입 체크
    public static boolean isPermissionFile(int permissionFileType, PropStat propStat) {
        if (permissionFileType == 0 || permissionFileType == PERMISSION_FILE_TYPE_ALL) {
            return true;
        }

        boolean isValid = false;

        final String extension = FilenameUtils.getExtension(propStat.getHref());
        final int fileType = NFileUtils.getFileType(extension);
        switch (fileType) {
        case 1:
            // OR-ing the bit into the mask leaves it unchanged only when the bit is already set.
            // With mask 5 (photo and movie), type code 1 gives 5 | 1 = 5, accepted, while type
            // code 3 gives 5 | 2 = 7, refused.
            if (((permissionFileType | PERMISSION_FILE_TYPE_PHOTO) == permissionFileType)) {
                isValid = true;
            }
            break;
        case 2:
            if (((permissionFileType | PERMISSION_FILE_TYPE_MOVIE) == permissionFileType)) {
                isValid = true;
            }
            break;
        case 3:
            if (((permissionFileType | PERMISSION_FILE_TYPE_MUSIC) == permissionFileType)) {
                isValid = true;
            }
            break;
        case 4:
            if (((permissionFileType | PERMISSION_FILE_TYPE_DOCUMENT) == permissionFileType)) {
                isValid = true;
            }
            break;
        // Type codes 0 and 5 both fall under the ETC bit.
        case 0:
        case 5:
            if (((permissionFileType | PERMISSION_FILE_TYPE_ETC) == permissionFileType)) {
                isValid = true;
            }
            break;
        case 6:
            if (((permissionFileType | PERMISSION_FILE_TYPE_GPX) == permissionFileType)) {
                isValid = true;
            }
            break;
        default:
            // unknown file types are not restricted
            isValid = true;
            break;
        }
        return isValid;
    }

    /**
     * An extension filter supplied by the caller is returned untouched; only when it is empty is
     * one derived from the mask, and a mask with exactly one bit set maps to its own filter
     * string, while any combination, 0 or 63 falls through to "filetype|all".
     */
    public static String getExtensionType(String extensionType, int permissionFileType) {
        if (StringUtils.isEmpty(extensionType)) {
            if (permissionFileType == PERMISSION_FILE_TYPE_DOCUMENT) {
                extensionType = "filetype|1";
            } else if (permissionFileType == PERMISSION_FILE_TYPE_PHOTO) {
                extensionType = "filetype|2";
            } else if (permissionFileType == PERMISSION_FILE_TYPE_MOVIE) {
                extensionType = "filetype|3";
            } else if (permissionFileType == PERMISSION_FILE_TYPE_MUSIC) {
                extensionType = "filetype|4";
            } else if (permissionFileType == PERMISSION_FILE_TYPE_GPX) {
                extensionType = "gpx";
            } else if (permissionFileType == PERMISSION_FILE_TYPE_ETC) {
                extensionType = "filetype|E";
            } else {
                extensionType = "filetype|all";
            }

        }
        return extensionType;
    }
    
    /**
     * A maxCount of 0 or less means no limit. With maxCount 2, selecting 3 items exceeds it and
     * selecting 2 does not.
     */
    public static boolean isExceedAttachmentCount(int selectedCount, int maxCount){
        if (maxCount > 0 && selectedCount > maxCount) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Sums getContentLength over every checked item and compares the total against the limit; a
     * limit of 0 or less skips the sum and returns false. With limit 100 and items of 60 and 50,
     * the total 110 exceeds it.
     */
    public static boolean isExceedAttachmentTotalFileSize(SparseArray<PropStat> checkedItems, long maxTotalSize) {
        if (maxTotalSize > 0) {
            long totalFileSize = 0;
            for (int i = 0; checkedItems.size() > i; i++) {
                PropStat item = checkedItems.valueAt(i);
                totalFileSize += item.getContentLength();
            }
            if (totalFileSize > maxTotalSize) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExceedAttachmentFileSize(AttachSchemeParams params, PropStat propStat) {
        // A per-file limit of 0 or less disables the check; the default params use Long.MAX_VALUE,
        // so no file can exceed it.
        return ((params.getMaxFilesSize() > 0) && (propStat.getContentLength() > params.getMaxFilesSize()));
    }

    public static boolean isExceedAttachmentFilenameLength(AttachSchemeParams params, PropStat propStat){
        if(params.getMaxFileNameLength() > 0){
            // The length checked is that of the whole href string, including its path, not only
            // the file name.
            String name = propStat.getHref();
            if(StringUtils.isNotEmpty(name) && name.length() > params.getMaxFileNameLength()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * A file is selectable only when it is neither flagged with a virus nor still uploading.
     */
    public static boolean isEnableFileStatus(PropStat propStat) {
        return !ItemProperties.VirusStatus.hasVirus(propStat.getVirusStatus()) &&
                !ItemProperties.UploadStatus.isUploading(propStat.getFileUploadStatus());
    }

    public static boolean hasCopyRight(AttachSchemeParams params, PropStat propStat) {
        boolean hasCopyRight = false;
        if (!params.isAllowCopyright()) {
            String copyRight = propStat.getCopyright();
            if (ItemProperties.Copyright.hasCopyright(copyRight)) {
                String domainType = propStat.getDomainType();
                if (StringUtils.isNotEmpty(domainType)) {
                    if (ItemProperties.DomainType.isSuperDomain(domainType)) {
                        hasCopyRight = false;
                    } else if (ItemProperties.DomainType.isPaidDomain(domainType) && ItemProperties.Copyright.hasBroadcastCopyright(copyRight)) {
                        hasCopyRight = true;
                    } else if (ItemProperties.DomainType.isFreeDomain(domainType)) {
                        hasCopyRight = true;
                    } else {
                        hasCopyRight = false;
                    }
                } else {
                    hasCopyRight = true;
                }
            }
        }
        return hasCopyRight;
    }

    /**
     * Builds {"files":[...]} with one entry per checked item: a download URL, the size, and when
     * available the modification time in epoch milliseconds and a thumbnail URL. The "files" key
     * is added only after the loop, so an exception on any item yields "{}" rather than a partial
     * list.
     */
    public static String makeFileinfos(Context context, BaseItemFetcher<PropStat> fetcher, String svcType) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try {
            SparseArray<PropStat> items = fetcher.getCheckedItems();
            for (int i = 0; i < items.size(); i++) {
                PropStat propStat = items.valueAt(i);

                JSONObject json = new JSONObject();
                json.put("fileUri", getDownloadUrl(context, fetcher, propStat, svcType));
                json.put("fileSize", propStat.getContentLength());

                long lastModifyDate = getLastModifyDate(propStat);
                if (lastModifyDate > 0) {
                    json.put("lastmodified", lastModifyDate);
                }

                if (ItemProperties.ThumbnailYN.hasThumbnail(propStat.getThumbnail())) {
                    // The thumbnail URL is requested with the fixed size spec "m1280_1280_2" and
                    // only for items whose thumbnail flag says one exists.
                    json.put("thumbUrl", DriveURLs.getThumbnailUrl(context, propStat, "m1280_1280_2").toString());
                }

                jsonArray.put(json);
            }
            jsonObj.put("files", jsonArray);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }

        return jsonObj.toString();
    }

    /**
     * Shared items are addressed through the share number, owner fields and a sub-path forced to
     * start with the file separator; other items are addressed by their href. Both paths are
     * URL-encoded as UTF-8, while the appended svctype, userid and useridx values go in as they
     * are.
     */
    private static String getDownloadUrl(Context context, BaseItemFetcher<PropStat> fetcher, PropStat propStat, String svcType) throws UnsupportedEncodingException {
        UserPreferences userPrefs = UserPreferences.getInstance(context);
        String uid = userPrefs.getUserId();
        String enc = userPrefs.getUserIdx();

        StringBuilder sb = new StringBuilder();
        if (fetcher.isShared(context)) {
            sb.append(UrlConstants.getUrl("/Share/GetFileDown.ndrive"));
            sb.append("?shareno=").append(fetcher.getShareNo());
            sb.append("&ownerid=").append(fetcher.getOwnerId());
            sb.append("&owneridx=").append(fetcher.getOwnerIdx());
            sb.append("&owneridcnum=").append(fetcher.getOwnerIdc());
            sb.append("&subpath=").append(URLEncoder.encode(StringUtils.prependIfMissing(propStat.getSubPath(), File.separator), "UTF-8"));
        } else {
            sb.append(UrlConstants.getUrl("/DoDownload.ndrive"));
            sb.append("?orgresource=").append(URLEncoder.encode(propStat.getHref(), "UTF-8"));
        }

        // non-auth download
        if ("blog".equalsIgnoreCase(svcType)) {
            // The service type "blog" in any case is sent as "BlogApp"; every other value is
            // passed through unchanged, and auth=0 is appended in both cases.
            svcType = "BlogApp";
        }
        sb.append("&auth=0");
        sb.append("&svctype=").append(svcType);
        sb.append("&userid=").append(uid);
        sb.append("&useridx=").append(enc);

        NLog.d(TAG, "getDownloadUrl == " + sb.toString());

        return sb.toString();
    }

    /**
     * Uses the last-modified date, or the creation date when that is empty, and returns 0 when
     * neither is present or DateConverter cannot parse it; makeFileinfos omits "lastmodified" when
     * this returns 0.
     */
    private static long getLastModifyDate(PropStat propStat) {
        String date = propStat.getLastModifiedDate();
        if (StringUtils.isEmpty(date)) {
            // fall back to the creation date
            date = propStat.getCreationDate();
        }
        if (StringUtils.isNotEmpty(date)) {
            Date d1 = DateConverter.getDateFromNDrive(date);
            return d1 != null ? d1.getTime() : 0L;
        }

        return 0L;
    }

    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_PATH = "filePath";

    /**
     * Returns a query-style string, not JSON: user id, index and number, the access token, the
     * owner and share fields for shared folders, and finally fileInfos as a bare JSON array of
     * name, size and path per checked item. On a JSONException the array keeps the entries added
     * before the failure.
     */
    public static String makeFileinfosForNotAuth(Context context, BaseItemFetcher<PropStat> fetcher, String authToken) {
        JSONArray jsonArray = new JSONArray();

        try {
            SparseArray<PropStat> items = fetcher.getCheckedItems();
            for (int i = 0; i < items.size(); i++) {
                PropStat propStat = items.valueAt(i);
                JSONObject json = new JSONObject();
                json.put(KEY_FILE_NAME, FilenameUtils.getName(propStat.getHref()));
                json.put("fileSize", propStat.getContentLength());
                json.put(KEY_FILE_PATH, propStat.getHref());
                jsonArray.put(json);
            }
        } catch (JSONException e) {
            NLog.e(TAG, e, e.toString());
        }

        UserPreferences userPrefs = UserPreferences.getInstance(context);
        String uid = userPrefs.getUserId();
        String enc = userPrefs.getUserIdx();
        String cipher = userPrefs.getUserIdc();

        StringBuilder sb = new StringBuilder();
        sb.append("userId=").append(uid);
        sb.append("&userIdx=").append(enc);
        sb.append("&userIdcNum=").append(cipher);

        sb.append("&accessToken=").append(authToken);

        if (fetcher.isShared(context)) {
            sb.append("&shareNo=").append(fetcher.getShareNo());
            sb.append("&ownerId=").append(fetcher.getOwnerId());
            sb.append("&ownerIdx=").append(fetcher.getOwnerIdx());
            sb.append("&ownerIdcNum=").append(fetcher.getOwnerIdc());
        }

        sb.append("&fileInfos=").append(jsonArray.toString());
        return sb.toString();
    }

    /**
     * Describes the locally cached copies of the checked items: an item without an existing temp
     * file is skipped, so the list can be shorter than the selection or empty, and size and
     * modification time come from the local file rather than the server metadata.
     */
    public static String makeFileinfosForLocal(Context context, BaseItemFetcher<PropStat> fetcher) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try {
            SparseArray<PropStat> items = fetcher.getCheckedItems();
            for (int i = 0; i < items.size(); i++) {
                PropStat propStat = items.valueAt(i);
                File tempfile = TempFileUtils.getFile(context, propStat.getHref());
                if (tempfile != null && tempfile.exists() == true) {
                    java.util.Date date = new java.util.Date(tempfile.lastModified());

                    JSONObject json = new JSONObject();
                    json.put("fileUri", tempfile.getAbsoluteFile());
                    json.put("fileSize", tempfile.length());
                    json.put("lastmodified", date.getTime());
                    jsonArray.put(json);
                }
            }
            jsonObj.put("files", jsonArray);
        } catch (JSONException e) {
            NLog.e(TAG, e, e.toString());
        }
        return jsonObj.toString();
    }

    /**
     * Reads the text of the first clip and then empties the clipboard, so a second call returns
     * null; a clip with no text, or no clip at all, returns null and leaves the clipboard
     * unchanged.
     */
    public static String getClipboardStringIfExist(Context context) {
        String clipboardStr = null;

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null) {
                clipboardStr = item.getText().toString();
                // clearPrimaryClip exists only from Android P onward, so older releases clear the
                // clipboard by setting a null clip instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    clipboard.clearPrimaryClip();
                } else {
                    clipboard.setPrimaryClip(null);
                }
            }
        }

        return clipboardStr;
    }

    /**
     * The input must be non-null. Characters other than letters, digits, underscore, whitespace
     * and hyphen are removed and the rest is trimmed, so "Hello, world! 123" becomes "Hello world
     * 123"; that is cut to its first 10 characters, "Hello worl", and the name is "Hello worl_"
     * plus a 14-digit timestamp and ".txt". Text that strips to nothing gives "EMPTY_" plus the
     * timestamp.
     */
    public static String getTextFileName(String clipboardStr) {
        StringBuilder filename = new StringBuilder();
        String regExp = "[^\\w\\s-]";
        String finalizedClipboardStr = clipboardStr.replaceAll(regExp, "").trim();

        if (finalizedClipboardStr.length() == 0) {
            filename.append("EMPTY");
        } else if (finalizedClipboardStr.length() <= 10) {
            filename.append(finalizedClipboardStr);
        } else {
            filename.append(finalizedClipboardStr.substring(0, 10));
        }
        filename.append("_");

        Date date = new Date();
        String formattedDate = DateConverter.getFormattedDate(date, "yyyyMMddHHmmss");
        filename.append(formattedDate).append(".txt");

        return filename.toString();
    }

    @SuppressWarnings("resource")
    public static void writeStringToTxtFile(File filename, String clipboardStr) {
        Writer writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filename));
            writer.write(clipboardStr);
        } catch (IOException e) {
            NLog.e(TAG, e, e.toString());
        } finally {
            // Closing the BufferedWriter flushes its buffer, so without this close the text could
            // stay unwritten.
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * A null URI gives an empty string; file URIs give their path, content URIs are resolved
     * through the media store and may give null, and any other scheme gives the whole URI string.
     */
    public static String getLocalFilePathFromUri(Context context, Uri uri) {
        String filePath = "";

        if (uri == null) {
            return filePath;
        }

        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            filePath = uri.getPath();
        } else if ("content".equals(scheme)) {
            ContentResolver cr = context.getContentResolver();
            filePath = getFilePathFromMediaUri(cr, uri);
        } else {
            filePath = uri.toString();
        }

        return filePath;
    }

    /**
     * Queries only the media DATA column of the first row. A missing cursor gives null; no rows or
     * no such column makes the read throw inside the try, where it is logged and null is returned,
     * and the cursor is always closed.
     */
    public static String getFilePathFromMediaUri(ContentResolver cr, Uri uri) {
        String[] columns = new String[] { MediaColumns.DATA };
        Cursor cursor = null;
        String filePath = null;
        try {
            cursor = cr.query(uri, columns, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
            }
        } catch (Exception e) {
            NLog.d(TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * Wraps the single path in a list so that both forms produce the same {"files":[...]} layout.
     */
    public static String makeFileinfosForActionSend(String filePath) {
        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.add(filePath);
        return makeFileinfosForActionSend(filePaths);
    }

    /**
     * Each path becomes an entry with its absolute path and byte length; the file is not checked
     * for existence, and for a missing file File.length returns 0.
     */
    public static String makeFileinfosForActionSend(ArrayList<String> filePaths) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                JSONObject json = new JSONObject();
                json.put("fileUri", file.getAbsoluteFile());
                json.put("fileSize", file.length());
                jsonArray.put(json);
            }
            jsonObj.put("files", jsonArray);
        } catch (JSONException e) {
            NLog.e(TAG, e, e.toString());
        }

        return jsonObj.toString();
    }

    /**
     * Returns 0 for a null URI, a missing or empty parameter, or text that does not parse, so "42"
     * gives 42 and "abc" gives 0.
     */
    public static long getLongParameter(Uri uri, String key) {
        try {
            long value = 0;
            if (uri != null) {
                String parameter = uri.getQueryParameter(key);
                if (!StringUtils.isEmpty(parameter)) {
                    value = Long.parseLong(parameter);
                }
            }
            return value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rules as getLongParameter, except that values outside the int range, such as
     * "99999999999", fail to parse and also give 0.
     */
    public static int getIntParameter(Uri uri, String key) {
        try {
            int value = 0;
            if (uri != null) {
                String parameter = uri.getQueryParameter(key);
                if (!StringUtils.isEmpty(parameter)) {
                    value = Integer.parseInt(parameter);
                }
            }
            return value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
