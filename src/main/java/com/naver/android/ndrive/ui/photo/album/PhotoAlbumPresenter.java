/*
 * Drives the album screens: it sends album-create and add-image requests through the album API
 * client and reports each outcome to the PhotoAlbumUI it was built with, and it manages the shared
 * my-album list fetcher. initMyAlbumItemFetcher must run before fetch, refresh or the item getters
 * give data, since it takes the fetcher from the ItemFetchManager singleton and attaches this
 * presenter's fetch callback. After images are added, cached fetch history for the target album
 * and the album list is cleared so later screens reload. A task set with setReservedFetchComplete
 * runs once on the next fetch completion or zero count.
 */
package com.naver.android.ndrive.ui.photo.album;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.api.PhotoAlbumNPhotoApiClient;
import com.naver.android.ndrive.api.PhotoAlbumNPhotoApis;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.AlbumItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumAddImgsResponse;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumCreateResponse;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class PhotoAlbumPresenter {

    private static final String TAG = PhotoAlbumPresenter.class.getSimpleName();

    /**
     * Receives every result, failure and progress change; also supplies the activity used for the
     * API client context and for fetch requests.
     */
    private PhotoAlbumUI albumUI;
    private PhotoAlbumNPhotoApiClient albumApiClient;
    /**
     * Shared through ItemFetchManager under PHOTO_MY_ALBUM; null until initMyAlbumItemFetcher
     * runs.
     */
    private AlbumItemFetcher albumFetcher;


    // fetch 완료 시 한 번 실행되는 작업
    private Runnable reservedFetchComplete;

    public PhotoAlbumPresenter(PhotoAlbumUI albumUI) {
        this.albumUI = albumUI;

        if (albumApiClient == null) {
            albumApiClient = new PhotoAlbumNPhotoApiClient(PhotoAlbumNPhotoApis.class, albumUI.getUIActivity().getApplicationContext());
        }
    }


    /**
     * 앨범생성
     */
    public void createAlbum(String albumName) {
        albumApiClient.requestCreateAlbum(albumName, new Callback<PhotoAlbumCreateResponse>() {
            @Override
            public void success(PhotoAlbumCreateResponse photoAlbumCreateResponse, Response response) {

                // A null body shows nothing; a missing result value reports failure only when the
                // result code is non-zero, so a zero code with no result shows nothing either.
                if (photoAlbumCreateResponse != null) {
                    PhotoAlbumCreateResponse.PhotoAlbumCreateResultValue result = photoAlbumCreateResponse.getResultValue();
                    if (result == null) {
                        if (photoAlbumCreateResponse.getResultCode() != 0)
                            albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_CREATE_ALBUM, photoAlbumCreateResponse.getResultCode());
                        return;
                    } else {
                        albumUI.doCompleteCreateAlbum(result.getAlbumId(), result.getAlbumName());
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // -1 stands for no server code; otherwise the value of a "resultcode" response
                // header is used, the last such header winning, and NumberUtils.toInt turns a
                // non-numeric value into 0.
                int resultCode = -1;
                if (error != null && error.getResponse() != null) {
                    List<Header> headerList = error.getResponse().getHeaders();
                    if (headerList != null) {
                        for (Header header : headerList) {
                            if (header.getName().equals("resultcode")) {
                                resultCode = NumberUtils.toInt(header.getValue());
                            }
                        }
                    }
                }
                albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_CREATE_ALBUM, resultCode);
            }
        });
    }

    /**
     * 앨범에 이미지 추가
     */
    public void addPhotosToSeletedAlbum(final String targetAlbumId, PhotoAlbumNPhotoApiClient.AddImageSourceType type, final ArrayList<String> itemIds, final int oldAlbumImageCount, final int addImageCount) {


        // More than 2000 ids is rejected before any request, reported as FAIL_ADD_IMAGES with the
        // fixed code 369; exactly 2000 still goes through.
        if (itemIds.size() > 2000) {
            albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, 369);
        } else {
            albumApiClient.requestAddImage(targetAlbumId, type, itemIds, new Callback<PhotoAlbumAddImgsResponse>() {
                @Override
                public void success(PhotoAlbumAddImgsResponse photoAlbumAddImgsResponse, Response response) {
                    if (photoAlbumAddImgsResponse != null) {
                        PhotoAlbumAddImgsResponse.PhotoAlbumAddImgsResultValue result = photoAlbumAddImgsResponse.getResultValueFirstData();
                        if (result == null) {
                            if (photoAlbumAddImgsResponse.getResultCode() != 0)
                                albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, photoAlbumAddImgsResponse.getResultCode());
                            return;
                        } else {
                            // Both caches are cleared before the UI is told, so a screen it opens
                            // reloads the target album's images and the album list instead of
                            // reusing old pages.
                            clearTargetAlbumFetchHistory(targetAlbumId);
                            clearAlbumListHistory();

                            // The server total decides the added count when it grew: old count 10
                            // and total 15 give 5; if the total did not exceed the old count, the
                            // caller's addImageCount is kept.
                            int finalAddImageCount = addImageCount;
                            if (result.getTotalCount() - oldAlbumImageCount > 0) {
                                finalAddImageCount = result.getTotalCount() - oldAlbumImageCount;
                            }

                            albumUI.showCompleteAddImage(result.getAlbumId(), result.getAlbumName(), result.getTotalCount(), finalAddImageCount, result.getCoverFileId(), result.getCoverRgbCode());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    int resultCode = -1;
                    if (error != null && error.getResponse() != null) {
                        List<Header> headerList = error.getResponse().getHeaders();
                        if (headerList != null) {
                            for (Header header : headerList) {
                                if (header.getName().equals("resultcode")) {
                                    resultCode = NumberUtils.toInt(header.getValue());
                                }
                            }
                        }
                    }
                    albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, resultCode);
                }
            });
        }
    }

    /**
     * 신규 앨범 생성 및  이미지 추가
     */
    public void addPhotosToNewAlbum(String albumName, final PhotoAlbumNPhotoApiClient.AddImageSourceType type, final ArrayList<String> itemIds, final int addImageCount) {

        // The limit is checked before the album is created, so an oversized request never creates
        // an album; the chained add call checks it again.
        if (itemIds.size() > 2000) {
            albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, 369);

        } else {
            albumApiClient.requestCreateAlbum(albumName, new Callback<PhotoAlbumCreateResponse>() {
                @Override
                public void success(PhotoAlbumCreateResponse photoAlbumCreateResponse, Response response) {

                    if (photoAlbumCreateResponse != null) {
                        PhotoAlbumCreateResponse.PhotoAlbumCreateResultValue result = photoAlbumCreateResponse.getResultValue();
                        if (result == null) {
                            if (photoAlbumCreateResponse.getResultCode() != 0)
                                albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, photoAlbumCreateResponse.getResultCode());
                            return;
                        } else {
                            // The new album changes the album list, so its history is cleared; the
                            // album starts empty, hence oldAlbumImageCount 0, and a total of 7
                            // yields an added count of 7.
                            clearAlbumListHistory();
                            addPhotosToSeletedAlbum(result.getAlbumId(), type, itemIds, 0, addImageCount);
                        }

                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    int resultCode = -1;
                    if (error != null && error.getResponse() != null) {
                        List<Header> headerList = error.getResponse().getHeaders();
                        if (headerList != null) {
                            for (Header header : headerList) {
                                if (header.getName().equals("resultcode")) {
                                    resultCode = NumberUtils.toInt(header.getValue());
                                }
                            }
                        }
                    }
                    albumUI.showFailMsg(PhotoAlbumUI.FailType.FAIL_ADD_IMAGES, resultCode);
                }
            });
        }
    }

    /**
     * 내 앨범 목록 Fetcher 를 준비하고, 비어 있으면 조회
     */
    public void initMyAlbumItemFetcher(AlbumAdapter albumUIadaAlbumAdapter) {
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();
        // Reuses the fetcher kept by the singleton so pages it already holds are shown without a
        // new request; otherwise a new one is created with 0 and registered for later use.
        if (fetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_MY_ALBUM))
            albumFetcher = (AlbumItemFetcher) fetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_MY_ALBUM);
        else {
            albumFetcher = new AlbumItemFetcher(0);
            fetchManager.addFetcher(ItemFetchManager.ItemType.PHOTO_MY_ALBUM, albumFetcher);
        }

        if (albumFetcher != null) {
            // Set before any fetch starts so completion of the first request reaches this
            // presenter.
            albumFetcher.setCallback(onFetchCallback);
            if (albumFetcher.getItemCount() <= 0) {
                albumUI.showProgressUI();
            }
        }

        albumUI.notifyDataSetChangedUI();

        // Only an empty fetcher starts a fetch, from index 0; a fetcher with items is shown as it
        // is.
        if (albumFetcher != null && albumFetcher.getItemCount() <= 0) {
            albumFetcher.fetch((BaseActivity) albumUI.getUIActivity(), 0);
        }


        // The adapter reads its rows straight from the same fetcher.
        if (albumUIadaAlbumAdapter != null) {
            albumUIadaAlbumAdapter.setItemFetcher(albumFetcher);
        }
    }

    /**
     * 조회한 Fetcher 의 Count 를 가져옴
     */
    public int getFetchItemCount() {
        return albumFetcher == null ? 0 : albumFetcher.getItemCount();
    }

    /**
     * Fetcher 의 아이템을 가져옴
     */
    public PhotoAlbum getItem(int position) {
        return albumFetcher == null ? null : albumFetcher.getItem(position);
    }

    /**
     * 조회한 Fetcher 의 특정 id를 지닌 아이템을 가져옴.
     */
    public PhotoAlbum getItemById(long itemId) {
        // Linear scan comparing each album's id with itemId; null when nothing matches or before
        // the fetcher exists.
        if (albumFetcher != null) {
            for (int i = 0; i < albumFetcher.getItemCount(); i++) {
                PhotoAlbum photoAlbum = albumFetcher.getItem(i);
                if(photoAlbum.getAlbumId() == itemId)
                    return photoAlbum;
            }
            return null;
        } else{
            return null;
        }

    }


    /**
     * Needs initMyAlbumItemFetcher to have run first, because albumFetcher is used here without a
     * null check.
     */
    public void fetch(int startIndex) {
        albumFetcher.fetch((BaseActivity) albumUI.getUIActivity(), startIndex);
    }

    public void refresh() {
        if (albumFetcher != null) {
            albumUI.showProgressUI();

            // Checked items are cleared and the view redrawn before removeAll, so no selection
            // points at rows about to be removed.
            if (albumFetcher.getCheckedCount() > 0) {
                albumFetcher.clearCheckedItems();
                albumUI.notifyDataSetChangedUI();
            }

            albumFetcher.removeAll();
            // Starts again at index 0 with a forced count request; the progress shown above is
            // hidden by the fetch callback on completion, zero count or error.
            albumFetcher.forceFetchCount((BaseActivity)(BaseActivity)albumUI.getUIActivity(), 0);
        }

    }

    public void clearTargetAlbumFetchHistory(String targetAlbumId) {
        // Image fetchers for one album are keyed by a slash plus the album id, so album "123"
        // gives "/123"; with no fetcher registered under that key there is nothing to clear.
        String fetcherKey = "/" + targetAlbumId;
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();
        if (fetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_ALBUM_IMAGE, fetcherKey)) {
            BaseItemFetcher pathFetcher = fetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_ALBUM_IMAGE, fetcherKey);
            pathFetcher.clearFetchHistory();
        }
    }

    public void clearAlbumListHistory() {
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();
        fetchManager.clearFetcherHistory(ItemFetchManager.ItemType.PHOTO_MY_ALBUM);
    }


    public void setReservedFetchComplete(Runnable r) {
        this.reservedFetchComplete = r;
    }

    /**
     * One-shot: the task is dropped after it runs, so later completions do nothing until a new
     * task is set.
     */
    public void doReservedFetchComplete() {
        if (reservedFetchComplete != null) {
            reservedFetchComplete.run();
        }
        reservedFetchComplete = null;
    }


    /**
     * fetch callback
     */
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onCountChange(int count) {
            // An empty album list also runs the reserved task and hides progress, the same as a
            // finished fetch.
            if (count == 0) {
                doReservedFetchComplete();
                albumUI.hideProgressUI();
            }
        }

        @Override
        public void onFetchComplete() {
            NLog.d(TAG, "onFetchComplete");
            // The reserved task runs before progress is hidden and the list redrawn.
            doReservedFetchComplete();
            albumUI.hideProgressUI();
            albumUI.notifyDataSetChangedUI();
        }

        @Override
        public void onFetchAllComplete() {

        }

        @Override
        public void onFetchError(int serverResultCode, String errorMessage) {
            albumUI.hideProgressUI();

            // Fetch errors are shown as NPHOTO server errors with the fetcher's result code and
            // message.
            albumUI.showErrorDialogUI(ErrorDialogHelper.ServerType.NPHOTO, errorMessage, serverResultCode);
        }
    };
}
