/*
 * Gson fills data from the JSON data array; the message field is not mapped, so only the list is
 * read.
 */
package com.naver.android.ndrive.data.model.contact;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

/**
 * Contact search answer (JSON): {"message":"success","data":[{...SearchContactData...}]}. data is null when absent.
 */
public class SearchContact {

	@SerializedName("data")
	private List<SearchContactData> data;

	public List<SearchContactData> getData() {
		return data;
	}

	@Override
	public String toString () {
		// Prints the fields by reflection.
		return ToStringBuilder.reflectionToString(this);
	}
}
