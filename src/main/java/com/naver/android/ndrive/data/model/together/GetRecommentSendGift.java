/*
 * Carries one user's index, id, nickname and profile URL in resultvalue. getResultValue hands out
 * that inner object without a null guard.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class GetRecommentSendGift extends BaseNPhotoResult {

	RecommentSendGiftResultValue resultvalue;

	public RecommentSendGiftResultValue getResultValue() {
		return resultvalue;
	}

	public class RecommentSendGiftResultValue {
		long userIdx;
		String userId;
		String nickname;
		String profileUrl;

		public String getProfileUrl() {
			return profileUrl;
		}

		/**
		 * Converts the stored long to text on each call, so 1234567890123 becomes "1234567890123".
		 * An unset index gives "0", never null.
		 */
		public String getUserIdx() {
			return Long.toString(userIdx);
		}

		public String getNickname() {
			return nickname;
		}

		public String getUserId() {
			return userId;
		}

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}

	}

	/**
	 * Prints the fields one per line, with resultvalue nested through its own multi-line toString.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}
}
