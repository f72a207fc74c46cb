/*
 * Wipes locally stored download data when the user has no download permission. cleanup checks the
 * preference first. Only then does it remove the storage root directory, the temp directory and
 * the image cache, in that order. Each removal step can also be called on its own and does nothing
 * when the context is null.
 */
package com.naver.android.ndrive.helper;

import android.content.Context;

import com.naver.android.base.image.ImageCacheManager;
import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.utils.TempFileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DownloadFileUtils {
    private static final String TAG = DownloadFileUtils.class.getName();

    public static void cleanup(Context context) {
        UserPreferences pref = UserPreferences.getInstance(context);
        // When hasDownloadAuth is true, nothing is removed.
        if (!pref.hasDownloadAuth()) {
            deleteStorageDirectory(context);
            deleteTempDirectory(context);
            deleteCacheFiles(context);
        }
    }

    public static void deleteStorageDirectory(Context context) {
        if (context == null) {
            return;
        }

        File directory = new File(NDriveConstants.getFileStorageRootPath());

        // A failed deletion is logged with the storage path and swallowed, so cleanup still goes
        // on to the temp directory and the cache.
        try {
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            NLog.e(TAG, e, "deleteStorageDirectory(%s) failed.", NDriveConstants.getFileStorageRootPath());
        }
    }

    public static void deleteTempDirectory(Context context) {
        if (context == null) {
            return;
        }

        try {
            FileUtils.deleteDirectory(TempFileUtils.getDir(context, "temp"));
        } catch (IOException e) {
            NLog.e(TAG, e, "deleteTempDirectory(%s) failed.", TempFileUtils.getDir(context, "temp"));
        }
    }

    public static void deleteCacheFiles(Context context) {
        if (context == null) {
            return;
        }

        // The context is only checked for null; the cache is cleared through the ImageCacheManager
        // singleton.
        ImageCacheManager.getInstance().clearCache();
    }
}
