package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetProperty.ndrive: the one propstat of the asked file or folder, null when absent.
 */
@Root(name = "data", strict = false)
public class Property extends BaseNDriveResult {

    @Path("response")
    @Element(name = "propstat", required = false)
    private PropStat propStat;

    public PropStat getPropStat() {
        return propStat;
    }

}
