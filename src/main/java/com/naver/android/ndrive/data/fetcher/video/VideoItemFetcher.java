/*
 * Loads the user's video list, either as one flat list or grouped by creation day. fetchCount
 * picks the path. For the credate sort it first asks how many days have videos, then requests all
 * of those days in one call and fills the list with one dated placeholder per video. Only after
 * that does it ask for the total file count. Other sorts go straight to the total count. The total
 * count sets the item count before fetch is called, and pages of real entries are requested
 * through fetchList. The day list stays available from getDateList until removeAll drops it.
 */
package com.naver.android.ndrive.data.fetcher.video;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.video.VideoBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.video.VideoDate;
import com.naver.android.ndrive.data.model.video.VideoDateList;
import com.naver.android.ndrive.data.model.video.VideoDateListCount;
import com.naver.android.ndrive.data.model.video.VideoTotalList;
import com.naver.android.ndrive.data.model.video.VideoTotalListCount;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * 내동영상리스트
 */
public class VideoItemFetcher extends BaseItemFetcher<PropStat> {

    private static final String TAG = VideoItemFetcher.class.getSimpleName();

    // 동영상 > 날짜리스트
    private ArrayList<VideoDate> dateList;

    @Override
    protected void fetchCount(BaseActivity activity, int startnum) {
        // Only the exact sort value credate takes the date-grouped path; a null sort goes to the
        // flat count.
        if (StringUtils.equals(getSort(), "credate")) {
            requestMovieDateListCount(activity, startnum);
        } else {
            requestMovieTotalListCount(activity, startnum);
        }
    }

    private void requestMovieDateListCount(final BaseActivity activity, final int startnum) {
        final long startTime = System.currentTimeMillis();
        VideoBO.requestMovieDateListCount(activity, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetMovieDateListCount.ndrive", "fetch", System.currentTimeMillis() - startTime);
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, VideoDateListCount.class)) {
                    VideoDateListCount videoDateListCount = (VideoDateListCount) response;
                    int dateCount = videoDateListCount.getDateCount();
                    // With no days there is nothing to group. The count is set to 0 and fetch is
                    // called directly, skipping both the day list and the total-count request.
                    if (dateCount > 0) {
                        requestMovieDateList(activity, startnum, dateCount);
                    } else {
                        setItemCount(0);
                        fetch(activity, startnum);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                // A network error clears the fetch history and reports the status code, while a
                // cancel here leaves the history untouched.
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                // Nothing to do
            }
        });
    }

    private void requestMovieDateList(final BaseActivity activity, final int startnum, int datelistcount) {
        // dateList is replaced by an empty list before the request. While the request is pending,
        // or if it fails, getDateList therefore gives an empty list rather than the previous days.
        dateList = new ArrayList<VideoDate>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Starting at 0 with a page as large as the day count fetches every day in one response;
        // for 12 days, pagingrow is 12.
        parameters.put("startnum", 0);
        parameters.put("pagingrow", datelistcount);

        final long startTime = System.currentTimeMillis();
        VideoBO.requestMovieDateList(activity, parameters, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/GetMovieDateList.ndrive", "fetch", System.currentTimeMillis() - startTime);
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, VideoDateList.class)) {
                    VideoDateList videoDateList = (VideoDateList) response;
                    dateList = videoDateList.getDateList();
                    // For asc the day list is reversed in place; any other order keeps the order
                    // the server sent.
                    if (StringUtils.equals(getOrder(), "asc")) {
                        Collections.reverse(dateList);
                    }

                    ArrayList<PropStat> tempList = new ArrayList<PropStat>();

                    // Each day yields one placeholder per video, carrying only that day, in NDrive
                    // format, as both creation and modified date. A first day with 2 videos and a
                    // second with 1 give placeholders at indexes 0 and 1 for the first day and 2
                    // for the second.
                    for (VideoDate date : dateList) {
                        for (int i = 0; date.getTotalCount() > i; i++) {
                            Date d = DateConverter.parseDate(date.getDate(), "yyyy-MM-dd");
                            String strDate = DateConverter.getNDriveDateTime(d);
                            PropStat propStat = new PropStat();
                            propStat.setCreationDate(strDate);
                            propStat.setLastModifiedDate(strDate);
                            tempList.add(propStat);
                        }
                    }

                    // Placeholders are added from index 0. The fetch history is cleared afterwards
                    // and before the total count is requested.
                    addFetchedItems(0, tempList);
                    clearFetchHistory();

                    requestMovieTotalListCount(activity, startnum);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                // Nothing to do
            }
        });

    }

    private void requestMovieTotalListCount(final BaseActivity activity, final int startnum) {
        VideoBO.requestMovieTotalListCount(activity, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, VideoTotalListCount.class)) {
                    VideoTotalListCount videoTotalListCount = (VideoTotalListCount) response;
                    int filecount = videoTotalListCount.getFileCount();

                    // The count is set even when negative, but fetch is called only for zero or
                    // more files.
                    setItemCount(filecount);
                    if (filecount >= 0) {
                        fetch(activity, startnum);
                    }
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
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
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // startnum is sent as given, without clamping negatives to 0, and pagingrow is the
        // inherited page size.
        parameters.put("startnum", startnum);
        parameters.put("pagingrow", itemsPerRequestCount);
        String sort = getSort();
        // The list request never receives credate; it is sent as modate, while the order passes
        // through unchanged.
        if (StringUtils.equals(sort, "credate")) {
            sort = "modate";
        }
        parameters.put("sort", sort);
        parameters.put("order", getOrder());

        VideoBO.requestMovieTotalList(activity, parameters, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, VideoTotalList.class)) {
                    VideoTotalList videoTotalList = (VideoTotalList) response;
                    ArrayList<PropStat> propstatList = videoTotalList.getPropStatList();
                    // A successful response without an entry list still completes the fetch,
                    // adding no items.
                    if (propstatList != null) {
                        addFetchedItems(startnum, propstatList);
                    }
                    notifyFetchComplete(activity);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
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
    public void removeAll() {
        // The day list is dropped along with the items, so getDateList returns null until the next
        // date-grouped count.
        super.removeAll();
        dateList = null;
    }

    @Override
    public long getResourceNo(int index) {
        PropStat item = getItem(index);
        return (item == null) ? -1 : item.getResourceNo();
    }

    @Override
    public String getResourceType(int index) {
        return "property";
    }

    @Override
    public String getOwnerIdx(int index) {
        return ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int index, String size) {
        PropStat item = getItem(index);
        String thumbUrl = null;
        // Any non-null item gets a built URL, with no file or has-thumbnail check as in the upload
        // fetcher.
        if (item != null) {
            Uri uri = DriveURLs.getThumbnailUrl(context, item, size);
            thumbUrl = uri.toString();
        }

        return thumbUrl;
    }

    @Override
    public String getHref(int index) {
        PropStat item = getItem(index);
        return item == null ? null : item.getHref();
    }

    @Override
    public long getFileSize(int index) {
        PropStat item = getItem(index);
        return item == null ? 0 : item.getContentLength();
    }

    @Override
    public String getThumbnail(int index) {
        PropStat item = getItem(index);
        // A missing item gives null directly rather than the base thumbnail.
        return item == null ? null : item.getThumbnail();
    }

    @Override
    public String getProtect(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getProtect(index) : item.getProtect();
    }

    @Override
    public String getCreationDate(int index) {
        PropStat item = getItem(index);
        // The creation date is returned as stored, without the conversion applied to the
        // last-modified date below. For placeholder items it holds the NDrive-format value written
        // during date grouping.
        return item == null ? super.getCreationDate(index) : item.getCreationDate();
    }

    @Override
    public String getLastModifiedDate(int index) {
        PropStat item = getItem(index);
        return item == null ? super.getLastModifiedDate(index) : DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
    }

    public ArrayList<VideoDate> getDateList() {
        return dateList;
    }

}
