/*
 * Maps a share's properties from an XML reply: the href sits directly under response, while the
 * other six values sit deeper under response/propstat/prop. Everything stays as raw text, absent
 * elements leave null, and nothing changes the fields after parsing.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class ShareGetProperty extends BaseNDriveResult {

    @Path("response")
    @Element(name = "href", required = false)
    private String href;

    /**
     * subPath, resourceNo, ownerIdc, ownership, shareFolderName and masterNickname all share this
     * deeper path, so moving one element in the reply means updating its path here.
     */
    @Path("response/propstat/prop")
    @Element(name = "subpath", required = false)
    private String subPath;

    @Path("response/propstat/prop")
    @Element(name = "resourceno", required = false)
    private String resourceNo;

    @Path("response/propstat/prop")
    @Element(name = "owneridc", required = false)
    private String ownerIdc;

    @Path("response/propstat/prop")
    @Element(name = "ownership", required = false)
    private String ownership;

    @Path("response/propstat/prop")
    @Element(name = "sharefoldername", required = false)
    private String shareFolderName;

    @Path("response/propstat/prop")
    @Element(name = "masternickname", required = false)
    private String masterNickname;

    public String getHref() {
        return href;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getResourceNo() {
        return resourceNo;
    }

    public String getOwnerIdc() {
        return ownerIdc;
    }

    public String getOwnership() {
        return ownership;
    }

    public String getShareFolderName() {
        return shareFolderName;
    }

    public String getMasterNickname() {
        return masterNickname;
    }

}
