/*
 * Holds one device file's store columns and its list and transfer state in plain fields, which the
 * loaders fill through setters and the screens read back. It travels between components as a
 * Parcelable: writeToParcel writes every field and the Parcel constructor reads them back in the
 * same order, so the two lists must always change together. Booleans are carried as one byte each,
 * 1 for true and 0 for false. listIndex is the only field without a setter; the constructor fixes
 * it.
 */
package com.naver.android.ndrive.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file on the device (media store row or storage entry) as the upload, storage, photo and music
 * screens list it.
 */
public class MediaData implements Parcelable {
    // Place of the item in the list its loader built.
    private int listIndex;
    private long id;
    private String data;
    private String name;
    private String fileName;
    private String title;
    private String album;
    private String albumName;
    private String artist;
    private int artistId;
    private String artistKey;
    private String bucketId;
    private long albumId;
    /**
     * The three dates are plain longs with no unit fixed in this class; whatever fills them sets
     * the scale, and 0 means never set.
     */
    private long addedDate;
    private long modifiedDate;
    private long takenDate;
    // Play time of a video, in milliseconds.
    private int dulation;
    // NFileUtils.getFileType of the extension.
    private int fileType;
    private long fileSize;
    // Number of items, for an album or folder entry.
    private int count;
    /**
     * A folder entry sets this and uses count for the number of items inside it.
     */
    private boolean directory;
    /**
     * Selection state of the list screen; it is written to the parcel too, so an item rebuilt from
     * a parcel keeps its check mark.
     */
    private boolean checked;
    // Transfer state of the file (TransferItem status values).
    private int status;
    private int errorCode;
    private long transferId;
    // Section of the item in a list with date headers.
    private long headerId;

    /**
     * Blank item: every number is 0, every string null and both flags false until the setters run.
     */
    public MediaData() {
    }

    /**
     * Records the item's place in its loader's list; all other fields keep their defaults.
     */
    public MediaData(int listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value, for example reading id as an int where a long was written.
     */
    protected MediaData(Parcel in) {
        listIndex = in.readInt();
        id = in.readLong();
        data = in.readString();
        name = in.readString();
        fileName = in.readString();
        title = in.readString();
        album = in.readString();
        albumName = in.readString();
        artist = in.readString();
        artistId = in.readInt();
        artistKey = in.readString();
        bucketId = in.readString();
        albumId = in.readLong();
        addedDate = in.readLong();
        modifiedDate = in.readLong();
        takenDate = in.readLong();
        dulation = in.readInt();
        fileType = in.readInt();
        fileSize = in.readLong();
        count = in.readInt();
        // Any nonzero byte is true, matching the 1 or 0 written for each flag.
        directory = in.readByte() != 0;
        checked = in.readByte() != 0;
        status = in.readInt();
        errorCode = in.readInt();
        transferId = in.readLong();
        headerId = in.readLong();
    }

    /**
     * Fixed at construction; there is no setter, so the place cannot drift after the list is
     * built.
     */
    public int getListIndex() {
        return listIndex;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public void setArtistKey(String artistKey) {
        this.artistKey = artistKey;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getTakenDate() {
        return takenDate;
    }

    public void setTakenDate(long takenDate) {
        this.takenDate = takenDate;
    }

    public int getDulation() {
        return dulation;
    }

    public void setDulation(int dulation) {
        this.dulation = dulation;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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

    public long getTransferId() {
        return transferId;
    }

    public void setTransferId(long transferId) {
        this.transferId = transferId;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor field for field; adding a field means
        // adding it at the same position in both.
        dest.writeInt(listIndex);
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(albumName);
        dest.writeString(artist);
        dest.writeInt(artistId);
        dest.writeString(artistKey);
        dest.writeString(bucketId);
        dest.writeLong(albumId);
        dest.writeLong(addedDate);
        dest.writeLong(modifiedDate);
        dest.writeLong(takenDate);
        dest.writeInt(dulation);
        dest.writeInt(fileType);
        dest.writeLong(fileSize);
        dest.writeInt(count);
        // Each flag goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(status);
        dest.writeInt(errorCode);
        dest.writeLong(transferId);
        dest.writeLong(headerId);
    }

    /**
     * Lets Android rebuild MediaData objects and arrays from a parcel; createFromParcel reads
     * through the protected constructor.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
