package com.naver.android.ndrive.data.model.music;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetMusicListAll.ndrive: one page of the music files; the list stays null when there is none.
 */
@Root(name = "data", strict = false)
public class MusicList extends BaseNDriveResult {

    @Path("response")
    @ElementList(entry = "propstat", inline = true, required = false)
    private ArrayList<MusicPropStat> propStat;

    public ArrayList<MusicPropStat> getPropStat() {
        return propStat;
    }
}
