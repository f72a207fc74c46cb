/*
 * Maps a non-strict XML reply whose href, last-modified and content-length elements sit under its
 * response element, handing the first two back as text and the length as a number.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CheckDuplicate extends BaseNDriveResult {

    @Path("response")
    @Element(name = "href", required = false)
    private String href;

    @Path("response")
    @Element(name = "getlastmodified", required = false)
    private String lastModifiedDate;

    @Path("response")
    @Element(name = "getcontentlength", required = false)
    private String contentLength;

    public String getHref() {
        return href;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Parses the raw text with NumberUtils, so an absent or non-numeric length yields 0 rather
     * than an exception; "1024" gives 1024.
     */
    public long getContentLength() {
        return NumberUtils.toLong(contentLength);
    }

}
