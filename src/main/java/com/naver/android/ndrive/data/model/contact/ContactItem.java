/*
 * Represents a contact entry that can be read from JSON through Gson keys or from XML through
 * Simple XML, which maps only four elements and ignores unknown ones. It can be passed between
 * Android components as a Parcelable. The getters pick the first non-empty value among several
 * fields, so callers get a single resolved name, phone, email and contact string.
 */
package com.naver.android.ndrive.data.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 외부 주소록 내용
 */

@Root(strict = false)
public class ContactItem implements Parcelable {
	public static final int TYPE_SECTION = 0;
	public static final int TYPE_ITEM = 1;

	/**
	 * Marks the entry as a section header or a normal item. No JSON or XML key fills it, so it
	 * stays TYPE_ITEM unless it was read back from a parcel.
	 */
	private int type = TYPE_ITEM;

	@SerializedName("name")
	private String name;

	@SerializedName("userName")
	@Element(name = "nickName", required = false)
	private String userName;

	@SerializedName("userphone")
	private String userPhone;

	@SerializedName("useremail")
	private String userEmail;

	@SerializedName("userid")
	@Element(name = "userId", required = false)
	private String userId;

	@SerializedName("usertype")
	private String userType;

	@SerializedName("telephone")
	@Element(name = "phoneNo", required = false)
	private String phone;

	@SerializedName("email")
	@Element(name = "userEmail", required = false)
	private String email;

	protected ContactItem() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them; if the two orders differ, the
     * values land in the wrong fields.
     */
    private ContactItem(Parcel in) {
        type = in.readInt();
        name = in.readString();
        userName = in.readString();
        phone = in.readString();
        userPhone = in.readString();
        email = in.readString();
        userEmail = in.readString();
        userId = in.readString();
        userType = in.readString();
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
        public ContactItem createFromParcel(Parcel in) {
			return new ContactItem(in);
        }

        public ContactItem[] newArray(int size) {
			return new ContactItem[size];
        }
    };

	/**
	 * Tries name, then userName, then userId. The last one is returned as is, so the result can be
	 * null or empty.
	 */
	public String getName() {
		if (StringUtils.isNotEmpty(name)) {
			return name;
		} else if (StringUtils.isNotEmpty(userName)) {
			return userName;
		} else {
			return userId;
		}
	}

	public String getPhone() {
		if (StringUtils.isNotEmpty(phone)) {
			return phone;
		} else if (StringUtils.isNotEmpty(userPhone)) {
			return userPhone;
		} else {
			return null;
		}
	}

	public String getEmail() {
		if (StringUtils.isNotEmpty(email)) {
			return email;
		} else if (StringUtils.isNotEmpty(userEmail)) {
			return userEmail;
		} else {
			return null;
		}
	}

	/**
	 * Prefers the resolved email. For example, with an empty email and userEmail "a@b" it returns
	 * "a@b". With no email it returns getPhone, which may be null.
	 */
	public String getContact() {
		return (StringUtils.isNotEmpty(this.getEmail())) ? this.getEmail() : this.getPhone();
	}

	public String getUserId(){
		return userId;
	}

	/**
	 * An empty or missing usertype is reported as "U".
	 */
	public String getUserType() {
		return (StringUtils.isNotEmpty(userType)) ? userType : "U";
	}

	@Override
	public String toString () {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added here must also be read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
		dest.writeString(name);
        dest.writeString(userName);
		dest.writeString(phone);
        dest.writeString(userPhone);
		dest.writeString(email);
        dest.writeString(userEmail);
        dest.writeString(userId);
        dest.writeString(userType);
	}
}
