package com.nhn.android.baseui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for the UI library's screen facts: width and density from the device's DisplayMetrics.
 */
public class ScreenInfo {
    private static DisplayMetrics metrics;

    public static void create(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        DisplayMetrics m = metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * m.density);
    }
}
