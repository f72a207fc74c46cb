package com.naver.android.ndrive.data.model.music;

import com.naver.android.ndrive.data.model.folder.GetListCount;

import org.simpleframework.xml.Root;

/**
 * Answer of /GetMusicListAllCount.ndrive: the number of music files (response/filecount, as GetListCount).
 */
@Root(name = "data", strict = false)
public class MusicListCount extends GetListCount {
}
