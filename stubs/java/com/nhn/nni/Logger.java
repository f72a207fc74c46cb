package com.nhn.nni;

import android.util.Log;

/**
 * Stand-in for the push connection library's logger: writes to the Android log under NNIConstant.TAG.
 */
public class Logger {

    public static void debug(String message) {
        Log.d(NNIConstant.TAG, message);
    }

    public static void d(String message) {
        Log.d(NNIConstant.TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(NNIConstant.TAG, String.valueOf(throwable), throwable);
    }
}
