package com.naver.android.base.utils.apache.commons.lang3.mutable;

/**
 * A mutable wrapper allowing an object to be changed.
 */
public interface Mutable<T> {

    /**
     * Gets the value of this mutable.
     *
     * @return the stored value
     */
    T getValue();

    /**
     * Sets the value of this mutable.
     *
     * @param value  the value to set
     */
    void setValue(T value);
}
