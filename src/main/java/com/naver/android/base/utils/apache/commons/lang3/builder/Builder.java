package com.naver.android.base.utils.apache.commons.lang3.builder;

/**
 * Defines a builder interface for building a type.
 */
public interface Builder<T> {

    /**
     * Builds an object. 
     * 
     * @return the built object
     */
    T build();
}
