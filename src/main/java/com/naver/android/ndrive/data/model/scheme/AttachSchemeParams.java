/*
 * Carries attach limits and options between activities. Setters fill it, and the Parcelable pair
 * writes and reads the twelve fields in one fixed order, so the receiving activity gets the same
 * values. allowCopyright and localDownload stay as raw strings and become booleans only when read.
 * toString prints every field by reflection.
 */
package com.naver.android.ndrive.data.model.scheme;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

/**
 * Parameters of an attach request (scheme hosts "dnfile" and "receivefile2", ACTION_GET_CONTENT / ACTION_PICK),
 * handed to SchemeAttachActivity as the "attach_scheme_params" extra. Numbers of 0 mean no limit.
 */
public class AttachSchemeParams implements Parcelable {

    private String userId;
    private String authType;
    private String serviceType;
    private String permissionFileType;
    private int version;
    private int maxFilesCount;
    private long maxTotalFilesSize;
    private long maxFilesSize;
    private int maxFileNameLength;
    /** "Y": files with a copyright mark may be attached. */
    private String allowCopyright;
    /** "Y": the chosen files are downloaded and handed over as local files. */
    private String localDownload;
    private String extension;

    /**
     * Needed because the private Parcel constructor means Java supplies no default constructor.
     */
    public AttachSchemeParams() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPermissionFileType() {
        return permissionFileType;
    }

    public void setPermissionFileType(String permissionFileType) {
        this.permissionFileType = permissionFileType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMaxFilesCount() {
        return maxFilesCount;
    }

    public void setMaxFilesCount(int maxFilesCount) {
        this.maxFilesCount = maxFilesCount;
    }

    public long getMaxTotalFilesSize() {
        return maxTotalFilesSize;
    }

    public void setMaxTotalFilesSize(long maxTotalFilesSize) {
        this.maxTotalFilesSize = maxTotalFilesSize;
    }

    public long getMaxFilesSize() {
        return maxFilesSize;
    }

    public void setMaxFilesSize(long maxFilesSize) {
        this.maxFilesSize = maxFilesSize;
    }

    public int getMaxFileNameLength() {
        return maxFileNameLength;
    }

    public void setMaxFileNameLength(int maxFileNameLength) {
        this.maxFileNameLength = maxFileNameLength;
    }

    /**
     * StringUtils.equalsIgnoreCase is null-safe, so an unset value (null) gives false, while "y"
     * and "Y" both give true.
     */
    public boolean isAllowCopyright() {
        return StringUtils.equalsIgnoreCase(allowCopyright, "Y");
    }

    public void setAllowCopyright(String allowCopyright) {
        this.allowCopyright = allowCopyright;
    }

    /**
     * Same rule as isAllowCopyright: only "Y" or "y" gives true; "N", an empty string or null give
     * false.
     */
    public boolean isLocalDownload() {
        return StringUtils.equalsIgnoreCase(localDownload, "Y");
    }

    public void setLocalDownload(String localDownload) {
        this.localDownload = localDownload;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Reflection walks every declared field, so the output shows the raw string, for example
        // allowCopyright=Y, rather than the boolean getter's value.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is four strings, then five numbers (int, int, long, long, int), then three
     * strings. The Parcel constructor must read the same types in the same order, or every later
     * field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(authType);
        dest.writeString(serviceType);
        dest.writeString(permissionFileType);
        dest.writeInt(version);
        dest.writeInt(maxFilesCount);
        dest.writeLong(maxTotalFilesSize);
        dest.writeLong(maxFilesSize);
        dest.writeInt(maxFileNameLength);
        dest.writeString(allowCopyright);
        dest.writeString(localDownload);
        dest.writeString(extension);
    }

    /**
     * Mirrors writeToParcel step by step; readInt and readLong must match the writeInt and
     * writeLong used for each field.
     */
    private AttachSchemeParams(Parcel in) {
        userId = in.readString();
        authType = in.readString();
        serviceType = in.readString();
        permissionFileType = in.readString();
        version = in.readInt();
        maxFilesCount = in.readInt();
        maxTotalFilesSize = in.readLong();
        maxFilesSize = in.readLong();
        maxFileNameLength = in.readInt();
        allowCopyright = in.readString();
        localDownload = in.readString();
        extension = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild the object from the
     * attach_scheme_params extra.
     */
    public static final Creator<AttachSchemeParams> CREATOR = new Creator<AttachSchemeParams>() {
        @Override
        public AttachSchemeParams createFromParcel(Parcel source) {
            return new AttachSchemeParams(source);
        }

        @Override
        public AttachSchemeParams[] newArray(int size) {
            return new AttachSchemeParams[size];
        }
    };
}
