package com.naver.android.ndrive.data.model.setting;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * GetPushFlag / SetPushFlag answer: the device's share push flag, "T" or "F" (response/pushflag), as SetPushFlag
 * takes it.
 */
@Root(name = "data", strict = false)
public class PushFlagResponse extends BaseNDriveResult {

    @Element(name = "pushflag", required = false)
    @Path("response")
    private String pushFlag;

    public boolean getPushFlag() {
        return StringUtils.equalsIgnoreCase(pushFlag, "T");
    }
}
