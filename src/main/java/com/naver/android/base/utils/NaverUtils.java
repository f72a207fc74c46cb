package com.naver.android.base.utils;

import android.content.Context;
import android.os.Build;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

public class NaverUtils {

    private static final String TAG = NaverUtils.class.getSimpleName();

    private static String userAgent = null;

    private static String nAppsUserAgent = null;

    /**
     * Returns simple user agent string of application.
     *
     * @param context
     *            application context
     * @param appName
     *            application name
     * @return user agent string
     */
    public static String getUserAgent(Context context, String appName) {
        // The value is built once and kept in a static field. Later calls return it unchanged
        // whatever context or appName they pass. Example: "App/1.2 (Android OS 9; Maker Model)".
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = String.format("%s/%s (Android OS %s; %s %s)", appName, VersionUtils.getVersionName(context), Build.VERSION.RELEASE,
                    Build.MANUFACTURER, Build.MODEL);
            NLog.i(TAG, "UserAgent = %s", userAgent);
        }
        return userAgent;
    }

    /**
     * Returns nApps user agent string of application.
     *
     * @param context
     *            application context
     * @param appName
     *            application name
     * @return nApps user agent string
     */
    public static String getNAppsUserAgent(Context context, String appName) {
        // This value is cached apart from userAgent, with the same first-call-wins rule. Example:
        // "nApps (Android OS 9; Maker Model; App; 1.2)".
        if (StringUtils.isEmpty(nAppsUserAgent)) {
            nAppsUserAgent = String.format("nApps (Android OS %s; %s %s; %s; %s)", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, appName,
                    VersionUtils.getVersionName(context));
            NLog.i(TAG, "nApps UserAgent = %s", nAppsUserAgent);
        }
        return nAppsUserAgent;
    }

}
