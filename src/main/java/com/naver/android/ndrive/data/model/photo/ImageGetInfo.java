/*
 * Holds a photo's details as text. Simple XML reads each child of the reply's result element into
 * the String field of the same name, skips unknown elements, and leaves a field null when its
 * element is absent. The setters let other code fill the same object by hand. Parcelable support
 * writes the 22 fields as strings in one fixed order, and the private Parcel constructor reads
 * them back in that order, so the object can pass between Android components. Nothing inherited
 * from BaseNPhotoResult goes into the parcel.
 */
package com.naver.android.ndrive.data.model.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * A photo's file details and camera (EXIF) values, all kept as the server's text. The server
 * sends them under result (ImageProperty_getImageInfo); for a photo on the phone the viewer fills
 * them from the file's EXIF.
 */
@Root(name = "message", strict = false)
public class ImageGetInfo extends BaseNPhotoResult implements Parcelable {

    @Path("result")
    @Element(name = "fileName", required = false)
    private String fileName;

    @Path("result")
    @Element(name = "filePath", required = false)
    private String filePath;

    /**
     * The size arrives as text, so a caller that needs a number parses it itself; null here means
     * no fileSize element was sent.
     */
    @Path("result")
    @Element(name = "fileSize", required = false)
    private String fileSize;

    @Path("result")
    @Element(name = "uploadDate", required = false)
    private String uploadDate;

    /**
     * Width and height also stay strings, so an empty or non-numeric value from the server cannot
     * make parsing fail.
     */
    @Path("result")
    @Element(name = "imageWidth", required = false)
    private String imageWidth;

    @Path("result")
    @Element(name = "imageHeight", required = false)
    private String imageHeight;

    /**
     * Kept in whatever date format it was supplied in; this class never parses it.
     */
    @Path("result")
    @Element(name = "dateTimeOriginal", required = false)
    private String dateTimeOriginal;

    @Path("result")
    @Element(name = "make", required = false)
    private String make;

    @Path("result")
    @Element(name = "model", required = false)
    private String model;

    @Path("result")
    @Element(name = "orientation", required = false)
    private String orientation;

    @Path("result")
    @Element(name = "focalLength", required = false)
    private String focalLength;

    @Path("result")
    @Element(name = "exposureProg", required = false)
    private String exposureProg;

    @Path("result")
    @Element(name = "meteringMode", required = false)
    private String meteringMode;

    @Path("result")
    @Element(name = "isoSpeed", required = false)
    private String isoSpeed;

    @Path("result")
    @Element(name = "exposureTime", required = false)
    private String exposureTime;

    @Path("result")
    @Element(name = "fNumber", required = false)
    private String fNumber;

    /**
     * Each coordinate is a reference/value pair, such as latitudeRef with latitude. Both are
     * stored unchanged and sit side by side in the parcel order.
     */
    @Path("result")
    @Element(name = "latitudeRef", required = false)
    private String latitudeRef;

    @Path("result")
    @Element(name = "latitude", required = false)
    private String latitude;

    @Path("result")
    @Element(name = "longitudeRef", required = false)
    private String longitudeRef;

    @Path("result")
    @Element(name = "longitude", required = false)
    private String longitude;

    @Path("result")
    @Element(name = "altitudeRef", required = false)
    private String altitudeRef;

    @Path("result")
    @Element(name = "altitude", required = false)
    private String altitude;

    /**
     * Java gives no default constructor once the private Parcel constructor exists, so this
     * explicit one is what Simple XML and other callers use to create an empty object with every
     * field null.
     */
    public ImageGetInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getDateTimeOriginal() {
        return dateTimeOriginal;
    }

    public void setDateTimeOriginal(String dateTimeOriginal) {
        this.dateTimeOriginal = dateTimeOriginal;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public String getExposureProg() {
        return exposureProg;
    }

    public String getMeteringMode() {
        return meteringMode;
    }

    public String getIsoSpeed() {
        return isoSpeed;
    }

    public void setIsoSpeed(String isoSpeed) {
        this.isoSpeed = isoSpeed;
    }

    public String getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public String getFNumber() {
        return fNumber;
    }

    public void setFNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public void setLatitudeRef(String latitudeRef) {
        this.latitudeRef = latitudeRef;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitudeRef(String longitudeRef) {
        this.longitudeRef = longitudeRef;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAltitudeRef(String altitudeRef) {
        this.altitudeRef = altitudeRef;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    /**
     * 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 22 fields with writeString, which also records null, so absent values come back
     * as null rather than as empty strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileSize);
        dest.writeString(uploadDate);
        dest.writeString(imageWidth);
        dest.writeString(imageHeight);
        dest.writeString(dateTimeOriginal);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(orientation);
        dest.writeString(focalLength);
        dest.writeString(exposureProg);
        dest.writeString(meteringMode);
        dest.writeString(isoSpeed);
        dest.writeString(exposureTime);
        dest.writeString(fNumber);
        dest.writeString(latitudeRef);
        dest.writeString(latitude);
        dest.writeString(longitudeRef);
        dest.writeString(longitude);
        dest.writeString(altitudeRef);
        dest.writeString(altitude);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Adding or moving one field without
     * changing both methods shifts every later value into the wrong field.
     */
    private ImageGetInfo(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readString();
        uploadDate = in.readString();
        imageWidth = in.readString();
        imageHeight = in.readString();
        dateTimeOriginal = in.readString();
        make = in.readString();
        model = in.readString();
        orientation = in.readString();
        focalLength = in.readString();
        exposureProg = in.readString();
        meteringMode = in.readString();
        isoSpeed = in.readString();
        exposureTime = in.readString();
        fNumber = in.readString();
        latitudeRef = in.readString();
        latitude = in.readString();
        longitudeRef = in.readString();
        longitude = in.readString();
        altitudeRef = in.readString();
        altitude = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds the object from a
     * Parcel, and calls createFromParcel once for each instance.
     */
    public static final Creator<ImageGetInfo> CREATOR = new Creator<ImageGetInfo>() {
        @Override
        public ImageGetInfo createFromParcel(Parcel in) {
            return new ImageGetInfo(in);
        }

        @Override
        public ImageGetInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for Android to fill.
            return new ImageGetInfo[size];
        }
    };
}
