/*
 * Reads the share limits from a drive user info response, kept as optional strings under response.
 * It exposes them as integers and uses multi-line reflection output for toString.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="data", strict = false)
public class GetUserInfo extends BaseNDriveResult {

    // 공유폴더 최대 생성수
    @Element(name = "maxsharefoldercnt", required = false)
    @Path("response")
    private String maxShareFolderCount;

    // 공유URL 최대 생성수
    @Element(name = "maxshareurlcnt", required = false)
    @Path("response")
    private String maxShareUrlCount;

    // 폴더당 최대 초대사용자 수
    @Element(name = "maxshareusercnt", required = false)
    @Path("response")
    private String maxShareUserCount;

    /**
     * Each limit getter parses with NumberUtils and falls back to 50 when the element is missing
     * or not a number. So a response without maxsharefoldercnt reports 50, not 0, and "30" reports
     * 30.
     */
    public int getMaxShareFolderCount() {
        return NumberUtils.toInt(maxShareFolderCount, 50);
    }

    public int getMaxShareUrlCount() {
        return NumberUtils.toInt(maxShareUrlCount, 50);
    }

    public int getMaxShareUserCount() {
        return NumberUtils.toInt(maxShareUserCount, 50);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}
