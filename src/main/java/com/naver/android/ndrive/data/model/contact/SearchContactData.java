package com.naver.android.ndrive.data.model.contact;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One contact found by the contact search: {"naverId","name","email","contactType","domainId"}. contactType is the
 * member type of a share invitation (U user, C personal contact, G group, D domain); a contact of the account's
 * domain carries that domain's id, a personal one 0.
 */
public class SearchContactData {

	@SerializedName("naverId")
	private String naverId;

	@SerializedName("name")
	private String name;

	@SerializedName("email")
	private String email;

	@SerializedName("contactType")
	private String contactType;

	@SerializedName("domainId")
	private long domainId;

	public String getNaverId() {
		return naverId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getContactType() {
		return contactType;
	}

	public long getDomainId() {
		return domainId;
	}

	public boolean isDomainContact() {
		return domainId > 0;
	}

	@Override
	public String toString () {
		return ToStringBuilder.reflectionToString(this);
	}
}
