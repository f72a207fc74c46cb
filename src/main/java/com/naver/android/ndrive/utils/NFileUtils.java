/*
 * Sorts files into kinds by extension, and turns drive paths and Android uris into display names
 * and local paths. getFileType and isNPhotoSupportedImage lowercase the extension and look it up
 * in fixed sets. getLastPath trims a trailing slash before taking the last segment. getPath
 * decodes storage and media document ids and otherwise falls back to getAbsolutePath. Both reach
 * the media store through queryData, which reads the DATA column of the first matching row.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * File helpers: the kind of a file by its extension (getFileType), the names shown for drive paths,
 * and local paths for content and capture.
 */
public class NFileUtils {
    private static final String TAG = NFileUtils.class.getSimpleName();

    /**
     * These are the numbers getFileType returns, and callers compare against them.
     */
    private static final int FILE_TYPE_ETC = 0;
    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_VIDEO = 2;
    private static final int FILE_TYPE_AUDIO = 3;
    private static final int FILE_TYPE_DOCUMENT = 4;

    /**
     * getFileType checks the sets in the order image, video, audio, document. An extension placed
     * in more than one set takes the kind of the first set checked.
     */
    private static final Set<String> IMAGE_EXTENSIONS = toSet("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "ico", "psd", "webp", "heic");
    private static final Set<String> VIDEO_EXTENSIONS = toSet("avi", "asf", "flv", "k3g", "m1v", "m2v", "mkv", "mov", "mp4", "m4v", "mpeg", "mpg", "mts", "rm", "ts", "webm", "wmv", "3gp", "skm");
    private static final Set<String> AUDIO_EXTENSIONS = toSet("mp3", "wav", "wma", "m4a", "aac", "ogg", "flac", "mid");
    private static final Set<String> DOCUMENT_EXTENSIONS = toSet("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "rtf", "hwp", "hml", "gul", "ndoc", "nxls", "nppt", "nfrm");
    // Images that the photo viewer and NPhoto can show.
    private static final Set<String> NPHOTO_IMAGE_EXTENSIONS = toSet("jpg", "jpeg", "png", "gif", "bmp");

    /**
     * Builds a mutable HashSet, but the constants built with it are only read after class init.
     */
    private static Set<String> toSet(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    /**
     * 1: image, 2: video, 3: audio, 4: document, 0: anything else. The case of the extension does
     * not matter.
     */
    public static int getFileType(String extension) {
        // lowerCase keeps null as null, and null is in none of the sets, so a null extension gives
        // 0. For example, "JPG" becomes "jpg" and gives 1.
        String ext = StringUtils.lowerCase(extension);
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return FILE_TYPE_IMAGE;
        } else if (VIDEO_EXTENSIONS.contains(ext)) {
            return FILE_TYPE_VIDEO;
        } else if (AUDIO_EXTENSIONS.contains(ext)) {
            return FILE_TYPE_AUDIO;
        } else if (DOCUMENT_EXTENSIONS.contains(ext)) {
            return FILE_TYPE_DOCUMENT;
        }
        return FILE_TYPE_ETC;
    }

    public static boolean isNPhotoSupportedImage(String extension) {
        // Only the five formats in NPHOTO_IMAGE_EXTENSIONS pass. "HEIC" lowercases to a member of
        // IMAGE_EXTENSIONS but not of this set, so it gives false.
        return NPHOTO_IMAGE_EXTENSIONS.contains(StringUtils.lowerCase(extension));
    }

    /**
     * The icon of the extension (Thumbnail.getFileIconResId).
     */
    public static int getFileImageResourceId(Context context, String extension) {
        // The context is not used; the icon depends on the extension alone.
        return Thumbnail.getFileIconResId(extension);
    }

    /**
     * The last segment of a path: "/a/b/" and "/a/b" give "b", the root "/" gives "".
     */
    public static String getLastPath(String path) {
        // removeEnd drops one trailing slash so that getName sees "/a/b" rather than "/a/b/",
        // which would give an empty name. A null path stays null through both calls.
        return FilenameUtils.getName(StringUtils.removeEnd(path, "/"));
    }

    /**
     * As getLastPath(String), with the name of the user's own root in place of an empty segment.
     */
    public static String getLastPath(Context context, String path) {
        String lastPath = getLastPath(path);
        // isEmpty is true for the root's "" and for a null path, so both show the root folder's
        // name.
        if (StringUtils.isEmpty(lastPath)) {
            lastPath = context.getString(R.string.gnb_child_my_folders);
        }
        return lastPath;
    }

    public static File getExternalCacheDir(Context context) {
        // getExternalCacheDir is null when external storage is unavailable, so the internal cache
        // is used instead.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * A new file in the camera folder for a capture: type "image" gives IMG_time.jpg, any other
     * type VID_time.mp4.
     */
    public static File getOutputMediaFile(Context context, String type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // If DCIM/Camera is missing and cannot be created, the capture goes to the cache dir
        // instead.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getExternalCacheDir(context);
        }
        // Uses second resolution with Locale.US digits. Only a File object is made here, and two
        // captures within one second get the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // StringUtils.equals is null-safe, so a null type gives a video file.
        if (StringUtils.equals(type, "image")) {
            return new File(dir, "IMG_" + time + ".jpg");
        }
        return new File(dir, "VID_" + time + ".mp4");
    }

    /**
     * The local path of a file or media content uri, else null.
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content uris are queried for DATA with no selection, and the first row
            // answers.
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * The local path of a document uri (external storage or media documents), else as
     * getAbsolutePath.
     */
    public static String getPath(Context context, Uri uri) {
        // Only document uris need their id decoded. Anything else, including null, goes to
        // getAbsolutePath.
        if (uri != null && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest; for example, "image:42" splits into "image"
            // and "42". An id without a colon gives fewer than two parts and so null.
            String[] split = StringUtils.split(DocumentsContract.getDocumentId(uri), ':');
            if (split == null || split.length < 2) {
                return null;
            }
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped. For example, "primary:DCIM/x.jpg" becomes the
                // external storage root plus "/DCIM/x.jpg"; other volumes give null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // The type picks the media table, and the rest is the row's _id; for example,
                // "video:7" queries Video.Media for _id 7.
                return queryData(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // A document authority other than the two above has no mapping and gives null.
            return null;
        }
        return getAbsolutePath(context, uri);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // A failure, such as getColumnIndexOrThrow finding no DATA column, is logged and
            // becomes null instead of reaching the caller.
            NLog.e(TAG, e, e.toString());
        } finally {
            // Runs on every path, including after the return inside try, so the cursor is always
            // released.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
