/*
 * Represents one user in a share list, readable both from JSON through Gson names and from XML
 * through Simple XML element names, which often differ for the same field. Getters mostly return
 * raw values, but getName and getAddress walk fallback chains so that some label is shown even
 * when several fields are empty. Only ownership can be changed after parsing.
 */
package com.naver.android.ndrive.data.model.folder;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class ShareUserListItem extends BaseNDriveResult {

    @SerializedName("userid")
    @Element(name = "userid", required = false)
    private String userId;

    /**
     * The JSON key username and the XML element navernick both land here.
     */
    @SerializedName("username")
    @Element(name = "navernick", required = false)
    private String naverNickname;

    @SerializedName("nickname")
    @Element(name = "nickName", required = false)
    private String nickname;

    @SerializedName("useremail")
    @Element(name = "useremail", required = false)
    private String userEmail;

    /**
     * Fed by the camel-case userEmail element, separate from the lowercase useremail above;
     * getAddress and getUserEmail both consult the two.
     */
    @Element(name = "userEmail", required = false)
    private String userEmail2;

    @SerializedName("userphone")
    @Element(name = "phoneNo", required = false)
    private String phoneNo;

    @Element(name = "ownership", required = false)
    private String ownership;

    @Element(name = "shareStatus", required = false)
    private String shareStatus;

    @Element(name = "acceptdate", required = false)
    private String acceptDate;

    @Element(name = "inviteKey", required = false)
    private String inviteKey;

    @Element(name = "inviteNo", required = false)
    private String inviteNo;

    @Element(name = "groupNo", required = false)
    private String groupNo;

    @SerializedName("usertype")
    @Element(name = "memberType", required = false)
    private String memberType;

    public String getUserId() {
        return userId;
    }

    /**
     * Tries naverNickname, nickname, userId, then getAddress; StringUtils.isNotEmpty treats null
     * and "" as missing. With only a phone number set, the result is that number.
     */
    public String getName() {
        return StringUtils.isNotEmpty(naverNickname) ? naverNickname : StringUtils.isNotEmpty(nickname) ? nickname : StringUtils.isNotEmpty(userId) ? userId : getAddress();
    }

    public String getNickname() {
        return nickname;
    }

    public String getNaverNickname() {
        return naverNickname;
    }

    /**
     * Prefers phoneNo, then userEmail, then userEmail2, then userId, and returns null when all are
     * empty.
     */
    public String getAddress() {
        return StringUtils.isNotEmpty(phoneNo) ? phoneNo : StringUtils.isNotEmpty(userEmail) ? userEmail : StringUtils.isNotEmpty(userEmail2) ? userEmail2 : StringUtils.isNotEmpty(userId) ? userId : null;
    }

    /**
     * Checks userEmail2 first, the reverse of the order in getAddress, so with both set the two
     * methods return different emails.
     */
    public String getUserEmail() {
        return StringUtils.isNotEmpty(userEmail2) ? userEmail2 : userEmail;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public String getAcceptDate() {
        return acceptDate;
    }

    public String getInviteKey() {
        return inviteKey;
    }

    public String getInviteNo() {
        return inviteNo;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public String getMemberType() {
        return memberType;
    }

}
