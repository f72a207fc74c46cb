/*
 * Holds unread counters in the badge preference file and turns some of them into the launcher icon
 * badge. Setters record per-category new counts, getNewCount sums the ones that count toward the
 * badge, and updateBadgeCount pushes that sum to PackageUtils.setBadge only when showing the
 * number is enabled. reset zeroes the six counters and turns the number display back on, but
 * leaves the device media search date as it was.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.log.NLog;
import com.naver.android.base.prefs.BasePreferences;
import com.naver.android.base.utils.PackageUtils;

public class BadgePreferences extends BasePreferences {
    private static final String TAG = BadgePreferences.class.getSimpleName();
    private static BadgePreferences instance;
    private static final String PREF_NAME = "badge";

    private static final String KEY_NEW_ALBUM_COUNT = "new_album_count";
    private static final String KEY_NEW_SHARE_COUNT = "new_share_count";
    private static final String KEY_NEW_ALARM_COUNT = "new_alarm_count";
    private static final String KEY_NEW_NOTICE_COUNT = "new_notice_count";
    private static final String KEY_NEW_TOGETHER_COUNT = "new_together_count";
    private static final String KEY_NEW_DEVICE_MEDIA_COUNT = "new_device_media_count";
    private static final String KEY_NEW_DEVICE_MEDIA_SEARCH_DATE = "new_device_media_search_date";

    private static final String KEY_SHOW_ICON_NUM = "show_icon_num";

    public static final BadgePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BadgePreferences(context, PREF_NAME);
        }

        return instance;
    }

    private BadgePreferences(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    public void reset() {
        setNewAlbumCount(0);
        setNewShareCount(0);
        setNewAlarmCount(0);
        setNewNoticeCount(0);
        setNewTogetherCount(0);
        setNewDeviceMediaCount(0);

        setShowIconNum(true);
    }

    public void updateBadgeCount() {
        // With the number display turned off, setBadge is not called at all.
        if (getShowIconNum()) {
            int newCount = getNewCount();
            PackageUtils.setBadge(context, newCount);
        }
    }

    /**
     * Album and share counts are added only when the share push setting is on, while the together
     * count is always added; album 2, share 3 and together 1 give 6 with share push on and 1 with
     * it off.
     */
    public int getNewCount() {
        final SettingsPreferences preferences = SettingsPreferences.getInstance(context);
        int albumCount = 0;
        int shareCount = 0;

        if (preferences.getSharePush()) {
            albumCount = getNewAlbumCount();
            shareCount = getNewShareCount();
        }

        int theGethterCount = getNewTogetherCount();
        NLog.d(TAG, "albumCount=%s, shareCount=%s, togetherCount=%s", albumCount, shareCount, theGethterCount);
        // Alarm, notice and device media counts are stored but never part of this sum, so they do
        // not affect the icon badge.
        return albumCount + shareCount + theGethterCount;
    }

    public void setNewAlbumCount(int newAlbumCount) {
        put(KEY_NEW_ALBUM_COUNT, newAlbumCount);
    }

    public int getNewAlbumCount() {
        return (Integer) get(KEY_NEW_ALBUM_COUNT, 0);
    }

    public void setNewShareCount(int newShareCount) {
        put(KEY_NEW_SHARE_COUNT, newShareCount);
    }

    public int getNewShareCount() {
        return (Integer) get(KEY_NEW_SHARE_COUNT, 0);
    }

    public void setNewAlarmCount(int newAlarmCount) {
        put(KEY_NEW_ALARM_COUNT, newAlarmCount);
    }

    public int getNewAlarmCount() {
        return (Integer) get(KEY_NEW_ALARM_COUNT, 0);
    }

    public void setNewNoticeCount(int newNoticeCount) {
        put(KEY_NEW_NOTICE_COUNT, newNoticeCount);
    }

    public int getNewNoticeCount() {
        return (Integer) get(KEY_NEW_NOTICE_COUNT, 0);
    }

    public void setNewTogetherCount(int newTogetherCount) {
        put(KEY_NEW_TOGETHER_COUNT, newTogetherCount);
    }

    public int getNewTogetherCount() {
        return (Integer) get(KEY_NEW_TOGETHER_COUNT, 0);
    }

    public void setNewDeviceMediaCount(int count) {
        put(KEY_NEW_DEVICE_MEDIA_COUNT, count);
    }

    public int getNewDeviceMediaCount() {
        return (Integer) get(KEY_NEW_DEVICE_MEDIA_COUNT, 0);
    }

    public void setNewDeviceMediaSearchDate(long date) {
        put(KEY_NEW_DEVICE_MEDIA_SEARCH_DATE, date);
    }

    public long getNewDeviceMediaSearchDate() {
        // Cast to Long, so this key must only be written through setNewDeviceMediaSearchDate; 0
        // comes back when it was never written.
        return (Long) get(KEY_NEW_DEVICE_MEDIA_SEARCH_DATE, 0L);
    }

    public void setShowIconNum(boolean isShow) {
        put(KEY_SHOW_ICON_NUM, isShow);
    }

    public boolean getShowIconNum() {
        return (Boolean) get(KEY_SHOW_ICON_NUM, true);
    }
}
