/*
 * Keeps the cookie and the two session times under fixed keys in a preferences file named "lcs".
 * One shared instance is created on the first getInstance call and returned to every later caller.
 */
package com.naver.android.stats.lcs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;

/**
 * LCSManager's stored state: the NNB cookie and the session's start and end times (ms).
 */
public class LCSPrefs extends BasePreferences {
    private static final String PREF_NAME = "lcs";
    private static final String KEY_B_COOKIE = "b_cookie";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";

    private static LCSPrefs instance;

    private LCSPrefs(Context context) {
        super(context, PREF_NAME);
    }

    /**
     * The method is synchronized so that two threads on first use still create a single instance.
     * Any context passed after the first call is ignored.
     */
    public static synchronized LCSPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new LCSPrefs(context);
        }
        return instance;
    }

    public String getBCookie() {
        // null is the default passed in, used when no cookie has been stored.
        return (String) get(KEY_B_COOKIE, null);
    }

    public void putBCookie(String cookie) {
        put(KEY_B_COOKIE, cookie);
    }

    public long getStartTime() {
        // The 0L default is boxed as a Long so that it matches the cast, the same type
        // putStartTime stores.
        return (Long) get(KEY_START_TIME, 0L);
    }

    public void putStartTime(long time) {
        put(KEY_START_TIME, time);
    }

    public long getEndTime() {
        return (Long) get(KEY_END_TIME, 0L);
    }

    public void putEndTime(long time) {
        put(KEY_END_TIME, time);
    }
}
