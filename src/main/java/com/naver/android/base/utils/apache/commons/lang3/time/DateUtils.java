package com.naver.android.base.utils.apache.commons.lang3.time;

/**
 * Hands on to commons-lang3's {@link org.apache.commons.lang3.time.DateUtils}.
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
}
