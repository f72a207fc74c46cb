/*
 * Builds the list of media folders (buckets) offered for auto backup by querying the external
 * image store and then the video store, grouping rows by bucket_id. Each query yields one entry
 * per folder with its id and display name, sorted by name. Rows whose path lies under the app's
 * own storage base path are skipped. The video list is appended after the image list, so a folder
 * holding both kinds appears once in each part.
 */
package com.naver.android.ndrive.data.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.setting.MediaBucketData;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

import java.util.ArrayList;

/**
 *
 * 자동백업 폴더 리스트 로딩 Loader
 *
 */
public class AutoUploadFolderListLoader extends AsyncTaskLoader<ArrayList<MediaBucketData>> {

    private static final String TAG = AutoUploadFolderListLoader.class.getSimpleName();
    private static final String BUCKET_ID = "bucket_id";
    private static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
    private static final String[] PROJECTION = {BUCKET_ID, MediaStore.MediaColumns.DATA, BUCKET_DISPLAY_NAME};

    private final ContentResolver resolver;

    // 생성자
    public AutoUploadFolderListLoader(Context context) {
        super(context);
        this.resolver = context.getContentResolver();
    }

    @Override
    public ArrayList<MediaBucketData> loadInBackground() {
        // 이미지, 동영상 폴더 리스트 조회
        ArrayList<MediaBucketData> imgFolderList = loadFolderList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ArrayList<MediaBucketData> videoFolderList = loadFolderList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // 이미지, 동영상 폴더 리스트 합치기
        imgFolderList.addAll(videoFolderList);

        return imgFolderList;
    }

    /**
     * 이미지, 동영상별 폴더 리스트 조회 함수
     */
    private ArrayList<MediaBucketData> loadFolderList(Uri uri) {
        // selection 에 "1=1) GROUP BY (" 를 붙여 bucket_id 별로 묶어서 조회함
        final String selection = "1=1) GROUP BY (" + BUCKET_ID;
        // Grouped rows need an aggregate to order on, so Max of the display name gives each folder
        // one name to sort by in ascending order.
        final String sortOrder = "Max(" + BUCKET_DISPLAY_NAME + ") ASC";

        int _id;
        int data;
        int bucket_display_name;
        String filePath;

        ArrayList<MediaBucketData> mediaFolderList = new ArrayList<MediaBucketData>();
        Cursor cursor = resolver.query(uri, PROJECTION, selection, null, sortOrder);

        try {
            // On an empty result moveToFirst returns false and the loop is skipped, so the method
            // returns an empty list rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                _id = cursor.getColumnIndex(BUCKET_ID);
                data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                bucket_display_name = cursor.getColumnIndex(BUCKET_DISPLAY_NAME);
                do {

                    // 앱 저장소 경로에 있는 파일의 폴더는 제외
                    filePath = cursor.getString(data);
                    // A null or empty path is kept, so such a row still yields a folder entry. In
                    // a do-while, continue still reaches moveToNext, so the scan goes on.
                    if ( StringUtils.isNotEmpty(filePath) && TransferHelper.hasFileStorageBasePath(filePath) == true) {
                        continue;
                    }

                    MediaBucketData mediaFolderData = new MediaBucketData();
                    mediaFolderData.setBucketId(cursor.getLong(_id));
                    mediaFolderData.setBucketDisplayName(cursor.getString(bucket_display_name));
                    mediaFolderList.add(mediaFolderData);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException sqle) {
            // 조회 실패 시 그때까지 조회된 리스트 반환 (cursor 는 finally 에서 닫음)
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaFolderList;
    }
}
