/*
 * Lists the contents of a shared folder by first requesting a count and then pages of PropStat
 * items from the share folder service. The folder is identified by shareNo, path, ownerId and
 * ownerIdx. At the share root, fetchCount also sends a separate property request, whose response
 * fills shareName, ownerIdc, ownership and owner on the fetcher only where they are still empty.
 * addExtraInfo stamps each item with the fetcher's shareNo and copies in the owner fields it
 * lacks. The share and owner getters prefer an item's own positive or non-empty values and fall
 * back to the inherited defaults otherwise.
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
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.ShareGetList;
import com.naver.android.ndrive.data.model.folder.ShareGetListCount;
import com.naver.android.ndrive.data.model.folder.ShareGetProperty;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class SharedFolderItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = SharedFolderItemFetcher.class.getSimpleName();

    /**
     * Requests the total item count for the current share folder. A positive count continues to
     * the inherited fetch; otherwise completion is reported, and a failure is reported as an
     * error.
     */
    @Override
    protected void fetchCount(final BaseActivity activity, int startnum) {

        // At the share root, also load the share folder's properties
        if (StringUtils.isEmpty(this.path) || StringUtils.equals(path, "/")) {
            // Both an empty path and "/" count as the root. The property request is sent without
            // waiting for it, so it runs alongside the count request rather than before it.
            fetchProperty(activity);
        }

        NLog.d(TAG, "fetchCount(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        // fetchList and fetchProperty send the same four identifying parameters, so a change to
        // how the folder is addressed has to be made in all three places.
        Map<String, Object> getListCountParams = new HashMap<String, Object>();
        getListCountParams.put("shareno", this.shareNo);
        getListCountParams.put("subpath", this.path);
        getListCountParams.put("ownerid", this.ownerId);
        getListCountParams.put("owneridx", this.ownerIdx);
        // fetchList adds type 1 under the same condition, so with folderOnly set the count and the
        // pages cover the same subset.
        if (folderOnly) {
            getListCountParams.put("type", 1);
        }

        // Taken before sending; the success callback reports the elapsed milliseconds.
        final long startTime = System.currentTimeMillis();
        ShareFolderBO.requestGetListCount(activity, getListCountParams, new HttpListener() {

            @Override
            public void onSuccess(Object newObj) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);

                ErrorDialogHelper.ServerType serverType = ErrorDialogHelper.ServerType.NDRIVE;
                final boolean isSuccess = ApiHelper.isSuccess(serverType, newObj, ShareGetListCount.class);

                if (isSuccess) {
                    int count = ((ShareGetListCount) newObj).getCount();
                    // A negative count is treated as zero, which ends the fetch without a list
                    // request.
                    if (count < 0) {
                        count = 0;
                    }
                    setItemCount(count);

                    // For example, a count of 12 is stored and the page at startnum is requested,
                    // while 0 reports completion at once.
                    if (count > 0) {
                        fetch(activity, startnum);
                    } else {
                        notifyFetchComplete(activity);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(serverType, newObj), ApiHelper.getResultMessage(serverType, newObj));
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
                // An HTTP failure reports the status code with no message, and only then is the
                // fetch history cleared.
                notifyFetchError(httpStatusCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                // Cancellation notifies no listener; it only clears the fetch history.
                clearFetchHistory();
            }
        }, cancelable);
    }

    /**
     * Requests one page of at most itemsPerRequestCount items from startnum. It uses the
     * identifying parameters and folderOnly filter of fetchCount plus the current sort and order.
     */
    @Override
    protected void fetchList(final BaseActivity activity, int startnum) {

        NLog.d(TAG, "fetchList(activity=%s, startnum=%s)", activity.getClass().getSimpleName(), startnum);

        Map<String, Object> getListParams = new HashMap<String, Object>();
        getListParams.put("shareno", this.shareNo);
        getListParams.put("subpath", this.path);
        getListParams.put("ownerid", this.ownerId);
        getListParams.put("owneridx", this.ownerIdx);
        if (folderOnly) {
            getListParams.put("type", 1);
        }
        // The sort key is sent as-is here, with no remapping of any value.
        getListParams.put("sort", getSort());
        getListParams.put("order", getOrder());
        getListParams.put("startnum", startnum);
        getListParams.put("pagingrow", itemsPerRequestCount);

        final long startTime = System.currentTimeMillis();
        ShareFolderBO.requestGetList(activity, getListParams, new HttpListener() {
            @Override
            public void onSuccess(Object newObj) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetList.ndrive", "fetch", System.currentTimeMillis() - startTime);

                ErrorDialogHelper.ServerType serverType = ErrorDialogHelper.ServerType.NDRIVE;
                final boolean isSuccess = ApiHelper.isSuccess(serverType, newObj, ShareGetList.class);

                if (isSuccess) {
                    final ArrayList<PropStat> propStats = ((ShareGetList) newObj).getPropStatList();
                    if (CollectionUtils.isEmpty(propStats)) {
                        // An empty page cuts the count back to startnum. If the count was 45 and
                        // the page at 40 is empty, the count becomes 40.
                        setItemCount(startnum);
                    } else {
                        // Items are placed from position startnum onward.
                        addFetchedItems(startnum, propStats);
                    }

                    // Completion is reported for both empty and non-empty pages.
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

    /**
     * Reads the share folder's properties and fills four fetcher fields, each only when it is
     * still empty, so values set beforehand are kept. No listener is notified in any outcome. On
     * error or cancel the fields simply stay as they were, and the count and list requests go on
     * regardless.
     */
    protected void fetchProperty(final BaseActivity activity) {
        NLog.d(TAG, "fetchProperty(activity=%s)", activity.getClass().getSimpleName());

        Map<String, Object> getPropertyParams = new HashMap<String, Object>();
        getPropertyParams.put("shareno", this.shareNo);
        getPropertyParams.put("subpath", this.path);
        getPropertyParams.put("ownerid", this.ownerId);
        getPropertyParams.put("owneridx", this.ownerIdx);

        final long startTime = System.currentTimeMillis();
        ShareFolderBO.requestShareGetProperty(activity, getPropertyParams, new HttpListener() {
            @Override
            public void onSuccess(Object newObj) {
                // Timing is recorded only when a response arrives, before its result is checked.
                AceHelper.timing(activity.getClass().getSimpleName(), "/Share/GetProperty.ndrive", "fetch", System.currentTimeMillis() - startTime);

                ErrorDialogHelper.ServerType serverType = ErrorDialogHelper.ServerType.NDRIVE;
                final boolean isSuccess = ApiHelper.isSuccess(serverType, newObj, ShareGetProperty.class);

                if (isSuccess) {
                    // The cast happens only after the success check, so a failed result leaves
                    // every field untouched.
                    final ShareGetProperty response = (ShareGetProperty) newObj;

                    if (StringUtils.isEmpty(shareName)) {
                        shareName = response.getShareFolderName();
                    }

                    if (StringUtils.isEmpty(ownerIdc)) {
                        ownerIdc = response.getOwnerIdc();
                    }

                    if (StringUtils.isEmpty(ownership)) {
                        ownership = response.getOwnership();
                    }

                    // owner takes the master nickname from the response.
                    if (StringUtils.isEmpty(owner)) {
                        owner = response.getMasterNickname();
                    }
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
            }

            @Override
            public void onCancel() {
            }
        }, cancelable);
    }

    /**
     * Adds share context to a PropStat. shareNo is always overwritten with the fetcher's value,
     * while currentShareNo is set only when it is 0 and the owner fields only when they are empty.
     * A null resource is ignored.
     */
    @Override
    protected void addExtraInfo(PropStat resource) {
        if (resource == null) {
            return;
        }

        resource.setShareNo(this.shareNo);

        // An item arriving with currentShareNo 0 gets the fetcher's shareNo, while one arriving
        // with 17 keeps 17.
        if (resource.getCurrentShareNo() == 0) {
            resource.setCurrentShareNo(this.shareNo);
        }

        // owner, ownerIdc and ownership are the fields fetchProperty fills at the share root, so
        // they stay empty on the fetcher until that response sets them.
        if (StringUtils.isEmpty(resource.getOwner())) {
            resource.setOwner(this.owner);
        }

        if (StringUtils.isEmpty(resource.getOwnerId())) {
            resource.setOwnerId(this.ownerId);
        }

        if (StringUtils.isEmpty(resource.getOwnerIdx())) {
            resource.setOwnerIdx(this.ownerIdx);
        }

        if (StringUtils.isEmpty(resource.getOwnerIdc())) {
            resource.setOwnerIdc(this.ownerIdc);
        }

        if (StringUtils.isEmpty(resource.getOwnership())) {
            resource.setOwnership(this.ownership);
        }
    }

    /**
     * Uses the same photo rule as a file with a supported image extension, keyed by list position.
     * The difference is that removePhotoItem is called with the resource before it is stored under
     * index.
     */
    @Override
    protected void addPhotoItem(int index, PropStat resource) {
        if (resource != null && resource.isFolder() == false) {
            String ext = FilenameUtils.getExtension(resource.getHref());
            if (NFileUtils.isNPhotoSupportedImage(ext)) {
                removePhotoItem(resource);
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
        // Falls back to the fetcher's ownerIdx when the item is missing or carries an empty one.
        if (resource == null || StringUtils.isEmpty(resource.getOwnerIdx())) {
            return ownerIdx;
        }
        return resource.getOwnerIdx();
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String type) {
        String result = null;

        PropStat resource = getItem(index);
        // A URL is built only for a file that reports a thumbnail; anything else yields null.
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
        // Like the getters that follow it through getSubPath, this defers to the base class only
        // when no item is loaded; an item's empty value is returned as it is.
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
    public int getShareUserCount(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getShareUserCount(index) : resource.getShareUserCount();
    }

    @Override
    public String getSubPath(int index) {
        PropStat resource = getItem(index);
        return resource == null ? super.getSubPath(index) : resource.getSubPath();
    }

    @Override
    public long getCurrentShareNo(int index) {
        PropStat resource = getItem(index);
        // Only a positive currentShareNo on the item is used. A value of 0 or below, or no item at
        // all, defers to the base class.
        if (resource != null) {
            long currentShareNo = resource.getCurrentShareNo();
            if (currentShareNo > 0) {
                return currentShareNo;
            }
        }
        return super.getCurrentShareNo(index);
    }

    @Override
    public long getShareNo(int index) {
        PropStat resource = getItem(index);
        // Only a positive shareNo on the item is used. Because addExtraInfo stamps the fetcher's
        // shareNo on every item, the fallback matters for items whose value is not positive.
        if (resource != null) {
            long shareNo = resource.getShareNo();
            if (shareNo > 0) {
                return shareNo;
            }
        }
        return super.getShareNo(index);
    }

    @Override
    public String getOwnerId(int index) {
        PropStat resource = getItem(index);
        // An empty or null owner id on the item falls through to the base-class value, as do the
        // ownerIdc and ownership getters below.
        if (resource != null) {
            String ownerId = resource.getOwnerId();
            if (StringUtils.isNotEmpty(ownerId)) {
                return ownerId;
            }
        }
        return super.getOwnerId(index);
    }

    @Override
    public String getOwnerIdc(int index) {
        PropStat resource = getItem(index);
        if (resource != null) {
            String ownerIdc = resource.getOwnerIdc();
            if (StringUtils.isNotEmpty(ownerIdc)) {
                return ownerIdc;
            }
        }
        return super.getOwnerIdc(index);
    }

    @Override
    public String getOwnership(int index) {
        PropStat resource = getItem(index);
        if (resource != null) {
            String ownership = resource.getOwnership();
            if (StringUtils.isNotEmpty(ownership)) {
                return ownership;
            }
        }
        return super.getOwnership(index);

    }

    @Override
    public String getAuthToken(int index) {
        PropStat resource = getItem(index);
        // The auth token is returned as the item holds it, even when empty, and the base class is
        // consulted only when no item is loaded.
        return resource == null ? super.getAuthToken(index) : resource.getAuthToken();
    }

    @Override
    public String getCreationDate(int index) {
        PropStat item = getItem(index);
        // Server date strings are converted to the app's default date-time format, and a missing
        // item defers to the base class.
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
