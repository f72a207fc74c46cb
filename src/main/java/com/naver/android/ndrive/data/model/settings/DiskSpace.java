/*
 * Maps the disk space answer: three byte counts under the response element. None of them is
 * required, so a missing element leaves its long at 0. The result code and message come from
 * BaseNDriveResult.
 */
package com.naver.android.ndrive.data.model.settings;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * GetDiskSpace answer: the account's space in bytes, under response.
 */
@Root(name = "data", strict = false)
public class DiskSpace extends BaseNDriveResult {

    @Element(name = "totalspace", required = false)
    @Path("response")
    private long totalSpace;

    @Element(name = "usedspace", required = false)
    @Path("response")
    private long usedSpace;

    @Element(name = "filemaxsize", required = false)
    @Path("response")
    private long fileMaxSize;

    /**
     * Returns 0 when the answer has no totalspace element.
     */
    public long getTotalSpace() {
        return totalSpace;
    }

    /**
     * Returns 0 when the answer has no usedspace element.
     */
    public long getUsedSpace() {
        return usedSpace;
    }

    /**
     * Returns 0 when the answer has no filemaxsize element.
     */
    public long getFileMaxSize() {
        return fileMaxSize;
    }

    @Override
    public String toString() {
        // Lists each field by reflection with its value, so the three byte counts appear together
        // in one string.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
