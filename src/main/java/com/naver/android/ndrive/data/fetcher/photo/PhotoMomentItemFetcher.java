/*
 * Loads the photo "moment" album list for display in two stages: a flashback request that
 * contributes at most one preloaded item, followed by the regular cluster album request that fills
 * the paged item list. fetchCount skips any separate count call and goes straight to fetchList,
 * which picks the stage from the fetcher type, the start index and whether an item is already
 * preloaded. Both response handlers write into the shared base-class item store, set the total
 * count and report completion or errors to listeners. The per-position getters then read PropStat
 * fields from that store, with fallbacks for positions not yet loaded.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.data.model.photo.PhotoMomentResult;
import com.naver.android.ndrive.data.model.photo.PhotoMomentResultValue;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;

public class PhotoMomentItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = PhotoMomentItemFetcher.class.getSimpleName();

    /**
     * Page size for both the flashback and the cluster requests; it is also the threshold above
     * which a fetch-all request keeps loading the remaining pages.
     */
    protected static final int ITEMS_PER_REQUEST_MOMENT = 30;
    /**
     * Album list from the most recent successful flashback response; it stays null until then and
     * is exposed as is by getFlashbackList.
     */
    private ArrayList<PhotoMomentInfo> flashbackList;

    public PhotoMomentItemFetcher() {
        type = ItemFetchManager.ItemType.PHOTO_MOMENT;
        itemsPerRequestCount = ITEMS_PER_REQUEST_MOMENT;
    }

    /**
     * The add-together variant never takes the flashback stage, because fetchList only requests
     * flashbacks for the PHOTO_MOMENT type.
     */
    public PhotoMomentItemFetcher(boolean isForAddTogether) {
        if (isForAddTogether) {
            type = ItemFetchManager.ItemType.PHOTO_MOMENT_ADD_TOGETHER;
        } else {
            type = ItemFetchManager.ItemType.PHOTO_MOMENT;
        }

        itemsPerRequestCount = ITEMS_PER_REQUEST_MOMENT;
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // Negative start indexes are clamped to 0 before they are recorded, so the history and
        // fetchList both see the same page start.
        fetchHistory.add(Math.max(startnum, 0));
        fetchList(activity, Math.max(startnum, 0));
    }

    @Override
    protected void fetchList(final BaseActivity activity, int startnum) {
        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        // Flashbacks are requested only for the first page of the plain moment type, and only
        // while nothing is preloaded; once a flashback item has been preloaded, later first-page
        // fetches go straight to the cluster list.
        if (type == ItemFetchManager.ItemType.PHOTO_MOMENT && startnum <= 0 && getPreloadedItemCount() == 0) {
            requestFlashbackList(activity, startnum);
        } else {
            requestClusterList(activity, startnum);
        }
    }

    private void requestFlashbackList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startIndex", Math.max(startnum, 0));
        params.put("displayCount", itemsPerRequestCount);
        // The server is asked for seven images per flashback album.
        params.put("imageCount", 7);

        final long startTime = System.currentTimeMillis();
        PhotoBO.requestFlashbackList(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/flashback_getAlbumList.json", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoMomentResult.class)) {
                    final PhotoMomentResult result = (PhotoMomentResult) response;
                    if(result.getResultValues() == null) {
                        return;
                    }

                    final PhotoMomentResultValue resultValue = result.getResultValues();

                    flashbackList = resultValue.getAlbumList();

                    if(flashbackList != null && flashbackList.size() > 0) {
                        // Only the first flashback album becomes a list item, so the preloaded
                        // count is fixed at 1 whatever the size of the album list.
                        setPreloadedItemCount(1);
                        ArrayList<PropStat> photoClusterItems = new ArrayList<PropStat>();
                        PhotoMomentInfo firstItem = flashbackList.get(0);
                        photoClusterItems.add(firstItem);
                        addPreloadedItems(startnum, photoClusterItems);
                    }

                    // Integer.MIN_VALUE as the start index marks a fetch-all request; with a total
                    // of, for example, 45 albums against a page of 30, fetchAll is started so that
                    // the rest can be loaded.
                    if (startnum == Integer.MIN_VALUE && resultValue.getTotalCount() > ITEMS_PER_REQUEST_MOMENT) {
                        fetchAll(activity);
                    }

                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }

                // The cluster request follows the flashback response on both success and server
                // error; it does not run when the flashback result value is null, because the
                // earlier return leaves the callback first.
                if(isFetchingAll) {
                    requestClusterList(activity, Integer.MIN_VALUE);
                } else {
                    requestClusterList(activity, 0);
                }
            }

            @Override
            public void onError(int statusCode, InputStream content) {
                // Clearing the history lets the same page be requested again after a network error
                // or a cancel.
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, false);
    }

    private void requestClusterList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<>();
        // Clusters are requested with fixed sort and order values, unlike the sort settings that
        // other fetchers read from getSort and getOrder.
        params.put("sort", "D");
        params.put("order", "D");
        params.put("startIndex", Math.max(startnum, 0));
        params.put("displayCount", itemsPerRequestCount);
        params.put("adjAccessYN", "Y");

        final long startTime = System.currentTimeMillis();

        NLog.d(TAG, "get cluster list _ startnum %d", startnum);

        PhotoBO.requestClusterList(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/clusterAlbum_getAlbumList.json", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoMomentResult.class)) {
                    final PhotoMomentResult result = (PhotoMomentResult) response;
                    if(result.getResultValues() == null) {
                        return;
                    }

                    final PhotoMomentResultValue resultValue = result.getResultValues();

                    ArrayList<PhotoMomentInfo> photoClusterInfos = resultValue.getAlbumList();
                    ArrayList<PropStat> photoClusterItems = new ArrayList<PropStat>();

                    // Null entries in the album list are dropped, so the number of items added can
                    // be smaller than the list the server returned.
                    if(CollectionUtils.isNotEmpty(photoClusterInfos)) {
                        for(PhotoMomentInfo item : photoClusterInfos) {
                            if(item != null) {
                                photoClusterItems.add(item);
                            }
                        }
                    }

                    // The server total replaces the item count, so any flashback item preloaded
                    // earlier is not included in this figure.
                    PhotoMomentItemFetcher.this.setItemCount(resultValue.getTotalCount());
                    NLog.d(TAG, "get cluster list _ totalCount %d albumSize %d", resultValue.getTotalCount(), photoClusterItems.size());

                    if (photoClusterItems.size() > 0) {
                        // Items are stored from the clamped start index, so a fetch-all request
                        // that starts at Integer.MIN_VALUE fills the list from position 0.
                        addFetchedItems(Math.max(startnum, 0), photoClusterItems);
                    }

                    if (startnum == Integer.MIN_VALUE && resultValue.getTotalCount() > ITEMS_PER_REQUEST_MOMENT) {
                        fetchAll(activity);
                    }

                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream content) {
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, false);
    }

    @Override
    protected void addPhotoItem(final int position, final PropStat photoItem) {
        // Stores the item in the base class photo map by position, replacing whatever was held at
        // that index.
        photoItems.put(position, photoItem);
    }

    @Override
    public long getResourceNo(final int position) {
        PropStat item = getItem(position);
        return item == null ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(final int position) {
        PropStat item = getItem(position);
        // Positions that have not been loaded report the generic "property" type instead of null.
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(final int position) {
        PropStat item = getItem(position);
        // Falls back to the fetcher-wide owner index when the item is missing or has an empty
        // owner index.
        return item != null && !StringUtils.isEmpty(item.getOwnerIdx()) ? item.getOwnerIdx() : ownerIdx;
    }

    @Override
    public String getHref(final int position) {
        PropStat item = getItem(position);
        return item == null ? null : item.getHref();
    }

    @Override
    public String getThumbnailUrl(final Context context, int position, final String thumbType) {
        PropStat item = getItem(position);

        if(item == null) return null;

        return DriveURLs.getThumbnailUrl(context, item, thumbType).toString();
    }

    @Override
    public long getFileSize(final int position) {
        PropStat item = getItem(position);
        return item == null ? 0L : item.getContentLength();
    }

    @Override
    protected String getThumbnail(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getThumbnail(position) : item.getThumbnail();
    }

    @Override
    protected String getProtect(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getProtect(position) : item.getProtect();
    }

    @Override
    protected String getFileLink(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getFileLink(position) : item.getFileLink();
    }

    public ArrayList<PhotoMomentInfo> getFlashbackList() {
        return this.flashbackList;
    }

    public int getFlashbackItemCount() {
        return this.flashbackList == null ? 0 : this.flashbackList.size();
    }

}
