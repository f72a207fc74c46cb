/*
 * Plain holder for one group's id, name, update count, cover URL and skin type, with a setter and
 * a getter for each. It does not extend BaseNPhotoResult and serves as the entry type of
 * GroupListResponse's list.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

public class GroupResponse {
	int groupId;
	String groupName;
	int updateCount;
	String coverUrl;
	int skinType;

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setSkinType(int skinType) {
		this.skinType = skinType;
	}

	public int getSkinType() {
		return skinType;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	/**
	 * Lists all five fields one per line by reflection. A null name or cover URL shows as <null>.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}
}
