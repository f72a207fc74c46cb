package com.naver.android.ndrive.data.model.setting;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * GetShareEnv answer: whether share invitations are accepted at once, "Y" or "N" (response/autoaccept), as
 * SetShareEnv takes it.
 */
@Root(name = "data", strict = false)
public class GetShareEnvResponse extends BaseNDriveResult {

    @Element(name = "autoaccept", required = false)
    @Path("response")
    private String autoAccept;

    public boolean getAutoAccept() {
        return StringUtils.equalsIgnoreCase(autoAccept, "Y");
    }
}
