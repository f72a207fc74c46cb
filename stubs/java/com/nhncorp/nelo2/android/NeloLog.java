package com.nhncorp.nelo2.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the crash and event log client: writes each entry to the Android log (tag "NeloLog"), with the user
 * and the custom fields set, instead of sending it to a collector.
 */
public class NeloLog {
    private static final String TAG = "NeloLog";
    private static final Map<String, String> customMessages = new TreeMap<>();
    private static String userId;

    public static void init(Context context, String collectorHost, int port, String appId, String appVersion) {
        // Only logs its arguments: nothing connects to collectorHost or port, and context is
        // unused, whereas the real client sends its entries to that collector.
        Log.i(TAG, "init appId=" + appId + ", version=" + appVersion + " (collector " + collectorHost + ":" + port
                + " not used)");
    }

    public static synchronized void putCustomMessage(String key, String value) {
        customMessages.put(key, value);
    }

    public static synchronized void setUserID(String id) {
        userId = id;
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null, null);
    }

    public static void debug(String tag, String message, String location) {
        write(Log.DEBUG, tag, message, location, null);
    }

    public static void debug(Throwable throwable, String tag, String message) {
        write(Log.DEBUG, tag, message, null, throwable);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message, null, null);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message, null, null);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message, null, null);
    }

    public static void error(Throwable throwable, String tag, String message) {
        write(Log.ERROR, tag, message, null, throwable);
    }

    private static synchronized void write(int priority, String tag, String message, String location,
            Throwable throwable) {
        StringBuilder entry = new StringBuilder().append('[').append(tag).append("] ").append(message);
        if (location != null) {
            entry.append(" at ").append(location);
        }
        entry.append(" user=").append(userId).append(' ').append(customMessages);
        if (throwable != null) {
            entry.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, TAG, entry.toString());
    }
}
