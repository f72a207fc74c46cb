/*
 * Converts between epoch milliseconds or Date values, two server text formats and display strings
 * in the device's locale. One server format is a compact digit form with no zone, and the other is
 * an ISO-style form with an offset. Every parse goes through parseDate(String, Locale, String),
 * which returns the current time instead of failing when the text is empty or does not match. The
 * string-to-display helpers return an empty string for empty input before parsing, so only
 * non-empty, unparsable text shows as the current time.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
import com.nhn.android.works.drive.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * NOTE : 날짜 형식 처리 유틸
 */
public class DateConverter {

    @SuppressWarnings("unused")
    private static final String TAG = DateConverter.class.getSimpleName();

    /**
     * Compact server form with no zone field; getDateFromNPhoto appends a fixed +0900 offset
     * before parsing it.
     */
    public static final String NPHOTO_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    public static final String NDRIVE_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * 특정 시간값을 기준으로 사용자 로케일에 따른 날짜형식으로 변환
     * 
     * @param timeValue
     *            시간값 long
     * @return 시간 값에 해당하는 날짜 문자열
     */
    public static String getDefaultDate(long timeValue) {
        return getDefaultDate(new Date(timeValue));
    }

    public static String getDefaultDate(Date date) {
        // MEDIUM date style in the default locale; getDefaultDateTime pairs it with a SHORT time
        // style.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String getDefaultTime(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /**
     * 특정 시간값을 기준으로 사용자 로케일에 따른 날짜 및 시간 형식으로 변환
     * 
     * @param timeValue
     *            시간값 long
     * @return 시간값 long 에 해당하는 날짜/시간 문자열
     */
    public static String getDefaultDateTime(long timeValue) {
        return getDefaultDateTime(new Date(timeValue));
    }

    public static String getDefaultDateTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public static String getDefaultDateFromNDrive(String date) {
        return StringUtils.isEmpty(date) ? "" : getDefaultDate(getDateFromNDrive(date));
    }

    public static String getDefaultTimeFromNDrive(String date) {
        return StringUtils.isEmpty(date) ? "" : getDefaultTime(getDateFromNDrive(date));
    }

    public static String getDefaultDateTimeFromNDrive(String date) {
        return StringUtils.isEmpty(date) ? "" : getDefaultDateTime(getDateFromNDrive(date));
    }

    public static String getDefaultDateFromNPhoto(String date) {
        return StringUtils.isEmpty(date) ? "" : getDefaultDate(getDateFromNPhoto(date));
    }

    public static String getFormattedDateNPhoto(String date, String format) {
        return StringUtils.isEmpty(date) ? "" : getFormattedDate(getDateFromNPhoto(date), format);
    }

    public static String getDefaultTimeFromNPhoto(String date) {
        return StringUtils.isEmpty(date) ? "" : getDefaultTime(getDateFromNPhoto(date));
    }

    public static String getDefaultDateTimeFromNPhoto(String date) {
        return StringUtils.isEmpty(date) ? "" : getDefaultDateTime(getDateFromNPhoto(date));
    }

    public static String getNDriveDateTime(long timeValue) {
        return getNDriveDateTime(new Date(timeValue));
    }

    public static String getNDriveDateTime(Date date) {
        return getFormattedDate(date, NDRIVE_DATE_TIME_FORMAT);
    }

    public static String getNPhotoDateTime(long timeValue) {
        return getNPhotoDateTime(new Date(timeValue));
    }

    public static String getNPhotoDateTime(Date date) {
        return getFormattedDate(date, NPHOTO_DATE_TIME_FORMAT);
    }

    public static String getFormattedDateTime(long timeValue, String format) {
        return getFormattedDate(new Date(timeValue), format);
    }

    public static String getFormattedDate(Date date, String format) {
        // A new formatter for each call, so no formatter state is shared between threads; it uses
        // the default locale and time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static Date getDateFromNDrive(String date) {
        return StringUtils.isEmpty(date) ? new Date() : parseDate(date, NDRIVE_DATE_TIME_FORMAT);
    }

    public static Date getDateFromNPhoto(String date) {
        // The appended +0900 fixes the zone, so the digits are read at that offset whatever the
        // device zone. The 14-digit yyyyMMddHHmmss text plus +0900 matches the pattern's trailing
        // zzz field.
        return StringUtils.isEmpty(date) ? new Date() : parseDate(date + "+0900", "yyyyMMddHHmmsszzz");
    }

    public static Date parseDate(String str, String pattern) {
        // The null locale is passed on to the library, which then uses the default locale.
        return StringUtils.isEmpty(str) ? new Date() : parseDate(str, null, pattern);
    }

    public static Date parseDate(String str, Locale loc, String pattern) {
        if (StringUtils.isEmpty(str)) {
            return new Date();
        }

        Date result;

        try {
            // Throws ParseException when the text fits none of the given patterns; the fallback
            // then returns the current time and logs the input.
            result = DateUtils.parseDate(str, loc, pattern);
        } catch (ParseException e) {
            result = new Date();
            NLog.e(TAG, "Date parse error. (%s)", str);
        }

        return result;
    }

    /**
     * Formats a duration as clock text. Minutes and seconds are zero-padded to two digits, and
     * hours appear only when nonzero. For example, 125000 ms gives sec 125, min 2 and hour 0, so
     * the result is 02:05.
     */
    static public String getMsToTime(long detailMs) {
        long sec = detailMs / 1000;
        long min = sec / 60;
        long hour = min / 60;

        int hourint = (int) hour;
        int minint = (int) (min % 60);
        int secint = (int) (sec % 60);

        NumberFormat numFormat1 = new DecimalFormat("");
        NumberFormat numFormat2 = new DecimalFormat("00");
        NumberFormat numFormat3 = new DecimalFormat("00");

        String rtn;
        if (hourint == 0) {
            rtn = String.format("%s:%s", numFormat2.format(minint), numFormat3.format(secint));
        } else {
            rtn = String.format("%s:%s:%s", numFormat1.format(hourint), numFormat2.format(minint), numFormat3.format(secint));
        }
        return rtn;
    }

    /**
     * nphoto string date getting current time gap
     */
    static public String getRelativeTimeSpanStringFromNPhoto(Context mContext, String dateString) {
        if (mContext == null) {
            return null;
        }

        long serverTimeMillis = getDateFromNPhoto(dateString).getTime();
        // The calendar's locale does not affect the epoch value, so this is simply the current
        // time.
        long currentTimeMillis = Calendar.getInstance(Locale.KOREA).getTimeInMillis();
        // The absolute difference means a server time up to one second in the future also yields
        // the "now" text. Otherwise the platform builds relative text with second-level
        // granularity.
        long diff = Math.abs(currentTimeMillis - serverTimeMillis);
        if(diff < 1000) {
            return mContext.getResources().getString(R.string.together_comment_time_now);
        } else {
            return android.text.format.DateUtils.getRelativeTimeSpanString(serverTimeMillis, currentTimeMillis, android.text.format.DateUtils.SECOND_IN_MILLIS).toString();
        }
    }

}
