/*
 * Simple XML reads title and artist from inside the response element under the root data element,
 * and strict false skips any other tags.
 */
package com.naver.android.ndrive.data.model.music;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetMusicInfo.ndrive (and /Share/GetMusicInfo.ndrive): the tags of one music file.
 */
@Root(name = "data", strict = false)
public class MusicInfo extends BaseNDriveResult {

    /**
     * Both tags are optional, so a file without them yields null instead of a parse failure.
     */
    @Element(name = "title", required = false)
    @Path("response")
    private String title;

    @Element(name = "artist", required = false)
    @Path("response")
    private String artist;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
