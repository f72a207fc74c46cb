/*
 * Keeps the signed-in user's profile and account flags in a preference store named "user", reached
 * through one lazily created shared instance. Server responses are copied in by setGetRegisterInfo
 * and setDomainConfig, and reset writes most of them back to empty strings. Flags are stored as
 * the raw strings received, and each boolean reader applies its own rule when reading them: some
 * need "Y", some "T", some "true", and one treats anything but "false" as allowed. The one-app and
 * office checks also depend on which packages are installed on the device.
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.GetDomainConfig;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.nhn.android.works.drive.R;

/**
 * <pre>
 * 사용자 앱설정
 * </pre>
 */
public class UserPreferences extends BasePreferences {

    /**
     * <pre>
     * 사용자 정보 설정파일
     * </pre>
     */
    private static final String PREF_NAME = "user";

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_NICK_NAME = "user_nickname";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_USER_IDX = "useridx";
    private static final String KEY_USER_IDC = "useridc";
    private static final String KEY_CMS_DOMAIN = "cmsdomain";
    private static final String KEY_IS_DORMANCY = "isdormancy";
    private static final String KEY_IS_SHARE_AGREE = "isshareagree";
    private static final String KEY_DOWNLOAD_AUTH = "downloadauth";
    private static final String KEY_USE_FOLDER = "userfolder";
    /**
     * Backs getUseGroupFolder and setUseGroupFolder, so isGroupFolderUser reads its "Y" flag from
     * this key.
     */
    private static final String KEY_USE_WORKS = "useworks";
    private static final String KEY_PAYMENT = "payment";
    private static final String KEY_USE_DOCINDEX = "usedocindex";
    private static final String KEY_TOGETHER_LAST_UPDATE = "togetherlastupdate";
    private static final String KEY_USE_ONEAPP = "useoneapp";
    private static final String KEY_USE_OFFICEAPP = "useofficeapp";
    private static final String KEY_BODYSEARCH = "bodysearch";
    private static final String KEY_FILELINK = "filelink";
    private static final String KEY_NAVER_PROFILE_IMAGE_URL = "naver_profile_image_url";
    /**
     * Stored as a long, unlike every other key here, which holds a string.
     */
    private static final String KEY_MAX_FILE_SIZE = "max_file_size";

    /**
     * Created on the first getInstance call and then shared by all callers, so the context given
     * on that first call is the one handed to the base class; contexts passed later are ignored.
     */
    private static UserPreferences instance = null;

    /**
     * <pre>
     * get instance
     * </pre>
     *
     * @param context
     * @return
     */
    public static UserPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferences(context, PREF_NAME);
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the store.
     */
    private UserPreferences(Context context, String prefsName) {
        super(context, prefsName);
    }

    /**
     * <pre>
     * set register user info
     * </pre>
     *
     * @param info
     */
    public void setGetRegisterInfo(GetRegisterUserInfo info) {
        // A null info leaves every stored value unchanged, so stale values from an earlier user
        // survive until reset is called.
        if (info != null) {
            setUserName(info.getUserId());
            setUserNickname(info.getUserId());
            setUserId(info.getUserId());
            setUserIdx(info.getUserIdx());
            setUserIdc(info.getSetIdc());
            setCmsDomain(info.getCmsDomain());

            // The flags are stored exactly as the server sent them; the isX readers below decide
            // what each string means.
            setIsDormancy(info.getIsDormancy());
            setIsShareAgree(info.getIsShareAgree());
            setDownloadAuth(info.getMobileDownloadAuth());
            setUseFolder(info.getUseFolder());
            setUseGroupFolder(info.getUseGroupFolder());
            setPayment(info.getPayment());
            setUseDocIndex(info.getUseDocIndex());
            setUseOneApp(info.getUseOneApp());
            setUseOfficeApp(info.getUseOffice());
        }
    }

    /**
     * <pre>
     * set domain config data
     * </pre>
     *
     * @param data
     */
    public void setDomainConfig(GetDomainConfig data) {
        // A null config leaves the stored body-search and file-link flags as they were.
        if (data != null) {
            setBodySearch(data.getBodySearchYn());
            setFileLink(data.getFileLinkYn());
        }
    }

    /**
     * <pre>
     * reset user info
     * </pre>
     */
    public void reset() {
        // Writing empty strings changes what the readers return: isDormancy, isShareAgree,
        // isGroupFolderUser, isPaidUser, useBodySearch and useFileLink become false, while
        // isFolderUser and hasDownloadAuth become true.
        setUserName("");
        setUserNickname("");
        setUserId("");
        setUserIdx("");
        setUserIdc("");
        setCmsDomain("");

        setIsDormancy("");
        setIsShareAgree("");
        setDownloadAuth("");
        setUseFolder("");
        setUseGroupFolder("");
        setPayment("");
        setUseDocIndex("");
        setUseOneApp("");
        // Clears the two domain-config flags through the same method callers use after a config
        // change.
        resetDomainConfig();

        setNaverProfileImageUrl("");

        // Zero is not kept as a limit: getMaxFileSize treats any value of zero or below as unset
        // and returns 4294967296 instead.
        setMaxFileSize(0);
    }

    /**
     * <pre>
     * reset domain config data
     * </pre>
     */
    public void resetDomainConfig() {
        setBodySearch("");
        setFileLink("");
    }

    public String getUserName() {
        return get(KEY_USER_NAME);
    }

    public void setUserName(String value) {
        put(KEY_USER_NAME, value);
    }

    public String getUserNickname() {
        return get(KEY_USER_NICK_NAME);
    }

    public void setUserNickname(String value) {
        put(KEY_USER_NICK_NAME, value);
    }

    public String getUserEmail() {
        return get(KEY_USER_EMAIL);
    }

    public void setUserEmail(String value) {
        put(KEY_USER_EMAIL, value);
    }

    public String getUserId() {
        // Passes an explicit null default, whereas the other string getters rely on the base class
        // default.
        return get(KEY_USER_ID, null);
    }

    public void setUserId(String value) {
        put(KEY_USER_ID, value);
    }

    /**
     * <pre>
     * 내 정보 여부 확인
     * </pre>
     *
     * @param userIdx
     * @return
     */
    public boolean isMe(String userIdx) {
        // StringUtils.equals is null-safe and case-sensitive, so two nulls count as a match and
        // "Ab" does not match "ab".
        return StringUtils.equals(userIdx, getUserIdx());
    }

    public String getUserIdx() {
        return get(KEY_USER_IDX);
    }

    public void setUserIdx(String value) {
        put(KEY_USER_IDX, value);
    }

    public String getUserIdc() {
        return get(KEY_USER_IDC);
    }

    public void setUserIdc(String value) {
        put(KEY_USER_IDC, value);
    }

    public String getCmsDomain() {
        return get(KEY_CMS_DOMAIN);
    }

    public void setCmsDomain(String value) {
        put(KEY_CMS_DOMAIN, value);
    }

    public boolean isDormancy() {
        // Only "Y" in either case counts; null, empty or any other value means not dormant.
        return StringUtils.equalsIgnoreCase(getIsDormancy(), "Y");
    }

    public String getIsDormancy() {
        return get(KEY_IS_DORMANCY);
    }

    public void setIsDormancy(String value) {
        put(KEY_IS_DORMANCY, value);
    }

    public boolean isShareAgree() {
        // Only "T" in either case counts as agreed.
        return StringUtils.equalsIgnoreCase(getIsShareAgree(), "T");
    }

    /**
     * False is stored as an empty string rather than a negative marker, and isShareAgree reads
     * that back as false.
     */
    public void setShareAgree(boolean value) {
        if (value) {
            setIsShareAgree("T");
        } else {
            setIsShareAgree("");
        }
    }

    public String getIsShareAgree() {
        return get(KEY_IS_SHARE_AGREE);
    }

    public void setIsShareAgree(String value) {
        put(KEY_IS_SHARE_AGREE, value);
    }

    /**
     * <pre>
     * 파일 다운로드 권한
     * 저장된 값이 "true"가 아니면 true
     * </pre>
     *
     * @return
     */
    public boolean hasDownloadAuth() {
        return !StringUtils.equalsIgnoreCase(getDownloadAuth(), "true");
    }

    /**
     * <pre>
     * 파일 다운로드 권한
     * </pre>
     *
     * @return
     */
    public String getDownloadAuth() {
        return get(KEY_DOWNLOAD_AUTH);
    }

    public void setDownloadAuth(String value) {
        put(KEY_DOWNLOAD_AUTH, value);
    }

    /**
     * <pre>
     * folder 이용 사용자 여부 (false 가 아니면 폴더 이용 가능)
     * </pre>
     *
     * @return
     */
    public boolean isFolderUser() {
        // Null, empty and any value other than "false" (in any case) all mean folders are allowed,
        // so a freshly reset store reports a folder user.
        return !StringUtils.equalsIgnoreCase(getUseFolder(), "false");
    }

    /**
     * <pre>
     * folder 이용 사용자 여부
     * </pre>
     *
     * @return
     */
    public String getUseFolder() {
        return get(KEY_USE_FOLDER);
    }

    public void setUseFolder(String value) {
        put(KEY_USE_FOLDER, value);
    }

    /**
     * <pre>
     * group folder 이용 사용자 여부
     * (Y - group folder 이용 가능 / N - group folder 이용 불가능)
     * </pre>
     *
     * @return
     */
    public boolean isGroupFolderUser() {
        // Only "Y" in either case enables group folders; an empty or missing value disables them.
        return StringUtils.equalsIgnoreCase(getUseGroupFolder(), "Y");
    }

    /**
     * <pre>
     * group folder 이용 사용자 여부
     * </pre>
     *
     * @return
     */
    public String getUseGroupFolder() {
        return get(KEY_USE_WORKS);
    }

    public void setUseGroupFolder(String value) {
        put(KEY_USE_WORKS, value);
    }

    /**
     * <pre>
     * 유료사용자 여부
     * (T - 유료사용자 / F - 무료사용자)
     * </pre>
     *
     * @return
     */
    public boolean isPaidUser() {
        // Only "T" in either case marks a paid user.
        return StringUtils.equalsIgnoreCase(getPayment(), "T");
    }

    /**
     * <pre>
     * 유료사용자 여부
     * </pre>
     *
     * @return
     */
    public String getPayment() {
        return get(KEY_PAYMENT);
    }

    public void setPayment(String value) {
        put(KEY_PAYMENT, value);
    }

    /**
     * <pre>
     * 문서 검색 사용 여부
     * </pre>
     *
     * @return
     */
    public String getUseDocIndex() {
        return get(KEY_USE_DOCINDEX);
    }

    public void setUseDocIndex(String value) {
        put(KEY_USE_DOCINDEX, value);
    }

    /**
     * <pre>
     * together update date string
     * </pre>
     *
     * @return
     */
    public String getTogetherLastUpdate() {
        return get(KEY_TOGETHER_LAST_UPDATE);
    }

    /**
     * <pre>
     * together update date string
     * </pre>
     *
     * @param value
     */
    public void setTogetherLastUpdate(String value) {
        put(KEY_TOGETHER_LAST_UPDATE, value);
    }

    /**
     * <pre>
     * one app 사용 여부
     * </pre>
     *
     * @return
     */
    public boolean isOneAppUser() {
        // Result trace: stored "true" gives true; otherwise, outside the NCS configuration, the
        // result is false; inside it, the result is true when the one app is installed, and
        // otherwise true unless the mail app is installed.
        boolean result = true;

        if (StringUtils.equalsIgnoreCase(getUseOneApp(), "true")) {
            result = true;
        } else {
            // Only in the NCS configuration are installed packages consulted when the stored flag
            // is not "true".
            if (NDriveConfig.isNCS()) {
                if (PackageUtils.isPackageInstalled(context, context.getString(R.string.one_app_package_name))) {
                    result = true;
                } else {
                    // one app 이 없고 메일 앱만 설치된 경우에만 false
                    result = !PackageUtils.isPackageInstalled(context, context.getString(R.string.mail_app_package_name));
                }
            } else {
                // Outside NCS the decision rests on the stored flag alone.
                result = false;
            }
        }

        return result;
    }

    /**
     * <pre>
     * one app 사용 여부
     * </pre>
     *
     * @return
     */
    public String getUseOneApp() {
        return get(KEY_USE_ONEAPP);
    }

    public void setUseOneApp(String value) {
        put(KEY_USE_ONEAPP, value);
    }

    /**
     * <pre>
     * office app 제한 여부
     * </pre>
     *
     * @return
     */
    public static boolean isOfficeRestricted(Context context) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);

        // Unrestricted only when both hold: the stored office flag is "true" in any case and the
        // office package is installed. For example, a flag of "true" with the package missing
        // still returns true.
        return !StringUtils.equalsIgnoreCase(userPreferences.getUseOfficeApp(), "true")
                || !PackageUtils.isPackageInstalled(context, NDriveConstants.getNaverOfficePackageName());
    }

    /**
     * <pre>
     * office app 사용 여부
     * </pre>
     *
     * @return
     */
    private String getUseOfficeApp() {
        // Private: the value is written only through setGetRegisterInfo and read only by
        // isOfficeRestricted.
        return get(KEY_USE_OFFICEAPP);
    }

    private void setUseOfficeApp(String value) {
        put(KEY_USE_OFFICEAPP, value);
    }

    public boolean useBodySearch() {
        // Only "Y" in either case enables body search.
        return StringUtils.equalsIgnoreCase(getBodySearch(), "Y");
    }

    public String getBodySearch() {
        return get(KEY_BODYSEARCH);
    }

    public void setBodySearch(String value) {
        put(KEY_BODYSEARCH, value);
    }

    public boolean useFileLink() {
        // Only "Y" in either case enables file links.
        return StringUtils.equalsIgnoreCase(getFileLink(), "Y");
    }

    public String getFileLink() {
        return get(KEY_FILELINK);
    }

    public void setFileLink(String value) {
        put(KEY_FILELINK, value);
    }

    /**
     * <pre>
     * naver profile image url
     * </pre>
     *
     * @return
     */
    public String getNaverProfileImageUrl() {
        return get(KEY_NAVER_PROFILE_IMAGE_URL);
    }

    public void setNaverProfileImageUrl(String value) {
        put(KEY_NAVER_PROFILE_IMAGE_URL, value);
    }

    /**
     * <pre>
     * max file size
     * </pre>
     *
     * @return
     */
    public long getMaxFileSize() {
        // Falls back to 4294967296 when nothing is stored. For example, a stored 0 (as left by
        // reset) or -5 also returns 4294967296, while a stored 1048576 is returned unchanged.
        long maxFileSize = get(KEY_MAX_FILE_SIZE, 4294967296L);

        return maxFileSize > 0 ? maxFileSize : 4294967296L;
    }

    public void setMaxFileSize(long fileSize) {
        // Any value may be stored; values of zero or below are replaced only when read.
        put(KEY_MAX_FILE_SIZE, fileSize);
    }
}
