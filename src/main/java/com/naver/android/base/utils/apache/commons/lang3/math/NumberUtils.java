package com.naver.android.base.utils.apache.commons.lang3.math;

/**
 * Hands on to commons-lang3's {@link org.apache.commons.lang3.math.NumberUtils}.
 */
public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
