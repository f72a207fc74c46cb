/*
 * Describes a photo album parsed from an XML entry and passes it between Android components as a
 * Parcelable. The parsed fields and the waiting-album flag travel in the parcel. isChecked and
 * isCreateNewAlbumRequest are screen state only, are never written, and come back false after a
 * parcel round trip. writeToParcel and the Parcel constructor must write and read the same fields
 * in the same order and types, because a Parcel has no field names and one shift misreads every
 * later value.
 */
package com.naver.android.ndrive.data.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 포토 앨범 정보
 */
@Root(strict = false)
public class PhotoAlbum implements Parcelable {

    /**
    * 앨범식별번호
    */
    @Element(name = "albumId", required = false)
    private long albumId;

    /**
    * 앨범명
    */
    @Element(name = "albumName", required = false)
    private String albumName;

    /**
    * 카탈로그 타입
    */
    @Element(name = "catalogType", required = false)
    private String catalogType;

    /**
    * 사진개수
    */
    @Element(name = "imageCount", required = false)
    private int imageCount;

    /**
    * 대표사진 파일Id
    */
    @Element(name = "coverFileId", required = false)
    private String coverFileId;

    /**
    * 대표사진 이미지Id
    */
    @Element(name = "coverId", required = false)
    private long coverId;

    /**
    * 공유타입
    */
    @Element(name = "shareType", required = false)
    private String shareType;

    /**
    * 공유일시
    */
    @Element(name = "shareDate", required = false)
    private String shareDate;

    /**
    * 생성일시
    */
    @Element(name = "createDate", required = false)
    private String createDate;

    /**
    * 갱신일시
    */
    @Element(name = "updateDate", required = false)
    private String updateDate;

    /**
    * 관리자ID
    */
    @Element(name = "masterId", required = false)
    private String masterId;

    /**
    * 관리자Idx
    */
    @Element(name = "masterIdx", required = false)
    private int masterIdx;

    /**
    * 관리자닉네임
    */
    @Element(name = "masterNick", required = false)
    private String masterNick;

    /**
    *새로운사진
    */
    @Element(name = "isNew", required = false)
    private String isNew;

    /**
    *코멘트수
    */
    @Element(name = "commentCount", required = false)
    private int commentCount;

    /**
    *앨범 Token정보
    */
    @Element(name = "token", required = false)
    private String token;
    
    /**
    *대표사진 RGB Code, 없을경우 null로 들어옴
    */
    @Element(name = "coverRgbCode", required = false)
    private String coverRgbCode;
    
    /**
     * 앨범 체크 여부
     */
    private boolean isChecked;
    
    /**
     * 앨범 생성창에서 필요한 정보인 대기 중 앨범 표시 여부
     */
    private boolean isWaitingAlbum = false;
    
    /**
     * 앨범 생성 요청
     */
    private boolean isCreateNewAlbumRequest = false;
    
    /**
     * No-argument constructor; every field starts at its default, with all three flags false.
     */
    public PhotoAlbum() {
        super();
    }
    
    /**
     * Reads values in exactly the order writeToParcel wrote them: long, string, string, int, and
     * so on; reordering either side alone shifts every later value.
     */
    public PhotoAlbum(Parcel source) {
        super();
        this.albumId = source.readLong();
        this.albumName = source.readString();
        this.catalogType = source.readString();
        this.imageCount = source.readInt();
        this.coverFileId = source.readString();
        this.coverId = source.readLong();
        this.shareType = source.readString();
        this.shareDate = source.readString();
        this.createDate = source.readString();
        this.updateDate = source.readString();
        this.masterId = source.readString();
        this.masterIdx = source.readInt();
        this.masterNick = source.readString();
        // isNew arrives as a string, not a boolean, and is copied as is.
        this.isNew = source.readString();
        this.commentCount = source.readInt();
        this.token = source.readString();
        this.coverRgbCode = source.readString();
        // The flag was written as an int, 1 for true and 0 for false, so any other value reads as
        // false; isChecked and isCreateNewAlbumRequest are not in the parcel and keep false.
        this.isWaitingAlbum = (source.readInt() == 1) ? true : false;
    }
    
    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(String catalogType) {
        this.catalogType = catalogType;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getCoverFileId() {
        return coverFileId;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareDate() {
        return shareDate;
    }

    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public int getMasterIdx() {
        return masterIdx;
    }

    public void setMasterIdx(int masterIdx) {
        this.masterIdx = masterIdx;
    }

    public String getMasterNick() {
        return masterNick;
    }

    public void setMasterNick(String masterNick) {
        this.masterNick = masterNick;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Selection state only; it is not parsed from XML and not parcelled, so a copy made through
     * the parcel starts unchecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getCoverRgbCode() {
        return coverRgbCode;
    }

    public void setCoverRgbCode(String coverRgbCode) {
        this.coverRgbCode = coverRgbCode;
    }

    /**
     * Parcelled as 1 or 0 but not parsed from XML.
     */
    public boolean isWaitingAlbum() {
        return isWaitingAlbum;
    }

    public void setWaitingAlbum(boolean isWaitingAlbum) {
        this.isWaitingAlbum = isWaitingAlbum;
    }
    
    /**
     * Neither parsed nor parcelled; it stays false unless set on this very instance.
     */
    public boolean isCreateNewAlbumRequest() {
        return isCreateNewAlbumRequest;
    }

    public void setIsCreateNewAlbumRequest(boolean isCreateNewAlbumRequest) {
        this.isCreateNewAlbumRequest = isCreateNewAlbumRequest;
    }

    @Override
    public String toString() {
        // Lists most fields for logging; createDate, isWaitingAlbum and isCreateNewAlbumRequest
        // are not printed.
        return "PhotoAlbum [albumId=" + albumId + ", albumName=" + albumName + ", catalogType=" + catalogType + ", imageCount="
                + imageCount + ", coverFileId=" + coverFileId + ", coverId=" + coverId + ", shareType=" + shareType + ", shareDate="
                + shareDate + ", updateDate=" + updateDate + ", masterId=" + masterId + ", masterIdx=" + masterIdx + ", masterNick="
                + masterNick + ", isNew=" + isNew + ", commentCount=" + commentCount + ", token=" + token + ", coverRgbCode="
                + coverRgbCode + ", isChecked=" + isChecked + "]";
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the constructor's read order field by field: 17 values of parsed
        // data, then one int for the waiting flag.
        dest.writeLong(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.catalogType);
        dest.writeInt(this.imageCount);
        dest.writeString(this.coverFileId);
        dest.writeLong(this.coverId);
        dest.writeString(this.shareType);
        dest.writeString(this.shareDate);
        dest.writeString(this.createDate);
        dest.writeString(this.updateDate);
        dest.writeString(this.masterId);
        dest.writeInt(this.masterIdx);
        dest.writeString(this.masterNick);
        dest.writeString(this.isNew);
        dest.writeInt(this.commentCount);
        dest.writeString(this.token);
        // coverRgbCode may be null; Parcel.writeString accepts null and readString returns it as
        // null.
        dest.writeString(this.coverRgbCode);
        // Booleans go in as an int; for example true writes 1, which the constructor reads back as
        // true.
        dest.writeInt(this.isWaitingAlbum ? 1 : 0);
        
    }
    
    /**
     * Android looks up this static CREATOR by name when unparcelling a PhotoAlbum, including
     * inside arrays built through newArray.
     */
    public static final Parcelable.Creator<PhotoAlbum> CREATOR = new Parcelable.Creator<PhotoAlbum>() {
        @Override
        public PhotoAlbum createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so the read order lives in one place.
            return new PhotoAlbum(source);
        }

        @Override
        public PhotoAlbum[] newArray(int size) {
            return new PhotoAlbum[size];
        }
    };
}
