package com.naver.android.ndrive.data.model.document;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetDocListAllCount.ndrive: the number of the user's documents.
 */
@Root(name = "data", strict = false)
public class DocumentMyCount extends BaseNDriveResult {

    @Element(name = "filecount", required = false)
    @Path("response")
    private int fileCount;

    public int getFileCount() {
        return fileCount;
    }
}
