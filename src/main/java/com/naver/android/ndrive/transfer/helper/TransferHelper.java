/*
 * Static utilities behind uploads and downloads. isUploadableFile decides upload eligibility by
 * chaining existence, size-cap, app-storage path, extension and excluded-folder tests. The caps
 * come from user preferences, build flavor and OS level. Auto-upload starts through a main-looper
 * handler that debounces requests for ten seconds, and one static Wi-Fi lock is shared by every
 * caller. Other helpers turn settings into request option maps, result codes into messages, paths
 * into hashed temp names or free renamed paths, and cursor rows into TransferItem lists.
 */
package com.naver.android.ndrive.transfer.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.SettingsConstants;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.AutoUploadService;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class TransferHelper {
    private static final String TAG = TransferHelper.class.getSimpleName();

    /**
     * Returned as is by getAutoUploadFolderName, with a leading and a trailing slash.
     */
    private static final String AUTO_UPLOAD_FOLDER_NAME = "/자동 올리기/";

    public static final int AUTO_UPLOAD_DELAY_TIME = 2000; // 2sec

    /**
     * Values sent as the filetype option by getAutoUploadOptionParams.
     */
    private static final int FILE_TYPE_ALL = 0;
    private static final int FILE_TYPE_PHOTO = 1;
    private static final int FILE_TYPE_MOVIE = 2;

    /**
     * Files with this extension, matched case-insensitively, are never uploadable.
     */
    private static final String EXTENSION_DCF = "dcf";

    /**
     * Upper bound on the numbered suffixes that rename tries.
     */
    private static final int MAX_RENAME_COUNT = 9999;

    public static String getAutoUploadFolderName() {
        return AUTO_UPLOAD_FOLDER_NAME;
    }

    /**
     * Returns false at the first failing test, in this order: the file is missing, over the size
     * cap or empty, inside app storage or the external cache dir, has the dcf extension, or sits
     * in a bucket excluded from auto-upload.
     */
    public static boolean isUploadableFile(Context context, String fullPath, String bucketId) {
        File targetFile = new File(fullPath);
        if (!targetFile.exists()) {
            return false;
        }

        // check file size
        long sendFileSize = targetFile.length();
        // Zero-byte files are rejected even though they pass the size cap.
        if (!isUploadableFileSize(context, sendFileSize) || sendFileSize == 0) {
            return false;
        }

        // Substring match, so the path is rejected if any of these roots appears anywhere in it,
        // not only at its start.
        if (hasFileStorageBasePath(fullPath)
                || fullPath.contains(NFileUtils.getExternalCacheDir(context).getAbsolutePath())) {
            return false;
        }

        String extension = FilenameUtils.getExtension(fullPath);

        if (EXTENSION_DCF.equalsIgnoreCase(extension)) {
            return false;
        }

        // The bucket exclusion applies to every caller of this method, not only to auto-upload.
        if (isExcludeAutoUplodFolder(context, bucketId)) {
            return false;
        }

        return true;
    }


    public static boolean hasFileStorageBasePath(String fullPath) {
        return fullPath.contains(NDriveConstants.getFileStorageRootPath())
                || fullPath.contains(NDriveConstants.getNCSFileStorageBasePath())
                || fullPath.contains(NDriveConstants.getWorksFileStorageBasePath());
    }

    /**
     * Compares bucketId with the comma-separated list in settings by exact string match, without
     * trimming. Stored "12,34" excludes "34", but stored "12, 34" does not. A null bucketId is
     * never excluded, and an empty setting excludes nothing.
     */
    private static boolean isExcludeAutoUplodFolder(Context context, String bucketId) {
        boolean result = false;

        String excludeAutoUploadFolders = SettingsPreferences.getInstance(context).getExcludeAutoUploadFolders();
        if (StringUtils.isNotEmpty(excludeAutoUploadFolders)) {
            String[] splitBucketIds = excludeAutoUploadFolders.split(",");
            for (String splitBucketId : splitBucketIds) {
                if (splitBucketId.equals(bucketId)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Inclusive: a file exactly at the cap is allowed.
     */
    public static boolean isUploadableFileSize(Context context, long sendFileSize) {
        return sendFileSize <= getUploadableMaxFileSize(context);
    }

    /**
     * OS level is checked first. Before KitKat the cap is fixed at 2048 MiB minus 1 MiB =
     * 2,146,435,072 bytes, whatever the preference says. On KitKat and later, the NCS build takes
     * the smaller of the preference and 10 GiB, and other builds use the preference alone.
     */
    public static long getUploadableMaxFileSize(Context context) {
        final UserPreferences userPreferences = UserPreferences.getInstance(context);
        long maxFileSize;
        if (!VersionUtils.hasKitkat()) {
            maxFileSize = ((2048L * 1024L * 1024L) - 1024 * 1024);
        } else if (NDriveConfig.isNCS()) {
            // The trailing L widens only the last multiply. 10*1024*1024 = 10,485,760 fits in an
            // int, and times 1024L it gives 10,737,418,240 as a long without overflow.
            maxFileSize = Math.min(userPreferences.getMaxFileSize(), 10 * 1024 * 1024 * 1024L);
        } else {
            maxFileSize = userPreferences.getMaxFileSize();
        }

        return maxFileSize;
    }

    public static boolean isDownloadableFileSize(Context context, long size) {
        return size <= getDownloadableMaxFileSize(context);
    }

    /**
     * Same rules as the upload cap, except that there is no pre-KitKat limit.
     */
    public static long getDownloadableMaxFileSize(Context context) {
        final UserPreferences userPreferences = UserPreferences.getInstance(context);
        long maxFileSize;

        if (NDriveConfig.isNCS()) {
            maxFileSize = Math.min(userPreferences.getMaxFileSize(), 10 * 1024 * 1024 * 1024L);
        } else {
            maxFileSize = userPreferences.getMaxFileSize();
        }

        return maxFileSize;
    }

    /**
     * Shared by all callers and created once, on the first acquire. WifiLock is reference-counted
     * by default, so each acquire must be paired with one release before Wi-Fi is let go.
     */
    private static WifiManager.WifiLock wifiLock = null;

    public static void wifiLockAcquire(Context context) {
        try {
            if (wifiLock == null) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            }

            // Any failure, such as a missing Wi-Fi service, is logged and swallowed, so callers
            // are not told whether the lock is held.
            wifiLock.acquire();
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    public static void wifiLockRelease() {
        try {
            if (wifiLock != null) {
                // On a reference-counted lock, releasing more times than acquiring throws; the
                // catch logs that instead of passing it on.
                wifiLock.release();
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * Runs on the main looper and expects the Context in msg.obj, as posted by
     * startAutoUploadService. Build flavor and the auto-upload setting are checked again when the
     * message fires, so a setting turned off during the delay keeps the service from starting.
     */
    private static Handler startAutoUploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj instanceof Context) {
                Context context = (Context) msg.obj;
                boolean autoUploadUse = SettingsPreferences.getInstance(context).getAutoUpload();
                if (NDriveConfig.isNaver() && autoUploadUse) {
                    Intent intent = new Intent(context, AutoUploadService.class);
                    context.startService(intent);
                }
            }
        }
    };

    public static void startAutoUploadService(Context context) {
        if (context != null && NDriveConfig.isNaver()) {
            // Cancels any pending start, so repeated calls restart the 10-second wait and yield
            // one start.
            if (startAutoUploadHandler.hasMessages(0)) {
                startAutoUploadHandler.removeMessages(0);
            }

            Message msg = startAutoUploadHandler.obtainMessage(0);
            // The queued message keeps a reference to this context until it fires or is removed.
            msg.obj = context;

            startAutoUploadHandler.sendMessageDelayed(msg, 10 * 1000);
        }
    }

    public static void stopAutoUploadService(Context context) {
        if (context != null && NDriveConfig.isNaver()) {
            // Removing the pending start first keeps a queued message from starting the service
            // again right after it is stopped.
            if (startAutoUploadHandler.hasMessages(0)) {
                startAutoUploadHandler.removeMessages(0);
            }

            Intent intent = new Intent(context, AutoUploadService.class);
            context.stopService(intent);
        }
    }

    /**
     * The temp file sits in the directory of filePath and is named from the hash of path. The same
     * path therefore always maps to the same temp name in a given directory.
     */
    public static File getTempFile(String filePath, String path) {
        String parentPath = FilenameUtils.getFullPath(filePath);
        String filename = hashKeyForDisk(path);

        return new File(parentPath + File.separator + filename);
    }

    /**
     * Hashes key with MD5 and hex-encodes it; a null or empty key is hashed as the empty string.
     * If MD5 is unavailable, the decimal String.hashCode is used instead, which has no leading
     * dot.
     */
    private static String hashKeyForDisk(String key) {
        if (StringUtils.isEmpty(key)) {
            key = "";
        }

        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII keys the hash depends
            // on that charset.
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    /**
     * The leading dot makes the name hidden on Unix-like file systems. A 16-byte MD5 digest yields
     * 33 characters in all.
     */
    private static String bytesToHexString(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        builder.append(".");
        for (byte each : bytes) {
            // Masking with 0xFF turns a signed byte into 0-255, so byte -1 becomes "ff" rather
            // than "ffffffff".
            String hex = Integer.toHexString(0xFF & each);
            // Pads single-digit values so every byte takes two characters: 0x0A gives "a", which
            // is written as "0a".
            if (hex.length() == 1) {
                builder.append('0');
            }

            builder.append(hex);
        }

        return builder.toString();
    }

    /**
     * Builds the auto-upload request options from settings and the current Wi-Fi state. allowwifi
     * is the inverse of allow3g4g, so exactly one of them is true.
     */
    public static HashMap<String, Object> getAutoUploadOptionParams(final Context context) {
        final HashMap<String, Object> params = new HashMap<>();
        boolean autoUploadUse = SettingsPreferences.getInstance(context).getAutoUpload();
        boolean autoUploadOnMobile = SettingsPreferences.getInstance(context).getAutoUploadOnMobile();
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(context);
        int autoUploadTarget = SettingsPreferences.getInstance(context).getAutoUploadTarget();
        boolean allow3g4g = autoUploadOnMobile;
        boolean allowwifi = !allow3g4g;
        boolean iswifi = isWifiConnected;

        // Stays -1 when the stored target matches none of the three known values.
        int fileType = -1;
        switch (autoUploadTarget) {
            case SettingsConstants.AUTO_UPLOAD_TARGET_PHOTO:
                fileType = FILE_TYPE_PHOTO;
                break;
            case SettingsConstants.AUTO_UPLOAD_TARGET_MOVIE:
                fileType = FILE_TYPE_MOVIE;
                break;
            case SettingsConstants.AUTO_UPLOAD_TARGET_ALL:
                fileType = FILE_TYPE_ALL;
                break;
        }

        int resize = 1; // resize on by default
        int uploadSize = SettingsPreferences.getInstance(context).getUploadSize();

        // Only UPLOAD_SIZE_FULL turns resizing off; every other size keeps resize at 1.
        switch (uploadSize) {
            case SettingsConstants.UPLOAD_SIZE_FULL:
                resize = 0;
                break;
        }

        NLog.d(TAG, "autoupload=%s, autoUploadOnMobile=%s, isWifiConnected=%s, fileType=%s, resize=%s",
                autoUploadUse, autoUploadOnMobile, isWifiConnected, fileType, resize);

        params.put("autoupload", autoUploadUse);
        params.put("allowwifi", allowwifi);
        params.put("allow3g4g", allow3g4g);
        params.put("iswifi", iswifi);
        params.put("filetype", fileType);
        params.put("resize", resize);

        return params;
    }

    /**
     * Manual uploads send only the mobile-network, Wi-Fi and resize options, with no autoupload,
     * allowwifi or filetype key. allow3g4g comes from the general mobile-network setting rather
     * than the auto-upload one.
     */
    public static HashMap<String, Object> getManualUploadOptionParams(final Context context) {
        final HashMap<String, Object> params = new HashMap<>();
        boolean useMobileNetwork = SettingsPreferences.getInstance(context).getUseMobileNetwork();
        boolean allow3g4g = useMobileNetwork;
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(context);
        boolean iswifi = isWifiConnected;
        int resize = 1; // resize on by default
        int uploadSize = SettingsPreferences.getInstance(context).getUploadSize();

        switch (uploadSize) {
            case SettingsConstants.UPLOAD_SIZE_FULL:
                resize = 0;
                break;
        }

        NLog.d(TAG, "useMobileNetwork=%s, isWifiConnected=%s, resize=%s", useMobileNetwork, isWifiConnected, resize);

        params.put("allow3g4g", allow3g4g);
        params.put("iswifi", iswifi);
        params.put("resize", resize);

        return params;
    }

    /**
     * Maps an upload result code to a user-facing string. Codes not listed, and OVER_SUM_BIG_FILE,
     * get the generic error message.
     */
    public static String getUploadErrorMessage(Context context, int resultCode, boolean isShared, boolean isGroupFolder) {
        String resultMessage;

        switch (resultCode) {
            case ApiResultCode.EXIST_PROTECTED_FILE:
                resultMessage = context.getString(R.string.upload_status_message_error_fileprotect);
                break;
            case ApiResultCode.DUPLICATED_FILE_EXIST:
                resultMessage = context.getString(R.string.upload_status_message_error_fileexist);
                break;
            case ApiResultCode.NOT_ALLOWED_NAME:
                resultMessage = context.getString(R.string.upload_status_message_error_filenotallowedname);
                break;
            case ApiResultCode.FILE_LOCK:
            case ApiResultCode.FOLDER_LOCK:
            case ApiResultCode.FILE_OR_FOLDER_LOCK:
                resultMessage = context.getString(R.string.upload_status_message_error_filelock);
                break;
            case ApiResultCode.INVALID_FILE_COPYRIGHT:
                resultMessage = context.getString(R.string.upload_status_message_error_noshare);
                break;
            case ApiResultCode.MAX_AVAILABLE_FILE_LENGTH:
                // Size-limit messages embed the current upload cap formatted with the "###,###"
                // pattern, so they follow the OS-level and build rules of
                // getUploadableMaxFileSize.
                resultMessage = context.getString(R.string.upload_status_message_error_max_available_file_length, SpaceUtils.getReadableFileSize(getUploadableMaxFileSize(context), "###,###"));
                break;
            case ApiResultCode.TOTAL_PATH_MAX_SIZE_OVER:
                resultMessage = context.getString(R.string.upload_status_message_error_filepathover);
                break;
            case ApiResultCode.OVER_UPLOAD_QUOTA:
                // The group-folder test comes before the shared test, so a target that is both
                // gets the group-folder message.
                if (isGroupFolder) {
                    resultMessage = context.getString(R.string.upload_status_message_error_quantity_group_folder);
                } else if (isShared) {
                    resultMessage = context.getString(R.string.upload_status_message_error_quantity_shared);
                } else {
                    resultMessage = context.getString(R.string.upload_status_message_error_quantity);
                }
                break;
            case ApiResultCode.OVER_QUOTA_FILE_SIZE:
                resultMessage = context.getString(R.string.upload_status_message_error_filesizeover, SpaceUtils.getReadableFileSize(getUploadableMaxFileSize(context), "###,###"));
                break;
            case -5000:
                resultMessage = context.getString(R.string.upload_status_message_error_socket_timeout);
                break;
            // These raw codes and the network-changed cancel all share the network error message,
            // while -5000 above gets the timeout message.
            case -9999:
            case -3000:
            case -2000:
            case ApiResultCode.CANCEL_TRANSFER_NETWORK_CHANGED:
                resultMessage = context.getString(R.string.upload_status_message_error_network);
                break;
            case ApiResultCode.READ_ONLY_SERVICE_ERROR:
                resultMessage = context.getString(R.string.upload_status_message_error_ros);
                break;
            case ApiResultCode.PARENT_FOLDER_NOT_FOUND:
                resultMessage = context.getString(R.string.upload_status_message_error_parent_folder_not_found);
                break;
            case ApiResultCode.FILE_NOT_EXIST:
                resultMessage = context.getString(R.string.upload_status_message_error_file_not_exist);
                break;
            case ApiResultCode.OVER_SUM_BIG_FILE:
            default:
                resultMessage = context.getString(R.string.upload_status_message_error);
                break;
        }

        return resultMessage;
    }

    /**
     * Returns false on non-Naver builds and whenever auto-upload is off. If mobile data is
     * allowed, any connected network is enough. Otherwise Wi-Fi must be connected and mobile must
     * not be, so a device reporting both gives false.
     */
    public static boolean isAutoUploadAndNetworkAvailable(Context context) {
        boolean available = false;

        if (NDriveConfig.isNaver()) {
            boolean autoUploadUse = SettingsPreferences.getInstance(context).getAutoUpload();
            boolean mobileNetworkUse = SettingsPreferences.getInstance(context).getAutoUploadOnMobile();

            if (!autoUploadUse) {
                NLog.d(TAG, "autoUploadUse is false");
            } else if (mobileNetworkUse) {
                NLog.d(TAG, "mobileNetworkUse is true");
                boolean activeNetworkIsConnected = NetworkStateUtils.isNetworkAvailable(context);
                available = activeNetworkIsConnected;
            } else {
                boolean isWifi = NetworkStateUtils.isWifiConnected(context);
                boolean isMobile = NetworkStateUtils.isMobileConnected(context);
                NLog.d(TAG, "autoUploadUse is true, but isWifi is " + isWifi + ", and isMobile is " + isMobile);
                available = isWifi && !isMobile;
            }
        }

        return available;
    }

    /**
     * Finds a free name by putting " (n)" before the last extension and trying n = 1, 2, and so on
     * up to 9999. Example: if photo.jpg and photo (1).jpg exist, photo (2).jpg is returned. If
     * filePath does not exist, it comes back unchanged except for being made absolute.
     */
    public static String rename(String filePath) {
        String originalName = FilenameUtils.getName(filePath);

        String filePrefix;
        String fileSuffixName;
        // Splits at the last dot. a.tar.gz gives prefix a.tar and suffix .gz. .profile gives an
        // empty prefix, so its first candidate is " (1).profile".
        int splitIndex = originalName.lastIndexOf(".");
        if (splitIndex != -1) {
            filePrefix = originalName.substring(0, splitIndex);
            fileSuffixName = originalName.substring(splitIndex);
        } else {
            filePrefix = originalName;
            fileSuffixName = "";
        }

        int count = 0;
        File file = new File(filePath);

        // Each candidate is built from the original prefix, so suffixes never pile up. After 9999
        // tries, the last candidate is returned even if it exists.
        while (file.exists() && count < MAX_RENAME_COUNT) {
            count++;
            String newFileName = filePrefix + " (" + count + ")" + fileSuffixName;
            // getParent() is taken from the previous candidate, which always shares the original
            // directory.
            file = new File(file.getParent(), newFileName);
        }

        return file.getAbsolutePath();
    }

    /**
     * Reads every row into a TransferItem, looking up columns by name, starting from moveToFirst
     * whatever the cursor's current position. A null or empty cursor gives an empty list. The
     * cursor is not closed here; the caller keeps ownership.
     */
    public static ArrayList<TransferItem> convertCursorToTransferList(Cursor cursor) {
        ArrayList<TransferItem> rs = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        TransferItem t = new TransferItem();

                        t._id = cursor.getLong(cursor.getColumnIndex("_id"));
                        t.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                        t.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                        t._data = cursor.getString(cursor.getColumnIndex("_data"));
                        t._size = cursor.getLong(cursor.getColumnIndex("_size"));
                        t.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                        t.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                        t.filename = cursor.getString(cursor.getColumnIndex("filename"));
                        t.extension = cursor.getString(cursor.getColumnIndex("extension"));
                        t.mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));
                        t.folder = cursor.getString(cursor.getColumnIndex("folder"));
                        t.full_path = cursor.getString(cursor.getColumnIndex("full_path"));
                        t.transfer_size = cursor.getLong(cursor.getColumnIndex("transfer_size"));
                        t.date_added = cursor.getLong(cursor.getColumnIndex("date_added"));
                        t.date_modified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        t.status = cursor.getInt(cursor.getColumnIndex("status"));
                        t.error_code = cursor.getInt(cursor.getColumnIndex("error_code"));
                        t.error_duplicated_last_modified = cursor.getString(cursor.getColumnIndex("error_duplicated_last_modified"));
                        t.error_duplicated_content_length = cursor.getLong(cursor.getColumnIndex("error_duplicated_content_length"));
                        t.deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
                        t.read = cursor.getInt(cursor.getColumnIndex("read"));
                        t.is_shared = cursor.getInt(cursor.getColumnIndex("is_shared"));
                        t.owner_id = cursor.getString(cursor.getColumnIndex("owner_id"));
                        t.owner_idx = cursor.getLong(cursor.getColumnIndex("owner_idx"));
                        t.owner_idc_num = cursor.getLong(cursor.getColumnIndex("owner_idc_num"));
                        t.share_no = cursor.getLong(cursor.getColumnIndex("share_no"));
                        t.sub_path = cursor.getString(cursor.getColumnIndex("sub_path"));
                        t.resource_no = cursor.getLong(cursor.getColumnIndex("resource_no"));
                        t.auth_token = cursor.getString(cursor.getColumnIndex("auth_token"));
                        t.overwrite = cursor.getInt(cursor.getColumnIndex("overwrite"));
                        t.album_id = cursor.getLong(cursor.getColumnIndex("album_id"));
                        t.album_file_id = cursor.getString(cursor.getColumnIndex("album_file_id"));
                        t.thumbnail_type = cursor.getString(cursor.getColumnIndex("thumbnail_type"));
                        t.reserved = cursor.getString(cursor.getColumnIndex("reserved"));

                        rs.add(t);

                    } while (cursor.moveToNext());
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the rows read so far are kept and returned, and their count
                // is logged. The caller may therefore get a partial list with no error raised.
                NeloLog.debug(e, TAG, String.format("convertCursorToTransferList() failed. size=%s", CollectionUtils.size(rs)));
            }
        }

        return rs;
    }
}
