/*
 * Loads the device's images and videos for the photo album, keeping only the folders the user
 * selected, and stores them in a fetcher shared through ItemFetchManager. loadInBackground queries
 * the image store and then the video store into one list and sorts it by newest taken date first.
 * It then replaces the fetcher's contents with that list and tags each stored item with upload
 * state from TransferDAO's upload list, matched by file path. The list it returns comes from that
 * fetcher.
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
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.DeviceMediaItemFetcher;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 *
 * 사진앨범의 디바이스 이미지, 동영상 아이템 로딩 Loader
 *
 */
public class DeviceMediaLoader extends AsyncTaskLoader<List<MediaData>> {

    private static final String TAG = DeviceMediaLoader.class.getSimpleName();

    private static final String[] BUCKET_PHOTO_PROJECTION = {
            "bucket_id",
            "bucket_display_name",
            "_data",
            "_id",
            "_size",
            "date_added",
            "date_modified",
            "datetaken"};

    private static final String[] BUCKET_MOVIE_PROJECTION = {
            "bucket_id",
            "bucket_display_name",
            "_data",
            "_id",
            "_size",
            "date_added",
            "date_modified",
            "datetaken",
            "duration"};

    private final ContentResolver resolver;

    /**
     * Shared through ItemFetchManager's DEVICE_MEDIA slot; the constructor reuses an existing
     * fetcher or registers a new one.
     */
    private DeviceMediaItemFetcher fetcher;

    /**
     * Running index handed to each MediaData and used to break ties between equal taken dates. It
     * is not reset per load, so numbering continues across repeat loads on one instance.
     */
    private int index = 0;

    public DeviceMediaLoader(Context context) {
        super(context);
        this.resolver = context.getContentResolver();
        ItemFetchManager manager = ItemFetchManager.getInstance();
        if (manager.hasFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA)) {
            fetcher = (DeviceMediaItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA);
        } else {
            fetcher = new DeviceMediaItemFetcher();
            manager.addFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA, fetcher);
        }
    }

    @Override
    public List<MediaData> loadInBackground() {
        final ArrayList<MediaData> mediaItems = new ArrayList<MediaData>();
        loadMediaItems(mediaItems, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        loadMediaItems(mediaItems, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Sorting happens before the items reach the fetcher, so the fetcher's positions follow
        // newest-first order.
        Collections.sort(mediaItems, new DescendingComparator());

        // 기존 데이터 제거
        fetcher.clearAll();
        // With no items, addFetchedItems is skipped and the count is set to 0 explicitly, so the
        // cleared fetcher reports an empty album.
        if (mediaItems.size() > 0) {
            fetcher.addFetchedItems(0, mediaItems);
        } else {
            // 이미지, 동영상이 미존재하거나 모두 삭제 했을 경우
            // 아이템 개수를 0 으로 설정한다.
            fetcher.setItemCount(0);
        }

        mediaItems.clear();

        // 업로드 처리된 데이터 머징.
        mergeUploadedData();

        // The local list was cleared above, so callers receive the fetcher's list, which
        // mergeUploadedData has just tagged with upload state.
        return fetcher.getItems();
    }

    /**
     * MediaStore의 이미지, 동영상 데이터 적재
     *
     * @param mediaItems
     * @param uri
     */
    private void loadMediaItems(List<MediaData> mediaItems, Uri uri) {
        String[] projection = null;
        // Reference comparison works because callers pass the same MediaStore constant objects.
        // Only the video projection adds the duration column.
        if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
            projection = BUCKET_MOVIE_PROJECTION;
        } else {
            projection = BUCKET_PHOTO_PROJECTION;
        }

        // No selection or sort order is given, so every row is read and folder filtering happens
        // per row below.
        Cursor cursor = resolver.query(uri, projection, null, null, null);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    final String data = cursor.getString(cursor.getColumnIndex("_data"));
                    final String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                    final String bucketDisplayName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    final long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                    final long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                    final long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    final long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));

                    // Stays 0 for images; for videos it is read only for rows that pass the folder
                    // check. That check rereads and splits the preference string for every row.
                    int dulation = 0;
                    // 기기 미디어 데이터 포함 여부 결정(설정에서 사용자 설정)
                    if (existSettingBucketList(bucketId) == true) {
                        if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                            dulation = cursor.getInt(cursor.getColumnIndex("duration"));
                        }
                        final String fileExtension = FilenameUtils.getExtension(data);
                        // The index given here is the item's position in load order across both
                        // queries, so images get lower numbers than videos.
                        final MediaData mediaData = new MediaData(index);
                        mediaData.setId(id);
                        mediaData.setData(data);
                        mediaData.setFileSize(fileSize);
                        mediaData.setName(bucketDisplayName);
                        mediaData.setBucketId(bucketId);
                        mediaData.setAddedDate(dateAdded);
                        mediaData.setModifiedDate(dateModified);
                        mediaData.setTakenDate(dateTaken);
                        mediaData.setDulation(dulation);
                        mediaData.setFileType(NFileUtils.getFileType(fileExtension));

                        mediaItems.add(mediaData);

                        // MediaData 의 listIndex 값 증가 적용.
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan of this Uri. Items already added stay in the list, and
            // the video query still runs.
            NLog.e(TAG, e, e.toString());
            NeloLog.debug(e, TAG, "loadMediaItems() " + e.toString() + ", Uri == " + uri.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 등록된 사용자 선택 폴더 인지 체크하는 함수
     *
     * @param bucketId 폴더아이디
     * @return 폴더존재여부
     */
    private boolean existSettingBucketList(String bucketId) {
        // An empty or missing selection means no folders were chosen, so every bucket is included.
        boolean result = true;
        final String selectedBuckets = GalleryPreferences.getInstance(getContext()).getSelectedBucketIdList();
        if (StringUtils.isEmpty(selectedBuckets)) {
            return result;
        }
        // 사용자가 사진앨범에서 체크한 폴더 리스트에서 존재하는 bucketId인지 여부 체크
        final ArrayList<String> selectedBucketList = getBucketIdStringToList(selectedBuckets);
        for (String selectedId : selectedBucketList) {
            if (StringUtils.equals(selectedId, bucketId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 쉼표로 구분된 선택 폴더 정보를 리스트로 변환하는 함수
     *
     * @param selectedBuckets 선택된 폴더정보
     * @return bucketId 리스트
     */
    private ArrayList<String> getBucketIdStringToList(String selectedBuckets) {
        ArrayList<String> result = new ArrayList<String>();
        // 리스트 추출
        final String[] selectedBucketArray = selectedBuckets.split(",");
        if (selectedBucketArray.length > 0) {
            Collections.addAll(result, selectedBucketArray);
        }
        return result;
    }

    /**
     * 업로드된 데이터와 기기 미디어 데이터 리매핑하는 함수
     */
    private void mergeUploadedData() {
        // 업로드 아이템 리스트 조회
        Cursor cursor = TransferDAO.selectUploadList(getContext());
        // With no upload rows there is nothing to merge, and the cursor is still closed before
        // returning.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        try {
            cursor.moveToFirst();

            // 기기에서 가져온 미디어 데이터들을 map에 저장
            final HashMap<String, MediaData> galleryMap = new HashMap<String, MediaData>();
            final List<MediaData> limitedGallery = fetcher.getItems();
            for (MediaData mediaData : limitedGallery) {
                // Keyed by file path. If two items share a path, the later one replaces the
                // earlier, and only that one receives upload state.
                galleryMap.put(mediaData.getData(), mediaData);
            }

            // 업로드 리스트에서 하나씩 조회하면서 미디어 아이템의 상태 값 갱신
            do {
                // _id, _data, reserved, status, error_code 추출
                final long transferId = cursor.getLong(cursor.getColumnIndex("_id"));
                final String transferData = cursor.getString(cursor.getColumnIndex("_data"));
                // A non-empty reserved value is used as the lookup path instead of _data, which
                // ties a resized upload back to the device file.
                final String reservedData = cursor.getString(cursor.getColumnIndex("reserved"));
                final int status = cursor.getInt(cursor.getColumnIndex("status"));
                final int errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));

                // 미디어 아이템 상태 갱신
                MediaData mediaData = null;
                if (StringUtils.isEmpty(reservedData)) {
                    // 원본
                    mediaData = galleryMap.get(transferData);
                } else {
                    // 리사이징 파일
                    mediaData = galleryMap.get(reservedData);
                }

                // Upload rows with no matching device item are ignored. If several rows match one
                // item, the last row read sets its final state.
                if (mediaData != null) {
                    mediaData.setTransferId(transferId);
                    mediaData.setStatus(status);
                    mediaData.setErrorCode(errorCode);
                }

            } while (cursor.moveToNext());

            // map clear
            galleryMap.clear();

        } catch (Exception e) {
            // A failure midway leaves items updated up to that row, and the finally block closes
            // the cursor either way.
            NLog.e(TAG, e, e.toString());
        } finally {
            cursor.close();
        }
    }

    /**
     * 이미지, 비디오 목록 Date 기준 오름차순 비교
     */
    private static class AscendingComparator implements Comparator<MediaData> {
        @Override
        public int compare(MediaData mediaData1, MediaData mediaData2) {
            // Ascending order puts the earlier taken date first, e.g. 100 before 200. Equal dates
            // fall back to load order.
            if (mediaData1.getTakenDate() != mediaData2.getTakenDate()) {
                return (mediaData1.getTakenDate() < mediaData2.getTakenDate()) ? -1 : 1;
            } else {
                return (mediaData1.getListIndex() - mediaData2.getListIndex());
            }
        }
    }

    /**
     * 이미지, 비디오 목록 Date 기준 내림차순 비교
     */
    private static class DescendingComparator implements Comparator<MediaData> {
        @Override
        public int compare(MediaData mediaData1, MediaData mediaData2) {
            // Descending order puts the later taken date first, e.g. 200 before 100. Equal dates
            // keep load order by listIndex, so an image sorts ahead of a video with the same date.
            if (mediaData1.getTakenDate() != mediaData2.getTakenDate()) {
                return (mediaData1.getTakenDate() < mediaData2.getTakenDate()) ? 1 : -1;
            } else {
                return (mediaData1.getListIndex() - mediaData2.getListIndex());
            }
        }
    }
}
