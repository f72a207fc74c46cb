package com.naver.android.base.utils.apache.commons.lang3;

/**
 * Hands on to commons-lang3's {@link org.apache.commons.lang3.StringUtils}.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
