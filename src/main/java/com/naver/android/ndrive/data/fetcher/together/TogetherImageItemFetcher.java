/*
 * Pages every image of a shared group from the TogetherNphoto API 30 items at a time, then adds
 * comment counts to each page. fetchCount records the start and calls fetchList directly. Each
 * successful page sets the total, stores the items at their offset and starts fetchCommentCount,
 * which asks for content info by content id and copies the comment counts onto the stored items.
 * Both requests reuse one lazily created client and log their elapsed time through AceHelper.
 * notifyFetchComplete fires once when the page is stored and again when the counts arrive.
 */
package com.naver.android.ndrive.data.fetcher.together;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.together.ContentInfo;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.model.together.TogetherImage;
import com.naver.android.ndrive.data.model.together.TogetherImageList;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.stats.ace.AceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherImageItemFetcher extends BaseItemFetcher<TogetherImage> {
    private static final String TAG = TogetherImageItemFetcher.class.getSimpleName();

    private int groupId;
    /**
     * Created on first use by either request, then shared by the list and content-info calls until
     * this fetcher is dropped.
     */
    private TogetherNphotoApiClient client;

    public TogetherImageItemFetcher(int groupId) {
        this.groupId = groupId;
        // Replaces the base page size, so each image request asks for up to 30 items.
        itemsPerRequestCount = 30;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Only changes the group used by later requests; items already fetched keep their old groupId.
     */
    public void setParameter(int groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // Math.max maps the Integer.MIN_VALUE start to 0 before it is recorded, so history and
        // requests use the same offset.
        fetchHistory.add(Math.max(startnum, 0));
        fetchList(activity, startnum);
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        // The start time is taken before the request is sent, so the timing logged in success
        // covers the whole round trip.
        final long requestTime = System.currentTimeMillis();
        if(client == null) {
            client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
        }
        client.requestGetContentImageList(groupId, Math.max(startnum, 0), itemsPerRequestCount, new retrofit.Callback<TogetherImageList>() {

            @Override
            public void success(TogetherImageList togetherImageList, Response response) {
                AceHelper.timing(activity.getClass().getSimpleName(),
                        "/ndrivemobileapps/nphoto/content_getAllImages.json", "fetch", System.currentTimeMillis() - requestTime);
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, togetherImageList, TogetherImageList.class)) {
                    setItemCount(togetherImageList.getTotalCount());

                    ArrayList<TogetherImage> items = togetherImageList.getContentsList();
                    if (CollectionUtils.isNotEmpty(items)) {
                        addFetchedItems(Math.max(startnum, 0), items);
                        // Comment counts are requested only for a non-empty page. That request
                        // runs on its own while the completion below fires at once, so the items
                        // may first show without counts.
                        fetchCommentCount(activity, startnum, items);
                    }
                    notifyFetchComplete(activity);

                    // With a start of MIN_VALUE and a total of 100, one 30-item page is not
                    // enough, so fetchAll is called. A total of 30 or less stops after this page.
                    if (startnum == Integer.MIN_VALUE && togetherImageList.getTotalCount() > itemsPerRequestCount) {
                        fetchAll(activity);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(togetherImageList), ApiHelper.getResultMessage(togetherImageList));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                notifyFetchError(ApiHelper.getErrorCode(error), null);
                // A failed page request reports the network error code and clears the fetch
                // history.
                clearFetchHistory();
            }
        });
    }

    protected void fetchCommentCount(final BaseActivity activity, final int startnum, List<TogetherImage> contents) {
        final long requestTime = System.currentTimeMillis();
        // The ids are gathered in page order; the response is later matched back to positions by
        // that same order.
        ArrayList<Long> contentsIds = new ArrayList<Long>();
        for (TogetherImage item : contents) {
            contentsIds.add(item.getContentId());
        }
        if(client == null) {
            client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
        }
        client.requestGetContentInfo(groupId, contentsIds, new retrofit.Callback<ContentInfo>() {
            @Override
            public void success(ContentInfo result, Response response) {
                AceHelper.timing(activity.getClass().getSimpleName(),
                        "/ndrivemobileapps/nphoto/content_getInfo.json", "fetch", System.currentTimeMillis() - requestTime);
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, result, ContentInfo.class)) {
                    // update the comment counts of the fetched items
                    ArrayList<TogetherDetailContent> items = result.getContentsList();
                    // Response entries are matched to positions starting at the page offset. For
                    // startnum 30, the first entry is checked against position 30, the next
                    // against 31, and so on. A count is copied only when the content ids match, so
                    // entries out of order or missing leave those positions unchanged.
                    int index = Math.max(startnum, 0);
                    for(TogetherDetailContent item : items) {
                        TogetherImage image = getItem(index++);
                        if(image != null && image.getContentId() == item.getContentId()) {
                            image.setCommentCount(item.getCommentCount());
                        }
                    }
                    // Completion is signalled a second time, after the comment counts have been
                    // written onto the stored items.
                    notifyFetchComplete(activity);
                } else {
                    // A result that is not a success is reported with the code and message taken
                    // straight from the result.
                    notifyFetchError(result.getResultCode(), result.getResultMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The page itself is already stored, so a failure here only reports the error and
                // leaves the fetch history alone.
                notifyFetchError(ApiHelper.getErrorCode(error), null);
            }
        });
    }

    @Override
    protected void addExtraInfo(TogetherImage item) {
        item.setGroupId(groupId);
    }

    @Override
    protected void addPhotoItem(int position, TogetherImage item) {
        photoItems.put(position, item);
    }

    @Override
    public long getResourceNo(int position) {
        TogetherImage item = getItem(position);
        return item == null ? -1 : item.getImageId();
    }

    @Override
    public String getResourceType(int position) {
        return "property";
    }

    @Override
    public String getOwnerIdx(int position) {
        TogetherImage item = getItem(position);
        // A userIdx of 0 counts as unknown and falls back to the inherited ownerIdx.
        return item == null || item.getUserIdx() == 0 ? ownerIdx : Long.toString(item.getUserIdx());
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String type) {
        String thumb = null;
        TogetherImage item = getItem(index);
        // A thumbnail is built only for positions that the base class reports as files; anything
        // else returns null.
        if (item != null && isFile(index)) {
            Uri uri = DriveURLs.getThumbnailUrl(context, ModelConverter.toPropStat(item), type);
            thumb = uri.toString();
        }
        return thumb;
    }

    @Override
    public String getHref(int index) {
        TogetherImage item = getItem(index);
        return item == null ? null : item.getHref();
    }

    public long getImageId(int index) {
        TogetherImage item = getItem(index);
        return item == null ? -1 : item.getImageId();
    }

    public String getFileId(int index) {
        TogetherImage item = getItem(index);
        return item == null ? null : item.getFileId();
    }

    @Override
    public String getAuthToken(int index) {
        TogetherImage item = getItem(index);
        return item == null?null:item.getToken();
    }

    public String getDownloadPath(int index) {
        TogetherImage item = getItem(index);
        return item == null?null:item.getHref();
    }

    public String getDownloadToken(int index) {
        TogetherImage item = getItem(index);
        return item == null?null:item.getDownloadToken();
    }

    @Override
    public String getSubPath(int index) {
        // A sub path exists only for items with a download token: an empty or missing token gives
        // null, and otherwise the item's href is used.
        return StringUtils.isEmpty(getDownloadToken(index)) ? null : getDownloadPath(index);
    }

    @Override
    public long getFileSize(int position) {
        TogetherImage item = getItem(position);
        // A missing item reports a size of 0 rather than failing.
        return item == null ? 0 : item.getFileSize();
    }
}
