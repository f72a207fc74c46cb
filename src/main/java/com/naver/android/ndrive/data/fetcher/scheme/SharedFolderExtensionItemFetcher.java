/*
 * Pages the files of a shared folder, filtered by one extension, from the server into the
 * inherited item list. The constructor fixes the extension filter from the scheme parameters.
 * fetchCount first asks for the match count under the inherited path, owner and share number and
 * records it with setItemCount. Only when that count is positive does it hand off to the inherited
 * fetch. fetchList requests one page ordered by getSort/getOrder and stores it with
 * addFetchedItems. The per-position getters read the stored PropStat and fall back to inherited
 * values when getItem returns null.
 */
package com.naver.android.ndrive.data.fetcher.scheme;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.scheme.FileExtensionListBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.scheme.AttachSchemeParams;
import com.naver.android.ndrive.data.model.scheme.FileExtensionCount;
import com.naver.android.ndrive.data.model.scheme.FileExtensionList;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.scheme.SchemeUtils;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SharedFolderExtensionItemFetcher extends BaseItemFetcher<PropStat> {

    @SuppressWarnings("unused")
    private static final String TAG = SharedFolderExtensionItemFetcher.class.getSimpleName();

    /**
     * Extension filter sent with both the count and the list request; it is fixed at construction,
     * so every page requested by one fetcher uses the same filter.
     */
    private final String extension;

    public SharedFolderExtensionItemFetcher(AttachSchemeParams params) {
        // The permission file type is parsed first because getExtensionType combines it with the
        // requested extension; the combined value, not the raw parameter, is what the server
        // receives.
        int permissionType = SchemeUtils.parsePermissionFileType(params.getPermissionFileType());
        this.extension = SchemeUtils.getExtensionType(params.getExtension(), permissionType);
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", path);
        params.put("extension", extension);
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        params.put("shareno", shareNo);

        // The start time is captured before the request so that onSuccess can report the elapsed
        // round-trip milliseconds to AceHelper under the endpoint name.
        final long startTime = System.currentTimeMillis();
        FileExtensionListBO.requestGetShareListExtensionCount(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetListExtensionCount.ndrive", "fetch",
                        System.currentTimeMillis() - startTime);
                // The response is cast only after ApiHelper accepts it as a successful
                // FileExtensionCount; any other response is reported with its result code and
                // message, and the item count is left unchanged.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, FileExtensionCount.class)) {
                    int count = ((FileExtensionCount) response).getCount();
                    setItemCount(count);
                    // A zero count ends the fetch without a list request: count 0 leads to
                    // setItemCount(0) and then notifyFetchComplete. A count of 5 leads to
                    // setItemCount(5) and then fetch for the same startnum.
                    if (count > 0) {
                        fetch(activity, startnum);
                    } else {
                        notifyFetchComplete(activity);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream content) {
                // On a transport error, listeners are notified with the HTTP status and no
                // message, and only then is the fetch history cleared.
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                // A cancel clears the fetch history but notifies neither error nor completion, so
                // listeners get no callback for a cancelled request.
                clearFetchHistory();
            }
        });
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orgresource", path);
        params.put("extension", extension);
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        params.put("shareno", shareNo);
        // Sort and order come from the inherited settings, while startnum and pagingrow
        // (itemsPerRequestCount) select the page; the same startnum is later handed to
        // addFetchedItems.
        params.put("sort", getSort());
        params.put("order", getOrder());
        params.put("startnum", startnum);
        params.put("pagingrow", itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();
        FileExtensionListBO.requestGetShareListExtension(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetListExtension.ndrive", "fetch", System.currentTimeMillis() - startTime);
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, FileExtensionList.class)) {
                    ArrayList<PropStat> items = ((FileExtensionList) response).getResponse();
                    // A successful response whose list is null stores nothing but still calls
                    // notifyFetchComplete, so listeners are told the fetch finished either way.
                    if (items != null) {
                        addFetchedItems(startnum, items);
                    }
                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream content) {
                notifyFetchError(statusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        });
    }

    @Override
    protected void addExtraInfo(PropStat item) {
        // Fills each item from the fetcher's own share context and skips null items. shareNo is
        // always overwritten. currentShareNo is set only when it is 0, and the five owner fields
        // are set only when empty, so values the server returned are kept.
        if (item != null) {

            item.setShareNo(shareNo);
            if (item.getCurrentShareNo() == 0) {
                item.setCurrentShareNo(shareNo);
            }

            if (StringUtils.isEmpty(item.getOwner())) {
                item.setOwner(owner);
            }
            if (StringUtils.isEmpty(item.getOwnerId())) {
                item.setOwnerId(ownerId);
            }
            if (StringUtils.isEmpty(item.getOwnerIdx())) {
                item.setOwnerIdx(ownerIdx);
            }
            if (StringUtils.isEmpty(item.getOwnerIdc())) {
                item.setOwnerIdc(ownerIdc);
            }
            if (StringUtils.isEmpty(item.getOwnership())) {
                item.setOwnership(ownership);
            }
        }
    }

	/* getter */

    @Override
    public long getResourceNo(int position) {
        PropStat item = getItem(position);
        // Returns -1L when getItem yields null for the position.
        return item == null ? -1L : item.getResourceNo();
    }

    @Override
    public String getResourceType(int position) {
        PropStat item = getItem(position);
        // A missing item reports the resource type "property" rather than null.
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(int position) {
        PropStat item = getItem(position);
        // The fetcher's ownerIdx is used both when the item is missing and when the item's own
        // ownerIdx is empty.
        return (item != null && !StringUtils.isEmpty(item.getOwnerIdx())) ? item.getOwnerIdx() : ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String size) {
        String href = null;
        PropStat item = getItem(position);
        // A URL is built only for an existing file item that reports a thumbnail; folders, missing
        // items and items without a thumbnail yield null.
        if (item != null && isFile(position) && item.hasThumbnail()) {
            href = DriveURLs.getThumbnailUrl(context, item, size).toString();
        }
        return href;
    }

    @Override
    public String getHref(int position) {
        PropStat item = getItem(position);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int position) {
        PropStat item = getItem(position);
        // A missing item reports size 0.
        return item == null ? 0 : item.getContentLength();
    }

    @Override
    protected String getThumbnail(int position) {
        PropStat item = getItem(position);
        // Each of these status getters defers to the inherited implementation when no item exists
        // at the position.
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
    public String getCreationDate(int position) {
        PropStat item = getItem(position);
        // The server's creation date is converted by DateConverter into the default date-time
        // text; a missing item defers to the inherited value.
        return item == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
    }

    @Override
    public long getShareNo(int position) {
        PropStat item = getItem(position);
        // The item's share number is used only if it is positive. A missing item, or a value of 0
        // or less, falls back to super.getShareNo; for example, an item shareNo of 0 returns the
        // inherited value.
        long shareno = item != null ? item.getShareNo() : 0;
        if (shareno <= 0) {
            shareno = super.getShareNo(position);
        }
        return shareno;
    }

    @Override
    public String getOwnerIdc(int position) {
        PropStat item = getItem(position);
        String ownerIdc = item != null ? item.getOwnerIdc() : null;
        // A null or empty ownerIdc, whether from a missing item or from the item itself, falls
        // back to the inherited value.
        if (StringUtils.isEmpty(ownerIdc)) {
            ownerIdc = super.getOwnerIdc(position);
        }
        return ownerIdc;
    }
}
