/*
 * Maps an XML reply describing a stored file through Simple XML annotations: its URL, name, index,
 * size, colour space, file size and thumbnail, plus an error code and cause. Because strict is
 * false, elements not listed here are skipped instead of failing the parse. Every element is
 * optional, so a missing one leaves its field at null or 0.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UploadResponse extends BaseNPhotoResult {

    @Element(name = "url", required = false)
    private String url;

    @Element(name = "fileName", required = false)
    private String fileName;

    @Element(name = "index", required = false)
    private int index;

    @Element(name = "height", required = false)
    private int height;

    @Element(name = "width", required = false)
    private int width;

    @Element(name = "colorSpace", required = false)
    private String colorSpace;

    @Element(name = "fileSize", required = false)
    private int fileSize;

    @Element(name = "thumbnail", required = false)
    private String thumbnail;

    /**
     * Both cause and code are read from elements with those names nested under
     * errors/error/reason, and they stay null when the reply has no such path.
     */
    @Element(name = "cause", required = false)
    @Path("errors/error/reason")
    private String cause;

    @Element(name = "code", required = false)
    @Path("errors/error/reason")
    private String code;

    public String getCode() {
        return code;
    }

    public String getCause() {
        return cause;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndex() {
        return index;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getColorSpace() {
        return colorSpace;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
