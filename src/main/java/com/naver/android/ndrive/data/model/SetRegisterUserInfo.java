/*
 * Parses a data XML root into three optional strings, userid, useridx and setidc, all read from
 * its nested response element, alongside whatever BaseNDriveResult maps. A missing element leaves
 * its field null.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class SetRegisterUserInfo extends BaseNDriveResult {

    @Element(name = "userid", required = false)
    @Path("response")
    private String userId;

    @Element(name = "useridx", required = false)
    @Path("response")
    private String userIdx;

    @Element(name = "setidc", required = false)
    @Path("response")
    private String setIdc;

    public String getUserId() {
        return userId;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public String getSetIdc() {
        return setIdc;
    }

    /**
     * Reflection-based, so every field, including inherited ones, is listed.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
