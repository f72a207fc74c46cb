package com.naver.android.ndrive.data.model.transfer;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of CheckUpload (/CheckUpload.ndrive, /Share/CheckUpload.ndrive): the offset from which DoUpload resumes,
 * and, when the file already exists (codes 7, 9), its last-modified time and length on the server.
 */
@Root(strict = false)
public class CheckUpload extends BaseNDriveResult {

    @Path("response")
    @Element(name = "offset", required = false)
    private String offset;

    @Path("response")
    @Element(name = "getlastmodified", required = false)
    private String lastModified;

    @Path("response")
    @Element(name = "getcontentlength", required = false)
    private String contentLength;

    /**
     * A missing or non-numeric offset gives 0, an upload from the start.
     */
    public long getOffset() {
        return NumberUtils.toLong(offset);
    }

    public String getLastModified() {
        return lastModified;
    }

    public long getContentLength() {
        return NumberUtils.toLong(contentLength);
    }
}
