/*
 * Maps an XML reply whose response element holds repeated propstat entries into a list of PropStat
 * items. Inline means the entries sit directly in response with no wrapping list element, and
 * required=false leaves the list null when none appear.
 */
package com.naver.android.ndrive.data.model.video;

import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;

public class VideoTotalList extends BaseNDriveResult {
    @ElementList(entry = "propstat", inline = true, required = false)
    @Path("response")
    private ArrayList<PropStat> propStatList;

    public ArrayList<PropStat> getPropStatList() {
        return propStatList;
    }

    public void setPropStatList(ArrayList<PropStat> propStatList) {
        this.propStatList = propStatList;
    }

    @Override
    public String toString() {
        return "VideoTotalList [propStatList=" + propStatList + "]";
    }
}
