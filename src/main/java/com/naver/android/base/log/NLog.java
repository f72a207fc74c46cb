package com.naver.android.base.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log wrapper over android.util.Log. Messages are String.format patterns; with no arguments the
 * message is logged as it is. Verbose, debug and info lines are written only while
 * shouldPrintLog() is true, which init() sets from the app's debuggable flag. Warnings and errors
 * are always written.
 */
public class NLog {
    private static boolean printLog = true;

    public static void init(Context context) {
        if (context != null) {
            printLog = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static boolean shouldPrintLog() {
        return printLog;
    }

    public static void v(String tag, String msg, Object... args) {
        if (printLog) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (printLog) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (printLog) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void w(String tag, Throwable tr, String msg, Object... args) {
        Log.w(tag, format(msg, args), tr);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void e(String tag, Throwable tr, String msg, Object... args) {
        Log.e(tag, format(msg, args), tr);
    }

    /**
     * A pattern that does not fit its arguments is logged unformatted, followed by the arguments.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
