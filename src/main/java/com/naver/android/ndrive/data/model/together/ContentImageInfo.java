/*
 * Carries an owner index, a position index and a file id in resultvalue. The three getters read
 * through resultvalue and fall back to null or 0 when it is absent, so a missing result looks the
 * same as an owner or position of 0.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class ContentImageInfo extends BaseNPhotoResult {

	ContentImageInfoResult resultvalue;

	public String getFileId() {
		return resultvalue == null ? null : resultvalue.fileId;
	}

	public long getOwnerIdx() {
		return resultvalue == null ? 0 : resultvalue.ownerIdx;
	}

	public int getPositionIndex() {
		return resultvalue == null ? 0 : resultvalue.positionIndex;
	}

	public class ContentImageInfoResult {

		private long ownerIdx;

		private int positionIndex;

		private String fileId;

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}

	}

	/**
	 * reflectionToString lists this object's fields one per line, including fields inherited from
	 * superclasses. resultvalue is rendered through its own multi-line toString.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}
}
