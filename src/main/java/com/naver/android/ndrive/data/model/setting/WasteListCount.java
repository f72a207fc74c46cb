package com.naver.android.ndrive.data.model.setting;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * GetWasteListCount answer: the number of items in the waste bin (response/count).
 */
@Root(name = "data", strict = false)
public class WasteListCount extends BaseNDriveResult {

    @Element(name = "count", required = false)
    @Path("response")
    private int count;

    public int getCount() {
        return count;
    }
}
