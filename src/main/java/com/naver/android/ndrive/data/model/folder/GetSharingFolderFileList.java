package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetSharingFolderFileList.ndrive: one page of the folders I share. Each inline propstat under response is one entry; the list stays null when there is none.
 */
@Root(name = "data", strict = false)
public class GetSharingFolderFileList extends BaseNDriveResult {

    @Path("response")
    @ElementList(entry = "propstat", inline = true, required = false)
    private ArrayList<PropStat> propStatList;

    public ArrayList<PropStat> getPropStatList() {
        return propStatList;
    }

}
