/*
 * Loads the images of one photo album page by page from the photo server for the shared fetcher
 * base. There is no separate count request: fetchCount records the start and calls fetchList, and
 * each page reply sets the total count. createInstance can hand out one fetcher per album through
 * ItemFetchManager, keyed by "/" plus the album id, so callers that ask for sharing get the same
 * loaded items.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.photo.AlbumBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImageResult;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumImageItemFetcher extends BaseItemFetcher<PhotoAlbumImage> {
    private static final String TAG = AlbumImageItemFetcher.class.getSimpleName();

    /**
     * Supplies the album id for requests and the master id that isSharedAlbum checks.
     */
    private PhotoAlbum albumInfo;

    /**
     * With share set, an existing fetcher registered under the same path is reused and keeps its
     * own albumInfo; a new fetcher is registered only when share is set. Without share, every call
     * returns a fresh, unregistered fetcher.
     */
    public static AlbumImageItemFetcher createInstance(PhotoAlbum albumInfo, boolean share) {
        ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();
        AlbumImageItemFetcher fetcher;
        String fetcherPath = "/" + albumInfo.getAlbumId();
        if (share && itemFetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_ALBUM_IMAGE, fetcherPath)) {
            fetcher = (AlbumImageItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_ALBUM_IMAGE, fetcherPath);
        } else {
            fetcher = new AlbumImageItemFetcher(albumInfo);
            fetcher.setPath(fetcherPath);
            if (share) {
                itemFetchManager.addFetcher(ItemFetchManager.ItemType.PHOTO_ALBUM_IMAGE, fetcher);
            }
        }

        return fetcher;
    }

    public AlbumImageItemFetcher(PhotoAlbum albumInfo) {
        super();
        this.albumInfo = albumInfo;
        // Each page holds 18 images instead of the base default.
        itemsPerRequestCount = 18;
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // The start is recorded here because fetchList is called directly, without a count request
        // first. A negative start, including the Integer.MIN_VALUE sentinel, is clamped to 0.
        fetchHistory.add(Math.max(startnum, 0));
        fetchList(activity, startnum);
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", albumInfo.getAlbumId());
        // The request uses the clamped start, but the callback still sees the raw startnum so that
        // the Integer.MIN_VALUE case below can be recognised.
        params.put("startIndex", Math.max(startnum, 0));
        params.put("displayCount", itemsPerRequestCount);
        params.put("sort", "U");
        params.put("order", "D");   // 최신순

        // Start time for the request timing that is reported on success.
        final long startTime = System.currentTimeMillis();

        AlbumBO.requestAlbumImageList(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object obj) {
                AceHelper.timing(activity.getClass().getSimpleName(),
                        "/ndrivemobileapps/nphoto/myAlbum_getAlbumImageList.xml",
                        "fetch", System.currentTimeMillis()-startTime);

                if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, obj, PhotoAlbumImageResult.class)) {
                    notifyFetchError(ApiHelper.getResultCode(obj), ApiHelper.getResultMessage(obj));
                    return;
                }

                PhotoAlbumImageResult result = (PhotoAlbumImageResult) obj;
                // The total from every page reply replaces the item count.
                setItemCount(result.getTotalCount());

                ArrayList<PhotoAlbumImage> list = result.getImage();
                // An empty or missing image list still completes the fetch.
                if (list != null && list.size() > 0) {
                    addFetchedItems(Math.max(startnum, 0), list);
                }

                notifyFetchComplete(activity);

                // start count추출시 전체호출
                if (startnum == Integer.MIN_VALUE && result.getTotalCount() > itemsPerRequestCount) {
                    // Example: a first call with Integer.MIN_VALUE and a total of 40 loads images
                    // 0 to 17, then calls fetchAll because 40 exceeds 18. With 18 or fewer images,
                    // the first page already holds them all.
                    fetchAll(activity);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorInputStream) {
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        });
    }

    @Override
    protected void addPhotoItem(int position, PhotoAlbumImage media) {
        // Every image is kept as a photo item at its position, without the extension filter that
        // DeviceMediaItemFetcher applies.
        photoItems.put(position, media);
    }

    @Override
    public long getResourceNo(int position) {
        PhotoAlbumImage item = getItem(position);
        // The image id serves as the resource number; a missing item gives -1.
        return item == null ? -1 : item.getImageId();
    }

    @Override
    public String getResourceType(int position) {
        // Every album image reports the "property" type.
        return "property";
    }

    @Override
    public String getOwnerIdx(int position) {
        PhotoAlbumImage item = getItem(position);
        // An owner index of 0 means none was given, so the fetcher's ownerIdx is used instead.
        return (item == null || item.getOwnerIdx() == 0L) ? ownerIdx : Long.toString(item.getOwnerIdx());
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        PhotoAlbumImage item = getItem(position);
        if (item == null) {
            return null;
        }

        // Thumbnails use the photo server URL, built from a PropStat converted from the image.
        PropStat propStat = ModelConverter.toPropStat(item);
        Uri thumbnailUri = DriveURLs.getNPhotoThumbnailUrl(context, propStat, type);
        return thumbnailUri.toString();
    }

    @Override
    public String getHref(int index) {
        PhotoAlbumImage item = getItem(index);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int position) {
        PhotoAlbumImage item = getItem(position);
        return item == null ? 0 : item.getFileSize();
    }

    public long getAlbumId() {
        return albumInfo.getAlbumId();
    }

    public String getFileId(int position) {
        PhotoAlbumImage item = getItem(position);
        return item == null ? null : item.getFileId();
    }

    @Override
    public String getAuthToken(int position) {
        PhotoAlbumImage item = getItem(position);
        return item == null ? null : item.getToken();
    }

    @Override
    protected String getProtect(int position) {
        PhotoAlbumImage item = getItem(position);
        return item == null ? super.getProtect(position) : item.getProtectYN();
    }

    @Override
    protected String getFileLink(int position) {
        PhotoAlbumImage item = getItem(position);
        return item == null ? super.getFileLink(position) : item.getFileLink();
    }

    public boolean isSharedAlbum() {
        // An album counts as shared when it has a non-empty master id.
        return albumInfo != null && StringUtils.isNoneEmpty(albumInfo.getMasterId());
    }
}
