/*
 * Maps two counters, count and updatecnt, from the response element of an XML reply; each stays
 * text until its getter parses it.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetSharedFolderListCount extends BaseNDriveResult {

    @Path("response")
    @Element(name = "count", required = false)
    private String count;

    @Path("response")
    @Element(name = "updatecnt", required = false)
    private String updateCount;

    public int getCount() {
        return NumberUtils.toInt(count);
    }

    /**
     * Like getCount, an absent or malformed updatecnt comes back as 0, so callers cannot tell it
     * from a real zero.
     */
    public int getUpdateCount() {
        return NumberUtils.toInt(updateCount);
    }

}
