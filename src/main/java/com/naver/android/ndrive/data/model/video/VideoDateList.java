/*
 * Maps an XML reply whose response element holds repeated prop entries into a list of VideoDate
 * items. The entries sit directly inside response with no wrapping element, and the list stays
 * null when none appear because it is optional.
 */
package com.naver.android.ndrive.data.model.video;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;

public class VideoDateList extends BaseNDriveResult {
    @ElementList(entry = "prop", inline = true, required = false)
    @Path("response")
    private ArrayList<VideoDate> dateList;

    public ArrayList<VideoDate> getDateList() {
        return dateList;
    }

    public void setDateList(ArrayList<VideoDate> dateList) {
        this.dateList = dateList;
    }

    @Override
    public String toString() {
        return "VideoMonthList [monthList=" + dateList + "]";
    }
}
