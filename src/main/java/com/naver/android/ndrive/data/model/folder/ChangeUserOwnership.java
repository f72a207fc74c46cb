package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /ChangeUserOwnerShip.ndrive: the right the member holds now, "W" or "R".
 */
@Root(name = "data", strict = false)
public class ChangeUserOwnership extends BaseNDriveResult {

    @Path("response")
    @Element(name = "ownership", required = false)
    private String ownership;

    public String getOwnership() {
        return ownership;
    }

}
