package com.naver.android.base.utils.apache.commons.lang3.builder;

/**
 * Hands on to commons-lang3's {@link org.apache.commons.lang3.builder.ToStringStyle}.
 */
public abstract class ToStringStyle extends org.apache.commons.lang3.builder.ToStringStyle {
}
