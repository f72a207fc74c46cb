/*
 * Holds one day's photo totals parsed from an XML day entry: the date, album id, image and
 * clustered-image counts and a cover file id, all optional. selectedCount is not mapped from XML.
 * The caller sets it through its setter, and it starts at 0.
 */
package com.naver.android.ndrive.data.model.photo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 포토 일별 카운트
 */
@Root(strict = false)
public class PhotoDaysCount {

    /**
    * 기준일자
    */
    @Element(name =  "date", required = false)
    private String date;
    
    /**
    * 앨범 Id
    */
    @Element(name =  "albumId", required = false)
    private String albumId;
    
    /**
    * 대상일자의 이미지 전체 카운트
    */
    @Element(name =  "imageCount", required = false)
    private int imageCount;
    
    /**
    * 대상일자의 Clustering된 이미지 전체 카운트
    */
    @Element(name =  "clusterImageCount", required = false)
    private int clusterImageCount;
    
    /**
    * 대상일자의 대표 이미지
    */
    @Element(name =  "coverFileId", required = false)
    private String coverFileId;

    /**
     * 해당 날자의 대표 이미지에 대한 선택여부
     */
    private int selectedCount; 
    
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * 0 when the element is missing.
     */
    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getClusterImageCount() {
        return clusterImageCount;
    }

    public void setClusterImageCount(int clusterImageCount) {
        this.clusterImageCount = clusterImageCount;
    }

    public String getCoverFileId() {
        return coverFileId;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }

    /**
     * Only setSelectedCount changes this; parsing never touches it.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    @Override
    public String toString() {
        // Prints the date, album id and the two counts only; coverFileId and selectedCount are
        // left out.
        return "PhotoDaysCount [date=" + date + ", albumId=" + albumId + ", imageCount=" + imageCount + ", clusterImageCount=" + clusterImageCount + "]";
    }
}
