package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of image_getAllUploadImageList: one page of the user's photos, as "image" entries under
 * result/imageList.
 */
@Root(name = "message", strict = false)
public class MyPhotoResult extends BaseNPhotoResult {

    @Path("result/imageList")
    @ElementList(entry = "image", inline = true, required = false)
    private ArrayList<MyPhoto> image;

    /**
     * Null when the page holds no imageList.
     */
    public ArrayList<MyPhoto> getImage() {
        return image;
    }
}
