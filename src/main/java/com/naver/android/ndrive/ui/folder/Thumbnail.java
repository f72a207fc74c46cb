/*
 * Picks a thumbnail or fallback icon for a drive item (PropStat) and loads it into an ImageView,
 * and separately turns a local file path into a MediaStore content URI. load() is the entry point.
 * Null items and folders get fixed drawables, and files without a thumbnail get an extension icon
 * from fileIconMap. Files with a thumbnail are routed by NFileUtils.getFileType to a loader for
 * their kind. Each loader builds a server URL through DriveURLs, with a type string chosen from
 * the view or screen width, and hands it to loadThumbnail, which runs the Glide request. The icon
 * map is a static table filled once at class load and shared by every caller.
 */
package com.naver.android.ndrive.ui.folder;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.naver.android.base.image.AlbumartUtils;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MimeUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.NdriveSignature;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.thumbnail.CenterInsideOnLoadFailedImageViewTarget;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.io.FilenameUtils;

public class Thumbnail {
    private static final String TAG = Thumbnail.class.getSimpleName();

    /**
     * Type strings handed to DriveURLs to name the requested thumbnail. The CROP group is chosen
     * by getNPhotoCroppedThumbnailType, and the RESIZE group by getNphotoResizedThumbnailType and
     * getNDriveThumbnailType.
     */
    public static final String TYPE_CROP_200 = "f200_200";
    public static final String TYPE_CROP_400 = "f400_400";
    public static final String TYPE_CROP_600 = "f600_600";
    public static final String TYPE_RESIZE_400 = "m400";
    public static final String TYPE_RESIZE_640 = "m640_2";
    public static final String TYPE_RESIZE_1280 = "m1280_1280_2";

    /**
     * Face type strings are only passed by callers as typeParam to getFaceThumbnailUrl; nothing in
     * this class selects among them.
     */
    public static final String FACE_TYPE_BIG = "ff400_400";
    public static final String FACE_TYPE_SMALL= "ff200_200";
    public static final String FACE_TYPE_SMALLEST= "ff42_42";
    public static final String FACE_TYPE_TOGETHER_HEADER= "ff1080_510";

    /**
     * Maps a lower-case extension to a drawable id. Keys must stay lower case because
     * getFileIconResId lowers the extension before lookup, and a missing extension falls back to
     * file_file. The map is public and mutable, so any entry added from outside changes the icons
     * every caller sees.
     */
    public static Map<String, Integer> fileIconMap = new HashedMap();
    static {
        fileIconMap.put("3g2", R.drawable.file_3g2);
        fileIconMap.put("3gp", R.drawable.file_3gp);
        fileIconMap.put("3gpp", R.drawable.file_3gpp);
        fileIconMap.put("alz", R.drawable.file_alz);
        fileIconMap.put("asf", R.drawable.file_asf);
        fileIconMap.put("avi", R.drawable.file_avi);
        fileIconMap.put("bmp", R.drawable.file_bmp);
        fileIconMap.put("doc", R.drawable.file_doc);
        fileIconMap.put("docx", R.drawable.file_docx);
        fileIconMap.put("exe", R.drawable.file_exe);
        fileIconMap.put("file", R.drawable.file_file);
        fileIconMap.put("fla", R.drawable.file_fla);
        fileIconMap.put("flv", R.drawable.file_flv);
        fileIconMap.put("gif", R.drawable.file_gif);
        fileIconMap.put("gul", R.drawable.file_gul);
        fileIconMap.put("hml", R.drawable.file_hml);
        fileIconMap.put("htm", R.drawable.file_htm);
        fileIconMap.put("html", R.drawable.file_html);
        fileIconMap.put("hwp", R.drawable.file_hwp);
        fileIconMap.put("ico", R.drawable.file_ico);
        fileIconMap.put("jpeg", R.drawable.file_jpeg);
        fileIconMap.put("jpg", R.drawable.file_jpg);
        fileIconMap.put("k3g", R.drawable.file_k3g);
        fileIconMap.put("m1v", R.drawable.file_m1v);
        fileIconMap.put("m2v", R.drawable.file_m2v);
        fileIconMap.put("mkv", R.drawable.file_mkv);
        fileIconMap.put("mov", R.drawable.file_mov);
        fileIconMap.put("mp3", R.drawable.file_mp3);
        fileIconMap.put("mp4", R.drawable.file_mp4);
        fileIconMap.put("mpeg", R.drawable.file_mpeg);
        fileIconMap.put("mpg", R.drawable.file_mpg);
        fileIconMap.put("mts", R.drawable.file_mts);
        fileIconMap.put("ndoc", R.drawable.file_ndoc);
        fileIconMap.put("nfrm", R.drawable.file_nfrm);
        fileIconMap.put("nppt", R.drawable.file_nppt);
        fileIconMap.put("nxls", R.drawable.file_nxls);
        fileIconMap.put("pdf", R.drawable.file_pdf);
        fileIconMap.put("png", R.drawable.file_png);
        fileIconMap.put("ppt", R.drawable.file_ppt);
        fileIconMap.put("pptx", R.drawable.file_pptx);
        fileIconMap.put("psd", R.drawable.file_psd);
        fileIconMap.put("rm", R.drawable.file_rm);
        fileIconMap.put("rtf", R.drawable.file_rtf);
        fileIconMap.put("skm", R.drawable.file_skm);
        fileIconMap.put("swf", R.drawable.file_swf);
        fileIconMap.put("tif", R.drawable.file_tif);
        fileIconMap.put("tiff", R.drawable.file_tiff);
        fileIconMap.put("ts", R.drawable.file_ts);
        fileIconMap.put("txt", R.drawable.file_txt);
        fileIconMap.put("wav", R.drawable.file_wav);
        fileIconMap.put("webm", R.drawable.file_webm);
        fileIconMap.put("wma", R.drawable.file_wma);
        fileIconMap.put("wmv", R.drawable.file_wmv);
        fileIconMap.put("xls", R.drawable.file_xls);
        fileIconMap.put("xlsx", R.drawable.file_xlsx);
        fileIconMap.put("zip", R.drawable.file_zip);
    }

    /**
     * Keeps the href's existing path and query and appends a type parameter. For example, an href
     * ending in ?a=1 combined with FACE_TYPE_SMALL becomes ?a=1&type=ff200_200.
     */
    public static String getFaceThumbnailUrl(String serverhref, String typeParam) {
        Uri.Builder b = Uri.parse(serverhref).buildUpon();
        b.appendQueryParameter("type", typeParam);
        return b.toString();
    }

    /**
     * Item의 썸네일을 imageView에 로딩한다.
     * 파일일 경우 로딩할 수 있는 썸네일이 있으면 로딩한다. 로딩할 수 있는 썸네일이 없는 경우는 확장자별 기본 썸네일을 로딩한다.
     * 폴더일 경우는 기본image folder 썸네일을 로딩한다.
     * @param activity
     * @param item
     * @param imageView
     */
    public static void load(Activity activity, PropStat item, ImageView imageView) {

        // Cancels any pending Glide request on this view first, so a recycled view cannot later
        // receive an image that was requested for a previous item.
        Glide.clear(imageView);
        if (item == null) {
            imageView.setImageResource(R.drawable.file_file);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);

        } else {

            if (item.isFile()) {
                if (item.hasThumbnail()) {
                    loadFile(activity, item, imageView);
                } else {
                    // The extension is taken from the href, so an href without a dot gives an
                    // empty extension and therefore the generic file icon.
                    String extension = FilenameUtils.getExtension(item.getHref());
                    imageView.setImageResource(getFileIconResId(extension));
                    imageView.setScaleType(ScaleType.CENTER_INSIDE);
                }
            } else {
                // Any item that is not a file is shown with the folder image.
                imageView.setImageResource(R.drawable.img_folder);
                imageView.setScaleType(ScaleType.CENTER_INSIDE);
            }

        }
    }

    /**
     * Called only from load, and only after hasThumbnail() is true. Each branch still passes the
     * extension icon so that the loader can show it when the request fails.
     */
    private static void loadFile(Activity activity, PropStat item, ImageView imageView) {
        String extension = FilenameUtils.getExtension(item.getHref());
        int fileType = NFileUtils.getFileType(extension);

        // 1: image, 2: video, 3: audio, 4: document
        switch (fileType) {
            case 4:
                loadDocumentFile(activity, item, imageView, getFileIconResId(extension));
                break;
            case 1:
                loadImageFile(activity, item, imageView, getFileIconResId(extension));
                break;
            case 2:
                loadVideoFile(activity, item, imageView, getFileIconResId(extension));
                break;
            case 3:
                loadAudioFile(activity, item, imageView, getFileIconResId(extension));
                break;
            // Any other type code, including unknown extensions, shows the extension icon without
            // making a network request.
            default:
                imageView.setImageResource(getFileIconResId(extension));
                imageView.setScaleType(ScaleType.CENTER_INSIDE);
                break;
        }
    }

    /**
     * Loads the given URI as is, with no type selection, and shows the photo placeholder while
     * loading.
     */
    public static void loadImageFileFromURI(Activity activity, Uri uri, ImageView imageView, int defaultResId) {
        loadThumbnail(activity, uri, imageView, defaultResId, R.drawable.img_loading_photo_thum);
    }

    /**
     * Derives the crop type from the view's current width. Before layout getWidth() returns 0,
     * which makes getNPhotoCroppedThumbnailType fall back to a third of the screen width.
     */
    public static void loadImageFile(Activity activity, PropStat item, ImageView imageView, int defaultResId) {
        String thumbnailType = Thumbnail.getNPhotoCroppedThumbnailType(activity, imageView.getWidth());
        loadImageFile(activity, item, imageView, defaultResId, thumbnailType);
    }

    /**
     * NDriveConfig.isNaver() decides which URL builder is used. Only that branch uses
     * thumbnailType; the other branch picks its own resize type from the view width.
     */
    public static void loadImageFile(Activity activity, PropStat item, ImageView imageView, int defaultResId, String thumbnailType) {
        if (!item.hasThumbnail()) {
            Glide.clear(imageView);
            imageView.setImageResource(defaultResId);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
        } else {
            if (NDriveConfig.isNaver()) {
                loadNPhotoThumbnail(activity, item, imageView, defaultResId, R.drawable.img_loading_photo_thum, thumbnailType);
            } else {
                loadNDriveThumbnail(activity, item, imageView, defaultResId, R.drawable.img_loading_photo_thum);
            }
        }
    }

    /**
     * Same shape as loadImageFile, but the URL always comes from loadNDriveThumbnail and the
     * placeholder is the movie loading image.
     */
    public static void loadVideoFile(Activity activity, PropStat item, ImageView imageView, int defaultResId) {
        if (!item.hasThumbnail()) {
            Glide.clear(imageView);
            imageView.setImageResource(defaultResId);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
        } else {
            loadNDriveThumbnail(activity, item, imageView, defaultResId, R.drawable.img_loading_movie_thum);
        }
    }

    /**
     * Uses the music loading image while the request runs and the extension icon if it fails.
     */
    private static void loadAudioFile(Activity activity, PropStat item, ImageView imageView, int defaultResId) {
        if (!item.hasThumbnail()) {
            imageView.setImageResource(defaultResId);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            return;
        } else {
            loadNDriveThumbnail(activity, item, imageView, defaultResId, R.drawable.img_loading_music_thum);
        }
    }

    /**
     * Documents reuse the photo loading image as their placeholder.
     */
    private static void loadDocumentFile(Activity activity, PropStat item, ImageView imageView, int defaultResId) {
        if (!item.hasThumbnail()) {
            imageView.setImageResource(defaultResId);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            return;
        } else {
            loadNDriveThumbnail(activity, item, imageView, defaultResId, R.drawable.img_loading_photo_thum);
        }
    }

    /**
     * thumbnailType is passed straight through to DriveURLs. If the builder returns a null URI,
     * loadThumbnail shows defaultResId instead of starting a request.
     */
    private static void loadNPhotoThumbnail(Activity activity, PropStat item, ImageView imageView, int defaultResId, int loadingResId, String thumbnailType) {
        Uri uri = DriveURLs.getNPhotoThumbnailUrl(activity, item, thumbnailType);
        loadThumbnail(activity, uri, imageView, defaultResId, loadingResId);
    }

    /**
     * The type is always a resize type taken from the view width, so callers cannot choose it
     * here.
     */
    private static void loadNDriveThumbnail(Activity activity, PropStat item, ImageView imageView, int defaultResId, int loadingResId) {
        Uri uri = DriveURLs.getNDriveThumbnailUrl(activity, item, getNDriveThumbnailType(activity, imageView.getWidth()));
        loadThumbnail(activity, uri, imageView, defaultResId, loadingResId);
    }

    /**
     * A null uri shows defaultResId with no request. Otherwise Glide shows loadingResId while
     * loading and defaultResId on error. The NdriveSignature, built from the activity and the URL
     * string, becomes part of Glide's cache key. The view is wrapped by
     * CenterInsideOnLoadFailedImageViewTarget.get rather than passed directly.
     */
    public static void loadThumbnail(Activity activity, Uri uri, ImageView imageView, int defaultResId, int loadingResId) {
        if (uri == null) {
            Glide.clear(imageView);
            imageView.setImageResource(defaultResId);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
        } else {
            Glide.with(activity)
                    .load(uri)
                    .placeholder(loadingResId)
                    .signature(new NdriveSignature(activity, uri.toString()))
                    .error(defaultResId)
                    .into(CenterInsideOnLoadFailedImageViewTarget.get(imageView));
        }
    }

    /**
     * A width of 0 means the width is unknown. With no activity the method returns TYPE_CROP_400;
     * otherwise it uses a third of the screen width. For example, a 1080 px screen gives 360 and
     * so TYPE_CROP_400.
     */
    public static String getNPhotoCroppedThumbnailType(Activity activity, int svrWidth) {

        int viewWidth = svrWidth;
        if (viewWidth == 0) {
            if (activity == null) {
                return TYPE_CROP_400;
            }
            // 폭을 알 수 없으면 화면 폭의 1/3로 계산한다.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            viewWidth = displaymetrics.widthPixels / 3;
        }

        // The bounds are inclusive: exactly 200 gives TYPE_CROP_200, 201 to 400 gives
        // TYPE_CROP_400, and anything larger gives TYPE_CROP_600.
        if (viewWidth <= 200) {
            return TYPE_CROP_200;
        } else if (viewWidth <= 400) {
            return TYPE_CROP_400;
        } else {
            return TYPE_CROP_600;
        }
    }

    /**
     * This ignores any view width and always measures the screen: full width when fullscreen, a
     * third otherwise. A null activity returns TYPE_RESIZE_640.
     */
    public static String getNphotoResizedThumbnailType(Activity activity, boolean fullscreen) {
        if (activity == null) {
            return TYPE_RESIZE_640;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int mModeSizeS = (fullscreen ? displaymetrics.widthPixels : displaymetrics.widthPixels / 3);

        // The bounds are exclusive: under 400 gives TYPE_RESIZE_400 and under 720 gives
        // TYPE_RESIZE_640. For example, a 1440 px screen gives 480 and TYPE_RESIZE_640 when not
        // fullscreen, but TYPE_RESIZE_1280 when fullscreen.
        if (mModeSizeS < 400) {
            return TYPE_RESIZE_400;
        } else if (mModeSizeS < 720) {
            return TYPE_RESIZE_640;
        } else {
            return TYPE_RESIZE_1280;
        }
    }

    /**
     * Only two results are possible, and a width of 0 is replaced by a third of the screen width.
     * That path reads the window manager, so it needs a non-null activity.
     */
    public static String getNDriveThumbnailType(Activity activity, int svrWidth) {

        int viewWidth = svrWidth;
        if (viewWidth == 0) {
            // 폭을 알 수 없으면 화면 폭의 1/3로 계산한다.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            viewWidth = displaymetrics.widthPixels / 3;
        }

        // For example, a 3200 px screen with an unknown view width gives 1066, which is above 1000
        // and so yields TYPE_RESIZE_1280.
        if (viewWidth <= 1000) {
            // 1000 이하면 640
            return Thumbnail.TYPE_RESIZE_640;
        } else {
            // 1000 초과면 1280
            return Thumbnail.TYPE_RESIZE_1280;
        }
    }

    /**
     * Lower-casing makes "JPG" and "jpg" share one icon. StringUtils.lowerCase keeps null as null,
     * and null is not a key, so a null extension gives file_file.
     */
    public static int getFileIconResId(String extension) {
        return fileIconMap.containsKey(StringUtils.lowerCase(extension))
                ? fileIconMap.get(StringUtils.lowerCase(extension))
                : R.drawable.file_file;
    }

    /**
     * gets content uri associated with the file.
     * @param filePath
     * @return content uri
     */
    public static String getContentUri(Context context, String filePath) {
        // The media kind comes from the MIME type guessed from the path's extension, not from the
        // file contents. An unknown extension returns null before any query is made.
        String extension = MimeUtils.getExtension(filePath);
        String mimeType = MimeUtils.getMimeTypeFromExtension(extension);
        if (mimeType == null)
            return null;

        Uri uri = null;
        String[] projection = null;
        if (mimeType.startsWith("image")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{ MediaStore.Images.Media._ID };
        }
        else if (mimeType.startsWith("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{ MediaStore.Video.Media._ID };
        } else if (mimeType.startsWith("audio")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // For audio the album id is read instead of the track id, because the result points at
            // the album-art entry rather than at the track.
            projection = new String[]{ MediaStore.Audio.Media.ALBUM_ID};
        } else
            return null;

        Cursor cursor = null;
        try {
            // Looks for the row whose DATA column equals the exact path. If several rows match,
            // only the first one is used.
            cursor = context.getContentResolver().query(uri, projection, MediaStore.MediaColumns.DATA + "=?", new String[] { filePath }, null);
            if (cursor != null && cursor.getCount() > 0) {
                String construct = null;
                cursor.moveToFirst();
                // The branch is chosen by comparing the collection URI picked above. Audio also
                // swaps the base to the album-art URI, so its result is that URI plus the album
                // id.
                if(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)){
                    construct = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    uri = AlbumartUtils.EXTERNAL_ALBUMART_CONTENT_URI;
                }else if(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)){
                    construct = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                }else if(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri)){
                    construct = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                }
               // For example, an image row with id 42 yields the images external content URI with
               // /42 appended.
               return Uri.withAppendedPath(uri, construct).toString();

            } else
                return null;
        } catch (Exception e) {
            // A query failure is logged and falls through to the final return null. The finally
            // block closes the cursor on every path, including the returns inside the try.
            NLog.e(TAG, e, "Thumbnail.getContentUri() filePath=%s", filePath);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

}
