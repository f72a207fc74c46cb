/*
 * Holds one photo's details read from an XML entry: ids, dates as raw text, size, memo, favourite
 * count, links and a protection flag. Every element is optional and unknown ones are ignored. The
 * three header ids are not mapped from XML and are set afterwards through setters, so a freshly
 * parsed photo has them at 0. Every field has a plain getter and setter with no checks.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 포토 객체
 */
@Root(strict = false)
public class MyPhoto {

    /**
    * 파일 고유번호
    */
    @Element(name =  "fileId", required = false)
    private String fileId;
    
    /**
    * 썸네일이미지의 Idx 번호
    */
    @Element(name =  "imageId", required = false)
    private long imageId;
    
    /**
    * 썸네일이미지의 workTag 값
    */
    @Element(name =  "workTag", required = false)
    private String workTag;
    
    /**
    * 사진촬영일시
    */
    @Element(name =  "photoDate", required = false)
    private String photoDate;

    /**
    * 업로드 일시
    */
    @Element(name =  "uploadDate", required = false)
    private String uploadDate;
    
    /**
    * 파일사이즈
    */
    @Element(name =  "fileSize", required = false)
    private long fileSize;
    
    /**
    * 사진설명
    */
    @Element(name =  "memo", required = false)
    private String memo;
    
    /**
    * 하트(좋아요)갯수
    */
    @Element(name =  "favoriteCount", required = false)
    private int favoriteCount;
    
    /**
    * 원본 이미지의 링크
    */
    @Element(name =  "href", required = false)
    private String href;
    
    /**
    * 보호앨범 미들웨어 적용 여부
    */
    @Element(name =  "protectYN", required = false)
    private String protectYN;
    
    /**
     * 파일 링크(공유및 퍼블)
     */
    @Element(name = "fileLink", required = false)
    private String fileLink;
    
    /**
     * 섬네일 Daily Header Id
     */
    private long dailyHeaderId;
    
    /**
     * 섬네일 Month Header Id
     */
    private long monthHeaderId;
    
    /**
     * 섬네일 Year Header Id
     */
    private long yearHeaderId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * 0 when the imageId element is missing, the long default.
     */
    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getWorkTag() {
        return workTag;
    }

    public void setWorkTag(String workTag) {
        this.workTag = workTag;
    }

    /**
     * Kept as the text of the response; nothing here parses it into a date.
     */
    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * Size as read, 0 when the element is missing.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * 0 when the element is missing, the int default.
     */
    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Raw text of the flag; no conversion to boolean happens here.
     */
    public String getProtectYN() {
        return protectYN;
    }

    public void setProtectYN(String protectYN) {
        this.protectYN = protectYN;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    /**
     * Parsing never fills the header ids, so each reads 0 until its setter runs.
     */
    public long getDailyHeaderId() {
        return dailyHeaderId;
    }

    public void setDailyHeaderId(long dailyHeaderId) {
        this.dailyHeaderId = dailyHeaderId;
    }

    public long getMonthHeaderId() {
        return monthHeaderId;
    }

    public void setMonthHeaderId(long monthHeaderId) {
        this.monthHeaderId = monthHeaderId;
    }

    public long getYearHeaderId() {
        return yearHeaderId;
    }

    public void setYearHeaderId(long yearHeaderId) {
        this.yearHeaderId = yearHeaderId;
    }

    @Override
    public String toString() {
        // Builds the text by reflection over all fields, one per line, so the header ids and any
        // field added to the class show up without editing this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
