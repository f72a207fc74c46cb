/*
 * Reads one datecount integer from inside the response element of an XML reply. Strict mode is
 * off, so other elements are ignored, and a missing datecount leaves dateCount at 0.
 */
package com.naver.android.ndrive.data.model.video;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoDateListCount extends BaseNDriveResult {
    @Element(name = "datecount", required = false)
    @Path("response")
    private int dateCount;

    public int getDateCount() {
        return dateCount;
    }

    public void setDateCount(int dateCount) {
        this.dateCount = dateCount;
    }

    @Override
    public String toString() {
        return "VideoDateListCount [dateCount=" + dateCount + "]";
    }
}
