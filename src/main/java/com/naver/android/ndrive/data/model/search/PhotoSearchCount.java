package com.naver.android.ndrive.data.model.search;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of search_getTotalImageCount: the number of photos that match the search filters.
 */
@Root(name = "message", strict = false)
public class PhotoSearchCount extends BaseNPhotoResult {

    @Path("result")
    @Element(name = "totalCount", required = false)
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
