package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetListExtension.ndrive and /Share/GetListExtension.ndrive: one page of a folder's folders and
 * matching files, each an inline propstat under response.
 */
@Root(name = "data", strict = false)
public class FileExtensionList extends BaseNDriveResult {

    @Path("response")
    @ElementList(entry = "propstat", inline = true, required = false)
    private ArrayList<PropStat> response;

    public ArrayList<PropStat> getResponse() {
        return response;
    }
}
