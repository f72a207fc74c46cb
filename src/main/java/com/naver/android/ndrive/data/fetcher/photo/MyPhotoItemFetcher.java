/*
 * Supplies a paged photo list whose items are grouped under day, month and year headers.
 * fetchCount first requests per-day image counts and fills the list with empty placeholder items
 * that carry header ids. It also rebuilds the three header maps with image totals, then re-enters
 * fetch. fetchList then requests pages of real items from a start index and tags each one with
 * header ids derived from its photo date, so items find their headers by key. The header maps are
 * shared state: callers read them through the getters, removeItemFromHeader adjusts their counts,
 * and clearCheckedItems and removeAllHeader reset them.
 */
package com.naver.android.ndrive.data.fetcher.photo;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.MyPhotoResult;
import com.naver.android.ndrive.data.model.photo.MyPhotoTotalCount;
import com.naver.android.ndrive.data.model.photo.PhotoDaysCount;
import com.naver.android.ndrive.data.model.photo.PhotoDaysCountResult;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.HeaderData;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.stats.ace.AceHelper;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <PRE>
 * 개인앨범 리스트 fetcher
 * </PRE>
 */
public class MyPhotoItemFetcher extends BaseItemFetcher<MyPhoto> {

    /**
     * Log tag used when the server total differs from the sum of day counts.
     */
    private static final String TAG = MyPhotoItemFetcher.class.getSimpleName();

    /**
     * Year headers keyed by epoch millis of January 1st, midnight, in the default Calendar time
     * zone.
     */
    private HashMap<Long/*date*/, HeaderData> yearHeaderMap = new HashMap<Long, HeaderData>();
    /**
     * Month headers keyed by epoch millis of the first day of the month at midnight.
     */
    private HashMap<Long/*date*/, HeaderData> monthHeaderMap = new HashMap<Long, HeaderData>();
    /**
     * Day headers keyed by epoch millis of the day; in fetchCount the key is the parsed day date
     * itself.
     */
    private HashMap<Long/*date*/, HeaderData> dailyHeaderMap = new HashMap<Long, HeaderData>();

    /**
     * False by default, so fetchList sends sort "U" until setFetchOrder(true) is called.
     */
    private boolean isOrderedByShootingDate;

    @Override
    protected void fetchCount(final BaseActivity activity, final int startnum) {
        // Start of the request, used to report its elapsed time to the stats helper on success.
        final long startTime = System.currentTimeMillis();
        PhotoBO.requestDateTreeNavigationAllDays(activity, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/ndrivemobileapps/nphoto/dateTreeNavigation_getAllDays.xml", "fetch", (System.currentTimeMillis() - startTime));

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, PhotoDaysCountResult.class)) {
                    ArrayList<MyPhoto> photoList = new ArrayList<MyPhoto>();
                    PhotoDaysCountResult countResult = (PhotoDaysCountResult) response;
                    ArrayList<PhotoDaysCount> days = countResult.getDays();

                    if (days != null) {
                        // Month and year totals are added to any existing entry, so the maps must
                        // be emptied first or a second load would double them.
                        removeAllHeader();

                        for (PhotoDaysCount count : days) {
                            // If the date cannot be parsed it is null, all three header ids come
                            // back as 0, no header entries are made, but the placeholders are
                            // still added.
                            Date date = DateConverter.parseDate(count.getDate(), "yyyyMMdd");

                            long dailyHeaderId = addDailyHeader(count, date, count.getCoverFileId());
                            long monthHearderId = addMonthHeader(count, date, count.getCoverFileId());
                            long yearHeaderId = addYearHeader(count, date, count.getCoverFileId());
                            // One empty placeholder per image. For example, two days in the same
                            // month with 3 and 2 images give 5 items, day totals of 3 and 2, and a
                            // month total of 5.
                            for (int i = 0; count.getImageCount() > i; i++) {
                                MyPhoto item = new MyPhoto();
                                item.setDailyHeaderId(dailyHeaderId);
                                item.setMonthHeaderId(monthHearderId);
                                item.setYearHeaderId(yearHeaderId);
                                photoList.add(item);
                            }
                        }

                        // Placeholders fill positions from 0 in the order the server listed the
                        // days.
                        addFetchedItems(0, photoList);
                        requestGetTotalImageCount(activity);

                    } else {
                        // No day data means an empty list.
                        setItemCount(0);
                    }
                    // Clearing the history before calling fetch again at the same startnum lets
                    // the list request run once the counts are known; this happens on both the
                    // empty and the filled path.
                    clearFetchHistory();
                    MyPhotoItemFetcher.this.fetch(activity, startnum);
                } else {
                    notifyFetchError(ApiHelper.getResultCode(response), ApiHelper.getResultMessage(response));
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                // A transport failure clears the history and reports the status code with no
                // message.
                clearFetchHistory();
                notifyFetchError(statusCode, null);
            }

            @Override
            public void onCancel() {
                // Cancellation only clears the history; no error is reported.
                clearFetchHistory();
            }
        });
    }

    @Override
    protected void fetchList(final BaseActivity activity, final int startnum) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The page starts at startnum and holds itemsPerRequestCount items.
        params.put("startIndex", startnum);
        params.put("displayCount", itemsPerRequestCount);

        // The sort code follows isOrderedByShootingDate; the order value "D" is sent either way.
        if (isOrderedByShootingDate) {
            params.put("sort", "E");
        } else {
            params.put("sort", "U");
        }
        params.put("order","D");

        final long startTime = System.currentTimeMillis();

        PhotoBO.requestGetAllUploadImageList(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                AceHelper.timing(activity.getClass().getSimpleName(), "/mobileapps/nphoto/image_getAllUploadImageList.xml", "fetch", (System.currentTimeMillis() - startTime));

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, MyPhotoResult.class)) {
                    MyPhotoResult result = (MyPhotoResult) response;
                    ArrayList<MyPhoto> imageList = result.getImage();
                    if (imageList != null) {
                        Calendar calendar;
                        for (MyPhoto item : imageList) {
                            Date date = DateConverter.getDateFromNPhoto(item.getPhotoDate());
                            // An unreadable photo date falls back to the current time, so that
                            // item is grouped under today's day, month and year headers.
                            if (date == null) {
                                date = new Date();
                            }

                            // Day id: the photo time truncated to midnight. A photo taken at 14:30
                            // on the 17th gets the 17th at 00:00.
                            calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date.getTime());
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            item.setDailyHeaderId(calendar.getTimeInMillis());

                            // Month id: the same truncation, also moved to day 1, so the photo
                            // above gets the 1st of its month at 00:00.
                            calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date.getTime());
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            item.setMonthHeaderId(calendar.getTimeInMillis());

                            // Year id: also moved to January, giving January 1st at 00:00 of the
                            // photo's year.
                            calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date.getTime());
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.MONTH, Calendar.JANUARY);
                            item.setYearHeaderId(calendar.getTimeInMillis());
                        }
                        // Real items are written from startnum, into the same positions the
                        // placeholders took.
                        addFetchedItems(startnum, imageList);
                    }
                    // Completion is reported even when the response carried no image list.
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

    /**
     * Diagnostic only: it changes no state and only logs when the counts disagree.
     */
    private void requestGetTotalImageCount(BaseActivity activity) {
        PhotoBO.requestGetTotalImageCount(activity, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, response, MyPhotoTotalCount.class)) {
                    MyPhotoTotalCount result = (MyPhotoTotalCount) response;
                    int totalCount = result.getTotalCount();
                    // The item count is read when the response arrives, after the placeholders
                    // from the day counts were added.
                    int dayCountSum = getItemCount();
                    if (dayCountSum != totalCount) {
                        NeloLog.debug(TAG, "My photo count is different. dayCountSum == " + dayCountSum + ", totalImageCount == " + totalCount);
                    }
                }
            }

            // Failure and cancellation are ignored because the result only feeds the log.
            @Override
            public void onError(int statusCode, InputStream errorStream) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void addPhotoItem(int position, MyPhoto item) {
        // Items are stored by absolute position, so a page placed at startnum overwrites
        // placeholders at those positions.
        photoItems.put(position, item);
    }

    @Override
    public long getResourceNo(int position) {
        MyPhoto item = getItem(position);
        // An empty position yields -1 here, while getImageId yields 0 for the same case.
        return item == null ? -1 : item.getImageId();
    }

    @Override
    public String getResourceType(int position) {
        // Every position reports the same resource type.
        return "property";
    }

    @Override
    public String getOwnerIdx(int position) {
        return ownerIdx;
    }

    @Override
    public String getThumbnailUrl(Context context, int position, String type) {
        MyPhoto item = getItem(position);

        String url = null;
        // A URL is built only for an existing item at a file position; any other position gets
        // null.
        if (item != null && isFile(position)) {
            Uri uri = DriveURLs.getThumbnailUrl(context, ModelConverter.toPropStat(item), type);
            url = uri.toString();
        }
        return url;
    }

    @Override
    public String getHref(int index) {
        MyPhoto item = getItem(index);
        return item == null ? null : item.getHref();
    }

    public long getImageId(int index) {
        MyPhoto item = getItem(index);
        return item == null? 0: item.getImageId();
    }

    @Override
    public long getFileSize(int index) {
        MyPhoto item = getItem(index);
        return item == null ? 0 : item.getFileSize();
    }

    @Override
    protected String getProtect(int position) {
        MyPhoto item = getItem(position);
        // With no item, the base class decides the value.
        return item == null ? super.getProtect(position) : item.getProtectYN();
    }

    @Override
    protected String getFileLink(int position) {
        MyPhoto item = getItem(position);
        // With no item, the base class supplies the link.
        return item == null ? super.getFileLink(position) : item.getFileLink();
    }

    public HashMap<Long, HeaderData> getDailyHeaderMap() {
        return this.dailyHeaderMap;
    }

    public HashMap<Long, HeaderData> getMonthHeaderMap() {
        return this.monthHeaderMap;
    }

    public HashMap<Long, HeaderData> getYearHeaderMap() {
        return this.yearHeaderMap;
    }

    /**
     * An unknown id gets a new empty HeaderData stored under it, so this never returns null,
     * though each lookup of an unseen id grows the map.
     */
    public HeaderData getDailyHeader(long headerId) {
        if (!dailyHeaderMap.containsKey(headerId)) {
            dailyHeaderMap.put(headerId, new HeaderData());
        }
        return dailyHeaderMap.get(headerId);
    }

    public HeaderData getMonthHeader(long headerId) {
        if (!monthHeaderMap.containsKey(headerId)) {
            monthHeaderMap.put(headerId, new HeaderData());
        }
        return monthHeaderMap.get(headerId);
    }

    public HeaderData getYearHeader(long headerId) {
        if (!yearHeaderMap.containsKey(headerId)) {
            yearHeaderMap.put(headerId, new HeaderData());
        }
        return yearHeaderMap.get(headerId);
    }

    /**
     * Replaces any existing day entry, so a day listed twice keeps only the last count and cover.
     * It returns 0 and adds nothing when the date is null.
     */
    private long addDailyHeader(PhotoDaysCount count, Date date, String coverFileId) {
        long hearderId = 0;
        if (date != null) {
            hearderId = date.getTime();
            HeaderData data = new HeaderData();
            data.setTotalCount(count.getImageCount());
            data.setCoverFileId(coverFileId);
            dailyHeaderMap.put(hearderId, data);
        }
        return hearderId;
    }

    /**
     * Accumulates: every day in the month adds its image count to one shared entry.
     */
    private long addMonthHeader(PhotoDaysCount count, Date date, String coverFileId) {
        long headerId = 0;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            headerId = calendar.getTimeInMillis();
            HeaderData data = monthHeaderMap.get(headerId);
            if (data == null) {
                data = new HeaderData();
            }
            data.setTotalCount(data.getTotalCount() + count.getImageCount());
            // The cover is overwritten on each call, so the last day processed in a month supplies
            // that month's cover.
            data.setCoverFileId(coverFileId);
            monthHeaderMap.put(headerId, data);
        }
        return headerId;
    }

    private long addYearHeader(PhotoDaysCount count, Date date, String coverFileId) {
        long headerId = 0;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);

            headerId = calendar.getTimeInMillis();
            HeaderData data = yearHeaderMap.get(headerId);
            if (data == null) {
                data = new HeaderData();
            }
            data.setTotalCount(data.getTotalCount() + count.getImageCount());
            // As with months, the year total sums all its days and the last day processed sets the
            // cover.
            data.setCoverFileId(coverFileId);
            yearHeaderMap.put(headerId, data);
        }
        return headerId;
    }

    /**
     * Lowers both the total and the selected count by one at each of the three levels; an id with
     * no header at some level is skipped there.
     */
    public void removeItemFromHeader(MyPhoto photoItem) {
        HeaderData year = yearHeaderMap.get(photoItem.getYearHeaderId());
        if (year != null) {
            year.decrementTotalCount();
            year.decrementSelectCount();
        }
        HeaderData month = monthHeaderMap.get(photoItem.getMonthHeaderId());
        if (month != null) {
            month.decrementTotalCount();
            month.decrementSelectCount();
        }
        HeaderData daily = dailyHeaderMap.get(photoItem.getDailyHeaderId());
        if (daily != null) {
            daily.decrementTotalCount();
            daily.decrementSelectCount();
        }
    }

    /**
     * The fields are initialised at declaration, so the null checks never skip a clear in the code
     * shown.
     */
    public void removeAllHeader() {
        if (yearHeaderMap != null) {
            yearHeaderMap.clear();
        }

        if (monthHeaderMap != null) {
            monthHeaderMap.clear();
        }

        if (dailyHeaderMap != null) {
            dailyHeaderMap.clear();
        }
    }

    /**
     * Selection counts on every header return to zero while image totals are kept.
     */
    @Override
    public void clearCheckedItems() {
        super.clearCheckedItems();

        if (yearHeaderMap != null) {
            clearHeaderSelectCount(yearHeaderMap);
        }
        if (monthHeaderMap != null) {
            clearHeaderSelectCount(monthHeaderMap);
        }
        if (dailyHeaderMap != null) {
            clearHeaderSelectCount(dailyHeaderMap);
        }
    }

    /**
     * Only read when fetchList builds its parameters, so it affects later page requests, not items
     * already loaded.
     */
    public void setFetchOrder(boolean byShootingDate) {
        isOrderedByShootingDate = byShootingDate;
    }

    /**
     * Sets the selected count of each header to 0; empty maps and null entries are passed over.
     */
    private void clearHeaderSelectCount(HashMap<Long, HeaderData> headerMap) {
        if (headerMap != null) {
            Set<Long> headerKeySet = headerMap.keySet();
            if (!CollectionUtils.isEmpty(headerKeySet)) {
                Iterator<Long> iterator = headerKeySet.iterator();
                while (iterator.hasNext()) {
                    long headerId = iterator.next();
                    HeaderData headerData = headerMap.get(headerId);
                    if (headerData != null) {
                        headerData.setSelectedCount(0);
                    }
                }
            }
        }
    }
}
