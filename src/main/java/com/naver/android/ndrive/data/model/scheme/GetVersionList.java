package com.naver.android.ndrive.data.model.scheme;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Answer of /GetVersionList.ndrive and /Share/GetVersionList.ndrive: the versions of one file, newest first, each
 * {@code <propstat><href/><prop><versionkey/>..</prop></propstat>} under response.
 */
@Root(name = "data", strict = false)
public class GetVersionList extends BaseNDriveResult {

    @Path("response")
    @ElementList(entry = "propstat", inline = true, required = false)
    private ArrayList<Version> versions;

    /**
     * The key of the newest version, 0 when the answer holds none.
     */
    public long getVersionKey() {
        return versions == null || versions.isEmpty() ? 0 : versions.get(0).versionKey;
    }

    @Root(strict = false)
    static class Version {
        @Path("prop")
        @Element(name = "versionkey", required = false)
        long versionKey;
    }
}
