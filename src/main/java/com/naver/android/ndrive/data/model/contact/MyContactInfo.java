/*
 * Models the response for the user's own contact info: a message plus a nested data object with a
 * name and a list of emails. getName and getEmail reach through the nested objects and return null
 * when any level is missing, so callers need no null checks of their own.
 */
package com.naver.android.ndrive.data.model.contact;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class MyContactInfo {

	@SerializedName("message")
	private String message;
	@SerializedName("data")
	private MyContactInfoData data;

	public String getMessage() {
		return message;
	}

	public String getName(){
		return data!=null && data.name!=null?data.name.content:null;
	}

	public String getEmail(){
		// CollectionUtils.isEmpty treats a null list like an empty one. Only the first email is
		// used, and its content may itself be null.
		return data!=null && !CollectionUtils.isEmpty(data.emails)?data.emails.get(0).content:null;
	}
	@Override
	public String toString () {
		return ToStringBuilder.reflectionToString(this);
	}

	public class MyContactInfoName{
		@SerializedName("content")
		String content;

		@Override
		public String toString () {
			return ToStringBuilder.reflectionToString(this);
		}
	}

	public class MyContactInfoEmail{
		@SerializedName("content")
		String content;
		@Override
		public String toString () {
			return ToStringBuilder.reflectionToString(this);
		}
	}

	public class MyContactInfoData {
		@SerializedName("name")
		MyContactInfoName name;
		@SerializedName("emails")
		ArrayList<MyContactInfoEmail> emails;
		@Override
		public String toString () {
			return ToStringBuilder.reflectionToString(this);
		}
	}
}
