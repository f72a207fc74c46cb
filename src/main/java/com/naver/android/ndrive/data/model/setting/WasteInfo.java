/*
 * Maps the waste bin size answer. The count sits under the response element.
 */
package com.naver.android.ndrive.data.model.setting;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * GetWasteInfo answer: bytes held in the waste bin (response/getcontentlength).
 */
@Root(name = "data", strict = false)
public class WasteInfo extends BaseNDriveResult {

    /**
     * Not required, so when the element is absent the long keeps its default of 0.
     */
    @Element(name = "getcontentlength", required = false)
    @Path("response")
    private long getContentLength;

    public long getGetContentLength() {
        return getContentLength;
    }
}
