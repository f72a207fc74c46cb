/*
 * Bundles one upload request into a Parcelable so it can travel as an extra to the upload screen.
 * Every value is held raw. Decoding the fileInfos JSON or splitting the files string is left to
 * the code that reads it. The Parcel write and read must keep the same field order.
 */
package com.naver.android.ndrive.data.model.scheme;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

/**
 * Parameters of an upload request (scheme hosts "upfile" and "sendfile2", ACTION_SEND, office save), handed to
 * SchemeUploadActivity as the "upload_scheme_params" extra. fileInfos is JSON {"files":[{fileUri, fileSize,
 * fileName?}]} (auth type "1"); files is "uri|size" (other auth types).
 */
public class UploadSchemeParams implements Parcelable {

    private int version;
    private String serviceType;
    private String authType;
    private String userId;
    /**
     * Kept as the undecoded JSON string. An empty or null value is passed on unchanged.
     */
    private String fileInfos;
    private String destination;
    /**
     * Kept undecoded. In the uri|size form, a value ending in |2048 names a 2048-byte file.
     */
    private String files;

    /**
     * Leaves version at 0 and every string null until the setters run.
     */
    public UploadSchemeParams() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(String fileInfos) {
        this.fileInfos = fileInfos;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // version goes first as an int, and the six strings follow in declaration order.
        dest.writeInt(version);
        dest.writeString(serviceType);
        dest.writeString(authType);
        dest.writeString(userId);
        dest.writeString(fileInfos);
        dest.writeString(destination);
        dest.writeString(files);
    }

    /**
     * Reached only through CREATOR. It reads the int and then the six strings in exactly the order
     * writeToParcel wrote them.
     */
    private UploadSchemeParams(Parcel in) {
        version = in.readInt();
        serviceType = in.readString();
        authType = in.readString();
        userId = in.readString();
        fileInfos = in.readString();
        destination = in.readString();
        files = in.readString();
    }

    /**
     * Must stay public, static and named CREATOR, because Android finds it by name when it
     * unparcels the extra.
     */
    public static final Creator<UploadSchemeParams> CREATOR = new Creator<UploadSchemeParams>() {
        @Override
        public UploadSchemeParams createFromParcel(Parcel source) {
            return new UploadSchemeParams(source);
        }

        @Override
        public UploadSchemeParams[] newArray(int size) {
            return new UploadSchemeParams[size];
        }
    };
}
