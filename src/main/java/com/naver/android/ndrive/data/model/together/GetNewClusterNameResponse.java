/*
 * Wraps one cluster name in resultvalue, and both toString methods reduce the response to that
 * bare name.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class GetNewClusterNameResponse extends BaseNPhotoResult {

	NewClusterNameResultValue resultvalue;

	public NewClusterNameResultValue getResultValue() {
		return resultvalue;
	}

	public class NewClusterNameResultValue {

		String clusterName;

		public String getClusterName() {
			return clusterName;
		}

		@Override
		public String toString() {
			// Gives only the name. A null clusterName prints as the text "null" rather than
			// throwing.
			return String.valueOf(clusterName);
		}
	}

	@Override
	public String toString() {
		// String.valueOf turns a null resultvalue into the text "null".
		return String.valueOf(resultvalue);
	}
}
