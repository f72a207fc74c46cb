/*
 * Maps a works-info XML response into plain string fields and turns the numeric ones into numbers
 * only when they are read. Every element is looked up inside a prop child of the root and is
 * optional, and unknown elements are skipped because the root is not strict. Text fields come back
 * exactly as parsed, or null when the element is absent. The share and resource numbers, the four
 * space figures and the icon type stay strings and are parsed by NumberUtils each time their
 * getter is called.
 */
package com.naver.android.ndrive.data.model.folder.group;

import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 *
 * getWorksInfo 결과값을 매핑하는 객체
 *
 */
@Root(strict = false)
public class GetWorksInfo extends BaseNDriveResult {

    @Element(name = "ownership", required = false)
    @Path("prop")
    private String ownership;

    @Element(name = "shareno", required = false)
    @Path("prop")
    private String shareNo;

    @Element(name = "resourceno", required = false)
    @Path("prop")
    private String resourceNo;

    @Element(name = "totalspace", required = false)
    @Path("prop")
    private String totalSpace;

    @Element(name = "usedspace", required = false)
    @Path("prop")
    private String usedSpace;

    @Element(name = "unusedspace", required = false)
    @Path("prop")
    private String unusedSpace;

    @Element(name = "recycledspace", required = false)
    @Path("prop")
    private String recycledSpace;

    @Element(name = "creationdate", required = false)
    @Path("prop")
    private String creationDate;

    @Element(name = "ownerid", required = false)
    @Path("prop")
    private String ownerId;

    @Element(name = "owneridc", required = false)
    @Path("prop")
    private String ownerIdc;

    @Element(name = "owneridx", required = false)
    @Path("prop")
    private String ownerIdx;

    @Element(name = "worksname", required = false)
    @Path("prop")
    private String worksName;

    @Element(name = "workstype", required = false)
    @Path("prop")
    private String worksType;

    @Element(name = "icontype", required = false)
    @Path("prop")
    private String iconType;

    /**
     * The element name here is domainType with a capital T, unlike the all-lower-case names around
     * it, and Simple XML matches names by exact case, so an element spelled domaintype would not
     * fill this field.
     */
    @Element(name = "domainType", required = false)
    @Path("prop")
    private String domaintype;

    @Element(name = "domainid", required = false)
    @Path("prop")
    private String domainId;

    @Element(name = "domainemail", required = false)
    @Path("prop")
    private String domainEmail;

    @Element(name = "membertype", required = false)
    @Path("prop")
    private String memberType;

    @Element(name = "href", required = false)
    @Path("prop")
    private String href;

    @Element(name = "resourcetype", required = false)
    @Path("prop")
    private String resourceType;

    public String getWorksType() {
        return worksType;
    }

    public String getWorksName() {
        return worksName;
    }

    /**
     * NumberUtils.toInt yields 0 when iconType is null or not an integer, so an absent icon type
     * reads as 0; for example "3" gives 3 and "abc" gives 0.
     */
    public int getIconType() {
        return NumberUtils.toInt(iconType);
    }

    public String getDomaintype() {
        return domaintype;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getDomainEmail() {
        return domainEmail;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getHref() {
        return href;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Parsed on every call; a missing or non-numeric resourceno reads as 0 instead of throwing, so
     * 0 cannot be told apart from an absent value.
     */
    public long getResourceNo() {
        return NumberUtils.toLong(resourceNo);
    }

    public long getShareNo() {
        return NumberUtils.toLong(shareNo);
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerIdc() {
        return ownerIdc;
    }

    public String getOwnerIdx() {
        return ownerIdx;
    }

    public String getOwnership() {
        return ownership;
    }

    /**
     * The space getters all parse with NumberUtils.toLong, which returns 0 for null or bad text; a
     * value past the long range such as "99999999999999999999" also fails to parse and reads as 0.
     */
    public long getTotalSpace() {
        return NumberUtils.toLong(totalSpace);
    }

    public long getUsedSpace() {
        return NumberUtils.toLong(usedSpace);
    }

    public long getUnusedSpace() {
        return NumberUtils.toLong(unusedSpace);
    }

    public long getRecycledSpace() {
        return NumberUtils.toLong(recycledSpace);
    }

    /**
     * Returned as the raw text of the response, with no date parsing.
     */
    public String getCreationDate() {
        return creationDate;
    }
}
