package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of the app auth getToken call: a code ("SUCCESS" when granted) and the auth key that the
 * media player is started with.
 */
@Root(name = "result", strict = false)
public class GetToken {

    @Element(name = "code", required = false)
    private String code;

    @Element(name = "authKey", required = false)
    private String authKey;

    public String getCode() {
        return code;
    }

    public String getAuthKey() {
        return authKey;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
