/*
 * Maps the photo service's member init response, rooted at a message element. User, domain and
 * profile values sit under result, and the error block is inherited from BaseNPhotoResult.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
public class NPhotoMemberGetInitData extends BaseNPhotoResult {

    @Element(name = "userId", required = false)
    @Path("result")
    private String userId;

    @Element(name = "userIdx", required = false)
    @Path("result")
    private String userIdx;

    /**
     * setidc is read as an int, so a missing element leaves 0.
     */
    @Element(name = "setidc", required = false)
    @Path("result")
    private int setIdc;

    @Element(name = "cmsDomain", required = false)
    @Path("result")
    private String cmsDomain;

    /**
     * Unlike the fields above, thumbDomain, userNickname and profileImageUrl keep the Simple XML
     * default of being required, so a response missing any of them fails to parse.
     */
    @Element(name = "thumbDomain" )
    @Path("result")
    private String thumbDomain;

    @Element(name = "userNickname")
    @Path("result")
    private String userNickname;

    @Element(name = "profileImageUrl")
    @Path("result")
    private String profileImageUrl;

    public String getUserId() {
        return userId;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public int getSetIdc() {
        return setIdc;
    }

    public String getCmsDomain() {
        return cmsDomain;
    }

    public String getThumbDomain() {
        return thumbDomain;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
