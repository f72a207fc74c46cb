/*
 * Maps a drive registration response: the inherited result block plus optional account, domain and
 * feature values, all read as strings from under the response element. Most getters hand back the
 * raw text. isShareAgree and hasMobileDownloadAuth turn two flags into booleans by
 * case-insensitive comparison. Fields without a getter, such as isLow and registerDate, are still
 * filled on parsing and appear in toString.
 */
package com.naver.android.ndrive.data.model;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class GetRegisterUserInfo extends BaseNDriveResult {

    @Element(name = "userid", required = false)
    @Path("response")
    private String userId;

    /**
     * The user index and setidc arrive as strings here, while the photo member init data reads
     * setidc as an int.
     */
    @Element(name = "useridx", required = false)
    @Path("response")
    private String userIdx;

    @Element(name = "setidc", required = false)
    @Path("response")
    private String setIdc;

    @Element(name = "cmsdomain", required = false)
    @Path("response")
    private String cmsDomain;

    @Element(name = "isdormancy", required = false)
    @Path("response")
    private String isDormancy;

    // T:: 사용자 동의 상태, F:: 사용자 비동의 상태
    @Element(name = "isshareagree", required = false)
    @Path("response")
    private String isShareAgree;

    @Element(name = "mobiledownloadauth", required = false)
    @Path("response")
    private String mobileDownloadAuth;

    @Element(name = "useworks", required = false)
    @Path("response")
    private String useWorks;

    // 개인 폴더 사용 가능여부
    @Element(name = "useprivatefolder", required = false)
    @Path("response")
    private String usePrivateFolder;

    @Element(name = "islow", required = false)
    @Path("response")
    private String isLow;

    @Element(name = "payment", required = false)
    @Path("response")
    private String payment;

    @Element(name = "agreementtitle", required = false)
    @Path("response")
    private String agreementTitle;

    @Element(name = "agreement", required = false)
    @Path("response")
    private String agreement;

    @Element(name = "regdate", required = false)
    @Path("response")
    private String registerDate;

    // 색인 사용 가능 여부
    @Element(name = "usedocindex",required = false)
    @Path("response")
    private String usedocindex;

    @Element(name="useoneapp", required = false)
    @Path("response")
    private String useOneApp;

    @Element(name="useoffice", required = false)
    @Path("response")
    private String useOffice;

    public String getUserId() {
        return userId;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public String getSetIdc() {
        return setIdc;
    }

    public String getCmsDomain() {
        return cmsDomain;
    }

    public String getIsDormancy() {
        return isDormancy;
    }

    /**
     * True only for T in any case, such as t. F, any other text or a missing element give false,
     * because the comparison is null-safe.
     */
    public boolean isShareAgree() {
        return StringUtils.equalsIgnoreCase(getIsShareAgree(), "T");
    }

    public String getIsShareAgree() {
        return isShareAgree;
    }

    /**
     * Returns the negation of a case-insensitive match with true. A value of TRUE gives false,
     * while false, other text or a missing element gives true.
     */
    public boolean hasMobileDownloadAuth() {
        return !StringUtils.equalsIgnoreCase(mobileDownloadAuth, "true");
    }

    public String getMobileDownloadAuth() {
        return mobileDownloadAuth;
    }

    /**
     * The getter names differ from the element names: getUseFolder reads useprivatefolder and
     * getUseGroupFolder reads useworks.
     */
    public String getUseFolder() {
        return usePrivateFolder;
    }

    public String getUseGroupFolder() {
        return useWorks;
    }

    public String getPayment() {
        return payment;
    }

    public String getAgreementTitle() {
        return agreementTitle;
    }

    public String getAgreement() {
        return agreement;
    }


    public String getUseDocIndex() {
        return usedocindex;
    }

    public String getUseOneApp() {
        return useOneApp;
    }

    public String getUseOffice() {
        return useOffice;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
