/*
 * Wraps the message part of a contact response. The message is only read here, and toString lists
 * all fields by reflection.
 */
package com.naver.android.ndrive.data.model.contact;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

public class MainContact {

	private MainContactMessage message;

	public MainContactMessage getMessage() {
		return this.message;
	}

	@Override
	public String toString () {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
}
