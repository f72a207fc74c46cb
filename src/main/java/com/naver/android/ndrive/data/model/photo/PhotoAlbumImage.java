/*
 * Maps one image element of an album listing. Simple XML fills each field from the child element
 * of the same name; strict=false skips unknown children. Absent elements leave strings null and
 * numbers 0. Only protectYN has a setter, so a caller can change that value on the object it
 * holds.
 */
package com.naver.android.ndrive.data.model.photo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An image of a photo album.
 */
@Root(strict = false)
public class PhotoAlbumImage {

    /**
     * "resourceNo:userIdx"
     */
    @Element(name = "fileId", required = false)
    private String fileId;

    @Element(name = "imageId", required = false)
    private long imageId;

    @Element(name = "fileSize", required = false)
    private long fileSize;

    @Element(name = "href", required = false)
    private String href;

    @Element(name = "ownerId", required = false)
    private String ownerId;

    @Element(name = "ownerIdx", required = false)
    private long ownerIdx;

    @Element(name = "ownerNick", required = false)
    private String ownerNick;

    /**
     * Parsed as a long like imageId, fileSize and ownerIdx, so a missing element gives 0.
     */
    @Element(name = "idcNo", required = false)
    private long idcNo;

    @Element(name = "token", required = false)
    private String token;

    @Element(name = "protectYN", required = false)
    private String protectYN;

    @Element(name = "fileLink", required = false)
    private String fileLink;

    public String getFileId() {
        return fileId;
    }

    public long getImageId() {
        return imageId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getHref() {
        return href;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * 0 when the element is absent.
     */
    public long getOwnerIdx() {
        return ownerIdx;
    }

    public String getOwnerNick() {
        return ownerNick;
    }

    public long getIdcNo() {
        return idcNo;
    }

    public String getToken() {
        return token;
    }

    public String getProtectYN() {
        return protectYN;
    }

    /**
     * Changes only this in-memory object; nothing here sends the value back to the server.
     */
    public void setProtectYN(String protectYN) {
        this.protectYN = protectYN;
    }

    public String getFileLink() {
        return fileLink;
    }
}
