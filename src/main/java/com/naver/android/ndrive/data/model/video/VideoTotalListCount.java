package com.naver.android.ndrive.data.model.video;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetMovieListAllCount.ndrive: the number of video files.
 */
@Root(name = "data", strict = false)
public class VideoTotalListCount extends BaseNDriveResult {

    @Element(name = "filecount", required = false)
    @Path("response")
    private int fileCount;

    public int getFileCount() {
        return fileCount;
    }
}
