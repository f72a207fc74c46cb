/*
 * Models one entry of a photo listing parsed by Simple XML. The entry can describe either a folder
 * or a single photo file, and the class adapts it to the PropStat accessors. Folder status comes
 * from folderPath and fileName. The inherited isFolder() result then decides whether the overrides
 * read folder fields (folderPath, coverFileId) or file fields (fileId, fileSize). Ids arrive as
 * pairs split on the first colon into a resource number and an owner index. The setters mirror the
 * protect and fileLink values into PropStat.
 */
package com.naver.android.ndrive.data.model.photo;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.PropStat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false lets Simple XML skip elements that have no matching field. Every field here is
 * optional, so a missing element leaves null, or "N" for the two flags.
 */
@Root(strict = false)
public class PhotoFolderInfo extends PropStat {

    @Element(name = "coverFileId", required = false)
    private String coverFileId;

    @Element(name = "albumName", required = false)
    private String albumName;

    /**
     * Kept as text; getImageCount parses it on each call.
     */
    @Element(name = "imageCount", required = false)
    private String imageCount;

    @Element(name = "folderCount", required = false)
    private String folderCount;

    @Element(name = "folderPath", required = false)
    private String folderPath;

    @Element(name = "shareType", required = false)
    private String shareType;

    @Element(name = "urlShareType", required = false)
    private String urlShareType;

    @Element(name = "coverId", required = false)
    private String coverId;

    // photoFileInfo용
    @Element(name = "fileId", required = false)
    private String fileId;

    @Element(name = "fileName", required = false)
    private String fileName;

    @Element(name = "fileSize", required = false)
    private String fileSize;

    @Element(name = "photoDate", required = false)
    private String photoDate;

    @Element(name = "uploadDate", required = false)
    private String uploadDate;

    /**
     * Defaults to "N" when the response has no protect element. setProtect keeps this copy and
     * PropStat's copy in step.
     */
    @Element(name = "protect", required = false)
    private String photoProtect = "N";

    @Element(name = "fileLink", required = false)
    private String photoFileLink = "N";

    public String getCoverFileId() {
        return coverFileId;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * NumberUtils.toInt yields 0 for a null, empty or non-numeric value. For example, "12" gives
     * 12 and "abc" gives 0.
     */
    public int getImageCount() {
        return NumberUtils.toInt(imageCount);
    }

    public int getFolderCount() {
        return NumberUtils.toInt(folderCount);
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getShareType() {
        return shareType;
    }

    public String getUrlShareType() {
        return urlShareType;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getPhotoDate() {
        return photoDate;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    @Override
    public String getHref() {
        // Folders report their folderPath as the href; files fall back to the PropStat href.
        return isFolder() ? getFolderPath() : super.getHref();
    }

    @Override
    public String getResourceType() {
        // Only a non-empty folderPath together with an empty fileName counts as a folder.
        // folderPath "/trip" with no fileName gives "collection", while having both set gives
        // "property".
        return StringUtils.isNotEmpty(folderPath)
                && StringUtils.isEmpty(fileName) ? "collection" : "property";
    }

    @Override
    public String getResourceNoString() {
        // Takes the part before the first colon: of the cover id for folders, or of the file id
        // for files. "123:456" gives "123", and an id with no colon is returned whole.
        return isFolder()
                ? StringUtils.substringBefore(getCoverFileId(), ":")
                : StringUtils.substringBefore(getFileId(), ":");
    }

    @Override
    public String getContentLengthString() {
        // Returns the raw string, so callers get null when the element was absent.
        return getFileSize();
    }

    @Override
    public String getProtect() {
        return photoProtect;
    }

    @Override
    public void setProtect(String protect) {
        // Updates both stores so that PropStat logic reading its own field and getProtect return
        // the same value.
        super.setProtect(protect);
        photoProtect = protect;
    }

    @Override
    public String getFileLink() {
        return photoFileLink;
    }

    @Override
    public void setFileLink(String fileLink) {
        // Same pairing as setProtect, keeping getFileLink and PropStat's copy equal.
        super.setFileLink(fileLink);
        photoFileLink = fileLink;
    }

    @Override
    public String getThumbnail() {
        return "Y";   // 우선 무조건 Y
    }

    @Override
    public String getOwnerIdx() {
        // Counterpart of getResourceNoString, taking the part after the first colon, so "123:456"
        // gives "456". An id with no colon gives an empty string.
        return isFolder()
                ? StringUtils.substringAfter(getCoverFileId(), ":")
                : StringUtils.substringAfter(getFileId(), ":");
    }
}
