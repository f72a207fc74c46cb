/*
 * Maps the result element of an XML moment image response: album identity and type, sharing flags,
 * paging data (sort, order, totalCount, startIndex), the album date range and the list of images.
 * PhotoMomentImageXmlResult reads these through the getters to build a
 * PhotoMomentImageResultValue. The XML element albumType is exposed under the accessor name
 * catalogType.
 */
package com.naver.android.ndrive.data.model.photo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;

public class PhotoMomentImageXmlResultValue {

    /**
     * Each image element inside imageList becomes one PhotoMomentImage. With no imageList element,
     * the field stays null.
     */
    @ElementList(entry = "image", inline = true, required = false)
    @Path("imageList")
    private ArrayList<PhotoMomentImage> imageList;

    /**
     * Required, so a result without albumId fails deserialization.
     */
    @Element(name = "albumId")
    private String albumId;

    @Element(name = "albumName", required = false)
    private String albumName;

    @Element(name = "albumType", required = false)
    private String albumType;

    @Element(name = "shareType", required = false)
    private String shareType;

    @Element(name = "shareInfoYN", required = false)
    private String shareInfoYN;

    @Element(name = "sort", required = false)
    private String sort;

    @Element(name = "order", required = false)
    private String order;

    /**
     * Required like albumId, while startIndex below is optional and stays 0 when absent.
     */
    @Element(name = "totalCount")
    private int totalCount;

    @Element(name = "startIndex", required = false)
    private int startIndex;

    @Element(name = "albumStartDate", required = false)
    private String albumStartDate;

    @Element(name = "albumEndDate", required = false)
    private String albumEndDate;

    @Element(name = "uploadYN", required = false)
    private String uploadYN;

    public ArrayList<PhotoMomentImage> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<PhotoMomentImage> imageList) {
        this.imageList = imageList;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * Returns the albumType element under the catalogType name, which PhotoMomentImageXmlResult
     * passes to setCatalogType on the shared result value.
     */
    public String getCatalogType() {
        return albumType;
    }

    public void setCatalogType(String catalogType) {
        this.albumType = catalogType;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareInfoYN() {
        return shareInfoYN;
    }

    public void setShareInfoYN(String shareInfoYN) {
        this.shareInfoYN = shareInfoYN;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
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

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getAlbumStartDate() {
        return albumStartDate;
    }

    public void setAlbumStartDate(String albumStartDate) {
        this.albumStartDate = albumStartDate;
    }

    public String getAlbumEndDate() {
        return albumEndDate;
    }

    public void setAlbumEndDate(String albumEndDate) {
        this.albumEndDate = albumEndDate;
    }

    public String getUploadYN() {
        return uploadYN;
    }

    public void setUploadYN(String uploadYN) {
        this.uploadYN = uploadYN;
    }

}
