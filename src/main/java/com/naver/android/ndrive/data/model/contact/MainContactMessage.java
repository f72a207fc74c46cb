package com.naver.android.ndrive.data.model.contact;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

/**
 * The message of a main contact answer (JSON {"message":{"result":{...}}}): one page of the address book.
 */
public class MainContactMessage {

	private MainContactMessageResult result;

	public MainContactMessageResult getResult() {
		return result;
	}

	@Override
	public String toString () {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
}
