/*
 * Holds one XML reply with three parts under response: a new-share count and two groups of
 * propstat entries, one under newshare and one under shared. The count is kept as text and parsed
 * on each read, while both lists are returned as the very objects the parser filled.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetNewShareAndSharedList extends BaseNDriveResult {

    @Path("response")
    @Element(name = "newsharecount", required = false)
    private String newShareCount;

    /**
     * Inline list: propstat entries sit directly inside newshare with no wrapper element; the
     * field stays null if the section is missing.
     */
    @Path("response/newshare")
    @ElementList(entry = "propstat", inline = true, required = false)
    private ArrayList<PropStat> newSharedPropStatList;

    @Path("response/shared")
    @ElementList(entry = "propstat", inline = true, required = false)
    private ArrayList<PropStat> sharedPropStatList;

    public int getNewShareCount() {
        return NumberUtils.toInt(newShareCount);
    }

    public ArrayList<PropStat> getNewSharedPropStatList() {
        return newSharedPropStatList;
    }

    public ArrayList<PropStat> getSharedPropStatList() {
        return sharedPropStatList;
    }

}
