/*
 * Holds one playable track's fields, such as its source URI, thumbnail URL, title, artist, owner
 * and share identifiers and size, as a mutable bean that can cross Android component boundaries as
 * a Parcelable. writeToParcel and the Parcel constructor handle every field in one fixed sequence,
 * and CREATOR rebuilds instances from that sequence. isShared compares the stored owner id with
 * the logged-in user's id.
 */
package com.naver.android.ndrive.ui.music.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.login.LoginManager;

public class MusicData implements Parcelable {
    private String musicUri;
    private String thumbnailUrl;
    private String title;
    private String artist;

    private String href;
    private long resourceNo;
    private String protect;

    private String ownerId;
    private long ownerIdx;
    private int ownerIdcNum;
    private long shareNo;
    private String subpath;

    private long size;

    /**
     * Leaves every string null and every number 0 until the setters are called.
     */
    public MusicData() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, using the same mix of
     * readString, readLong and readInt. Adding, removing or reordering a field in one method but
     * not the other shifts every later value.
     */
    public MusicData(Parcel source) {
        musicUri = source.readString();
        thumbnailUrl = source.readString();
        title = source.readString();
        artist = source.readString();
        href = source.readString();
        resourceNo = source.readLong();
        protect = source.readString();
        ownerId = source.readString();
        ownerIdx = source.readLong();
        ownerIdcNum = source.readInt();
        shareNo = source.readLong();
        subpath = source.readString();
        size = source.readLong();
    }

    public String getMusicUri() {
        return musicUri;
    }

    public void setMusicUri(String musicUri) {
        this.musicUri = musicUri;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public long getResourceNo() {
        return resourceNo;
    }

    public void setResourceNo(long resourceNo) {
        this.resourceNo = resourceNo;
    }

    public String getProtect() {
        return protect;
    }

    public void setProtect(String protect) {
        this.protect = protect;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public long getOwnerIdx() {
        return ownerIdx;
    }

    public void setOwnerIdx(long ownerIdx) {
        this.ownerIdx = ownerIdx;
    }

    public int getOwnerIdcNum() {
        return ownerIdcNum;
    }

    public void setOwnerIdcNum(int ownerIdcNum) {
        this.ownerIdcNum = ownerIdcNum;
    }

    public long getShareNo() {
        return shareNo;
    }

    public void setShareNo(long shareNo) {
        this.shareNo = shareNo;
    }

    public String getSubpath() {
        return subpath;
    }

    public void setSubpath(String subpath) {
        this.subpath = subpath;
    }

    /**
     * True only when ownerId is non-empty and differs from the current login id. Example: ownerId
     * "a" with login id "b" gives true, a matching id gives false, and an empty ownerId always
     * gives false. A null login id with ownerId set counts as a difference and gives true.
     */
    public boolean isShared() {
        boolean result = false;
        if (!StringUtils.isEmpty(ownerId)) {
            String userId = LoginManager.getInstance().getLoginId();
            if (!StringUtils.equals(userId, ownerId))
                result = true;
        }
        return result;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicUri);
        dest.writeString(thumbnailUrl);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(href);
        dest.writeLong(resourceNo);
        dest.writeString(protect);
        dest.writeString(ownerId);
        dest.writeLong(ownerIdx);
        dest.writeInt(ownerIdcNum);
        dest.writeLong(shareNo);
        dest.writeString(subpath);
        dest.writeLong(size);
    }
    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * so both stay tied to one read order.
     */
    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel source) {
            return new MusicData(source);
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };

    @Override
    public String toString() {
        // Built by reflection, so new fields appear in the output without editing this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}
