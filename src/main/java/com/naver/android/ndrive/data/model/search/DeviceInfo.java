package com.naver.android.ndrive.data.model.search;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A camera (device model) that took some of the user's photos, as the photo search filters by it.
 */
@Root(name = "device", strict = false)
public class DeviceInfo {

    @Element(name = "deviceModel", required = false)
    private String deviceModel;

    public String getDeviceModel() {
        return deviceModel;
    }
}
