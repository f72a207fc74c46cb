/*
 * Simple XML reads the root message element and takes every field from the nested result element
 * through @Path, while strict false lets other elements pass unread. Every field is optional, so a
 * missing number stays 0 and a missing string stays null.
 */
package com.naver.android.ndrive.data.model.alarm;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of myAlbum_getAlbumShareInfo: the album a notification points at and its owner.
 */
@Root(name = "message", strict = false)
public class AlbumInfo {

    /**
     * A missing albumId reads as 0, the same value a real 0 would give.
     */
    @Path("result")
    @Element(name = "albumId", required = false)
    private long albumId;

    @Path("result")
    @Element(name = "albumName", required = false)
    private String albumName;

    @Path("result")
    @Element(name = "shareType", required = false)
    private String shareType;

    @Path("result")
    @Element(name = "ownerId", required = false)
    private String ownerId;

    @Path("result")
    @Element(name = "ownerIdx", required = false)
    private long ownerIdx;

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getShareType() {
        return shareType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public long getOwnerIdx() {
        return ownerIdx;
    }
}
