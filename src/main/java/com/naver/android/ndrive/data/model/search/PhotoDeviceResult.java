package com.naver.android.ndrive.data.model.search;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply of search_getConfig: the date range of the user's photos (yyyyMM...), the cameras that took
 * them and the state of the search index; or an error element.
 */
@Root(name = "message", strict = false)
public class PhotoDeviceResult {

    @Path("error")
    @Element(name = "code", required = false)
    private String errorCode;

    @Path("error")
    @Element(name = "message", required = false)
    private String errorMessage;

    @Path("result")
    @Element(name = "searchMigState", required = false)
    private String searchMigState;

    @Path("result")
    @Element(name = "startDate", required = false)
    private String startDate;

    @Path("result")
    @Element(name = "endDate", required = false)
    private String endDate;

    @Path("result/deviceList")
    @ElementList(entry = "device", inline = true, required = false)
    private ArrayList<DeviceInfo> deviceList;

    /**
     * Null when the reply holds no error.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSearchMigState() {
        return searchMigState;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public ArrayList<DeviceInfo> getDeviceList() {
        return deviceList;
    }
}
