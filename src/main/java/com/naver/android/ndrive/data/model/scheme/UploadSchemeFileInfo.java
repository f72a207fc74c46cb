/*
 * Tracks one file of a scheme upload while the upload result screen shows it, and is Parcelable so
 * a list of these entries can pass through a Parcel. Setters update the status, error and progress
 * as the upload goes on. writeToParcel and the private Parcel constructor must stay in step field
 * by field.
 */
package com.naver.android.ndrive.data.model.scheme;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

/**
 * One file of a scheme upload and its state on the upload result screen. Status: 0 waiting, 2 retried, 6 uploading,
 * 1 succeeded, 5 failed (errorCode holds the server's result code or the HTTP status).
 */
public class UploadSchemeFileInfo implements Parcelable {

    private String fileUri;
    private String fileName;
    private long fileSize;
    private int status;
    private int errorCode;
    private String errorMessage;
    private long lastDate;
    private long progress;
    private boolean overwrite;

    /**
     * Leaves numbers at 0, strings null and overwrite false, so a fresh entry starts with status
     * 0, waiting.
     */
    public UploadSchemeFileInfo() {
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back in the same order.
     * Adding, removing or moving a field here without the same change there shifts every later
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUri);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeInt(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeLong(lastDate);
        dest.writeLong(progress);
        // overwrite travels as an int: 1 for true, 0 for false. The reader takes any non-zero
        // value as true.
        dest.writeInt(overwrite ? 1 : 0);
    }

    /**
     * Reached only through CREATOR. Each read matches the write at the same position in
     * writeToParcel, for example fileSize as the third value, a long.
     */
    private UploadSchemeFileInfo(Parcel in) {
        fileUri = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        status = in.readInt();
        errorCode = in.readInt();
        errorMessage = in.readString();
        lastDate = in.readLong();
        progress = in.readLong();
        overwrite = in.readInt() != 0;
    }

    /**
     * Android finds this field by its name when it rebuilds objects from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<UploadSchemeFileInfo> CREATOR = new Creator<UploadSchemeFileInfo>() {
        @Override
        public UploadSchemeFileInfo createFromParcel(Parcel source) {
            return new UploadSchemeFileInfo(source);
        }

        @Override
        public UploadSchemeFileInfo[] newArray(int size) {
            // Lets a Parcel build a typed array when it reads an array of these entries.
            return new UploadSchemeFileInfo[size];
        }
    };
}
