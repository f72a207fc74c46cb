/*
 * Describes one prop element of an XML listing: identifiers, ownership, domain details and four
 * space figures. The parser fills the fields directly and nothing writes them afterwards, so each
 * getter returns what was parsed, with only the href normalised. Text fields stay null when their
 * element is absent, while the space figures are primitives and read as 0 instead.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root is not strict, so extra elements inside prop are skipped instead of failing the parse.
 */
@Root(name = "prop", strict = false)
public class GroupProp {

    @Element(name = "href", required = false)
    private String href;

    @Element(name = "resourcetype", required = false)
    private String resourceType;

    @Element(name = "resourceno", required = false)
    private String resourceNo;

    /**
     * The subfolder count stays text, unlike the space figures below, which the serializer parses
     * into long values.
     */
    @Element(name = "subfoldercnt", required = false)
    private String subFolderCount;

    @Element(name = "creationdate", required = false)
    private String creationDate;

    @Element(name = "shareno", required = false)
    private String shareNo;

    @Element(name = "ownerid", required = false)
    private String ownerId;

    @Element(name = "owneridx", required = false)
    private String ownerIdx;

    @Element(name = "owneridc", required = false)
    private String ownerIdc;

    @Element(name = "ownership", required = false)
    private String ownership;

    @Element(name = "icontype", required = false)
    private String iconType;

    @Element(name = "domainid", required = false)
    private String domainId;

    @Element(name = "domainstatus", required = false)
    private String domainStatus;

    @Element(name = "domaintype", required = false)
    private String domainType;

    @Element(name = "membertype", required = false)
    private String memberType;

    /**
     * Parsed straight into a long by the serializer; a missing element leaves the field at its
     * default 0.
     */
    @Element(name = "totalspace", required = false)
    private long totalspace;

    @Element(name = "usedspace", required = false)
    private long usedspace;

    @Element(name = "unusedspace", required = false)
    private long unusedspace;

    @Element(name = "recycledspace", required = false)
    private long recycledspace;

    /**
     * Adds a leading slash only when it is missing, so "photos/2" becomes "/photos/2" and
     * "/photos/2" is returned unchanged; a null href stays null.
     */
    public String getHref() {
        return StringUtils.prependIfMissing(href, "/");
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceNo() {
        return resourceNo;
    }

    public String getSubFolderCount() {
        return subFolderCount;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getShareNo() {
        return shareNo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerIdx() {
        return ownerIdx;
    }

    public String getOwnerIdc() {
        return ownerIdc;
    }

    public String getOwnership() {
        return ownership;
    }

    public String getIconType() {
        return iconType;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getDomainStatus() {
        return domainStatus;
    }

    public String getDomainType() {
        return domainType;
    }

    public String getMemberType() {
        return memberType;
    }

    public long getTotalspace() {
        return totalspace;
    }

    public long getUsedspace() {
        return usedspace;
    }

    public long getUnusedspace() {
        return unusedspace;
    }

    public long getRecycledspace() {
        return recycledspace;
    }

    @Override
    public String toString() {
        // Reflection lists every field name and value, which makes a parsed entry easy to read in
        // logs.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
