/*
 * Pages the contents of one shared-group entry, chosen by groupId and contentId, from the
 * TogetherNphoto API 50 items at a time. There is no separate count request: fetchCount records
 * the start in fetchHistory and calls fetchList directly. Each response then supplies the total,
 * the page items and, when present, the content title. A start of Integer.MIN_VALUE is requested
 * as 0 and, if the total is more than one page, leads on to fetchAll. addExtraInfo stamps each
 * item with groupId, and the accessors read ids, owner, tokens and download fields back by
 * position.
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
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.model.together.TogetherDetailContentList;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherDetailItemFetcher extends BaseItemFetcher<TogetherDetailContent> {
    private static final String TAG = TogetherDetailItemFetcher.class.getSimpleName();

    private long contentId;
    private int groupId;
    private String title;

    public TogetherDetailItemFetcher(int groupId, long contentId) {
        this.groupId = groupId;
        this.contentId = contentId;
        // Replaces the base page size, so each request asks for up to 50 items.
        itemsPerRequestCount = 50;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only changes the ids used by later requests; title and items already fetched stay in place.
     */
    public void setParameter(int groupId, long contentId) {
        this.groupId = groupId;
        this.contentId = contentId;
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
        // A new API client is built for every page request.
        TogetherNphotoApiClient client = new TogetherNphotoApiClient(activity, TogetherNphotoApis.class);
        client.requestDetailContentList(groupId, contentId, Math.max(startnum, 0), itemsPerRequestCount, new retrofit.Callback<TogetherDetailContentList>() {

            @Override
            public void success(TogetherDetailContentList result, Response response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, result, TogetherDetailContentList.class)) {
                    // set title
                    if (StringUtils.isNotEmpty(result.getContentTitle())) {
                        // The title is overwritten only by a non-empty value, so a page without a
                        // title keeps the earlier one.
                        title = result.getContentTitle();
                    }

                    // The total is refreshed from every page, so the item count follows the latest
                    // server figure.
                    setItemCount(result.getTotalCount());

                    ArrayList<TogetherDetailContent> items = result.getContentsList();
                    if (CollectionUtils.isNotEmpty(items)) {
                        addFetchedItems(Math.max(startnum, 0), items);
                    }
                    // Completion is signalled even when the page is empty.
                    notifyFetchComplete(activity);

                    // With a start of MIN_VALUE and a total of 120, one 50-item page is not
                    // enough, so fetchAll is called. A total of 50 or less stops after this page.
                    if (startnum == Integer.MIN_VALUE && result.getTotalCount() > itemsPerRequestCount) {
                        fetchAll(activity);
                    }
                } else {
                    // A result that is not a success is reported with its own code and message,
                    // and the fetch history is kept.
                    notifyFetchError(ApiHelper.getResultCode(result), ApiHelper.getResultMessage(result));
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
    protected void addExtraInfo(TogetherDetailContent item) {
        item.setGroupId(groupId);
    }

    @Override
    protected void addPhotoItem(int position, TogetherDetailContent item) {
        photoItems.put(position, item);
    }

    @Override
    public long getResourceNo(int position) {
        TogetherDetailContent item = getItem(position);
        return item == null ? -1 : item.getImageId();
    }

    @Override
    public String getResourceType(int position) {
        return "property";
    }

    @Override
    public String getOwnerIdx(int position) {
        TogetherDetailContent item = getItem(position);
        // A userIdx of 0 counts as unknown and falls back to the inherited ownerIdx.
        return item == null || item.getUserIdx() == 0 ? ownerIdx : Long.toString(item.getUserIdx());
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String type) {
        String thumb = null;
        TogetherDetailContent item = getItem(index);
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
        TogetherDetailContent item = getItem(index);
        return item == null ? null : item.getHref();
    }

    public long getImageId(int index) {
        TogetherDetailContent item = getItem(index);
        return item == null ? -1 : item.getImageId();
    }

    public String getFileId(int index) {
        TogetherDetailContent item = getItem(index);
        return item == null ? null : item.getFileId();
    }

    @Override
    public String getAuthToken(int position) {
        TogetherDetailContent item = getItem(position);
        return item == null?null:item.getToken();
    }

    public String getDownloadPath(int position) {
        TogetherDetailContent item = getItem(position);
        return item == null?null:item.getHref();
    }

    public String getDownloadToken(int position) {
        TogetherDetailContent item = getItem(position);
        return item == null?null:item.getDownloadToken();
    }

    @Override
    public String getSubPath(int position) {
        // A sub path exists only for items with a download token: an empty or missing token gives
        // null, and otherwise the item's href is used.
        return StringUtils.isEmpty(getDownloadToken(position)) ? null : getDownloadPath(position);
    }

    @Override
    public long getFileSize(int position) {
        TogetherDetailContent item = getItem(position);
        return item == null ? 0 : item.getFileSize();
    }
}
