package com.naver.android.ndrive.data.model.photo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The error element of an NPhoto reply. A code of 0 means no error.
 */
@Root(name = "error", strict = false)
public class PhotoError {

    @Element(name = "code", required = false)
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
