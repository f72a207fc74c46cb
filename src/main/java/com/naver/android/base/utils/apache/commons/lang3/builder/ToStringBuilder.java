package com.naver.android.base.utils.apache.commons.lang3.builder;

/**
 * Hands on to commons-lang3's {@link org.apache.commons.lang3.builder.ToStringBuilder}.
 */
public class ToStringBuilder extends org.apache.commons.lang3.builder.ToStringBuilder {
    // Callers use only the static methods; lang3's class has no no-argument constructor.
    private ToStringBuilder() {
        super(null);
    }
}
