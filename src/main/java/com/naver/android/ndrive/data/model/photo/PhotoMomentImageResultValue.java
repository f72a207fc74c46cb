/*
 * Gson fills the fields from the keys named in SerializedName. The setters are how
 * PhotoMomentImageXmlResult copies the XML list's values in, so both formats reach callers as one
 * type. Only totalCount and imageList can be read back from this class.
 */
package com.naver.android.ndrive.data.model.photo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a moment's images, as the JSON image list gives it ("resultvalue"). The XML date
 * album list is copied into the same type (PhotoMomentImageXmlResult).
 */
public class PhotoMomentImageResultValue {

    @SerializedName("albumId")
    private String albumId;

    @SerializedName("albumName")
    private String albumName;

    @SerializedName("catalogType")
    private String catalogType;

    @SerializedName("shareType")
    private String shareType;

    @SerializedName("sort")
    private String sort;

    @SerializedName("order")
    private String order;

    /**
     * A missing key leaves totalCount, like startIndex, at 0 when Gson builds the object.
     */
    @SerializedName("totalCount")
    private int totalCount;

    @SerializedName("startIndex")
    private int startIndex;

    @SerializedName("imageList")
    private ArrayList<PhotoMomentImage> imageList;

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setCatalogType(String catalogType) {
        this.catalogType = catalogType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Null when the reply holds no imageList.
     */
    public ArrayList<PhotoMomentImage> getImageList() {
        return imageList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getImageList.
     */
    public void setImageList(ArrayList<PhotoMomentImage> imageList) {
        this.imageList = imageList;
    }
}
