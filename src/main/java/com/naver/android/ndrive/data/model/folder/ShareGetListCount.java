/*
 * Reads count and excludecount from under response in an XML reply; both are stored as text and
 * parsed on demand.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class ShareGetListCount extends BaseNDriveResult {

    @Path("response")
    @Element(name = "count", required = false)
    private String count;

    @Path("response")
    @Element(name = "excludecount", required = false)
    private String excludeCount;

    public int getCount() {
        return NumberUtils.toInt(count);
    }

    /**
     * A missing or non-numeric excludecount reads as 0, the same as getCount.
     */
    public int getExcludeCount() {
        return NumberUtils.toInt(excludeCount);
    }

}
