package com.naver.android.ndrive.data.model.video;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One day of the video list by date (/GetMovieDateList.ndrive): the day (yyyy-MM-dd) and how many videos it holds.
 * selectedCount is no part of the answer: the grid counts in it the checked videos of that day.
 */
@Root(name = "prop", strict = false)
public class VideoDate {

    @Element(name = "date", required = false)
    private String date;

    @Element(name = "totalcount", required = false)
    private int totalCount;

    private int selectedCount;

    public String getDate() {
        return date;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }
}
