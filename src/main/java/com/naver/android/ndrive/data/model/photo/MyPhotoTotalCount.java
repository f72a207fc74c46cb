/*
 * Reads result/totalCount into an int. An absent element leaves it at 0, so 0 cannot tell "no
 * photos" apart from "no count sent".
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of image_getTotalImageCount: the number of all the user's photos.
 */
@Root(name = "message", strict = false)
public class MyPhotoTotalCount extends BaseNPhotoResult {

    @Path("result")
    @Element(name = "totalCount", required = false)
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
