/*
 * Reads result/totalCount and the inline image entries under result/imageList. The total counts
 * the whole album, while the list holds only the returned page, so its size can be smaller than
 * totalCount.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of myAlbum_getAlbumImageList: the album's image total and one page of its images.
 */
@Root(name = "message", strict = false)
public class PhotoAlbumImageResult extends BaseNPhotoResult {

    @Path("result")
    @Element(name = "totalCount", required = false)
    private int totalCount;

    @Path("result/imageList")
    @ElementList(entry = "image", inline = true, required = false)
    private ArrayList<PhotoAlbumImage> image;

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Null when the page holds no imageList.
     */
    public ArrayList<PhotoAlbumImage> getImage() {
        return image;
    }
}
