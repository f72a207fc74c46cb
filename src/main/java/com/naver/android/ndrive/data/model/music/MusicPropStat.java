package com.naver.android.ndrive.data.model.music;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * One music file of the music list (/GetMusicListAll.ndrive): the file's properties and the tags read from it
 * (title, artist, album). itemCnt is no part of the answer: under artist or album sort the fetcher keeps in it the
 * size of the group that the item heads.
 */
@Root(name = "propstat", strict = false)
public class MusicPropStat {

    @Element(name = "href", required = false)
    private String href;

    @Element(name = "resourcetype", required = false)
    @Path("prop")
    private String resourceType;

    @Element(name = "resourceno", required = false)
    @Path("prop")
    private long resourceNo;

    @Element(name = "getcontentlength", required = false)
    @Path("prop")
    private long fileSize;

    /** "Y" when the server has a thumbnail (cover) of the file. */
    @Element(name = "thumbnail", required = false)
    @Path("prop")
    private String thumbnailPath;

    @Element(name = "fileuploadstatus", required = false)
    @Path("prop")
    private String fileUploadStatus;

    @Element(name = "virusstatus", required = false)
    @Path("prop")
    private String virusStatus;

    @Element(name = "protect", required = false)
    @Path("prop")
    private String protect;

    @Element(name = "copyright", required = false)
    @Path("prop")
    private String copyright;

    @Element(name = "creationdate", required = false)
    @Path("prop")
    private String creationDate;

    @Element(name = "getlastmodified", required = false)
    @Path("prop")
    private String lastModified;

    @Element(name = "title", required = false)
    @Path("prop")
    private String title;

    @Element(name = "artist", required = false)
    @Path("prop")
    private String artist;

    @Element(name = "album", required = false)
    @Path("prop")
    private String album;

    private int itemCnt;

    public String getHref() {
        return href;
    }

    public String getResourceType() {
        return resourceType;
    }

    public long getResourceNo() {
        return resourceNo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getFileUploadStatus() {
        return fileUploadStatus;
    }

    public String getVirusStatus() {
        return virusStatus;
    }

    public String getProtect() {
        return protect;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getItemCnt() {
        return itemCnt;
    }

    public void setItemCnt(int itemCnt) {
        this.itemCnt = itemCnt;
    }

    public void addItemCnt() {
        itemCnt++;
    }
}
