/*
 * Holds one page of a contact list result: start, total and display counts plus the ContactItem
 * entries. It has no setters, so the values are only read.
 */
package com.naver.android.ndrive.data.model.contact;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import java.util.ArrayList;

public class MainContactMessageResult {

	private int start;
	private int total;
	private int display;
	private ArrayList<ContactItem> addresses;

	public int getStart() {
		return start;
	}

	public int getTotal() {
		return total;
	}

	public int getDisplay() {
		return display;
	}

	/**
	 * Returns the stored list itself rather than a copy, so a caller's changes affect this object.
	 * It is null if the response had no addresses.
	 */
	public ArrayList<ContactItem> getAddresses() {
		return addresses;
	}

	@Override
	public String toString () {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
}
