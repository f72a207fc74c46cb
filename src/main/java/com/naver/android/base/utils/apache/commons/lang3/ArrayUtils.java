package com.naver.android.base.utils.apache.commons.lang3;

/**
 * Hands on to commons-lang3's {@link org.apache.commons.lang3.ArrayUtils}.
 */
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
