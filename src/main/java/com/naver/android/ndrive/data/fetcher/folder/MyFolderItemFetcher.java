/*
 * Loads a folder listing for the fetcher's path in two steps and exposes each listed PropStat's
 * fields by position. fetchCount asks the server how many entries sit under path and stores that
 * with setItemCount; only when the count is above zero does it call fetch for the same startnum.
 * fetchList then requests one page of up to itemsPerRequestCount entries in the current sort and
 * order and stores it with addFetchedItems. Both requests send the same path and folderOnly
 * filter. The getters below read the stored items and fall back to a fixed default or the base
 * class when a position has no item.
 */
package com.naver.android.ndrive.data.fetcher.folder;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.folder.MyFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetList;
import com.naver.android.ndrive.data.model.folder.GetListCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class MyFolderItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = MyFolderItemFetcher.class.getSimpleName();

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // path is sent as the resource to count; fetchList sends it under the same key, so the
        // pages it loads come from the set counted here.
        params.put("orgresource", path);

        // With folderOnly set, type 1 is added here and in fetchList alike; if only one request
        // carried it, the count and the listed rows would describe different sets.
        if (folderOnly) {
            params.put("type", 1);
        }

        // Taken before the request so onSuccess can report elapsed milliseconds for this endpoint
        // to AceHelper.
        final long startTime = System.currentTimeMillis();

        MyFolderBO.requestGetListCount(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetListCount.class)) {
                    int value = ((GetListCount) response).getFileCount();

                    // A negative count from the server is clamped, e.g. -1 becomes 0, which then
                    // takes the completion branch instead of loading a page.
                    value = value < 0 ? 0 : value;
                    setItemCount(value);

                    // With a count of 0, no list request follows, so completion is reported here.
                    if (value > 0) {
                        fetch(activity, startnum);
                    } else {
                        notifyFetchComplete(activity);
                    }
                } else {
                    // The response arrived but failed the result check, so the server's own code
                    // and message are reported; unlike onError, the fetch history is not cleared
                    // here.
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, final InputStream errorStream) {
                // A transport failure is reported with the HTTP status and no message, then the
                // fetch history is cleared; onCancel clears it without reporting anything.
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, cancelable);
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", path);

        if (folderOnly) {
            params.put("type", 1);
        }

        // Sort and order come from the fetcher's current settings; startnum also decides where
        // addFetchedItems places the page and what count is kept if the page is empty.
        params.put("sort", getSort());
        params.put("order", getOrder());
        params.put("startnum", startnum);
        params.put("pagingrow", itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();

        MyFolderBO.requestGetList(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetList.ndrive", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetList.class)) {
                    ArrayList<PropStat> items = ((GetList) response).getPropStatList();

                    // An empty page means the listing ends before startnum, so the count is cut
                    // back to it: with a count of 50 and an empty page at 40, the count becomes
                    // 40.
                    if (CollectionUtils.isEmpty(items)) {
                        setItemCount(startnum);
                    } else {
                        addFetchedItems(startnum, items);
                    }

                    // Completion is reported after either branch, so an empty page still ends the
                    // fetch.
                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, final InputStream errorStream) {
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, cancelable);
    }

    @Override
    protected void addPhotoItem(int index, PropStat item) {
        // Only non-folder items whose href extension is a supported image are kept in photoItems;
        // for an href ending in photo.JPG, the extension tested is JPG.
        if (item != null && !item.isFolder()) {
            String extension = FilenameUtils.getExtension(item.getHref());
            if (NFileUtils.isNPhotoSupportedImage(extension)) {
                // removePhotoItem is called with the item before it is stored under index.
                removePhotoItem(item);
                photoItems.put(index, item);
            }
        }
    }

    @Override
    public long getResourceNo(int position) {
        PropStat item = getItem(position);
        // -1 is returned when getItem yields null for the position.
        return item == null ? -1L : item.getResourceNo();
    }

    @Override
    public String getResourceType(int position) {
        PropStat item = getItem(position);
        // Falls back to the literal "property" when the position has no item.
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(int position) {
        PropStat item = getItem(position);
        // The fetcher-wide ownerIdx is used when there is no item or the item's own value is null
        // or empty; otherwise the item's value wins.
        return item == null || StringUtils.isEmpty(item.getOwnerIdx()) ? ownerIdx : item.getOwnerIdx();
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        String url = null;
        PropStat item = getItem(position);

        // A URL is built only when the item exists, isFile holds for the position and the item
        // reports a thumbnail; otherwise null is returned.
        if (item != null && isFile(position) && item.hasThumbnail()) {
            Uri uri = DriveURLs.getThumbnailUrl(context, item, type);
            url = uri.toString();
        }

        return url;
    }

    @Override
    public String getHref(int position) {
        PropStat item = getItem(position);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int position) {
        PropStat item = getItem(position);
        // A missing item yields size 0, the same value an empty file would give.
        return item == null ? 0L : item.getContentLength();
    }

    @Override
    protected String getThumbnail(int position) {
        PropStat item = getItem(position);
        // From here on, most getters return the item's field when an item exists and defer to the
        // base class otherwise.
        return item == null ? super.getThumbnail(position) : item.getThumbnail();
    }

    @Override
    protected String getUploadStatus(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getUploadStatus(position) : item.getFileUploadStatus();
    }

    @Override
    protected String getVirusStatus(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getVirusStatus(position) : item.getVirusStatus();
    }

    @Override
    protected String getProtect(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getProtect(position) : item.getProtect();
    }

    @Override
    public String getCopyright(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getCopyright(position) : item.getCopyright();
    }

    @Override
    protected String getFileLink(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getFileLink(position) : item.getFileLink();
    }

    @Override
    public long getCurrentShareNo(int position) {
        PropStat item = getItem(position);
        // Only a positive share number from the item is used: a missing item gives -1, and that or
        // a stored 0 falls through to super.getCurrentShareNo(position).
        long value = item == null ? -1 : item.getCurrentShareNo();
        return value > 0 ? value : super.getCurrentShareNo(position);
    }

    @Override
    public long getShareNo(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getShareNo(position) : item.getShareNo();
    }

    @Override
    public String getSharedInfo(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getSharedInfo(position) : item.getSharedInfo();
    }

    @Override
    public int getShareUserCount(int position) {
        PropStat item = getItem(position);
        // With no item, 0 is returned rather than a base-class value.
        return item == null ? 0 : item.getShareUserCount();
    }

    @Override
    public String getCreationDate(int position) {
        PropStat item = getItem(position);
        // Dates are converted from the server's format with DateConverter; the base value is used
        // only when there is no item.
        return item == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
    }

    @Override
    public String getLastModifiedDate(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
    }

    @Override
    public String getLastAccessedDate(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getLastAccessedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastAccessedDate());
    }

}
