package com.naver.android.ndrive.data.model.video;

import com.naver.android.ndrive.data.model.folder.GetListCount;

import org.simpleframework.xml.Root;

/**
 * Answer of /GetMovieListAllCount.ndrive: the number of video files (response/filecount, as GetListCount).
 */
@Root(name = "data", strict = false)
public class VideoTotalListCount extends GetListCount {
}
