/*
 * Runs a user's photo search in two steps against the search service, using one stored parameter
 * list for both. fetchCount asks for the total count; only a positive total goes on to the base
 * fetch, which pages through fetchList. fetchList appends startIndex and displayCount to a copy of
 * the parameters and stores the returned photos by absolute position in photoItems. The
 * position-based accessors read those entries back to get resource numbers, owners, thumbnails and
 * link fields. Errors go to notifyFetchError; transport errors and cancellations also clear the
 * fetch history.
 */
package com.naver.android.ndrive.data.fetcher.search;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.search.SearchBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.PhotoError;
import com.naver.android.ndrive.data.model.search.PhotoImageListResult;
import com.naver.android.ndrive.data.model.search.PhotoSearchCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MySearchPhotoItemFetcher extends BaseItemFetcher<MyPhoto> {
    private static final String TAG = MySearchPhotoItemFetcher.class.getSimpleName();

    /**
     * Query parameters shared by the count request and every list request. The constructor and
     * setParams keep the caller's list itself, so later changes to that list affect later
     * requests.
     */
    private ArrayList<NameValuePair> memParam;

    public MySearchPhotoItemFetcher(ArrayList<NameValuePair> param) {
        this.memParam = param;
    }

    /**
     * Only replaces the parameters for later requests; counts and items already fetched are left
     * as they are.
     */
    public void setParams(ArrayList<NameValuePair> params){
        memParam = params;
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        SearchBO.requestSearchCount(activity, memParam, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                // Only a positive total starts the list fetch. A total of zero gets no further
                // request and completes right away.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoSearchCount.class)) {
                    PhotoSearchCount result = (PhotoSearchCount) response;
                    int fileCount = result.getTotalCount();
                    if(fileCount > 0){
                        setItemCount(fileCount);
                        fetch(activity, startnum);
                    } else {
                        setItemCount(0);
                        notifyFetchComplete(activity);
                    }

                } else {
                    // Reports the server's own result code and message when the count response is
                    // not a success; this path leaves the fetch history as it is.
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int errorCode, InputStream responseBody) {
                // On a transport failure, the HTTP error code is reported with no message, and the
                // fetch history is cleared.
                notifyFetchError(errorCode, null);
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
        // Paging values go into a fresh copy so that memParam never gains startIndex or
        // displayCount. Without the copy, each page would add another pair to the shared list, and
        // the count request would also send them.
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.addAll(memParam);
        param.add(new BasicNameValuePair("startIndex", "" + startnum ));
        param.add(new BasicNameValuePair("displayCount", "" + itemsPerRequestCount ));

        SearchBO.requestSearchImageList(activity, param, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                // A null response is reported with the generic code -1, as is a missing image list
                // further down.
                PhotoImageListResult result = (PhotoImageListResult) response;
                if (result == null) {
                    notifyFetchError(-1, null);
                } else {
                    PhotoError error = result.getError();
                    // Only a missing error or error code 0 counts as success. Any other code ends
                    // with an error callback.
                    if (error == null || error.getErrorCode() == 0) {
                        ArrayList<MyPhoto> items = result.getImageList();
                        if (items != null) {
                            addFetchedItems(startnum, items);
                            notifyFetchComplete(activity);
                        } else {
                            notifyFetchError(-1, null);
                        }
                    } else {
                        // A non-zero server error code is passed through, and the fetch history is
                        // cleared as in onError.
                        notifyFetchError(error.getErrorCode(), null);
                        clearFetchHistory();
                    }
                }
            }

            @Override
            public void onError(int errorCode, InputStream responseBody) {
                notifyFetchError(errorCode, null);
                clearFetchHistory();
            }

            @Override
            public void onCancel() {
                clearFetchHistory();
            }
        });

    }

    @Override
    protected void addPhotoItem(int position, MyPhoto item) {
        photoItems.put(position, item);
    }

    @Override
    public long getResourceNo(int position) {
        // A non-empty fileId takes priority: its text before the first colon is parsed as the
        // number. For example, "123:456" gives 123. A fileId with no colon is parsed whole, and
        // text that is not a number gives 0 through NumberUtils.toLong. Only when fileId is empty
        // does imageId serve instead.
        MyPhoto item = getItem(position);
        long resourceNo = -1;
        if (item == null) {
            resourceNo = -1;
        } else if (StringUtils.isNotEmpty(item.getFileId())) {
            String resourceno = StringUtils.substringBefore(item.getFileId(), ":");
            resourceNo = NumberUtils.toLong(resourceno);
        } else {
            resourceNo = item.getImageId();
        }
        return resourceNo;
    }

    @Override
    public String getResourceType(int position) {
        return "property";
    }

    @Override
    public String getOwnerIdx(int position) {
        MyPhoto item = getItem(position);
        // The owner is the part of fileId after the first colon, so "123:456" gives "456". A
        // missing item or a fileId without a colon falls back to the inherited ownerIdx.
        return item == null ? ownerIdx : StringUtils.contains(item.getFileId(), ":") ? StringUtils.substringAfter(item.getFileId(), ":") : ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String type) {
        MyPhoto item = getItem(index);
        // The thumbnail URL is built from the item converted to a PropStat. A missing item gives
        // null instead of a URL.
        return item == null ? null : DriveURLs.getThumbnailUrl(context, ModelConverter.toPropStat(item), type).toString();
    }

    @Override
    public String getHref(int index) {
        MyPhoto item = getItem(index);
        // The href, protect flag and file link come from the item when present, and otherwise from
        // the base class.
        return item == null ? super.getHref(index) : item.getHref();
    }

    @Override
    protected String getProtect(int index) {
        MyPhoto item = getItem(index);
        return item == null ? super.getProtect(index) : item.getProtectYN();
    }

    @Override
    protected String getFileLink(int index) {
        MyPhoto item = getItem(index);
        return item == null ? super.getFileLink(index) : item.getFileLink();
    }
}
