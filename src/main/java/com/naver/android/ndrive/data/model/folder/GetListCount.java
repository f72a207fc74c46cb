/*
 * Maps an XML reply rooted at data, reading the href and filecount elements under response;
 * unknown elements are skipped because the root is non-strict.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetListCount extends BaseNDriveResult {

    @Path("response")
    @Element(name = "href", required = false)
    private String href;

    @Path("response")
    @Element(name = "filecount", required = false)
    private String fileCount;

    public String getHref() {
        return href;
    }

    /**
     * A missing or malformed filecount reads as 0, while "12" gives 12.
     */
    public int getFileCount() {
        return NumberUtils.toInt(fileCount);
    }

}
