package com.naver.android.base.utils;

import android.content.Context;
import android.os.PowerManager;

public class PowerUtils {

    /**
     * True while the device is interactive (screen on).
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isInteractive();
    }
}
