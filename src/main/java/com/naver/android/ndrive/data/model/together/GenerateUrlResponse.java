/*
 * Holds a url and a cover URL in resultvalue. getUrl and getCoverUrl return null both when
 * resultvalue is absent and when the field itself is unset.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.ndrive.data.model.BaseNPhotoResult;

public class GenerateUrlResponse extends BaseNPhotoResult {

	GenerateUrlResponseValue resultvalue;

	public GenerateUrlResponseValue getResultvalue() {
		return resultvalue;
	}

	public class GenerateUrlResponseValue {
		String url;
		String coverUrl;
	}

	public String getUrl() {
		return resultvalue == null ? null : resultvalue.url;
	}

	public String getCoverUrl() {
		return resultvalue == null ? null : resultvalue.coverUrl;
	}

}
