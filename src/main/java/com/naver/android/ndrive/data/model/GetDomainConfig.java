/*
 * Extends the drive result with two domain settings read from elements under response in the same
 * data document. The inherited result block sits alongside them.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetDomainConfig extends BaseNDriveResult {
    /**
     * Both flags are kept as raw strings and are null when their element is absent. Callers must
     * interpret the text themselves.
     */
    @Element(name = "bodySearchYn", required = false)
    @Path("response")
    private String bodySearchYn;

    @Element(name = "fileLinkYn", required = false)
    @Path("response")
    private String fileLinkYn;

    public String getBodySearchYn() {
        return bodySearchYn;
    }

    public String getFileLinkYn() {
        return fileLinkYn;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
