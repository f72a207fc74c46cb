/*
 * Lists the items under the fetcher's path that a search request returns with two fixed filters,
 * and exposes each PropStat's fields by position. fetchCount calls the search-count endpoint,
 * clamps and stores the total with setItemCount, and calls fetch for the same startnum only when
 * the total is above zero. fetchList calls the search endpoint for one page of up to
 * itemsPerRequestCount entries in the current sort and order and stores it with addFetchedItems.
 * Both requests carry identical path and filter values, so the pages come from the counted set.
 * The getters read stored items and fall back to a fixed default or the base class when a position
 * is empty.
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
import com.naver.android.ndrive.data.bo.search.SearchBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.DoSearch;
import com.naver.android.ndrive.data.model.folder.DoSearchCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class ProtectedItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = ProtectedItemFetcher.class.getSimpleName();

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // path goes in as dstresource together with the fixed sharedowner and includeworks values;
        // fetchList sends the same three, and changing one side alone would make the count and the
        // pages disagree.
        params.put("dstresource", path);
        params.put("sharedowner", "P");
        params.put("includeworks", "Y");

        // Taken before the request so the response handler can report elapsed milliseconds.
        final long startTime = System.currentTimeMillis();

        SearchBO.requestDoSearchCount(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                // The "(Protect)" suffix gives these timings a label of their own, separate from
                // other DoSearchCount calls.
                AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearchCount.ndrive(Protect)", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, DoSearchCount.class)) {
                    int value = ((DoSearchCount) response).getCount();

                    // A negative count is clamped to 0, e.g. -3 becomes 0, so no page is requested
                    // and completion is reported at once.
                    value = value < 0 ? 0 : value;
                    setItemCount(value);

                    // With a count of 0, no list request follows, so completion is reported here.
                    if (value > 0) {
                        fetch(activity, startnum);
                    } else {
                        notifyFetchComplete(activity);
                    }
                } else {
                    // The response failed the result check; the server's code and message are
                    // reported and the fetch history is left unchanged, unlike onError.
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, final InputStream errorStream) {
                // The HTTP status is reported without a message, then the fetch history is
                // cleared; onCancel only clears it.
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
        params.put("dstresource", path);
        params.put("sharedowner", "P");
        params.put("includeworks", "Y");
        // Sort, order, start offset and page size are added only for the page request; the count
        // request does not send them.
        params.put("sort", getSort());
        params.put("order", getOrder());
        params.put("startnum", startnum);
        params.put("pagingrow", itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();

        SearchBO.requestDoSearch(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearch.ndrive(Protect)", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, DoSearch.class)) {
                    ArrayList<PropStat> items = ((DoSearch) response).getPropStatList();

                    // An empty page trims the count to startnum: with a count of 30 and an empty
                    // page at 20, the count becomes 20.
                    if (CollectionUtils.isEmpty(items)) {
                        setItemCount(startnum);
                    } else {
                        addFetchedItems(startnum, items);
                    }

                    // Reached after either branch, so an empty page also ends the fetch.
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
        // Folders and files whose href extension is not a supported image are skipped; matching
        // items are put under index with no prior removePhotoItem call.
        if (item != null && !item.isFolder()) {
            String extension = FilenameUtils.getExtension(item.getHref());
            if (NFileUtils.isNPhotoSupportedImage(extension)) {
                photoItems.put(index, item);
            }
        }
    }

    @Override
    public long getResourceNo(int position) {
        PropStat item = getItem(position);
        // -1 marks a position for which getItem returned null.
        return item == null ? -1L : item.getResourceNo();
    }

    @Override
    public String getResourceType(int position) {
        PropStat item = getItem(position);
        // A missing item yields the literal "property" as its type.
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(int position) {
        PropStat item = getItem(position);
        // The item's own ownerIdx is preferred; the fetcher-wide ownerIdx is used when there is no
        // item or the item's value is null or empty.
        return item == null || StringUtils.isEmpty(item.getOwnerIdx()) ? ownerIdx : item.getOwnerIdx();
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        String url = null;
        PropStat item = getItem(position);

        // null is returned unless the item exists, is a file at this position and reports a
        // thumbnail; only then is the URL built from the item and type.
        if (item != null && isFile(position) && item.hasThumbnail()) {
            Uri uri = DriveURLs.getThumbnailUrl(context, item, type);
            url = uri.toString();
        }

        return url;
    }

    @Override
    public String getHref(int position) {
        PropStat item = getItem(position);
        // A missing item gives a null href, not a base-class value.
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int position) {
        PropStat item = getItem(position);
        // Size 0 is returned for a missing item.
        return item == null ? 0L : item.getContentLength();
    }

    @Override
    public String getThumbnail(int position) {
        PropStat item = getItem(position);
        // The getters below are public here and follow one rule: the item's field when an item
        // exists, the base-class value otherwise.
        return item == null ? super.getThumbnail(position) : item.getThumbnail();
    }

    @Override
    public String getUploadStatus(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getUploadStatus(position) : item.getFileUploadStatus();
    }

    @Override
    public String getVirusStatus(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getVirusStatus(position) : item.getVirusStatus();
    }

    @Override
    public String getProtect(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getProtect(position) : item.getProtect();
    }

    @Override
    public String getCopyright(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getCopyright(position) : item.getCopyright();
    }

    @Override
    public String getFileLink(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getFileLink(position) : item.getFileLink();
    }

    @Override
    public String getSharedInfo(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getSharedInfo(position) : item.getSharedInfo();
    }

    @Override
    public String getSubPath(int position) {
        PropStat item = getItem(position);
        // The sub path comes from the search result item, falling back to the base class for an
        // empty position.
        return item == null ? super.getSubPath(position) : item.getSubPath();
    }

    @Override
    public long getShareNo(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getShareNo(position) : item.getShareNo();
    }

    @Override
    public String getOwnerId(int position) {
        PropStat item = getItem(position);
        // Owner id, owner idc, ownership and auth token are read from each result item, so rows
        // can carry different owners.
        return item == null ? super.getOwnerId(position) : item.getOwnerId();
    }

    @Override
    public String getOwnerIdc(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getOwnerIdc(position) : item.getOwnerIdc();
    }

    @Override
    public String getOwnership(int position) {
        PropStat item = getItem(position);
        return item == null ? super.getOwnership(position) : item.getOwnership();
    }

    @Override
    public String getAuthToken(int position) {
        PropStat item = getItem(position);
        // The item's own auth token is returned as stored; with no item, the base class supplies
        // it.
        return item == null ? super.getAuthToken(position) : item.getAuthToken();
    }

    @Override
    public String getCreationDate(int position) {
        PropStat item = getItem(position);
        // Dates are converted from the server's format with DateConverter; the base value is used
        // only when the position has no item.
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
