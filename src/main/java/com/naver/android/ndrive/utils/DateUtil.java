/*
 * Small date helpers: a field-by-field comparison of today against a stored timestamp,
 * reformatting of compact yyyyMMdd text, and today's date in a pattern taken from resources.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;

import com.naver.android.base.utils.apache.commons.lang3.time.DateUtils;
import com.nhn.android.works.drive.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * NOTE : 날짜 형식 처리 유틸
 */
public class DateUtil {

    @SuppressWarnings("unused")
    private static final String TAG = "DateUtil";

    static public boolean isUpdatedByOneDays(long previousDate) {
        final Calendar present = Calendar.getInstance();
        final Calendar prev = Calendar.getInstance();
        prev.setTimeInMillis(previousDate);

        int presentYear = present.get(Calendar.YEAR);
        int presentMonth = present.get(Calendar.MONTH);
        int presentDay = present.get(Calendar.DAY_OF_MONTH);
        int prevYear = prev.get(Calendar.YEAR);
        int prevMonth = prev.get(Calendar.MONTH);
        int prevDay = prev.get(Calendar.DAY_OF_MONTH);

        // True only when each of the present year, month and day of month is no greater than the
        // stored value's, with each field compared on its own.
        return (presentYear <= prevYear) && (presentMonth <= prevMonth) && (presentDay <= prevDay);
    }

    static public String getSimpleDateText(String startDate) {
        if (startDate == null) {
            return "";
        }

        // Unparsable text falls back to the current date through DateConverter; the returned text
        // ends with a trailing space.
        Date albumStartDate = DateConverter.parseDate(startDate, Locale.KOREA, "yyyyMMdd");
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        String albumDateText = df.format(albumStartDate) +" ";

        return albumDateText;
    }

    static public String getTodayDateMMDDTypeText(Context context) {
        String dateFormat = context.getResources().getString(R.string.photo_device_date_format_daily_no_year);
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        // Truncated to midnight today in the default zone, then formatted with the pattern from
        // resources.
        return formatter.format(DateUtils.truncate(new Date(), Calendar.DATE));
    }
}
