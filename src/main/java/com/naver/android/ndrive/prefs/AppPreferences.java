/*
 * Keeps app-wide values in the app preference file: device keys, the installed and offered app
 * versions, push registration, the screen to reopen with its group and child ids, and welcome and
 * guide flags. One lazily created instance serves all callers. getLastActivity does more than
 * read: it checks the stored screen against the user's folder, group folder and download rights
 * from UserPreferences and rewrites the stored value when that screen does not fit the user.
 * Defaults and reset values for the screen and the group id depend on NDriveConfig.isNaver().
 */
package com.naver.android.ndrive.prefs;

import android.content.Context;

import com.naver.android.base.prefs.BasePreferences;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.ui.folder.GroupDomainActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;

public class AppPreferences extends BasePreferences {
    private static AppPreferences instance;
    private static final String PREF_NAME = "app";

    private static final String KEY_DEVICE_UNIQUE_KEY = "device_unique_key";
    /**
     * The previous device key is kept beside the current one until removePreDeviceUniqueKey
     * deletes it.
     */
    private static final String KEY_PRE_DEVICE_UNIQUE_KEY = "device_previous_unique_key";

    private static final String KEY_APP_VRESION = "app_version";
    private static final String KEY_NEW_APP_VERSION_NAME = "new_app_version_name";
    private static final String KEY_NEW_APP_VERSION_CODE = "new_app_version_code";
    private static final String KEY_NEW_APP_VERSION_URL = "new_app_version_url";
    private static final String KEY_PUSH_LOGIN_ID = "push_login_id";

    private static final String KEY_PUSH_TYPE = "push_type";
    private static final String KEY_PUSH_REGISTRAGTION_ID = "push_reg_id";

    private static final String KEY_LAST_ACTIVITY = "last_activity";
    private static final String KEY_LAST_GROUP_ID = "last_group_id";
    private static final String KEY_LAST_CHILD_ID = "last_child_id";


    //N Cloud keys
    private static final String KEY_SHOW_WELCOME_PAGE = "show_naver_cloud_welcome_page";
    private static final String KEY_SHOW_TOGETHER_GUIDE = "show_together_guide_ncloud";
    private static final String KEY_SHOW_MOMENT_GUIDE = "show_moment_guide_ncloud";


    public static final AppPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new AppPreferences(context, PREF_NAME);
        }

        return instance;
    }

    private AppPreferences(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    public void resetPush() {

        // Writes empty strings instead of removing the keys, so after a reset the push getters
        // read back empty values rather than their null fallback.
        setPushLoginId("");
        setPushType("");
        setPushRegistrationId("");
    }

    public void resetLastActivity() {
        // With isNaver the reset stores PhotoActivity, group 0 and child 4, and otherwise
        // MyFolderActivity, group 5 and child 0; the group fallback in getLastGroupId matches
        // these, while getLastChildId falls back to 4 in both cases.
        if(NDriveConfig.isNaver()) {
            setLastActivity(PhotoActivity.class.getName());
            setLastGroupId(0);
            setLastChildId(4);
        } else {
            setLastActivity(MyFolderActivity.class.getName());
            setLastGroupId(5);
            setLastChildId(0);
        }
    }

    public void setDeviceUniqueKey(String deviceUniqueKey) {
        put(KEY_DEVICE_UNIQUE_KEY, deviceUniqueKey);
    }

    public String getDeviceUniqueKey() {
        return (String) get(KEY_DEVICE_UNIQUE_KEY, null);
    }

    public void setPreDeviceUniqueKey(String preDeviceUniqueKey) {
        put(KEY_PRE_DEVICE_UNIQUE_KEY, preDeviceUniqueKey);
    }

    public String getPreDeviceUniqueKey() {
        return (String) get(KEY_PRE_DEVICE_UNIQUE_KEY, null);
    }

    public void removePreDeviceUniqueKey() {
        remove(KEY_PRE_DEVICE_UNIQUE_KEY);
    }

    public void setAppVersion(String appVersion) {
        put(KEY_APP_VRESION, appVersion);
    }

    public String getAppVersion() {
        return (String) get(KEY_APP_VRESION, null);
    }

    public void setNewAppVersionName(String newAppVersionName) {
        put(KEY_NEW_APP_VERSION_NAME, newAppVersionName);
    }

    public String getNewAppVersionName() {
        return (String) get(KEY_NEW_APP_VERSION_NAME, null);
    }

    public void setNewAppVersionCode(String newAppVersionCode) {
        put(KEY_NEW_APP_VERSION_CODE, newAppVersionCode);
    }

    public String getNewAppVersionCode() {
        return (String) get(KEY_NEW_APP_VERSION_CODE, null);
    }

    public void setNewAppVersionUrl(String url) {
        put(KEY_NEW_APP_VERSION_URL, url);
    }

    public String getNewAppVersionUrl() {
        return (String) get(KEY_NEW_APP_VERSION_URL, null);
    }

    public void setPushLoginId(String loginId) {
        put(KEY_PUSH_LOGIN_ID, loginId);
    }

    public String getPushLoginId() {
        return (String) get(KEY_PUSH_LOGIN_ID, null);
    }

    public void setPushType(String pushType) {
        put(KEY_PUSH_TYPE, pushType);
    }

    public String getPushType() {
        return (String) get(KEY_PUSH_TYPE, null);
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        put(KEY_PUSH_REGISTRAGTION_ID, pushRegistrationId);
    }

    public String getPushRegistrationId() {
        return (String) get(KEY_PUSH_REGISTRAGTION_ID, null);
    }

    public void setLastActivity(String activityClass) {
        put(KEY_LAST_ACTIVITY, activityClass);
    }

    public String getLastActivity() {
        String activityClass;

        // The fallback screen for an empty key follows the same isNaver split as
        // resetLastActivity.
        if(NDriveConfig.isNaver()) {
            activityClass = (String) get(KEY_LAST_ACTIVITY, PhotoActivity.class.getName());
        } else {
            activityClass = (String) get(KEY_LAST_ACTIVITY, MyFolderActivity.class.getName());
        }

        // All three rights are read fresh from UserPreferences on every call, so a change in the
        // user's rights corrects the stored screen on the next read.
        boolean isFolderUser = UserPreferences.getInstance(context).isFolderUser();
        boolean isGroupFolderUser = UserPreferences.getInstance(context).isGroupFolderUser();
        boolean hasStorageUsage = UserPreferences.getInstance(context).hasDownloadAuth();

        // A screen that needs folder rights is replaced when the user lacks them: a group folder
        // user goes to GroupDomainActivity, otherwise a user with download rights goes to
        // StorageActivity, and with neither the screen is left as it is but still written back.
        if(isFolderUser == false && (StringUtils.equals(MyFolderActivity.class.getName(), activityClass) || StringUtils.equals(ShareRootFolderActivity.class.getName(), activityClass))) {

            if (isGroupFolderUser) {
                activityClass = GroupDomainActivity.class.getName();
            } else {
                if(hasStorageUsage) {
                    activityClass = StorageActivity.class.getName();
                }
            }
            setLastActivity(activityClass);
        }

        // Same check for the group screen: a stored GroupDomainActivity without group rights
        // becomes MyFolderActivity for a folder user, or StorageActivity when the user has
        // download rights; e.g. no folder, no group and download rights turn GroupDomainActivity
        // into StorageActivity.
        if(isGroupFolderUser == false && StringUtils.equals(GroupDomainActivity.class.getName(), activityClass)) {
            if (isFolderUser) {
                activityClass = MyFolderActivity.class.getName();
            } else {
                if(hasStorageUsage) {
                    activityClass = StorageActivity.class.getName();
                }
            }

            setLastActivity(activityClass);
        }

        // Runs last, so it can also catch a StorageActivity picked above; the earlier checks only
        // pick StorageActivity when hasStorageUsage is true, so this step never reverts their
        // choice, and with no rights at all the stored StorageActivity is kept.
        if(hasStorageUsage == false && StringUtils.equals(StorageActivity.class.getName(), activityClass)) {
            if(isFolderUser) {
                activityClass = MyFolderActivity.class.getName();
            } else {
                if(isGroupFolderUser) {
                    activityClass = GroupDomainActivity.class.getName();
                }
            }

            setLastActivity(activityClass);
        }

        return activityClass;
    }

    public void setLastGroupId(int groupId) {
        put(KEY_LAST_GROUP_ID, groupId);
    }

    public int getLastGroupId() {
        // The fallback is 0 with isNaver and 5 otherwise, matching what resetLastActivity writes.
        return NDriveConfig.isNaver() ? (Integer) get(KEY_LAST_GROUP_ID, 0) : (Integer) get(KEY_LAST_GROUP_ID, 5);
    }

    public void setLastChildId(int childId) {
        put(KEY_LAST_CHILD_ID, childId);
    }

    public int getLastChildId() {
        // The fallback is 4 whatever the configuration, unlike resetLastActivity, which writes 0
        // for the non-Naver case.
        return (Integer) get(KEY_LAST_CHILD_ID, 4);
    }

    public void setShowWelcomePage(boolean showWelcomePage) {
        put(KEY_SHOW_WELCOME_PAGE, showWelcomePage);
    }

    /**
     * Defaults to true, so the welcome page shows until setShowWelcomePage(false) is called.
     */
    public boolean shouldShowWelcomePage() {
        return (Boolean) get(KEY_SHOW_WELCOME_PAGE, true);
    }

    public void setShowTogetherGuide(boolean together) {
        put(KEY_SHOW_TOGETHER_GUIDE, together);
    }

    public boolean shouldShowTogetherGuide() {
        return (Boolean) get(KEY_SHOW_TOGETHER_GUIDE, true);
    }

    public void setShowMomentGuide(boolean momentGuide) {
        put(KEY_SHOW_MOMENT_GUIDE, momentGuide);
    }

    public boolean shouldShowMomentGuide() {
        return (Boolean) get(KEY_SHOW_MOMENT_GUIDE, true);
    }
}
