/*
 * Each check reads the active network anew from ConnectivityManager and requires it to be
 * connected. The Wi-Fi and mobile checks also require the active network to be of that type.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the active network what the transfer rules ask: any connection, Wi-Fi, or mobile.
 */
public class NetworkStateUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network counts, so with Wi-Fi active, isMobileConnected is false even if
        // mobile data is also up.
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context, or a missing connectivity service, counts as no network instead of
        // throwing.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
