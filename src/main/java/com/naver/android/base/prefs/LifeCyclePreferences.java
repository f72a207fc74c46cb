package com.naver.android.base.prefs;

import android.content.Context;

/**
 * Whether the app went to the background, shared by all activities of the process.
 */
public class LifeCyclePreferences {
    private static final String PREF_NAME = "lifecycle";
    private static final String KEY_BACKGROUND = "background";

    public static boolean wasBackground(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_BACKGROUND, false);
    }

    public static void setBackground(Context context, boolean background) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_BACKGROUND, background).apply();
    }
}
