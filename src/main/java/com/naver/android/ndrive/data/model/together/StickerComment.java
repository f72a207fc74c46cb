/*
 * Holds a sticker's key image, original image, id, number and resource domain as strings. Only
 * stickerId has a setter; the other fields can only be read from outside the class.
 */
package com.naver.android.ndrive.data.model.together;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

public class StickerComment {

	private String keyImage;
	private String originalImage;

	private String stickerId;

	private String stickerNo;
	private String resourceDomain;

	public String getStickerId() {
		return stickerId;
	}

	public void setStickerId(String stickerId) {
		this.stickerId = stickerId;
	}

	public String getStickerNo() {
		return stickerNo;
	}

	public String getOriginalImage() {
		return originalImage;
	}

	public String getKeyImage() {
		return keyImage;
	}

	public String getResourceDomain() {
		return resourceDomain;
	}

	/**
	 * Uses the default one-line reflective format, in which unset fields appear as <null>.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
