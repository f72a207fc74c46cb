/*
 * Holds static media helpers: a bitmap sample-size calculation, and two MediaStore lookups that
 * map a content URI to its file path and a file path back to a content URI. Each lookup runs one
 * ContentResolver query and reads only the first row. It closes the cursor in a finally block and
 * returns null when nothing matches or when any exception is thrown, after logging it.
 */
package com.naver.android.base.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.BitmapUtils;
import com.naver.android.base.utils.MimeUtils;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    private static final int MAX_PIXELS_PER_IMAGE = 2000000;

    /**
     * Computes the sample size from the longer and shorter sides of the source and the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Sorting each pair into longer and shorter sides makes the result independent of
        // orientation: a 3000x4000 source with an 800x600 request gives srcMax 4000, srcMin 3000,
        // tgtMax 800 and tgtMin 600.
        int srcMax = options.outWidth >= options.outHeight? options.outWidth : options.outHeight;
        int srcMin = options.outWidth >= options.outHeight? options.outHeight : options.outWidth;
        int tgtMax = reqWidth >= reqHeight? reqWidth : reqHeight;
        int tgtMin = reqWidth >= reqHeight? reqHeight : reqWidth;
        // The pixel limit passed on is the larger of MAX_PIXELS_PER_IMAGE and the requested area,
        // so an 800x600 request still allows 2,000,000 pixels while a 2000x1500 request allows
        // 3,000,000.
        return BitmapUtils.computeSampleSize(srcMax, srcMin, tgtMin, Math.max(MAX_PIXELS_PER_IMAGE, tgtMax * tgtMin));
    }

    public static String getFilePathFromContentUri(ContentResolver cr, Uri uri) {
        Cursor cursor = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        String filePath = null;

        try {
            // Only the DATA column is requested; a null cursor or zero rows leaves filePath null.
            cursor = cr.query(uri, filePathColumn, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }

    public static String getContentUriFromFilePath(Uri filePathUri, ContentResolver contentResolver) {
        Cursor cursor = null;
        String contentResolverUri = null;
        String[] columns = null;
        Uri uri = null;
        String filePath = filePathUri.getPath();
        String fileExtension = MimeUtils.getExtension(filePath);
        String mimeType = MimeUtils.getMimeTypeFromExtension(fileExtension);
        // The media table is chosen from the MIME type guessed from the path's extension; an
        // unknown extension returns null without querying.
        if (mimeType == null) {
            return contentResolverUri;
        } else if (mimeType.startsWith("image")) {
            columns = new String[] { MediaStore.Images.Media._ID };
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("video")) {
            columns = new String[] { MediaStore.Video.Media._ID };
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("audio")) {
            columns = new String[] { MediaStore.Audio.Media.ALBUM_ID };
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        try {
            cursor = contentResolver.query(uri, columns, MediaStore.Images.Media.DATA + "=?", new String[] { filePathUri.getPath() }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Audio rows map to album art, so the album ID is appended to the album-art base
                // URI rather than to the audio table. Image and video rows append their _id to the
                // table URI, so an image with _id 42 yields EXTERNAL_CONTENT_URI followed by /42.
                if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    contentResolverUri = Uri.withAppendedPath(AlbumartUtils.EXTERNAL_ALBUMART_CONTENT_URI, albumId).toString();
                } else {
                    String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    contentResolverUri = Uri.withAppendedPath(uri, _id).toString();
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contentResolverUri;
    }

}
