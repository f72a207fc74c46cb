/*
 * Pages the contents of one shared group through the nphoto content-list API, thirty items per
 * request, and feeds each page into the base fetcher's item store. fetchCount records the start in
 * fetchHistory and goes straight to fetchList, so no separate count request is made. The total
 * count, cover URL and group name all come back with each list response. The API client is built
 * on first use and then reused. The per-item accessors read each item's preview image list to
 * decide its resource number and type, and addExtraInfo stamps the group id onto each added item.
 */
package com.naver.android.ndrive.data.fetcher.together;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.together.TogetherContent;
import com.naver.android.ndrive.data.model.together.TogetherContentList;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherItemFetcher extends BaseItemFetcher<TogetherContent> {

    private static final String TAG = TogetherItemFetcher.class.getSimpleName();

    /**
     * This is the group whose contents are requested. setParameter replaces it, and addExtraInfo
     * copies it onto items, so it has to be set before the fetch it applies to.
     */
    private int groupId;

    private TogetherNphotoApiClient client;
    private String coverUrl;
    private String groupName;

    public TogetherItemFetcher(int groupId) {
        this.groupId = groupId;
        this.itemsPerRequestCount = 30;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setParameter(int groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // A negative start such as Integer.MIN_VALUE is recorded as 0 here, and is clamped the
        // same way for the request and for addFetchedItems. The raw value is still passed on so
        // the callback can test for MIN_VALUE.
        fetchHistory.add(Math.max(startnum, 0));

        fetchList(activity, startnum);
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        final long startTime = System.currentTimeMillis();
        if (client == null) {
            client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
        }
        // The arguments are the group id, the clamped start, the page size (30, set in the
        // constructor) and a fixed 6.
        client.requestGetContentList(groupId, Math.max(startnum, 0), itemsPerRequestCount, 6, new Callback<TogetherContentList>() {
            @Override
            public void success(TogetherContentList client, Response response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/shareGroupManagerInfo_getList.json", "fetch", System.currentTimeMillis() - startTime);

                // A response that parses but carries a failing result is reported with its own
                // code and message, and nothing from it is stored.
                if (!ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, client, TogetherContentList.class)) {
                    notifyFetchError(ApiHelper.getResultCode(client), ApiHelper.getResultMessage(client));
                    return;
                }

                coverUrl = client.getCoverUrl();
                groupName = client.getGroupName();
                // The reported total sets the item count even when this page brings no contents.
                setItemCount(client.getTotalCount());

                ArrayList<TogetherContent> contentsList = client.getContentsList();
                if (CollectionUtils.isNotEmpty(contentsList)) {
                    addFetchedItems(Math.max(startnum, 0), contentsList);
                }

                notifyFetchComplete(activity);

                // Only a MIN_VALUE start can trigger fetchAll, and only when the total exceeds one
                // page. With a total of 75, the first 30 were just added from index 0 and fetchAll
                // is called; with a total of 30 or fewer it is not.
                if (startnum == Integer.MIN_VALUE && client.getTotalCount() > itemsPerRequestCount) {
                    fetchAll(activity);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                notifyFetchError(ApiHelper.getErrorCode(error), null);
                clearFetchHistory();
            }
        });
    }

    @Override
    protected void addExtraInfo(TogetherContent item) {
        item.setGroupId(groupId);
    }

    @Override
    public long getResourceNo(int index) {
        TogetherContent item = getItem(index);
        // Only a file entry with exactly one preview image has a resource number, taken from that
        // image's id. No previews or several previews give -1.
        if (item != null && isFile(index) && !CollectionUtils.isEmpty(item.getPreviewImageList()) && CollectionUtils.size(item.getPreviewImageList()) <= 1) {
            return item.getPreviewImageList().get(0).getImageId();
        }
        return -1;
    }

    @Override
    public String getResourceType(int index) {
        TogetherContent item = getItem(index);
        if (item != null && !CollectionUtils.isEmpty(item.getPreviewImageList())) {
            // One preview means a single property and two or more mean a collection. A null or
            // empty preview list also falls back to property.
            return CollectionUtils.size(item.getPreviewImageList()) == 1 ? "property" : "collection";
        }
        return "property";
    }

    @Override
    public String getOwnerIdx(int index) {
        TogetherContent item = getItem(index);

        // A user index of 0 is treated as unset, and the fetcher-wide ownerIdx is used instead.
        return (item != null && item.getUserIdx() != 0) ?
                Long.toString(item.getUserIdx()) : ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String size) {
        // No thumbnail URL is built for group contents; every index gives null.
        return null;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getGroupName() {
        return groupName;
    }
}
