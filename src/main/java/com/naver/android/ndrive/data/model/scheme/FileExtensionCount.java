package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetListExtensionCount.ndrive and /Share/GetListExtensionCount.ndrive: how many entries of a folder
 * (its folders and the files that match the extension filter) the list has.
 */
@Root(name = "data", strict = false)
public class FileExtensionCount extends BaseNDriveResult {

    @Path("response")
    @Element(name = "count", required = false)
    private String count;

    public int getCount() {
        return NumberUtils.toInt(count);
    }
}
