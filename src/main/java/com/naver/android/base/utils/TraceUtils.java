/*
 * Formats a range of the current call stack as lines starting with a tab and "at ", for logging
 * where a call came from.
 */
package com.naver.android.base.utils;

public class TraceUtils {

    public static final String getCaller(int position) {
        return getCaller(2, position + 1);
    }

    public static final String getCaller(int start, int end) {
        // Indices are ordered and shifted by one to skip this method's own frame: getCaller(1)
        // becomes frames 3 to 3, the caller of whoever called getCaller. An end past the stack is
        // clamped.
        int first = Math.min(start, end) + 1;
        end = Math.max(start, end) + 1;
        start = first;

        if (start < 0 || end < 0) {
            return null;
        }

        StringBuilder sb = null;
        Exception exception = new Exception();
        StackTraceElement[] stacktrace = exception.getStackTrace();
        if (stacktrace != null) {
            if (end >= stacktrace.length) {
                end = stacktrace.length - 1;
            }

            sb = new StringBuilder();
            for (int i = start; i <= end; i++) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("\tat ").append(stacktrace[i].toString());
            }
        }

        return (sb == null ? null : sb.toString());
    }

}
