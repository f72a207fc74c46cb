/*
 * Reads the device's media store on a loader worker thread and turns the rows into MediaData items
 * for one of eight request kinds fixed at construction. loadInBackground switches on that kind and
 * calls one private query method. The bucket and album listings group rows per folder or album and
 * run a separate count query for every group row. The in-bucket and in-album listings return one
 * item per file, filtered by searchId when it is non-empty. The two count modes return one summary
 * item per media kind. Every query method closes its cursors in a finally block and, when reading
 * fails, logs the exception to both loggers and returns whatever it has built so far.
 */
package com.naver.android.ndrive.data.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * One instance serves one request: the kind and search id are final, so a different listing needs
 * a new loader, and the framework runs loadInBackground off the main thread.
 */
public class UploadMediaLoader extends AsyncTaskLoader<ArrayList<MediaData>> {

    private static final String TAG = UploadMediaLoader.class.getSimpleName();
    private static final String NELO_TAG = "UPLOAD_MEDIA_LOADER";

    /**
     * Request kinds passed as type; a value outside 0 to 7 matches no case in loadInBackground, so
     * the loader returns an empty list.
     */
    public static final int PHOTO_BUCKET_LIST = 0;
    public static final int VIDEO_BUCKET_LIST = 1;
    public static final int PHOTO_LIST_IN_BUCKET = 2;
    public static final int VIDEO_LIST_IN_BUCKET = 3;
    public static final int MUSIC_ALBUM_LIST = 4;
    public static final int MUSIC_LIST_IN_ALBUM = 5;
    public static final int COUNT_ALL_IN_MEDIA_TYPE = 6;
    public static final int COUNT_PHOTO_AND_VIDEO_IN_MEDIA_TYPE = 7;

    /**
     * Multiplier that turns the store's modified time from seconds into milliseconds, e.g.
     * 1,600,000,000 s becomes 1,600,000,000,000 ms; added dates are stored unscaled.
     */
    private static final int MILLIS = 1000;

    private final Context context;
    private final ContentResolver resolver;
    /**
     * Bucket id or album id used by the in-bucket and in-album kinds; the other kinds ignore it,
     * and null or empty means no filter.
     */
    private final String searchId;
    private final int type;

    /**
     * Columns read by the bucket listing and by the in-bucket listing for images.
     */
    private static final String[] BUCKET_PHOTO_PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    /**
     * Same columns as the photo projection plus DURATION, which the in-bucket listing reads only
     * for the video collection.
     */
    private static final String[] BUCKET_VIDEO_PROJECTION = {
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION
    };

    /**
     * Shared by the album listing and the in-album listing; the album listing does not read SIZE.
     */
    private static final String[] MUSIC_PROJECTION = new String[]{
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE
    };

    /**
     * The content resolver is taken from the context once and reused by every query this loader
     * makes.
     */
    public UploadMediaLoader(Context context, int type, String searchId) {
        super(context);
        this.context = context;
        this.resolver = context.getContentResolver();
        this.type = type;
        this.searchId = searchId;
    }

    @Override
    public ArrayList<MediaData> loadInBackground() {
        // Stays empty when type matches no case.
        ArrayList<MediaData> list = new ArrayList<>();

        switch (type) {
            case PHOTO_BUCKET_LIST:
                list = loadBucketList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            case VIDEO_BUCKET_LIST:
                list = loadBucketList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                break;
            case PHOTO_LIST_IN_BUCKET:
                list = loadMediaListInBucket(searchId, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            case VIDEO_LIST_IN_BUCKET:
                list = loadMediaListInBucket(searchId, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                break;
            case MUSIC_ALBUM_LIST:
                list = loadMusicAlbumList();
                break;
            case MUSIC_LIST_IN_ALBUM:
                list = loadMusicListInAlbum(searchId);
                break;
            case COUNT_ALL_IN_MEDIA_TYPE:
                list = loadCountAllInMediaType();
                break;
            case COUNT_PHOTO_AND_VIDEO_IN_MEDIA_TYPE:
                list = loadCountPhotoAndVideoInMediaType();
                break;
        }

        return list;
    }

    // bucket 리스트를 조회한다.
    private ArrayList<MediaData> loadBucketList(Uri uri) {
        // Returns one item per bucket. The grouped query yields one row per BUCKET_ID, and the id,
        // path and dates come from whichever row the database keeps for that group. The file count
        // needs a further query per bucket, so N buckets cost N + 1 queries.
        ArrayList<MediaData> list = new ArrayList<>();

        // closes the WHERE parenthesis so that a GROUP BY clause can be appended
        String selection = "1=1" + ") GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
        // Sorts by bucket name and then by the date added; the ASC keyword applies only to the
        // date, and the name uses the default ascending order.
        String order = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "," + MediaStore.Images.Media.DATE_ADDED + " ASC";
        // The query runs outside the try block, so an exception thrown here reaches the caller and
        // is not logged here.
        Cursor cursor = resolver.query(uri, BUCKET_PHOTO_PROJECTION, selection, null, order);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))*MILLIS;
                    // The file type is mapped from the path's extension; a path with no dot gives
                    // an empty extension.
                    String ext = FilenameUtils.getExtension(data);
                    int fileType = NFileUtils.getFileType(ext);
                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(bucketDisplayName);
                    item.setBucketId(bucketId);
                    // The nested count query runs while this cursor is still open, one extra round
                    // trip per bucket.
                    item.setCount(loadMediaCountInBucket(bucketId, uri));
                    item.setAddedDate(dateAdded);
                    item.setModifiedDate(modifiedDate);
                    item.setFileType(fileType);
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // A failure stops the loop; buckets already added are still returned, and the finally
            // block closes the cursor.
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadBucketList Exception == " + e.toString()+", Uri == " + uri.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /* bucket 정보 조회(개수) */
    private int loadMediaCountInBucket(String searchBucket, Uri uri) {
        // Counts rows in one bucket. The aggregate is aliased num so it can be looked up by column
        // name. The bucket id is joined into the selection text rather than bound. Returns 0 when
        // the cursor is null, has no row, or reading fails.
        int cnt = 0;

        String projection[] = {"count(*) num"};
        String selection = MediaStore.Images.Media.BUCKET_ID + "=" + searchBucket;
        // A count without grouping yields a single row, so the empty sort order has no effect.
        String order = "";
        Cursor cursor = resolver.query(uri, projection, selection, null, order);

        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    cnt = cursor.getInt(cursor.getColumnIndex("num"));
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadMediaCountInBucket Exception == " + e.toString()+",bucketId == " + searchBucket+", Uri == " + uri.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cnt;
    }


    // 미디어 리스트를 조회한다.
    private ArrayList<MediaData> loadMediaListInBucket(String searchBucket, Uri uri) {
        // Returns one item per file in the given collection. The bucket filter is bound through a
        // placeholder and applied only when searchBucket is non-empty; otherwise the whole
        // collection is listed.
        ArrayList<MediaData> list = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (StringUtils.isNotEmpty(searchBucket)) {
            selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            selectionArgs = new String[]{searchBucket};
        }

        // Newest first by date taken.
        String order = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        String[] projections = BUCKET_PHOTO_PROJECTION;

        // This is a reference comparison with the platform constant. It matches because
        // loadInBackground passes that same static object; an equal Uri built elsewhere would get
        // the photo projection and no duration.
        if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            projections = BUCKET_VIDEO_PROJECTION;

        Cursor cursor = resolver.query(uri, projections, selection, selectionArgs, order);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The id is read as an int and widened to long.
                    long id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    // Scaled to milliseconds as in the bucket listing.
                    long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))*MILLIS;
                    String ext = FilenameUtils.getExtension(data);
                    int fileType = NFileUtils.getFileType(ext);
                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(bucketDisplayName);
                    // Copied from the argument rather than read from the row, so unfiltered
                    // listings carry a null or empty bucket id.
                    item.setBucketId(searchBucket);
                    item.setAddedDate(dateAdded);
                    item.setModifiedDate(modifiedDate);
                    item.setFileType(fileType);

                    // Uses the same reference check as the projection choice; DURATION exists only
                    // in the video projection, so the two checks must stay in step.
                    if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                        int dulation = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        item.setDulation(dulation);
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadMediaListInBucket Exception == " + e.toString()+",bucketid == " + searchBucket+", Uri == " + uri.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Returns one item per album, grouped by ALBUM_ID. The name is the album title, the path comes
     * from the row kept for the group, and the track count is a separate query per album.
     */
    private ArrayList<MediaData> loadMusicAlbumList() {
        ArrayList<MediaData> list = new ArrayList<>();

        Uri source = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // closes the WHERE parenthesis so that a GROUP BY clause can be appended
        String selection = "1=1) GROUP BY (" + MediaStore.Audio.Media.ALBUM_ID;
        // Grouped results are sorted by the largest album title in each group; rows sharing an
        // album id are expected to share that title.
        String order = "Max(" + MediaStore.Audio.Media.ALBUM + ") ASC";

        Cursor cursor = resolver.query(source, MUSIC_PROJECTION, selection, null, order);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    // As in the image and video lists, this value is scaled from seconds to
                    // milliseconds by MILLIS.
                    long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED))*MILLIS;
                    String ext = FilenameUtils.getExtension(data);
                    int fileType = NFileUtils.getFileType(ext);

                    MediaData item = new MediaData();
                    // Album items carry the album id rather than a media id; setId is not called,
                    // so the id keeps MediaData's default.
                    item.setAlbumId(albumId);
                    item.setData(data);
                    item.setName(album);
                    item.setAddedDate(dateAdded);
                    item.setModifiedDate(modifiedDate);
                    item.setFileType(fileType);
                    // The nested count runs while the album cursor is open, so A albums cost A + 1
                    // queries.
                    item.setCount(loadMediaCountInAlbum(albumId));
                    list.add(item);
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadMusicAlbumList Exception == " + e.toString()+", Uri == " + source.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /* album 정보 조회(개수) */
    private int loadMediaCountInAlbum(long albumId) {
        // Counts audio rows with this album id. The numeric id is written straight into the
        // selection. Returns 0 on a null cursor, no row, or failure.
        int cnt = 0;

        Uri source = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String projection[] = {"count(*) num"};
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=" + albumId;
        String order = "";
        Cursor cursor = resolver.query(source, projection, selection, null, order);

        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    cnt = cursor.getInt(cursor.getColumnIndex("num"));
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadMediaCountInAlbum Exception  == " + e.toString()+", Uri == " + source.toString()+", albumId == " + albumId);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cnt;
    }

    /**
     * Returns one item per track. The album filter is bound through a placeholder and applied only
     * when strAlbumId is non-empty, so an empty id lists every track. Tracks are sorted newest
     * added first, the name is the file's display name, and the byte size is included.
     */
    private ArrayList<MediaData> loadMusicListInAlbum(String strAlbumId) {
        ArrayList<MediaData> list = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (StringUtils.isNotEmpty(strAlbumId)) {
            selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
            selectionArgs = new String[]{strAlbumId};
        }

        Uri source = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String order = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        Cursor cursor = resolver.query(source, MUSIC_PROJECTION, selection, selectionArgs, order);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    // Scaled from seconds to milliseconds like the other listings.
                    long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED))*MILLIS;
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String ext = FilenameUtils.getExtension(data);
                    int fileType = NFileUtils.getFileType(ext);

                    MediaData item = new MediaData();
                    item.setAlbumId(albumId);
                    item.setData(data);
                    item.setName(displayName);
                    item.setAddedDate(dateAdded);
                    item.setModifiedDate(modifiedDate);
                    item.setFileType(fileType);
                    // Only the in-album listing fills the file size.
                    item.setFileSize(size);
                    list.add(item);
                }
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadMusicListInAlbum Exception == " + e.toString()+", Uri == "+source.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Builds summary items for photos, videos and music, plus a fixed extra item. With no
     * selection and no GROUP BY, each aggregate query collapses its whole collection into at most
     * one row. That row holds the total in num beside an _id and _data taken from some row of the
     * collection.
     */
    private ArrayList<MediaData> loadCountAllInMediaType() {
        ArrayList<MediaData> list = new ArrayList<>();

        // A single element naming three comma-separated columns, so the cursor exposes _id, _data
        // and the count aliased num.
        String projections[] = {"_id, _data, COUNT(*) num"};
        Uri imgSource = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videoSource = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri audioSource = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // With a single aggregate row the sort order does not change the count.
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
        // All three queries run before the try; the finally block closes each non-null cursor
        // separately.
        Cursor imgCursor = resolver.query(imgSource, projections, null, null, order);
        Cursor videoCursor = resolver.query(videoSource, projections, null, null, order);
        Cursor audioCursor = resolver.query(audioSource, projections, null, null, order);

        try {
            if (imgCursor != null) {
                // COUNT(*) without grouping still returns a row for an empty collection, so the
                // photo item appears with count 0 and a null path rather than being skipped.
                if (imgCursor.moveToNext()) {
                    long id = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String data = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    int cnt = imgCursor.getInt(imgCursor.getColumnIndex("num"));

                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(context.getString(R.string.photo));
                    item.setCount(cnt);
                    // The fixed codes 1, 2 and 3 tag the photo, video and music summary items
                    // respectively.
                    item.setFileType(1);
                    list.add(item);
                }
            }

            if (videoCursor != null) {
                if (videoCursor.moveToNext()) {
                    long id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String data = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    int cnt = videoCursor.getInt(videoCursor.getColumnIndex("num"));

                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(context.getString(R.string.video));
                    item.setCount(cnt);
                    item.setFileType(2);
                    list.add(item);
                }
            }

            if (audioCursor != null) {
                if (audioCursor.moveToNext()) {
                    long id = audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String data = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    int cnt = audioCursor.getInt(audioCursor.getColumnIndex("num"));

                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(context.getString(R.string.music));
                    item.setCount(cnt);
                    item.setFileType(3);
                    list.add(item);
                }
            }

            // Appended after the three kinds with no id or path, count -1 and file type 7. It is
            // skipped only if an earlier step threw, since the exception jumps straight to the
            // catch.
            MediaData item = new MediaData();
            item.setName(context.getString(R.string.etc));
            item.setCount(-1);
            item.setFileType(7);
            list.add(item);

        } catch (Exception e) {
            // A failure here leaves only the items added before it; the later kinds and the extra
            // item are missing.
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadCountAllInMediaType error == " + e.toString());
        } finally {
            if (imgCursor != null)
                imgCursor.close();

            if (videoCursor != null)
                videoCursor.close();

            if (audioCursor != null)
                audioCursor.close();
        }

        return list;
    }

    /**
     * Same aggregate pattern as loadCountAllInMediaType, limited to photos and videos and without
     * the extra item.
     */
    private ArrayList<MediaData> loadCountPhotoAndVideoInMediaType() {
        ArrayList<MediaData> list = new ArrayList<>();

        // The same three-column projection string, read back through the _id, _data and num names.
        String projections[] = {"_id, _data, COUNT(*) num"};
        Uri imgSource = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videoSource = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor imgCursor = resolver.query(imgSource, projections, null, null, order);
        Cursor videoCursor = resolver.query(videoSource, projections, null, null, order);

        try {
            if (imgCursor != null) {
                // Present with count 0 even for an empty photo collection, because the aggregate
                // row always exists.
                if (imgCursor.moveToNext()) {
                    long id = imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String data = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    int cnt = imgCursor.getInt(imgCursor.getColumnIndex("num"));

                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(context.getString(R.string.photo));
                    item.setCount(cnt);
                    item.setFileType(1);
                    list.add(item);
                }
            }

            if (videoCursor != null) {
                if (videoCursor.moveToNext()) {
                    long id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String data = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    int cnt = videoCursor.getInt(videoCursor.getColumnIndex("num"));

                    MediaData item = new MediaData();
                    item.setId(id);
                    item.setData(data);
                    item.setName(context.getString(R.string.video));
                    item.setCount(cnt);
                    // Uses the same type code as the video item in the all-types summary, so
                    // callers can treat both summaries alike.
                    item.setFileType(2);
                    list.add(item);
                }
            }

        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            NeloLog.error(e, NELO_TAG, "function loadCountPhotoAndVideoInMediaType error == " + e.toString());
        } finally {
            if (imgCursor != null)
                imgCursor.close();

            if (videoCursor != null)
                videoCursor.close();
        }

        // Holds at most two items, photo before video; it is empty only when both cursors are null
        // or reading fails at once.
        return list;
    }

}
