/*
 * Holds a total count and a list of GroupResponse entries in resultvalue. getTotalCount and
 * getGroupList read them with fallbacks of 0 and null.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.ArrayList;

/**
 *  리스트
 *
 */
public class GroupListResponse extends BaseNPhotoResult {
	GroupListResponseValue resultvalue;

	public GroupListResponseValue getResultvalue() {
		return resultvalue;
	}

	public class GroupListResponseValue {
		int totalCount;
		ArrayList<GroupResponse> groupList;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}
	}

	/**
	 * totalCount is its own field and is not derived from the length of groupList.
	 */
	public int getTotalCount() {
		return resultvalue == null ? 0 : resultvalue.totalCount;
	}

	public ArrayList<GroupResponse> getGroupList() {
		return resultvalue == null ? null : resultvalue.groupList;
	}

	/**
	 * Prints the fields one per line. The nested value and each GroupResponse in the list are
	 * rendered by their own reflective toString.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}

}
