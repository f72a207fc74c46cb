/*
 * Pages through the images of one photo album. It uses the date-album API when the catalog type is
 * "date", in any case, and the moment-image API otherwise. createInstance either reuses a fetcher
 * registered with ItemFetchManager under "/" + albumId or builds a new one. fetchCount records the
 * start index and calls fetchList, which sends the request with a listener that decodes the
 * response by the same catalog-type test before adding images to the base class. The accessors
 * read fields from the loaded PhotoMomentImage items.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImageResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImageResultValue;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImageXmlResult;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class PhotoMomentImageItemFetcher extends BaseItemFetcher<PhotoMomentImage> {

    private static final String TAG = PhotoMomentImageItemFetcher.class.getSimpleName();

    public static PhotoMomentImageItemFetcher createInstance(String albumId, String albumCatalogType, boolean isShared) {
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();

        // The same key is used for the manager lookup and is set as the new fetcher's path.
        String key = "/" + albumId;
        PhotoMomentImageItemFetcher fetcher;
        // A shared request reuses an existing fetcher for this album together with its loaded
        // items. A non-shared request always gets a fresh instance, which is never registered.
        if (isShared && fetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT_IMAGE, key)) {
            fetcher = (PhotoMomentImageItemFetcher) fetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT_IMAGE, key);
        } else {

            fetcher = new PhotoMomentImageItemFetcher(albumId, albumCatalogType);

            fetcher.setPath(key);

            if (isShared) {
                fetchManager.addFetcher(ItemFetchManager.ItemType.PHOTO_MOMENT_IMAGE, fetcher);
            }
        }

        return fetcher;
    }

    private String albumId;
    private String albumCatalogType;

    public PhotoMomentImageItemFetcher(String albumId, String albumCatalogType) {
        this.albumId = albumId;
        this.albumCatalogType = albumCatalogType;

        // Each request asks for 18 images instead of the base page size, and the fetch-all check
        // compares the total against this value.
        itemsPerRequestCount = 18;
    }

    @Override
    protected void fetchCount(BaseActivity activity, int startnum) {

        // Negative start indexes are clamped to 0 before being recorded and requested.
        fetchHistory.add(Math.max(startnum, 0));

        fetchList(activity, Math.max(startnum, 0));
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {

        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        params.put("startIndex", Math.max(startnum, 0));
        params.put("displayCount", itemsPerRequestCount);
        params.put("sort", "E");    // 기본(EXIF 촬영일자순 내림차순
        params.put("order", "D");   // desc

        final long startTime = System.currentTimeMillis();

        // One listener serves both APIs; it repeats the catalog-type test so that it reads the
        // response type matching the request sent below.
        HttpListener listener = new HttpListener() {

                @Override
                public void onSuccess(Object response) {
                    PhotoMomentImageResultValue result = null;
                    if (albumCatalogType != null && StringUtils.equalsIgnoreCase(albumCatalogType, "date")) {
                        AceHelper.timing(activity.getClass().getSimpleName(), "/mobileapps/nphoto/dateAlbum_getImageList.xml", "fetch",
                            System.currentTimeMillis() - startTime);

                        // For date albums the response is accepted only if it is the XML result
                        // type; anything else leaves result null and is reported as an error.
                        if (response instanceof PhotoMomentImageXmlResult) {
                            PhotoMomentImageXmlResult photoResult = (PhotoMomentImageXmlResult) response;
                            result = photoResult.getResultValues();
                        }
                    } else {
                        AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/clusterAlbum_getImageList.json", "fetch",
                            System.currentTimeMillis() - startTime);

                        // Moment albums pass the standard NPHOTO result check before the JSON
                        // result is read.
                        if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoMomentImageResult.class)) {
                            PhotoMomentImageResult photoResult = (PhotoMomentImageResult) response;
                            result = photoResult.getResultValues();
                        }
                    }

                    if (result != null) {
                        ArrayList<PhotoMomentImage> photos = result.getImageList();

                        // A result with no image list counts as an empty album: the count becomes
                        // 0 and the fetch completes normally instead of failing.
                        if (photos == null) {
                            setItemCount(0);
                            notifyFetchComplete(activity);

                        } else {

                            // The item count is the server's total, not the size of this page.
                            setItemCount(result.getTotalCount());

                            if (photos.size() > 0) {
                                addFetchedItems(Math.max(startnum, 0), photos);
                            }

                            notifyFetchComplete(activity);

                            // Integer.MIN_VALUE marks the first page of a fetch-all. The rest is
                            // fetched only when the total exceeds one 18-image page, and here
                            // completion is reported before fetchAll starts.
                            if (startnum == Integer.MIN_VALUE && result.getTotalCount() > itemsPerRequestCount) {
                                fetchAll(activity);
                            }
                        }

                    } else {
                        notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                    }
                }

                @Override
                public void onError(int httpStatusCode, InputStream errorBody) {
                    // HTTP failures clear the fetch history before reporting; onCancel clears it
                    // without reporting.
                    clearFetchHistory();
                    notifyFetchError(httpStatusCode, null);
                }

                @Override
                public void onCancel() {
                    clearFetchHistory();
                }
            };

        if (albumCatalogType != null && StringUtils.equalsIgnoreCase(albumCatalogType, "date")) {
            PhotoBO.requestDateAlbumImageList(activity, params, listener, false);
        } else {
            PhotoBO.requestMomoentImageList(activity, params, listener, false);
        }
    }

    @Override
    protected void addPhotoItem(int pos, PhotoMomentImage photo) {
        // Every image is stored; unlike the folder fetcher, nothing is filtered by file type.
        photoItems.put(pos, photo);
    }

    @Override
    public long getResourceNo(int pos) {
        PhotoMomentImage item = getItem(pos);

        return item == null ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(int pos) {
        // Every position reports "property", whether or not an image is loaded there.
        return "property";
    }

    @Override
    public String getOwnerIdx(int pos) {
        // The fetcher's ownerIdx is returned for every position.
        return ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int pos, String type) {
        PhotoMomentImage item = getItem(pos);
        String url = null;

        if (item != null) {
            // The image is converted to a PropStat so the shared thumbnail URL builder can be
            // used; empty positions give null.
            Uri uri = DriveURLs.getThumbnailUrl(context, ModelConverter.toPropStat(item), type);
            url = uri.toString();
        }

        return url;
    }

    @Override
    public String getHref(int pos) {
        PhotoMomentImage item = getItem(pos);

        return item == null? null : item.getHref();
    }

    @Override
    public long getFileSize(int pos) {
        PhotoMomentImage item = getItem(pos);

        return item == null? 0 : item.getFileSize();
    }

    @Override
    protected String getThumbnail(int pos) {

        PhotoMomentImage item = getItem(pos);

        return item == null ? super.getThumbnail(pos) : item.getThumbnail();
    }
}
