/*
 * Holds one auto-complete contact read from JSON, where most values can come from either a plain
 * key or a "user" key. Each getter returns the plain field and falls back to the user field when
 * the plain one is empty. compareTo groups contacts by addressNo, then by member type, then by
 * name, using those resolved values. equals and hashCode both use only the resolved email, so they
 * agree with each other.
 */
package com.naver.android.ndrive.data.model.contact;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

public class AutoContact implements Comparable<AutoContact> {

	@SerializedName("name")

	private String 	name;
	@SerializedName("email")
	private String 	email;
	@SerializedName("phone")
	private String 	phone;
	@SerializedName("userid")
	private String userId;
	@SerializedName("useremail")
	private String userEmail;
	@SerializedName("username")
	private String userName;
	@SerializedName("userphone")
	private String userPhone;
	@SerializedName("usertype")
	private String userType;
	@SerializedName("mbrid")
	private String mbrid;
	@SerializedName("domainid")
	private long  domainid;
	@SerializedName("memberType")
	private String memberType;
	@SerializedName("addressNo")
	private long 	addressNo 	= -1;


	public String 	getPhone() {
		return (StringUtils.isEmpty(phone)) ? userPhone : phone;
	}

	public void 	setPhone(String phone) {
		this.phone = phone;
	}

	public String 	getEmail() {
		// Falls back to userEmail and then to "", so this never returns null; hashCode depends on
		// that. Two contacts with no email at all both resolve to "" and so are equal.
		return (StringUtils.isEmpty(email)) ? ((userEmail == null) ? "" : userEmail) : email;

	}

	public void 	setEmail(String email) {
		this.email = email;
	}

	public String 	getName() {
		return (StringUtils.isEmpty(name)) ? userName :  name;
	}

	public void 	setName(String name) {
		this.name = name;
	}

	public String 	getMemberType() {
		return (StringUtils.isEmpty(memberType)) ?  userType : memberType;
	}

	public void 	setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public long 	getAddressNo() {
		return addressNo;
	}

	public void 	setAddressNo(long addressNo) {
		this.addressNo = addressNo;
	}

	public long 	getDomainid() {
		return domainid;
	}

	public void 	setDomainid(long domainid) {
		this.domainid = domainid;
	}

	public String getMbrid() {
		return (StringUtils.isEmpty(mbrid)) ? userId : mbrid;
	}

	public void setMbrid(String mbrid) {
		this.mbrid = mbrid;
	}

	public AutoContact() {
	}

	/**
	 * Order: items whose addressNo is 0 come before all others. Otherwise "G" types come before "D"
	 * types, which come before the rest. Items of the same group are ordered by name. Type checks
	 * ignore case.
	 */
	@Override
	public int compareTo(AutoContact another) {
		// The starting -1 is the result when this is "G" and the other is not, because the "G"
		// branch only assigns when both are "G"; for example, "g" against "D" stays -1.
		int r = -1;
		if (this.addressNo == 0L) {
			r = (another.addressNo == 0L) ? 0 : -1;
		} else if (another.addressNo == 0L) {
			r = 1;
		} else if ("G".equalsIgnoreCase(this.getMemberType())) {
			if ("G".equalsIgnoreCase(another.getMemberType())) {
				r = compareNames(this.getName(), another.getName());
			}
		} else if ("D".equalsIgnoreCase(this.getMemberType())) {
			if ("G".equalsIgnoreCase(another.getMemberType())) {
				r = 1;
			} else if ("D".equalsIgnoreCase(another.getMemberType())) {
				r = compareNames(this.getName(), another.getName());
			}
		} else {
			if ("G".equalsIgnoreCase(another.getMemberType())
					|| "D".equalsIgnoreCase(another.getMemberType())) {
				r = 1;
			} else {
				r = compareNames(this.getName(), another.getName());
			}
		}
		return r;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
        }
        if (obj == this) {
			return true;
        }
        if (!(obj instanceof AutoContact)) {
			return false;
        }
        AutoContact autoContact = (AutoContact) obj;
		// Equality ignores name, phone and addressNo; for example, two entries with different
		// names but the same email "a@b" are equal.
		if (this.getEmail() != null
				&& this.getEmail().equals(autoContact.getEmail())) {
			return true;
        } else
			return false;
    }

	@Override
	public int hashCode() {
		return getEmail().hashCode();
	}

	/**
	 * A null name sorts before any non-null name. Non-null names use String.compareTo, which is
	 * case-sensitive, so "Zed" sorts before "adam".
	 */
	private static int compareNames(String a, String b) {
		if (a == null) {
			return (b == null) ? 0 : -1;
		}
		return (b == null) ? 1 : a.compareTo(b);
	}
}
