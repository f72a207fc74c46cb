/*
 * Does not extend BaseNPhotoResult; it maps the error element itself as a PhotoError. error stays
 * null when no error element is present, and a PhotoError code of 0 means no error.
 */
package com.naver.android.ndrive.data.model.photo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of myAlbum_getMyAlbumList: the album total and one page of albums, or an error element.
 */
@Root(name = "message", strict = false)
public class PhotoAlbumResult {

    @Element(name = "error", required = false)
    private PhotoError error;

    @Path("result")
    @Element(name = "totalCount", required = false)
    private int totalCount;

    @Path("result/albumList")
    @ElementList(entry = "album", inline = true, required = false)
    private ArrayList<PhotoAlbum> albumList;

    public PhotoError getError() {
        return error;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Null when the reply holds no albumList element.
     */
    public ArrayList<PhotoAlbum> getAlbumList() {
        return albumList;
    }
}
