/*
 * Maps one propstat XML element onto an Android Parcelable item model through Simple XML
 * annotations. Apart from href, every mapped field is read from a nested prop element and may be
 * missing. Raw server values are kept as strings. Getters turn them into numbers with NumberUtils,
 * which gives 0 for missing or unparsable text, or into flags through ItemProperties helpers.
 * Several getters fall back from one field to a paired field. writeToParcel and readFromParcel
 * must agree field by field in order and type, and equals and hashCode identify an item by its
 * normalized href, resource number, sub path and share number.
 */
package com.naver.android.ndrive.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.prefs.UserPreferences;

import org.apache.commons.io.FilenameUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * strict = false lets parsing skip any element this class does not map, so extra server fields do
 * not make the whole response fail to parse.
 */
@Root(name = "propstat", strict = false)
public class PropStat implements Parcelable {
    private static final String TAG = PropStat.class.getSimpleName();
    @Element(name = "href", required = false)
    private String href;

    @Element(name = "resourcetype", required = false)
    @Path("prop")
    private String resourceType = "property";

    @Element(name = "resourceno", required = false)
    @Path("prop")
    private String resourceNo;

    @Element(name = "getcontentlength", required = false)
    @Path("prop")
    private String contentLength;

    @Element(name = "fileuploadstatus", required = false)
    @Path("prop")
    private String fileUploadStatus = "1";

    @Element(name = "virusstatus", required = false)
    @Path("prop")
    private String virusStatus = "N";

    @Element(name = "copyright", required = false)
    @Path("prop")
    private String copyright = "N";

    @Element(name = "protect", required = false)
    @Path("prop")
    private String protect = "N";

    @Element(name = "filelink", required = false)
    @Path("prop")
    private String fileLink = "N";

    @Element(name = "thumbnail", required = false)
    @Path("prop")
    private String thumbnail;

    @Element(name = "thumbnailpath", required = false)
    @Path("prop")
    private String thumbnailPath;

    @Element(name = "lastupdate", required = false)
    @Path("prop")
    private String lastUpdate;

    @Element(name = "isnew", required = false)
    @Path("prop")
    private String isNew;

    @Element(name = "creationdate", required=false)
    @Path("prop")
    private String creationDate;

    @Element(name = "lastaccessed", required=false)
    @Path("prop")
    private String lastAccessedDate;

    @Element(name = "modifydate", required=false)
    @Path("prop")
    private String modifyDate;

    @Element(name = "getlastmodified", required=false)
    @Path("prop")
    private String lastModifiedDate;

    @Element(name = "lastmodifieduser", required=false)
    @Path("prop")
    private String lastModifiedUser;

    @Element(name = "shareno", required = false)
    @Path("prop")
    private String currentShareNo;

    /**
     * Unlike most fields, root_shareno is parsed straight into a long. It pairs with
     * currentShareNo, and the share-number getters fall back between the two.
     */
    @Element(name = "root_shareno", required = false)
    @Path("prop")
    private long shareNo;

    @Element(name = "sharestatus", required = false)
    @Path("prop")
    private String shareStatus = "1";

    @Element(name = "sharecredate", required = false)
    @Path("prop")
    private String shareCreationDate;

    @Element(name = "shareusercnt", required = false)
    @Path("prop")
    private String shareUserCount;

    @Element(name = "sharedinfo", required = false)
    @Path("prop")
    private String sharedInfo;

    @Element(name = "subpath", required = false)
    @Path("prop")
    private String subPath;

    @Element(name = "authtoken", required = false)
    @Path("prop")
    private String authToken;

    @Element(name = "inviteno", required = false)
    @Path("prop")
    private String inviteNo;

    @Element(name = "invitedate", required = false)
    @Path("prop")
    private String inviteDate;

    @Element(name = "ownership", required = false)
    @Path("prop")
    private String ownership = "W";

    @Element(name = "icontype", required = false)
    @Path("prop")
    private String iconType;

    @Element(name = "domainid", required = false)
    @Path("prop")
    private String domainId;

    @Element(name = "domainstatus", required = false)
    @Path("prop")
    private String domainStatus;

    @Element(name = "domaintype", required = false)
    @Path("prop")
    private String domainType = "M";

    @Element(name = "membertype", required = false)
    @Path("prop")
    private String memberType = "U";

    @Element(name = "ownerid", required = false)
    @Path("prop")
    private String ownerId;

    @Element(name = "ownername", required = false)
    @Path("prop")
    private String ownerName;

    @Element(name = "owner", required = false)
    @Path("prop")
    private String owner;

    @Element(name = "ownernickname", required = false)
    @Path("prop")
    private String ownerNickName;

    @Element(name = "owneridx", required = false)
    @Path("prop")
    private String ownerIdx;

    @Element(name = "owneridc", required = false)
    @Path("prop")
    private String ownerIdc;

    @Element(name = "owneridcnum", required = false)
    @Path("prop")
    private String ownerIdcNum;

    @Element(name = "content", required = false)
    @Path("prop")
    private String content;

    @Element(name = "hilightfilename", required = false)
    @Path("prop")
    private String hilightfilename;

    @Element(name = "sharedfoldername", required = false)
    @Path("prop")
    private String sharedfoldername;

    /**
     * Parsed directly as a double, so a missing element leaves it at 0.0.
     */
    @Element(name = "playtime", required = false)
    @Path("prop")
    private double playTime;

    public PropStat() {
    }

    /**
     * Used by CREATOR. All state comes from readFromParcel, so field initializers are overwritten
     * by the parceled values.
     */
    protected PropStat(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A folder href usually ends in a slash, so it is trimmed first; otherwise getName would
     * return an empty string. For example, folder "/a/b/" becomes "/a/b" and yields "b", while
     * file "/a/c.txt" yields "c.txt".
     */
    public String getName() {
        String name;
        if (isFolder()) {
            String folderPath = StringUtils.removeEnd(getHref(), "/");
            name = FilenameUtils.getName(folderPath);
        } else {
            name = FilenameUtils.getName(getHref());
        }
        return name;
    }

    /**
     * Normalizes the path with a leading slash, for example "docs/x" becomes "/docs/x". getName,
     * getExtension, equals and hashCode all go through this, not the raw field.
     */
    public String getHref() {
        return StringUtils.prependIfMissing(href, "/");
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Lowercases the extension taken from the normalized href, so "/a/Photo.JPG" gives "jpg".
     */
    public String getExtension() {
        return StringUtils.lowerCase(FilenameUtils.getExtension(getHref()));
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public boolean isFolder() {
        return ItemProperties.ResourceType.isFolder(getResourceType());
    }

    public boolean isFile() {
        return ItemProperties.ResourceType.isFIle(getResourceType());
    }

    /**
     * NumberUtils.toLong returns 0 when the stored text is null or not a number, so 0 also means
     * "unknown".
     */
    public long getResourceNo() {
        return NumberUtils.toLong(getResourceNoString());
    }

    public String getResourceNoString() {
        return resourceNo;
    }

    public void setResourceNo(String resourceNo) {
        this.resourceNo = resourceNo;
    }

    public void setResourceNo(long resourceNo) {
        this.resourceNo = Long.toString(resourceNo);
    }


    public String getContentLengthString() {
        return contentLength;
    }

    /**
     * Same conversion as getResourceNo, so a missing getcontentlength reads as size 0.
     */
    public long getContentLength() {
        return NumberUtils.toLong(getContentLengthString());
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentLength(long fileSize) {
        this.contentLength = Long.toString(fileSize);
    }

    public String getFileUploadStatus() {
        return fileUploadStatus;
    }

    public void setFileUploadStatus(String fileUploadStatus) {
        this.fileUploadStatus = fileUploadStatus;
    }

    public boolean isUploading() {
        return ItemProperties.UploadStatus.isUploading(getFileUploadStatus());
    }

    public boolean isEncrypting() {
        return ItemProperties.UploadStatus.isEncrypting(getFileUploadStatus());
    }

    public boolean isEncrypted() {
        return ItemProperties.UploadStatus.isEncrypted(getFileUploadStatus());
    }

    public String getVirusStatus() {
        return virusStatus;
    }

    public boolean hasVirus() {
        return ItemProperties.VirusStatus.hasVirus(getVirusStatus());
    }

    public void setVirusStatus(String virusStatus) {
        this.virusStatus = virusStatus;
    }

    public String getCopyright() {
        return copyright;
    }

    public boolean hasCopyright() {
        return ItemProperties.Copyright.hasCopyright(getCopyright());
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getProtect() {
        return protect;
    }

    public boolean isProtected() {
        return ItemProperties.Protect.isProtected(getProtect());
    }

    /**
     * Stores the boolean as the "Y"/"N" text the XML uses, so isProtected reads it back through
     * the same ItemProperties check as parsed data.
     */
    public void setProtect(boolean protect) {
        if (protect) {
            setProtect("Y");
        } else {
            setProtect("N");
        }
    }

    public void setProtect(String protect) {
        this.protect = protect;
    }

    public String getFileLink() {
        return fileLink;
    }

    public boolean hasFileLink() {
        return ItemProperties.FileLink.hasFileLink(getFileLink());
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    /**
     * Prefers thumbnail and uses thumbnailPath only when thumbnail is null or empty. hasThumbnail
     * tests this merged value.
     */
    public String getThumbnail() {
        return StringUtils.isEmpty(thumbnail) ? thumbnailPath : thumbnail;
    }

    public boolean hasThumbnail() {
        return ItemProperties.ThumbnailYN.hasThumbnail(getThumbnail());
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the result of ItemProperties.Update.isUpdated on the raw lastupdate text, not the
     * text itself.
     */
    public boolean getLastUpdate() {
        return ItemProperties.Update.isUpdated(lastUpdate);
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getIsNew() {
        return isNew;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastAccessedDate() {
        return lastAccessedDate;
    }

    /**
     * Prefers getlastmodified and falls back to modifydate when it is empty. A value set through
     * setLastModifiedDate therefore always wins over modifyDate.
     */
    public String getLastModifiedDate() {
        return StringUtils.isEmpty(lastModifiedDate) ? modifyDate : lastModifiedDate;
    }

    public String getLastModifiedUser() {
        return lastModifiedUser;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setCurrentShareNo(String shareNo) {
        this.currentShareNo = shareNo;
    }

    public void setCurrentShareNo(long shareNo) {
        this.currentShareNo = Long.toString(shareNo);
    }

    /**
     * Uses the parsed shareno when it is above 0, otherwise the root share number. For example,
     * currentShareNo null and shareNo 42 gives 42. This reads the shareNo field directly, which is
     * why getShareNo can call it without looping.
     */
    public long getCurrentShareNo() {
        return NumberUtils.toLong(currentShareNo) > 0 ? NumberUtils.toLong(currentShareNo) : shareNo;
    }

    /**
     * Always a decimal number, "0" when neither share number is set.
     */
    public String getCurrentShareNoString() {
        return Long.toString(getCurrentShareNo());
    }

    public void setShareNo(String shareNo) {
        this.shareNo = NumberUtils.toLong(shareNo);
    }

    public void setShareNo(long shareNo) {
        this.shareNo = shareNo;
    }

    /**
     * Mirror of getCurrentShareNo with the priority reversed: the root share number first, then
     * shareno. For example, shareNo 0 and currentShareNo "17" gives 17; if both are unset, the
     * result is 0.
     */
    public long getShareNo() {
        return shareNo > 0 ? shareNo : getCurrentShareNo();
    }

    public String getShareNoString() {
        return Long.toString(getShareNo());
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public String getShareCreationDate() {
        return shareCreationDate;
    }

    /**
     * Unset or non-numeric shareusercnt reads as 0.
     */
    public int getShareUserCount() {
        return NumberUtils.toInt(shareUserCount);
    }

    public String getSharedInfo() {
        return sharedInfo;
    }

    public boolean isSharing() {
        return ItemProperties.SharedInfo.isSharedRootFolder(getSharedInfo());
    }

    /**
     * An empty or null sub path becomes "/", and any other value gets a leading slash, so "docs"
     * becomes "/docs". Because equals uses this getter, null and "/" compare equal.
     */
    public String getSubPath() {
        return StringUtils.isEmpty(subPath) ? "/" : StringUtils.prependIfMissing(subPath, "/");
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Missing inviteno reads as 0.
     */
    public long getInviteNo() {
        return NumberUtils.toLong(inviteNo);
    }

    public String getInviteDate() {
        return inviteDate;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    /**
     * Missing or non-numeric icontype reads as 0. The int setter stores its decimal text so both
     * setters share this path.
     */
    public int getIconType() {
        return NumberUtils.toInt(iconType);
    }

    public void setIconType(String specialFolderIconType) {
        this.iconType = specialFolderIconType;
    }

    public void setIconType(int iconType) {
        this.iconType = Integer.toString(iconType);
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDomainStatus() {
        return domainStatus;
    }

    public void setDomainStatus(String domainStatus) {
        this.domainStatus = domainStatus;
    }

    public String getDomainType() {
        return domainType;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    /**
     * Display-owner priority is nickname, then owner, then ownerName. A value set by setOwner is
     * hidden whenever a nickname is present.
     */
    public String getOwner() {
        return StringUtils.isNotEmpty(ownerNickName) ? ownerNickName : StringUtils.isNotEmpty(owner) ? owner : ownerName;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerIdx() {
        return ownerIdx;
    }

    public void setOwnerIdx(String ownerIdx) {
        this.ownerIdx = ownerIdx;
    }

    /**
     * Falls back to ownerIdcNum when ownerIdc is empty. getOwnerIdcNum always returns the raw
     * field.
     */
    public String getOwnerIdc() {
        return StringUtils.isEmpty(ownerIdc) ? ownerIdcNum : ownerIdc;
    }

    public String getOwnerIdcNum() {
        return ownerIdcNum;
    }

    public void setOwnerIdcNum(String ownerIdcNum) {
        this.ownerIdcNum = ownerIdcNum;
    }

    public void setOwnerIdc(String ownerIdc) {
        this.ownerIdc = ownerIdc;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    /**
     * An item with no ownerIdx is never treated as shared. Otherwise any ownerIdx that differs
     * from the stored user index, including when no user index is stored, counts as shared.
     */
    public boolean isShared(Context context) {
        if (!StringUtils.isEmpty(ownerIdx)) {
            String userIdx = UserPreferences.getInstance(context).getUserIdx();
            return !StringUtils.equals(ownerIdx, userIdx);
        }
        return false;
    }

    /**
     * Decided only by a leading "@" in ownerId; a null ownerId gives false.
     */
    public boolean isGroupFolder() {
        return StringUtils.startsWith(ownerId, "@");
    }

    public String getContent() {
        return content;
    }

    public String getHilightFileName() {
        return hilightfilename;
    }

    /**
     * Built by reflection, so every field, new ones included, appears without changing this
     * method.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in readFromParcel; adding, removing or reordering a
     * field in one without the other shifts every later value. shareNo and playTime use typed
     * writes, and the matching reads must use the same types. extraData is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(href);
        dest.writeString(resourceType);
        dest.writeString(resourceNo);
        dest.writeString(contentLength);
        dest.writeString(fileUploadStatus);
        dest.writeString(virusStatus);
        dest.writeString(copyright);
        dest.writeString(protect);
        dest.writeString(fileLink);
        dest.writeString(thumbnail);
        dest.writeString(thumbnailPath);
        dest.writeString(lastUpdate);
        dest.writeString(isNew);
        dest.writeString(creationDate);
        dest.writeString(lastAccessedDate);
        dest.writeString(modifyDate);
        dest.writeString(lastModifiedDate);
        dest.writeString(lastModifiedUser);
        dest.writeString(currentShareNo);
        dest.writeLong(shareNo);
        dest.writeString(shareStatus);
        dest.writeString(shareCreationDate);
        dest.writeString(shareUserCount);
        dest.writeString(sharedInfo);
        dest.writeString(subPath);
        dest.writeString(authToken);
        dest.writeString(inviteNo);
        dest.writeString(inviteDate);
        dest.writeString(ownership);
        dest.writeString(iconType);
        dest.writeString(domainId);
        dest.writeString(domainStatus);
        dest.writeString(domainType);
        dest.writeString(memberType);
        dest.writeString(ownerId);
        dest.writeString(ownerIdx);
        dest.writeString(ownerIdc);
        dest.writeString(ownerIdcNum);
        dest.writeString(owner);
        dest.writeString(ownerName);
        dest.writeString(ownerNickName);
        dest.writeString(content);
        dest.writeString(hilightfilename);
        dest.writeString(sharedfoldername);
        dest.writeString(photoDownloadPath);
        dest.writeString(photoDownloadToken);
        dest.writeDouble(playTime);

    }

    /**
     * Public and overwrites every parceled field, replacing XML defaults with whatever was
     * written, including nulls.
     */
    public void readFromParcel(Parcel in) {
        href = in.readString();
        resourceType = in.readString();
        resourceNo = in.readString();
        contentLength = in.readString();
        fileUploadStatus = in.readString();
        virusStatus = in.readString();
        copyright = in.readString();
        protect = in.readString();
        fileLink = in.readString();
        thumbnail = in.readString();
        thumbnailPath = in.readString();
        lastUpdate = in.readString();
        isNew = in.readString();
        creationDate = in.readString();
        lastAccessedDate = in.readString();
        modifyDate = in.readString();
        lastModifiedDate = in.readString();
        lastModifiedUser = in.readString();
        currentShareNo = in.readString();
        shareNo = in.readLong();
        shareStatus = in.readString();
        shareCreationDate = in.readString();
        shareUserCount = in.readString();
        sharedInfo = in.readString();
        subPath = in.readString();
        authToken = in.readString();
        inviteNo = in.readString();
        inviteDate = in.readString();
        ownership = in.readString();
        iconType = in.readString();
        domainId = in.readString();
        domainStatus = in.readString();
        domainType = in.readString();
        memberType = in.readString();
        ownerId = in.readString();
        ownerIdx = in.readString();
        ownerIdc = in.readString();
        ownerIdcNum = in.readString();
        owner = in.readString();
        ownerName = in.readString();
        ownerNickName = in.readString();
        content = in.readString();
        hilightfilename = in.readString();
        sharedfoldername = in.readString();
        photoDownloadPath = in.readString();
        photoDownloadToken = in.readString();
        playTime = in.readDouble();
    }


    private String photoDownloadPath;
    private String photoDownloadToken;

    public String getPhotoDownloadPath() {
        return photoDownloadPath;
    }

    public void setPhotoDownloadPath(String photoDownloadPath) {
        this.photoDownloadPath = photoDownloadPath;
    }

    public String getPhotoDownloadToken() {
        return photoDownloadToken;
    }

    public void setPhotoDownloadToken(String photoDownloadToken) {
        this.photoDownloadToken = photoDownloadToken;
    }


    public double getPlayTime() {
        return playTime;
    }

    public void setPlayTime(double playTime){
        this.playTime = playTime;
    }


    /**
     * Hashes the concatenated normalized values used by equals, so equal objects hash alike. For
     * example, href "/a.txt", resource number 5, sub path "/" and share number 0 hash the text
     * "/a.txt5/0".
     */
    @Override
    public int hashCode() {
        return (getHref() + getResourceNo() + getSubPath() + getShareNo()).hashCode();
    }

    /**
     * Compares derived values, not raw fields. Two items are equal when their slash-prefixed href,
     * parsed resource number, normalized sub path and effective share number match, even if their
     * raw strings differ.
     */
    @Override
    public boolean equals(Object o) {
        if ( o == this ) return true;
        if ( o instanceof PropStat == false ) return false;

        PropStat another = (PropStat) o;
        return StringUtils.equals(getHref(), another.getHref())
                && getResourceNo() == another.getResourceNo()
                && StringUtils.equals(getSubPath(), another.getSubPath())
                && getShareNo() == another.getShareNo();
    }


    /**
     * sharedfoldername is parsed from prop and parceled, but no getter changes or falls back on
     * it.
     */
    public void setSharedFolderName(String sharedfoldername){
        this.sharedfoldername = sharedfoldername;
    }

    public String getSharedFolderName(){
        return sharedfoldername;
    }


    /**
     * Extra 데이터 영역
     */
    private Object extraData;

    public Object getExtraData() {
        return extraData;
    }

    /**
     * extraData is never parceled and is ignored by equals and hashCode, so it is lost when a
     * PropStat passes through a Parcel.
     */
    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }


    /**
     * Android locates this public static field named CREATOR to rebuild instances. Each instance
     * is built through the Parcel constructor.
     */
    public static final Creator<PropStat> CREATOR = new Creator<PropStat>() {
        @Override
        public PropStat createFromParcel(Parcel in) {
            return new PropStat(in);
        }

        @Override
        public PropStat[] newArray(int size) {
            return new PropStat[size];
        }
    };
}
