/*
 * Realm model for one saved group, keyed by groupId so no two rows share an id. GroupListManager
 * copies GroupResponse fields into it when saving the list and copies them back when reloading, so
 * a field added here must be copied in both directions to survive a reload.
 */
package com.naver.android.ndrive.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Group extends RealmObject {
    @PrimaryKey
    private int groupId;
    private String groupName;
    private int updateCount;
    private String coverUrl;
    private int skinType;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }
}
