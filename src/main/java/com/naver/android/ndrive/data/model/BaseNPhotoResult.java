/*
 * Holds the error code and message of photo service responses. They are read from JSON by the Gson
 * key names, or from the error element of an XML document by Simple XML.
 */
package com.naver.android.ndrive.data.model;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BaseNPhotoResult {

    /**
     * The code is stored as text and is optional in XML, so a response with no error element
     * leaves it null.
     */
    @SerializedName("resultcode") // json parser
    @Element(name = "code", required = false) // xml parser
    @Path("error")
    private String resultCode;

    @SerializedName("message") // json parser
    @Element(name = "message", required = false) // xml parser
    @Path("error")
    private String resultMessage;

    /**
     * Parses the stored text with NumberUtils, so a null, empty or non-numeric code yields 0. For
     * example, "404" gives 404 and "abc" gives 0.
     */
    public int getResultCode() {
        return NumberUtils.toInt(resultCode, 0);
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
