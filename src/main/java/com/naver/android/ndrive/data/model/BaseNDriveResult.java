/*
 * Holds the status block shared by drive API responses. It can be filled from JSON through the
 * Gson key names, or from XML through Simple XML, where each field is a child of a result element
 * under the data root. Subclasses add their own response elements and inherit these getters.
 * toString dumps every field by reflection.
 */
package com.naver.android.ndrive.data.model;

import com.google.gson.annotations.SerializedName;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class BaseNDriveResult {

    /**
     * resultcode is the only element the XML mapping requires, so a document without it fails to
     * parse. Every other field here is optional and keeps its default, null, when its element is
     * missing.
     */
    @SerializedName("resultcode") // json parser
    @Element(name = "resultcode") // xml parser
    @Path("result")
    private int resultCode;

    @SerializedName("message") // json parser
    @Element(name = "message", required = false) // xml parser
    @Path("result")
    private String resultMessage;

    @Element(name = "reservedid", required = false)
    @Path("result")
    private String reservedId;

    @Element(name = "check_type", required = false)
    @Path("result")
    private String checkType;

    @Element(name = "start_date", required = false)
    @Path("result")
    private String startDate;

    @Element(name = "end_date", required = false)
    @Path("result")
    private String endDate;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getReservedId() {
        return reservedId;
    }

    public String getCheckType() {
        return checkType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

}
