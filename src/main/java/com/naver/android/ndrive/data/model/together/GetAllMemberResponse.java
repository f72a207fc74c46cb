/*
 * Holds a member list in resultvalue, which getMemberList reads with a null guard. Each
 * MemberResponse carries one member's profile fields plus a checkState flag that is separate from
 * those fields.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

import java.util.List;

/**
 *  그룹 멤버 리스트 - 리스트
 *
 */
public class GetAllMemberResponse extends BaseNPhotoResult {
	GetAllMemberResponseValue resultvalue;

	public GetAllMemberResponseValue getResultvalue() {
		return resultvalue;
	}

	public class GetAllMemberResponseValue {
		List<MemberResponse> memberList;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.DEFAULT_STYLE);
		}
	}

	public List<MemberResponse> getMemberList() {
		return resultvalue == null ? null : resultvalue.memberList;
	}

	/**
	 * This is a non-static inner class, so each MemberResponse belongs to an enclosing
	 * GetAllMemberResponse instance.
	 */
	public class MemberResponse {
		String nickName;
		int userIdx;
		String profileImageUrl;
		String userId;
		String accessDate;
		String updateDate;
		boolean bannable;
		/**
		 * Starts false for every new instance and changes only through setCheckState; no other
		 * member reads or writes it.
		 */
		boolean checkState =false;
		
		public void setCheckState(boolean checkState){
			this.checkState = checkState;
		}
		
		public boolean isCheckState(){
			return checkState;
		}

		public boolean isBannable() {
			return bannable;
		}

		public String getUpdateDate() {
			return updateDate;
		}

		public String getAccessDate() {
			return accessDate;
		}

		public String getNickName() {
			return nickName;
		}

		public int getUserIdx() {
			return userIdx;
		}

		public String getProfileImageUrl() {
			return profileImageUrl;
		}

		public String getUserId() {
			return userId;
		}

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.DEFAULT_STYLE);
		}
	}

	/**
	 * Delegates to the parent's toString instead of reflecting over this class as the nested value
	 * classes do.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
