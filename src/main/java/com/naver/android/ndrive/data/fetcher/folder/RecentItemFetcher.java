/*
 * Lists the items that a search under the fetcher's path returns for a two-week date window, first
 * asking for a total count and then loading the results page by page. fetchCount requests the
 * count, clamps it and stores it, then either continues to the inherited fetch or reports
 * completion. fetchList sends the same filters plus sort, order, offset and page size, and stores
 * the returned PropStat page at startnum. Both requests report server or HTTP failures through
 * notifyFetchError, and they clear the fetch history on HTTP error or cancel. The remaining
 * getters read fields from the PropStat at an index, falling back to fixed or inherited defaults
 * when no item is loaded there.
 */
package com.naver.android.ndrive.data.fetcher.folder;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class RecentItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = RecentItemFetcher.class.getSimpleName();

    /**
     * Requests only the total number of matching items. A list request follows only when that
     * total is positive, so an empty result never triggers one.
     */
    @Override
    protected void fetchCount(final BaseActivity activity, int startnum) {

        NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        Map<String, Object> doSearchParams = new HashMap<String, Object>();
        // fetchList builds these same filters and the same date window again. Keep the two in
        // step, or the count and the pages would describe different result sets.
        doSearchParams.put("dstresource", this.path);
        doSearchParams.put("sharedowner", "A");
        doSearchParams.put("includeworks", "Y");
        doSearchParams.put("filetype", 10);
        // Search range: the two weeks before the end of the current day
        Date endDate = DateUtils.ceiling(new Date(System.currentTimeMillis()), Calendar.DATE);
        Date startDate = DateUtils.addWeeks(endDate, -2);

        String startDateString = DateConverter.getNDriveDateTime(startDate);
        String endDateString = DateConverter.getNDriveDateTime(endDate);

        doSearchParams.put("startdate", startDateString);
        doSearchParams.put("enddate", endDateString);

        // Taken just before sending, so the success callback can report the request's round-trip
        // time in milliseconds.
        final long startTime = System.currentTimeMillis();
        SearchBO.requestDoSearchCount(activity, doSearchParams, new HttpListener() {
            @Override
            public void onSuccess(Object newObj) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearchCount.ndrive(Recent)", "fetch", System.currentTimeMillis() - startTime);

                ErrorDialogHelper.ServerType serverType = ErrorDialogHelper.ServerType.NDRIVE;
                // The cast to DoSearchCount below happens only when this check passes. Otherwise
                // the server's result code and message are passed to the error listeners.
                final boolean isSuccess = ApiHelper.isSuccess(serverType, newObj, DoSearchCount.class);

                if (isSuccess) {
                    int count = ((DoSearchCount) newObj).getCount();
                    // A negative count is treated as zero, so the fetch completes empty instead of
                    // requesting a list.
                    if (count < 0) {
                        count = 0;
                    }
                    setItemCount(count);

                    // With 37 matches, for example, the count is stored first and then the page at
                    // startnum is fetched. With 0, the listeners are told the fetch is complete.
                    if (count > 0) {
                        fetch(activity, startnum);
                    } else {
                        notifyFetchComplete(activity);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(newObj), ApiHelper.getResultMessage(newObj));
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
                // An HTTP failure is reported with its status code and no message, and only then
                // is the fetch history cleared.
                notifyFetchError(httpStatusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                // Cancellation reports nothing to the listeners; it only clears the fetch history.
                clearFetchHistory();
            }
        }, cancelable);
    }

    /**
     * Requests one page of at most itemsPerRequestCount items, beginning at startnum. It uses the
     * filters and date window of fetchCount plus sort and order, and it computes its own date
     * window at call time.
     */
    @Override
    protected void fetchList(final BaseActivity activity, int startnum) {

        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        Map<String, Object> doSearchParams = new HashMap<String, Object>();
        doSearchParams.put("dstresource", this.path);
        doSearchParams.put("sharedowner", "A");
        doSearchParams.put("includeworks", "Y");
        doSearchParams.put("filetype", 10);
        // Search range: the two weeks before the end of the current day
        Date endDate = DateUtils.ceiling(new Date(System.currentTimeMillis()), Calendar.DATE);
        Date startDate = DateUtils.addWeeks(endDate, -2);

        String startDateString = DateConverter.getNDriveDateTime(startDate);
        String endDateString = DateConverter.getNDriveDateTime(endDate);

        doSearchParams.put("startdate", startDateString);
        doSearchParams.put("enddate", endDateString);

        // Creation date sort is requested as update date sort
        String srvSoryBy = getSort();
        // Any other sort key, including null, is sent unchanged.
        if (StringUtils.equals(srvSoryBy, "credate")) {
            srvSoryBy = "update";
        }
        doSearchParams.put("sort", srvSoryBy);
        doSearchParams.put("order", getOrder());
        doSearchParams.put("startnum", startnum);
        doSearchParams.put("pagingrow", itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();
        SearchBO.requestDoSearch(activity, doSearchParams, new HttpListener() {
            @Override
            public void onSuccess(Object newObj) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearch.ndrive(Recent)", "fetch", System.currentTimeMillis() - startTime);

                ErrorDialogHelper.ServerType serverType = ErrorDialogHelper.ServerType.NDRIVE;
                final boolean isSuccess = ApiHelper.isSuccess(serverType, newObj, DoSearch.class);

                if (isSuccess) {
                    final ArrayList<PropStat> propStats = ((DoSearch) newObj).getPropStatList();
                    // An empty page cuts the item count back to startnum. If the count said 120
                    // but the page at 100 comes back empty, the count becomes 100.
                    if (CollectionUtils.isEmpty(propStats)) {
                        setItemCount(startnum);
                    } else {
                        // The page's items are placed from position startnum onward.
                        addFetchedItems(startnum, propStats);
                    }

                    // Completion is reported whether the page was empty or not.
                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(newObj), ApiHelper.getResultMessage(newObj));
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
                notifyFetchError(httpStatusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, cancelable);
    }

    @Override
    protected void addPhotoItem(int index, PropStat resource) {
        // Only non-folder entries whose href extension is a supported image are indexed as photos,
        // keyed by their list position; null entries and folders are skipped.
        if (resource != null && resource.isFolder() == false) {
            String ext = FilenameUtils.getExtension(resource.getHref());
            if (NFileUtils.isNPhotoSupportedImage(ext)) {
                photoItems.put(index, resource);
            }
        }
    }

    @Override
    public long getResourceNo(int index) {
        PropStat resource = getItem(index);
        // -1 marks an index with no loaded item.
        return resource == null ? -1 : resource.getResourceNo();
    }

    @Override
    public String getResourceType(int index) {
        PropStat resource = getItem(index);
        // "property" is returned as the type when no item is loaded at the index.
        return resource == null ? "property" : resource.getResourceType();
    }

    @Override
    public String getOwnerIdx(int index) {
        PropStat resource = getItem(index);
        // Falls back to the fetcher's own ownerIdx when the item is missing or carries an empty
        // one.
        if (resource == null || StringUtils.isEmpty(resource.getOwnerIdx())) {
            return ownerIdx;
        }
        return resource.getOwnerIdx();
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String type) {
        String result = null;

        PropStat resource = getItem(index);
        // A URL is built only for a file that reports a thumbnail. Folders, missing items and
        // files without a thumbnail yield null.
        if (resource != null && isFile(index) && resource.hasThumbnail()) {
            Uri url = DriveURLs.getThumbnailUrl(context, resource, type);
            result = url.toString();
        }

        return result;
    }

    @Override
    public String getHref(int index) {
        PropStat resource = getItem(index);
        return resource == null ? null : resource.getHref();
    }

    @Override
    public long getFileSize(int index) {
        PropStat resource = getItem(index);
        // A missing item counts as size 0.
        return resource == null ? 0 : resource.getContentLength();
    }

    @Override
    public String getThumbnail(int index) {
        PropStat resource = getItem(index);
        // This and the following getters defer to the base class only when no item is loaded. An
        // item with an empty or zero field still returns its own value.
        return resource == null ? super.getThumbnail(index) : resource.getThumbnail();
    }

    @Override
    public String getUploadStatus(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getUploadStatus(index) : resource.getFileUploadStatus();
    }

    @Override
    public String getVirusStatus(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getVirusStatus(index) : resource.getVirusStatus();
    }

    @Override
    public String getProtect(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getProtect(index) : resource.getProtect();
    }

    @Override
    public String getCopyright(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getCopyright(index) : resource.getCopyright();
    }

    @Override
    public String getFileLink(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getFileLink(index) : resource.getFileLink();
    }

    @Override
    public String getSharedInfo(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getSharedInfo(index) : resource.getSharedInfo();
    }

    @Override
    public String getSubPath(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getSubPath(index) : resource.getSubPath();
    }

    @Override
    public long getShareNo(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getShareNo(index) : resource.getShareNo();
    }

    @Override
    public String getOwnerId(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getOwnerId(index) : resource.getOwnerId();
    }

    @Override
    public String getOwnerIdc(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getOwnerIdc(index) : resource.getOwnerIdc();
    }

    @Override
    public String getOwnership(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getOwnership(index) : resource.getOwnership();

    }

    @Override
    public String getAuthToken(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getAuthToken(index) : resource.getAuthToken();
    }

    @Override
    public String getCreationDate(int index) {
        PropStat item = getItem(index);
        // Server date strings are converted to the app's default date-time format; a missing item
        // defers to the base class.
        return item == null ? super.getCreationDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
    }

    @Override
    public String getLastModifiedDate(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getLastModifiedDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
    }

    @Override
    public String getLastAccessedDate(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getLastAccessedDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastAccessedDate());
    }
}
