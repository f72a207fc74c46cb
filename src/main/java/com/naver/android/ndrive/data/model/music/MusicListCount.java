package com.naver.android.ndrive.data.model.music;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetMusicListAllCount.ndrive: the number of music files.
 */
@Root(name = "data", strict = false)
public class MusicListCount extends BaseNDriveResult {

    @Element(name = "filecount", required = false)
    @Path("response")
    private int fileCount;

    public int getFileCount() {
        return fileCount;
    }
}
