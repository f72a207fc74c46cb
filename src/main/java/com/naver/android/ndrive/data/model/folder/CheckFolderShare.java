package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /CheckShareSubFolder.ndrive. href names a folder under the asked one that is already
 * shared; it is absent when there is none.
 */
@Root(name = "data", strict = false)
public class CheckFolderShare extends BaseNDriveResult {

    @Path("response")
    @Element(name = "href", required = false)
    private String href;

    public String getHref() {
        return href;
    }

}
