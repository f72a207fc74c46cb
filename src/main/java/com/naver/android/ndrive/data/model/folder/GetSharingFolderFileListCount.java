/*
 * Exposes the count element found under response in a data-rooted XML reply as an int.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetSharingFolderFileListCount extends BaseNDriveResult {

    @Path("response")
    @Element(name = "count", required = false)
    private String count;

    /**
     * Absent or non-numeric text gives 0 instead of failing.
     */
    public int getCount() {
        return NumberUtils.toInt(count);
    }

}
