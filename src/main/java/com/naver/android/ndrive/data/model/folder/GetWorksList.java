/*
 * Simple XML collects the inline prop elements directly under the root data element into GroupProp
 * objects, and getWorksList copies each one into a new PropStat so groups fit the folder lists.
 * The copies are separate objects, so changing one leaves the parsed GroupProp as it was.
 */
package com.naver.android.ndrive.data.model.folder;

import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of /Works/GetWorksList.ndrive: one prop element per group (works domain) the user belongs
 * to, as in GetWorksInfo.
 */
@Root(name = "data", strict = false)
public class GetWorksList extends BaseNDriveResult {

    @ElementList(entry = "prop", inline = true, required = false)
    private ArrayList<GroupProp> groupPropList;

    public ArrayList<GroupProp> getGroupPropWorksList() {
        return groupPropList;
    }

    /**
     * The groups as folder items, for the folder lists. Null when the answer holds none.
     */
    public ArrayList<PropStat> getWorksList() {
        // With no prop elements the list stays null, and null is passed on instead of an empty
        // list.
        if (groupPropList == null) {
            return null;
        }
        ArrayList<PropStat> list = new ArrayList<PropStat>();
        // Order is kept, so the nth group becomes the nth PropStat; fields not copied stay as new
        // PropStat() leaves them.
        for (GroupProp prop : groupPropList) {
            PropStat item = new PropStat();
            item.setHref(prop.getHref());
            item.setResourceType(prop.getResourceType());
            item.setResourceNo(prop.getResourceNo());
            item.setCreationDate(prop.getCreationDate());
            item.setShareNo(prop.getShareNo());
            item.setOwnerId(prop.getOwnerId());
            item.setOwnerIdx(prop.getOwnerIdx());
            item.setOwnerIdc(prop.getOwnerIdc());
            item.setOwnership(prop.getOwnership());
            item.setIconType(prop.getIconType());
            item.setDomainId(prop.getDomainId());
            item.setDomainStatus(prop.getDomainStatus());
            item.setDomainType(prop.getDomainType());
            item.setMemberType(prop.getMemberType());
            list.add(item);
        }
        return list;
    }

}
