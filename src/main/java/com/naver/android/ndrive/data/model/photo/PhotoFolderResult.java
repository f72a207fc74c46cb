/*
 * Maps a folder listing response whose root element is message. Paging values (counts, startIndex,
 * sort, order) and folder sharing data are read from the nested result element. Entries under
 * result/list are parsed as PhotoFolderInfo objects into the info list. The remaining members are
 * plain getters and setters, so values can also be changed after parsing.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
public class PhotoFolderResult extends BaseNPhotoResult {

    @Path("result")
    @Element(name = "folderCount", required = false)
    private int folderCount;

    /**
     * 폴더 리스트용
     */

    @Path("result")
    @Element(name = "displayCount", required = false)
    private int displayCount;

    @Path("result")
    @Element(name = "totalCount", required = false)
    private int totalCount;

    @Path("result")
    @Element(name = "imageCount", required = false)
    private int imageCount;

    /**
     * Unlike the other fields, this element is required. A response whose result lacks startIndex
     * fails to deserialize instead of defaulting to 0.
     */
    @Path("result")
    @Element(name = "startIndex")
    private int startIndex;

    @Path("result")
    @Element(name = "sort", required = false)
    private String sort;

    @Path("result")
    @Element(name = "order", required = false)
    private String order;

    @Path("result")
    @Element(name = "folderPath", required = false)
    private String folderPath;

    @Path("result")
    @Element(name = "shareType", required = false)
    private String shareType;

    @Path("result")
    @Element(name = "urlShareType", required = false)
    private String urlShareType;

    @Path("result")
    @Element(name = "sharingRootPath", required = false)
    private String sharingRootPath;

    /**
     * Inline list: each info child of result/list becomes one PhotoFolderInfo, with no wrapper
     * element per entry. When the list is absent the field stays null, so callers must check
     * before iterating.
     */
    @Path("result/list")
    @ElementList(entry = "info", inline = true, required = false)
    private ArrayList<PhotoFolderInfo> info;

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public void setDisplayCount(int value) {
        this.displayCount = value;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setTotalCount(int value) {
        this.totalCount = value;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setImageCount(int value) {
        this.imageCount = value;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setStartIndex(int value) {
        this.startIndex = value;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setSort(String value) {
        this.sort = value;
    }

    public String getSort() {
        return sort;
    }

    public void setOrder(String value) {
        this.order = value;
    }

    public String getOrder() {
        return order;
    }

    public void setFolderPath(String value) {
        this.folderPath = value;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setShareType(String value) {
        this.shareType = value;
    }

    public String getShareType() {
        return shareType;
    }

    public void setUrlShareType(String value) {
        this.urlShareType = value;
    }

    public String getUrlShareType() {
        return urlShareType;
    }

    public void setSharingRootPath(String value) {
        this.sharingRootPath = value;
    }

    public String getSharingRootPath() {
        return sharingRootPath;
    }

    /**
     * Returns the field itself, not a copy, so changes the caller makes are visible through this
     * result.
     */
    public ArrayList<PhotoFolderInfo> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<PhotoFolderInfo> info) {
        this.info = info;
    }
}
