/*
 * Loads a paged list of document items through SearchBO search requests filtered to the fetcher's
 * path. It exposes each loaded PropStat's fields by list position, including share, upload, virus
 * and link data. fetchCount sends the filter set to the count request, stores a non-negative total
 * with setItemCount, and then calls fetch with the same start number. fetchList sends the same
 * filters plus sort, order, startnum and page size, and adds the returned page at startnum. Both
 * requests pass the fetcher's cancelable value, time the call, report server failures via
 * notifyFetchError and clear fetch history on HTTP error or cancel. Accessors fall back to the
 * superclass or fixed defaults for positions with no loaded item.
 */
package com.naver.android.ndrive.data.fetcher.document;

import android.content.Context;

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
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DocumentShareItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = DocumentShareItemFetcher.class.getSimpleName();

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // Logs the calling activity and the start number at debug level.
        NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // dstresource is the fetcher's current path. The other four values are fixed filters that
        // fetchList repeats exactly, so the count and the pages describe the same result set.
        hashMap.put("dstresource", path);
        hashMap.put("sharedowner", "s");
        hashMap.put("filetype", 1);
        hashMap.put("viewtype", "property");
        hashMap.put("searchextension", "office");

        // Elapsed time from here to the success callback is logged under the
        // "/DoSearchCount.ndrive" label.
        final long startTime = System.currentTimeMillis();
        SearchBO.requestDoSearchCount(activity, hashMap, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearchCount.ndrive", "fetch", (System.currentTimeMillis() - startTime));
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, resultData, DoSearchCount.class)) {
                    DoSearchCount doSearchCount = (DoSearchCount)resultData;
                    int count = doSearchCount.getCount();
                    // Only a count of zero or more is stored and followed by fetch. The total is
                    // set first, so the page fetch runs against the known item count.
                    if(count >= 0) {
                        setItemCount(count);
                        fetch(activity, startnum);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(resultData), ApiHelper.getResultMessage(resultData));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {
                // The status is reported with a null message because the error body stream is not
                // read; fetch history is cleared afterwards.
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                // A cancel only clears history; no error or completion is reported.
                clearFetchHistory();
            }
        }, this.cancelable);
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // These are the same five filter values as fetchCount, so the page rows match the counted
        // total. sort and order come from the fetcher's settings, and startnum and pagingrow
        // select the page.
        hashMap.put("dstresource", path);
        hashMap.put("sharedowner", "s");
        hashMap.put("filetype", 1);
        hashMap.put("viewtype", "property");
        hashMap.put("searchextension", "office");
        hashMap.put("sort", getSort());
        hashMap.put("order", getOrder());
        hashMap.put("startnum", startnum);
        hashMap.put("pagingrow", this.itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();
        SearchBO.requestDoSearch(activity, hashMap, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                // The "(Document)" suffix keeps this timing separate from other uses of the same
                // search endpoint.
                AceHelper.timing(activity.getClass().getSimpleName(), "/DoSearch.ndrive(Document)", "fetch", (System.currentTimeMillis() - startTime));
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, resultData, DoSearch.class)) {
                    DoSearch doSearch = (DoSearch)resultData;
                    ArrayList<PropStat> list = doSearch.getPropStatList();
                    // A null list adds nothing, but completion is still signalled so the fetch is
                    // seen as finished.
                    if (list != null) {
                        addFetchedItems(startnum, list);
                    }
                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(resultData), ApiHelper.getResultMessage(resultData));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        }, this.cancelable);
    }

    @Override
    public long getResourceNo(int position) {
        PropStat propStat = getItem(position);
        // -1 marks a position with no loaded item.
        return propStat == null ? -1 : propStat.getResourceNo();
    }

    @Override
    public String getResourceType(int position) {
        PropStat propStat = getItem(position);
        // The type comes from the item, and "property" is used only when no item is loaded at the
        // position.
        return propStat == null ? "property" : propStat.getResourceType();
    }

    @Override
    public String getOwnerIdx(int position) {
        PropStat propStat = getItem(position);
        // The item's owner index is used unless it is null or empty; for example, an item with ""
        // falls back to the fetcher's ownerIdx field.
        if (propStat != null && !StringUtils.isEmpty(propStat.getOwnerIdx())) {
            return propStat.getOwnerIdx();
        } else {
            return ownerIdx;
        }
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String thumbnailSize) {
        String url = null;

        PropStat propStat = getItem(position);
        // A URL is built only for a loaded file item that has a thumbnail; otherwise the method
        // returns null.
        if (propStat != null && isFile(position) && propStat.hasThumbnail()) {
            url = DriveURLs.getThumbnailUrl(context, propStat, thumbnailSize).toString();
        }

        return url;
    }

    @Override
    public String getHref(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? null : propStat.getHref();
    }

    @Override
    public long getFileSize(int position) {
        PropStat propStat = getItem(position);
        // Returns 0 when no item is loaded at the position.
        return propStat == null ? 0 : propStat.getContentLength();
    }

    @Override
    public String getThumbnail(int position) {
        PropStat propStat = getItem(position);
        // Unlike size and href, the thumbnail for an unloaded position comes from the superclass
        // rather than a fixed value.
        return propStat == null ? super.getThumbnail(position) : propStat.getThumbnail();
    }

    @Override
    protected String getUploadStatus(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getUploadStatus(position) : propStat.getFileUploadStatus();
    }

    @Override
    protected String getVirusStatus(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getVirusStatus(position) : propStat.getVirusStatus();
    }

    @Override
    protected String getProtect(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getProtect(position) : propStat.getProtect();
    }

    @Override
    public String getCopyright(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getCopyright(position) : propStat.getCopyright();
    }

    @Override
    protected String getFileLink(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getFileLink(position) : propStat.getFileLink();
    }

    @Override
    public long getShareNo(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getShareNo(position) : propStat.getShareNo();
    }

    @Override
    public String getSharedInfo(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getSharedInfo(position) : propStat.getSharedInfo();
    }

    @Override
    public int getShareUserCount(int position) {
        PropStat propStat = getItem(position);
        // The share user count falls back to 0 rather than to the superclass.
        return propStat == null ? 0 : propStat.getShareUserCount();
    }

    @Override
    public String getCreationDate(int position) {
        PropStat propStat = getItem(position);
        // Server-format dates are converted through DateConverter; the superclass default is used
        // when no item is loaded.
        return propStat == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(propStat.getCreationDate());
    }

    @Override
    public String getLastModifiedDate(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(propStat.getLastModifiedDate());
    }

    @Override
    public String getLastAccessedDate(int position) {
        PropStat propStat = getItem(position);
        // The last accessed date uses the same conversion and the same superclass fallback as the
        // other two dates.
        return propStat == null ? super.getLastAccessedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(propStat.getLastAccessedDate());
    }
}
