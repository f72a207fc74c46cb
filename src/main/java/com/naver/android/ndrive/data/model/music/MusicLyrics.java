package com.naver.android.ndrive.data.model.music;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetMusicLyric.ndrive (and /Share/GetMusicLyric.ndrive): the lyrics of one music file, absent when it
 * has none.
 */
@Root(name = "data", strict = false)
public class MusicLyrics extends BaseNDriveResult {

    @Element(name = "lyric", required = false)
    @Path("response")
    private String lyric;

    public String getLyric() {
        return lyric;
    }
}
