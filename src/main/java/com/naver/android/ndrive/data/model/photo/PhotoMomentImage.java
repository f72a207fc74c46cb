/*
 * Holds one photo of a moment album as read from JSON through Gson field names, and carries it
 * between Android components as a Parcelable. Sizes come in two pairs: width/height and
 * viewWidth/viewHeight. The view getters fall back to the plain size when the view size is not
 * positive, and the view setters write both fields of a pair. getHref URL-decodes the stored value
 * on each call, while the field keeps the encoded form. Parceling writes and reads every field in
 * one fixed order through writeToParcel, readFromParcel and CREATOR.
 */
package com.naver.android.ndrive.data.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PhotoMomentImage implements Parcelable {

    @SerializedName("fileId")
    private String fileId;

    @SerializedName("fileSize")
    private long fileSize;

    @SerializedName("imageId")
    private long imageId;

    @SerializedName("albumId")
    private String albumId;

    @SerializedName("href")
    private String href;

    @SerializedName("userIdx")
    private int userIdx;

    @SerializedName("idcNo")
    private long idcNo;

    @SerializedName("ownerId")
    private String ownerId;

    @SerializedName("ownerNick")
    private String ownerNick;

    @SerializedName("token")
    private String token;

    /**
     * Plain size, read here only as the fallback in getViewWidth and getViewHeight.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    /**
     * Preferred display size; 0 or less means unset and triggers the fallback.
     */
    @SerializedName("viewWidth")
    private int viewWidth;

    @SerializedName("viewHeight")
    private int viewHeight;

    @SerializedName("photoDate")
    private String photoDate;

    @SerializedName("uploadDate")
    private String uploadDate;

    @SerializedName("favoriteCount")
    private int favoriteCount;

    @SerializedName("nocache")
    private String nocache;

    @SerializedName("fileLink")
    private String fileLink;

    @SerializedName("fileShare")
    private String fileShare;

    @SerializedName("protectYN")
    private String protectYN;

    @SerializedName("workYN")
    private String workYN;

    @SerializedName("workTag")
    private String workTag;

    @SerializedName("memo")
    private String memo;

    /**
     * A null parcel leaves every field at its default, so the result is an empty image instead of
     * a failure.
     */
    public PhotoMomentImage(Parcel source) {
        if (source != null) {
            readFromParcel(source);
        }
    }

    public PhotoMomentImage() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Decodes on each call and never writes back, so this.href stays encoded for parceling and
     * repeated calls give the same result.
     */
    public String getHref() {
        String href = null;
        // Null or empty values skip decoding and are returned as they are.
        if (StringUtils.isEmpty(this.href)) {
            href = this.href;
        } else {
            try {
                // URLDecoder turns "%2F" into "/" and "+" into a space, so "a%2Fb+c" comes back as
                // "a/b c".
                href = URLDecoder.decode(this.href, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // not reachable
                href = this.href;
            }
        }
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public long getIdcNo() {
        return idcNo;
    }

    public void setIdcNo(long idcNo) {
        this.idcNo = idcNo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerNick() {
        return ownerNick;
    }

    public void setOwnerNick(String ownerNick) {
        this.ownerNick = ownerNick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getViewWidth() {
        // For example, viewWidth 0 with width 800 returns 800, while viewWidth 400 returns 400
        // whatever width holds.
        return (viewWidth > 0) ? viewWidth : width;
    }

    public void setViewWidth(int viewWidth) {
        // Writing width as well makes the fallback match the new value. After setViewWidth(0),
        // both fields are 0 and getViewWidth returns 0 instead of an older width.
        this.width = viewWidth;
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return (viewHeight > 0) ? viewHeight : height;
    }

    public void setViewHeight(int viewHeight) {
        // Same pairing as setViewWidth, so getViewHeight returns exactly the value set here.
        this.height = viewHeight;
        this.viewHeight = viewHeight;
    }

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

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getNocache() {
        return nocache;
    }

    public void setNocache(String nocache) {
        this.nocache = nocache;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getFileShare() {
        return fileShare;
    }

    public void setFileShare(String fileShare) {
        this.fileShare = fileShare;
    }

    public String getProtectYN() {
        return protectYN;
    }

    public void setProtectYN(String protectYN) {
        this.protectYN = protectYN;
    }

    public String getWorkYN() {
        return workYN;
    }

    public void setWorkYN(String workYN) {
        this.workYN = workYN;
    }

    public String getWorkTag() {
        return workTag;
    }

    public void setWorkTag(String workTag) {
        this.workTag = workTag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Resource number and image id share one field, so setResourceNo and setImageId overwrite each
     * other.
     */
    public long getResourceNo() {
        return getImageId();
    }

    public void setResourceNo(long resourceNo) {
        setImageId(resourceNo);
    }

    public String getThumbnail() {
        return "Y";   // 우선 무조건 Y
    }

    @Override
    public String toString() {
        // Reflection reads the fields directly, one per line, so href appears in its stored,
        // still-encoded form.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, hence 0.
        return 0;
    }

    /**
     * Field order must match readFromParcel exactly, or every later field is read at the wrong
     * offset. width, height and fileLink are written last. After a round trip they keep their
     * values, so getViewWidth and getViewHeight can still fall back to width and height.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumId);
        dest.writeInt(this.favoriteCount);
        dest.writeString(this.fileId);
        dest.writeString(this.fileShare);
        dest.writeLong(this.fileSize);
        dest.writeString(this.href);
        dest.writeLong(this.idcNo);
        dest.writeLong(this.imageId);
        dest.writeString(this.memo);
        dest.writeString(this.nocache);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerNick);
        dest.writeString(this.photoDate);
        dest.writeString(this.protectYN);
        dest.writeString(this.token);
        dest.writeString(this.uploadDate);
        dest.writeInt(this.userIdx);
        dest.writeInt(this.viewHeight);
        dest.writeInt(this.viewWidth);
        dest.writeString(this.workTag);
        dest.writeString(this.workYN);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.fileLink);
    }

    /**
     * Public so the Parcel constructor can call it. Each read must match writeToParcel's order and
     * type one for one, including the long reads for fileSize, idcNo and imageId.
     */
    public void readFromParcel(Parcel source) {
        this.albumId = source.readString();
        this.favoriteCount = source.readInt();
        this.fileId = source.readString();
        this.fileShare = source.readString();
        this.fileSize = source.readLong();
        this.href = source.readString();
        this.idcNo = source.readLong();
        this.imageId = source.readLong();
        this.memo = source.readString();
        this.nocache = source.readString();
        this.ownerId = source.readString();
        this.ownerNick = source.readString();
        this.photoDate = source.readString();
        this.protectYN = source.readString();
        this.token = source.readString();
        this.uploadDate = source.readString();
        this.userIdx = source.readInt();
        this.viewHeight = source.readInt();
        this.viewWidth = source.readInt();
        this.workTag = source.readString();
        this.workYN = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
        this.fileLink = source.readString();
    }

    /**
     * Required by Parcelable. createFromParcel goes through the Parcel constructor, and newArray
     * only allocates an array of nulls.
     */
    public static final Parcelable.Creator<PhotoMomentImage> CREATOR = new Parcelable.Creator<PhotoMomentImage>() {
        @Override
        public PhotoMomentImage createFromParcel(Parcel source) {
            return new PhotoMomentImage(source);
        }

        @Override
        public PhotoMomentImage[] newArray(int size) {
            return new PhotoMomentImage[size];
        }
    };
}
