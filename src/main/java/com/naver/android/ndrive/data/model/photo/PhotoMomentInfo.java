/*
 * Describes one moment album: its id, name, catalog type, image count, owner index, dates, cover
 * and the images it holds. It extends PropStat, reporting itself as a collection with a thumbnail
 * and using masterIdx as the owner. Gson fills the fields by their serialized names. Parceling
 * writes PropStat's state first and then this class's fields in a fixed order, nesting images
 * through PhotoMomentImage's own parceling. momentType is local state set by callers and is not
 * part of the parcel.
 */
package com.naver.android.ndrive.data.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.naver.android.ndrive.data.model.PropStat;

import java.util.ArrayList;

public class PhotoMomentInfo extends PropStat {

    /**
     * The class never derives this value; it only stores what setMomentType gives.
     */
    public enum MomentType {
        MOMENT_TYPE_UNKNOWN,
        MOMENT_TYPE_SPECIAL,
        MOMENT_TYPE_CLUSTER,
    }

    @SerializedName("imageList")
    private ArrayList<PhotoMomentImage> imageList;

    @SerializedName("albumId")
    private String albumId;

    @SerializedName("albumName")
    private String albumName;

    @SerializedName("catalogType")
    private String catalogType;

    /**
     * Set independently of imageList; nothing here keeps it equal to the list size.
     */
    @SerializedName("imageCount")
    private int imageCount;

    @SerializedName("masterIdx")
    private String masterIdx;

    @SerializedName("createDate")
    private String createDate;

    @SerializedName("updateDate")
    private String updateDate;

    @SerializedName("coverRgbCode")
    private String coverRgbCode;

    @SerializedName("albumStartDate")
    private String albumStartDate;

    @SerializedName("albumEndDate")
    private String albumEndDate;

    @SerializedName("coverFileId")
    private String coverFileId;

    /**
     * Neither written to nor read from the parcel, so an instance rebuilt by CREATOR starts at
     * MOMENT_TYPE_UNKNOWN.
     */
    private MomentType momentType = MomentType.MOMENT_TYPE_UNKNOWN;


    /**
     * The only declared constructor, and it is protected, so code outside the package and
     * subclasses gets instances through CREATOR.
     */
    protected PhotoMomentInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The superclass part is read first to match writeToParcel, which also writes it first.
        // Swapping either call shifts every following read.
        super.readFromParcel(in);
        // Uses PhotoMomentImage.CREATOR, so each image keeps width, height and fileLink as
        // PhotoMomentImage.writeToParcel writes them. A null list written by writeTypedList reads
        // back as null.
        imageList = in.createTypedArrayList(PhotoMomentImage.CREATOR);
        albumId = in.readString();
        albumName = in.readString();
        catalogType = in.readString();
        imageCount = in.readInt();
        masterIdx = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        coverRgbCode = in.readString();
        albumStartDate = in.readString();
        albumEndDate = in.readString();
        coverFileId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes the count and then each image through
        // PhotoMomentImage.writeToParcel, pairing with createTypedArrayList in readFromParcel.
        dest.writeTypedList(imageList);
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeString(catalogType);
        dest.writeInt(imageCount);
        dest.writeString(masterIdx);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeString(coverRgbCode);
        dest.writeString(albumStartDate);
        dest.writeString(albumEndDate);
        dest.writeString(coverFileId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PhotoMomentInfo> CREATOR = new Parcelable.Creator<PhotoMomentInfo>() {
        @Override
        public PhotoMomentInfo createFromParcel(Parcel in) {
            return new PhotoMomentInfo(in);
        }

        @Override
        public PhotoMomentInfo[] newArray(int size) {
            return new PhotoMomentInfo[size];
        }
    };

    public MomentType getMomentType() {
        return momentType;
    }

    public void setMomentType(MomentType momentType) {
        this.momentType = momentType;
    }

    @Override
    public String getResourceType() {
        // Fixed value, independent of imageList and imageCount, so even an empty album reports
        // itself as a collection.
        return "collection";
    }

    @Override
    public String getThumbnail() {
        return "Y";   // 우선 무조건 Y
    }

    @Override
    public String getOwnerIdx() {
        // Returns masterIdx as received, which is null when that key was absent.
        return getMasterIdx();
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

    public String getMasterIdx() {
        return masterIdx;
    }

    public void setMasterIdx(String masterIdx) {
        this.masterIdx = masterIdx;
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

    public String getCoverRgbCode() {
        return coverRgbCode;
    }

    public void setCoverRgbCode(String coverRgbCode) {
        this.coverRgbCode = coverRgbCode;
    }

    /**
     * Returns the field itself, which is null if the response had no imageList.
     */
    public ArrayList<PhotoMomentImage> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<PhotoMomentImage> photoSet) {
        this.imageList = photoSet;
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

    /**
     * No setter is declared here, so the value is filled by Gson or readFromParcel.
     */
    public String getCoverFileId() {
        return coverFileId;
    }
}
