/*
 * Loads a paged list of document items through two DocumentBO requests and exposes each loaded
 * PropStat's fields by list position. fetchCount runs first: it asks for the total count, stores
 * it with setItemCount and only then calls fetch with the same start number. fetchList requests
 * one page with sort, order and page size, and adds the returned items at startnum. Both paths
 * time their request and report server failures through notifyFetchError. They clear fetch history
 * on HTTP error or cancel. The position accessors read the loaded item and fall back to fixed
 * defaults or the superclass when no item is loaded at that position.
 */
package com.naver.android.ndrive.data.fetcher.document;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.document.DocumentBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.document.DocumentMyCount;
import com.naver.android.ndrive.data.model.document.DocumentMyList;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DocumentMyItemFetcher extends BaseItemFetcher<PropStat> {
    private static final String TAG = DocumentMyItemFetcher.class.getSimpleName();

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // The start time is taken before the request so the success callback can log the elapsed
        // milliseconds for the count call.
        final long startTime = System.currentTimeMillis();
        DocumentBO.requestDocumentTotalListCount(activity, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetDocListAllCount.ndrive", "fetch", (System.currentTimeMillis() - startTime));

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, resultData, DocumentMyCount.class)) {
                    DocumentMyCount documentMyCount = (DocumentMyCount)resultData;
                    int count = documentMyCount.getFileCount();
                    // A negative count is reported as an error instead of being stored. The total
                    // is set before fetch runs, so paging starts from a known item count.
                    if (count >= 0) {
                        setItemCount(count);
                        fetch(activity, startnum);
                    } else {
                        notifyFetchError(ApiHelper.getResultCode(resultData), ApiHelper.getResultMessage(resultData));
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(resultData), ApiHelper.getResultMessage(resultData));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorResponse) {
                // History is cleared before the HTTP status is reported. The error body stream is
                // not read, so the message passed is null.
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
    protected void fetchList(final BaseActivity activity, final int startnum) {
        // startnum and pagingrow select the page, while sort and order come from the fetcher's
        // current settings.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("startnum", startnum);
        hashMap.put("pagingrow", itemsPerRequestCount);
        hashMap.put("sort", getSort());
        hashMap.put("order", getOrder());

        final long startTime = System.currentTimeMillis();
        DocumentBO.requestDocumentTotalList(activity, hashMap, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetDocListAll.ndrive", "fetch", (System.currentTimeMillis() - startTime));
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, resultData, DocumentMyList.class)) {
                    DocumentMyList propstatList = (DocumentMyList)resultData;
                    ArrayList<PropStat> list = propstatList.getPropStatList();
                    // A missing list still counts as success: nothing is added, but
                    // notifyFetchComplete still runs so listeners learn that the fetch ended.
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
    public long getResourceNo(int position) {
        PropStat propStat = getItem(position);
        // -1 marks a position with no loaded item.
        return propStat == null ? -1 : propStat.getResourceNo();
    }

    @Override
    public String getResourceType(int position) {
        // Every position reports "property", whether or not an item is loaded there.
        return "property";
    }

    @Override
    public String getOwnerIdx(int position) {
        PropStat propStat = getItem(position);
        // The item's own owner index wins. A null or empty value, for example "", falls back to
        // the fetcher-wide ownerIdx field.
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
        // A URL is built only for a loaded file item that has a thumbnail; every other case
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
        return propStat == null ? null : propStat.getThumbnail();
    }

    @Override
    public String getProtect(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getProtect(position) : propStat.getProtect();
    }

    @Override
    public String getCreationDate(int position) {
        PropStat propStat = getItem(position);
        // The item's raw server date is converted to the default display format; with no item the
        // superclass value is used.
        return propStat == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(propStat.getCreationDate());
    }

    @Override
    public String getLastModifiedDate(int position) {
        PropStat propStat = getItem(position);
        return propStat == null ? super.getLastModifiedDate(position) : DateConverter.getDefaultDateTimeFromNDrive(propStat.getLastModifiedDate());
    }
}
