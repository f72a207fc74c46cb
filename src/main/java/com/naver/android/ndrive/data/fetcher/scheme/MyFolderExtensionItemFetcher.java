/*
 * Lists the files under a folder path whose type matches an extension filter taken from scheme
 * attach parameters, using a count request followed by paged list requests. The constructor
 * reduces the scheme parameters to one extension string, and both requests send it together with
 * the folder path. fetchCount stores the server total and only starts paging through fetch when
 * that total is positive; otherwise it reports completion at once. fetchList adds each page at its
 * start index, and the per-position getters read PropStat fields with fallbacks to base-class
 * defaults for positions that have not been loaded.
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

public class MyFolderExtensionItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = MyFolderExtensionItemFetcher.class.getSimpleName();

    /**
     * Extension filter computed once from the scheme's extension and permission file type, and
     * sent unchanged with every count and list request.
     */
    private final String extension;

    public MyFolderExtensionItemFetcher(final AttachSchemeParams attachSchemeParams) {
        int permissionFileType = SchemeUtils.parsePermissionFileType(attachSchemeParams.getPermissionFileType());
        extension = SchemeUtils.getExtensionType(attachSchemeParams.getExtension(), permissionFileType);
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", path);
        params.put("extension", extension);

        final long startTime = System.currentTimeMillis();
        FileExtensionListBO.requestGetListExtensionCount(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetListExtensionCount.ndrive", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, FileExtensionCount.class)) {
                    final int totalCount = ((FileExtensionCount) response).getCount();
                    MyFolderExtensionItemFetcher.this.setItemCount(totalCount);

                    // A total of zero ends the fetch without any list request, so listeners still
                    // receive a completion with an empty list.
                    if (totalCount > 0) {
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
                // Listeners are told about the error before the history is cleared, so the page
                // can be requested again afterwards.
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
    protected void fetchList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", path);
        params.put("extension", extension);

        // Unlike the count request, the list request carries the current sort and order settings,
        // so the server decides which files fall on each page.
        params.put("sort", getSort());
        params.put("order", getOrder());

        // The start index and page size are passed through without clamping; each page holds at
        // most itemsPerRequestCount files, starting at startnum.
        params.put("startnum", startnum);
        params.put("pagingrow", itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();
        FileExtensionListBO.requestGetListExtension(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetListExtension.ndrive", "fetch", System.currentTimeMillis() - startTime);

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, FileExtensionList.class)) {
                    final ArrayList<PropStat> fetched = ((FileExtensionList) response).getResponse();
                    // A successful response without a list still reports completion; it just
                    // leaves the item store unchanged.
                    if (fetched != null) {
                        addFetchedItems(startnum, fetched);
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
    public long getResourceNo(final int position) {
        PropStat item = getItem(position);
        return item == null ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(final int position) {
        PropStat item = getItem(position);
        return item == null ? "property" : item.getResourceType();
    }

    @Override
    public String getOwnerIdx(final int position) {
        PropStat item = getItem(position);
        return item != null && !StringUtils.isEmpty(item.getOwnerIdx()) ? item.getOwnerIdx() : ownerIdx;
    }

    @Override
    public String getThumbnailUrl(final Context context, final int position, final String thumbType) {
        PropStat item = getItem(position);
        // A URL is built only for a loaded file whose item reports a thumbnail; folders and files
        // without thumbnails get null.
        return item == null || !isFile(position) || !item.hasThumbnail() ? null
                : DriveURLs.getThumbnailUrl(context, item, thumbType).toString();
    }

    @Override
    public String getHref(final int position) {
        PropStat item = getItem(position);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(final int position) {
        PropStat item = getItem(position);
        // Unloaded positions report a size of 0 bytes.
        return item == null ? 0 : item.getContentLength();
    }

    @Override
    protected String getThumbnail(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getThumbnail(position) : item.getThumbnail();
    }

    @Override
    protected String getUploadStatus(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getUploadStatus(position) : item.getFileUploadStatus();
    }

    @Override
    protected String getVirusStatus(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getVirusStatus(position) : item.getVirusStatus();
    }

    @Override
    protected String getProtect(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getProtect(position) : item.getProtect();
    }

    @Override
    public String getCopyright(final int position) {
        PropStat item = getItem(position);
        return item == null ? super.getCopyright(position) : item.getCopyright();
    }

    @Override
    public String getCreationDate(final int position) {
        PropStat item = getItem(position);
        // The server creation date is converted to the app's default date-time text; unloaded
        // positions use the base-class value.
        return item == null ? super.getCreationDate(position) : DateConverter.getDefaultDateTimeFromNDrive(item.getCreationDate());
    }
}
