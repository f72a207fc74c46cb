/*
 * A mutable row of the file_transfer table: its public fields carry the same names as the columns
 * that TransferDAO filters on, and the object can be passed between Android components as a
 * Parcelable. Identity is the row _id alone, so equals and hashCode treat two items with the same
 * _id as equal whatever their other fields hold. writeToParcel and readFromParcel walk the fields
 * in one fixed order, and both must keep that order in step.
 */
package com.naver.android.ndrive.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

public class TransferItem implements Parcelable {

    /**
     * _id is the only field that equals and hashCode use.
     */
    public long _id;
    public String user_id;
    public String group_id;
    public String _data;
    public long _size;
    public int mode;
    public int type;
    public String file_type;
    public String filename;
    public String extension;
    public String mime_type;
    public String folder;
    public String full_path;
    public long transfer_size;
    public long date_added;
    public long date_modified;
    public int status;
    public int error_code;
    public String error_duplicated_last_modified;
    public long error_duplicated_content_length;
    public int deleted;
    public String reserved;
    public int is_shared;
    public String owner_id;
    public long owner_idx;
    public long owner_idc_num;
    public long share_no;
    public String sub_path;
	public long resource_no;
	public String auth_token;
    public int overwrite;
    public long album_id;
    public String album_file_id;
    public int isNaverDocument;
    public String thumbnail_type;
    public int read;
    public long progress;
    public long secondaryProgress;
	public int version;

    public TransferItem() {
    }

    /**
     * Used by CREATOR; it fills every field from the parcel in the order writeToParcel wrote them.
     */
    public TransferItem(Parcel parcel) {
        readFromParcel(parcel);
	}

    /**
     * 공유 폴더 아이템 여부 get
     * @return boolean
     */
    public boolean isShared() {
        // Only the value 1 counts as shared; 0 or any other number gives false.
        return is_shared == 1;
    }

    /**
     * 그룹 폴더 아이템 여부 get
     * @return boolean
     */
    public boolean isGroupFolderItem() {
        // StringUtils.startsWith is null-safe, so a null owner_id gives false instead of throwing.
        return StringUtils.startsWith(owner_id, "@");
    }

    @Override
    public String toString() {
        // Reflection lists every field with its current value.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

	@Override
	public boolean equals(Object o) {

		// instanceof is false for null, so null and other types are never equal, while subclass
		// instances compare by _id.
		if((o instanceof TransferItem) == false) {
			return false;
		}

		return _id == ((TransferItem)o)._id;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of _id together, so items that are equal by _id share a
		// hash. For example, _id 4294967297 (2^32+1) gives (2^32+1) ^ 1 = 2^32, which casts to 0.
		return (int) (_id ^ (_id >>> 32));
	}

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here must match readFromParcel exactly; adding a field to one side
        // only would shift every later read.
        dest.writeLong(_id);
        dest.writeString(user_id);
        dest.writeString(group_id);
        dest.writeString(_data);
        dest.writeLong(_size);
        dest.writeInt(mode);
        dest.writeInt(type);
        dest.writeString(file_type);
        dest.writeString(filename);
        dest.writeString(extension);
        dest.writeString(mime_type);
        dest.writeString(folder);
        dest.writeString(full_path);
        dest.writeLong(transfer_size);
        dest.writeLong(date_added);
        dest.writeLong(date_modified);
        dest.writeInt(status);
        dest.writeInt(error_code);
        dest.writeString(error_duplicated_last_modified);
        dest.writeLong(error_duplicated_content_length);
        dest.writeInt(deleted);
        dest.writeString(reserved);
        dest.writeInt(is_shared);
        dest.writeString(owner_id);
        dest.writeLong(owner_idx);
        dest.writeLong(owner_idc_num);
        dest.writeLong(share_no);
        dest.writeString(sub_path);
        dest.writeLong(resource_no);
        dest.writeString(auth_token);
        dest.writeInt(overwrite);
        dest.writeLong(album_id);
        dest.writeString(album_file_id);
        dest.writeInt(isNaverDocument);
        dest.writeString(thumbnail_type);
        dest.writeInt(read);
        dest.writeLong(progress);
        dest.writeLong(secondaryProgress);
		dest.writeInt(version);
	}

    public void readFromParcel(Parcel in) {
        // Reads mirror writeToParcel field by field: a long, then strings, ints and longs in the
        // same sequence, ending with version.
        _id = in.readLong();
        user_id = in.readString();
        group_id = in.readString();
        _data = in.readString();
        _size = in.readLong();
        mode = in.readInt();
        type = in.readInt();
        file_type = in.readString();
        filename = in.readString();
        extension = in.readString();
        mime_type = in.readString();
        folder = in.readString();
        full_path = in.readString();
        transfer_size = in.readLong();
        date_added = in.readLong();
        date_modified = in.readLong();
        status = in.readInt();
        error_code = in.readInt();
        error_duplicated_last_modified = in.readString();
        error_duplicated_content_length = in.readLong();
        deleted = in.readInt();
        reserved = in.readString();
        is_shared = in.readInt();
        owner_id = in.readString();
        owner_idx = in.readLong();
        owner_idc_num = in.readLong();
        share_no = in.readLong();
        sub_path = in.readString();
        resource_no= in.readLong();
        auth_token= in.readString();
        overwrite = in.readInt();
        album_id = in.readLong();
        album_file_id = in.readString();
        isNaverDocument = in.readInt();
        thumbnail_type = in.readString();
        read = in.readInt();
        progress = in.readLong();
        secondaryProgress = in.readLong();
		version  = in.readInt();
	}

    /**
     * Parcelable needs this to rebuild items. newArray returns an array of the given size filled
     * with nulls.
     */
    public static final Parcelable.Creator<TransferItem> CREATOR = new Parcelable.Creator<TransferItem>() {

        @Override
        public TransferItem createFromParcel(Parcel source) {
            return new TransferItem(source);
        }

        @Override
        public TransferItem[] newArray(int size) {
            return new TransferItem[size];
        }
    };

}
