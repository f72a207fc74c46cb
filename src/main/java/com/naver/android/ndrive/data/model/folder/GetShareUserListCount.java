/*
 * Reads a single count from the response element of a data-rooted XML reply, kept as text until
 * asked for.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetShareUserListCount extends BaseNDriveResult {

    @Path("response")
    @Element(name = "count", required = false)
    private String count;

    /**
     * Yields 0 when count is absent or not a number.
     */
    public int getCount() {
        return NumberUtils.toInt(count);
    }

}
