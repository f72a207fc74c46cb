package com.naver.android.ndrive.data.model.search;

import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.PhotoError;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of search_getImageList: one page of the matching photos, as "image" entries under
 * result/imageList, or an error element.
 */
@Root(name = "message", strict = false)
public class PhotoImageListResult {

    @Element(name = "error", required = false)
    private PhotoError error;

    @Path("result/imageList")
    @ElementList(entry = "image", inline = true, required = false)
    private ArrayList<MyPhoto> imageList;

    /**
     * Null when the reply holds no error.
     */
    public PhotoError getError() {
        return error;
    }

    /**
     * Null when the page holds no imageList.
     */
    public ArrayList<MyPhoto> getImageList() {
        return imageList;
    }
}
