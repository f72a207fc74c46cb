package com.naver.android.ndrive.data.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 업로드되지 않은 새 사진/동영상 갯수 로딩 Loader
 *
 */
public class NewPhotoMediaCountLoader extends AsyncTaskLoader<Integer> {

    private static final String TAG = NewPhotoMediaCountLoader.class.getSimpleName();

    private static final String[] BUCKET_PHOTO_PROJECTION = {
            "_data",
            "_id",
            "date_added",
            "bucket_id"
    };

    private static final String[] BUCKET_MOVIE_PROJECTION = {
            "_data",
            "_id",
            "date_added",
            "bucket_id"
    };

    private final Context context;
    private final ContentResolver resolver;

    /**
     * Filled by both queries and pruned by removeUploadList. Cleared at the start of each load, so
     * a repeat load on the same instance starts from an empty list.
     */
    private ArrayList<MediaData> mediaList = new ArrayList<MediaData>();

    public NewPhotoMediaCountLoader(Context context) {
        super(context);
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    @Override
    public Integer loadInBackground() {

        mediaList.clear();
        // 이미지, 동영상 중 업로드되지 않은 아이템 리스트 조회
        loadMediaList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        loadMediaList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // 업로드 리스트에 있는 아이템 필터링
        if ( !mediaList.isEmpty() ) {
            removeUploadList();
        }

        return mediaList.size();
    }

    /**
     * 갤러리로부터 아이템 추출
     * @param uri Image/Video MediaStore Uri
     */
    private void loadMediaList(Uri uri) {

        // The preference is in milliseconds and date_added is in seconds, e.g. 1500000000123 ms
        // becomes 1500000000 s.
        long searchDate = BadgePreferences.getInstance(context).getNewDeviceMediaSearchDate() / 1000;        // second
        String selection = "date_added" + ">=" + searchDate;

        String[] projection = null;
        if ( uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI ) {
            projection = BUCKET_MOVIE_PROJECTION;
        } else {
            projection = BUCKET_PHOTO_PROJECTION;
        }

        Cursor cursor = resolver.query(uri, projection, selection, null, null);

        try {

            if ( cursor != null ) {
                while ( cursor.moveToNext()) {
                    final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    final String data = cursor.getString(cursor.getColumnIndex("_data"));
                    final long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                    final String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));

                    // A row with a null _data is skipped, since new File would throw on it and
                    // end this Uri's scan.
                    if ( data == null ) { continue; }
                    File file = new File(data);
                    if ( file.exists() == false ) {
                        continue;
                    }

                    // Compared in milliseconds against the truncated search time, e.g. 1500000000
                    // s becomes 1500000000000 ms, so a file modified earlier within that same
                    // second still counts.
                    if ( file.lastModified() > searchDate * 1000 &&
                            TransferHelper.isUploadableFile(context, data, bucketId) ) {
                        MediaData mediaData = new MediaData();
                        mediaData.setId(id);
                        mediaData.setData(data);
                        mediaData.setAddedDate(dateAdded);
                        mediaList.add(mediaData);
                    }
                }
            }
        } catch ( Exception e ) {
            NLog.e(TAG, e, e.toString());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }

    /**
     * 업로드 리스트에 있는 아이템 제거
     */
    private void removeUploadList() {

        // 업로드 아이템 리스트 조회
        Cursor cursor = null;

        try {
            cursor = TransferDAO.selectUploadList(context);
            if (cursor == null || cursor.getCount() <= 0) {
                // Returning inside the try still closes the cursor in finally.
                return;
            }

            cursor.moveToFirst();

            // 갤러리 미디어 데이터들을 map에 저장
            final HashMap<String, MediaData> galleryMap = new HashMap<String, MediaData>();
            for ( MediaData mediaData : mediaList ) {
                galleryMap.put(mediaData.getData(), mediaData);
            }

            // 업로드 리스트에서 하나씩 조회하면서 미디어 아이템을 찾아서 제거
            do {
                // _data 추출
                final String transferData = cursor.getString(cursor.getColumnIndex("_data"));
                MediaData mediaData = galleryMap.get(transferData);
                if ( mediaData != null ) {
                    // remove() scans the list for each matched upload row.
                    mediaList.remove(mediaData);
                }
            } while (cursor.moveToNext());

            galleryMap.clear();

        } catch ( Exception e) {
            NLog.e(TAG, e, e.toString());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }
}
