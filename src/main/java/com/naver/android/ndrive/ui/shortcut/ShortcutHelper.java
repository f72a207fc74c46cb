/*
 * Builds the launcher broadcast that installs a home-screen shortcut to a folder. Callers must
 * call setInfo and setShareInfo (and optionally setWorksIconType) before getShortcutFolderIntent
 * or createShortcut, because the target intent, name and icon are all derived from the fields at
 * that moment. isShared picks the branch: a non-empty owner index different from the signed-in
 * user's index means another user's folder. An owner id starting with "@" marks a group folder.
 * The shortcut opens SplashActivity, and a next_activity extra names the folder screen to continue
 * to.
 */
package com.naver.android.ndrive.ui.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringStyle;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.folder.GroupFolderActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.SharedFolderActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

/**
 * 
 * 폴더 단축키 생성 헬퍼
 *
 */
public class ShortcutHelper {
    private static final String TAG = ShortcutHelper.class.getSimpleName();

    /**
     * Used to resolve SplashActivity, icon resources and user preferences, and to send the
     * broadcast.
     */
    private Context context;

    private String fetchPath;
    private long shareNo;
    private String subPath;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;

    private String shareName; // sharing의 shortcut을 생성하는 경우, findFolder에서 shareName을 받아온다
    private String shareInfo;

    /**
     * Group-folder icon colour: 1 is yellow, 2 red, 3 green, and anything else, including the
     * default 0, blue.
     */
    private int worksIconType;

    public ShortcutHelper(Context context){
        this.context = context;
    }

    public void setInfo(String fetchPath, String shareInfo) {
        this.fetchPath = fetchPath;
        this.shareInfo = shareInfo;
    }

    public void setShareInfo(String subPath, long shareNo, String ownerId, String ownerIdx, String ownerIdc, String shareName) {
        this.subPath = subPath;
        this.shareNo = shareNo;
        this.ownerId = ownerId;
        this.ownerIdx = ownerIdx;
        this.ownerIdc = ownerIdc;

        this.shareName = shareName;
    }

    public void setWorksIconType(int worksIconType) {
        this.worksIconType = worksIconType;
    }

    /**
     * 홈 스크린에 바로가기 생성 요청
     */
    public void createShortcut() {
        Intent shortcutIntent = getShortcutFolderIntent();
        if (shortcutIntent != null) {
            // The INSTALL_SHORTCUT action addresses the broadcast to launchers listening for it.
            context.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * Assembles the install request: the target intent, display name and icon resource.
     * "duplicate" is false so a launcher honouring that extra does not add a second identical
     * icon. Each part is computed fresh from the current fields.
     */
    public Intent getShortcutFolderIntent() {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getExtraShortcutIntent());

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getShortcutName());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, getShortcutIcon());
        shortcutIntent.putExtra("duplicate", false);
        return shortcutIntent;
    }

    private Intent getExtraShortcutIntent() {

        Intent extraShortcutIntent = new Intent();
        // The shortcut always enters through SplashActivity and names the real folder screen in
        // next_activity. CLEAR_TOP with SINGLE_TOP reuses a splash instance already on top instead
        // of stacking another.
        extraShortcutIntent.setClass(context, SplashActivity.class);
        extraShortcutIntent.setAction(Intent.ACTION_MAIN);
        extraShortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        extraShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        extraShortcutIntent.putExtra("root_path", "/");

        // Logs every field through the reflection-based toString.
        NLog.d(TAG, this.toString());

        // Shared folders carry the share number and owner fields with the path so the folder
        // screen can address another user's share. share_name falls back to NFileUtils.getLastPath
        // of fetchPath when the picker gave none.
        if (isShared()) {
            if (isGroupFolder()) {
                extraShortcutIntent.putExtra("next_activity", GroupFolderActivity.class.getName());
            } else {
                extraShortcutIntent.putExtra("next_activity", SharedFolderActivity.class.getName());
            }
            extraShortcutIntent.putExtra("path", subPath);
            extraShortcutIntent.putExtra("share_no", shareNo);
            extraShortcutIntent.putExtra("owner_id", ownerId);
            extraShortcutIntent.putExtra("owner_idx", ownerIdx);
            extraShortcutIntent.putExtra("owner_idc", ownerIdc);
            if(StringUtils.isEmpty(shareName)) {
                extraShortcutIntent.putExtra("share_name", NFileUtils.getLastPath(fetchPath));
            } else {
                extraShortcutIntent.putExtra("share_name", shareName);
            }
        } else {
            // Own folders need only the path for MyFolderActivity.
            extraShortcutIntent.putExtra("next_activity", MyFolderActivity.class.getName());
            extraShortcutIntent.putExtra("path", fetchPath);
        }
        return extraShortcutIntent;
    }

    /**
     * For shared folders the name is the first non-empty of three values: the last path of
     * subPath, then shareName, then the last path of fetchPath. Own folders use the context-taking
     * getLastPath overload.
     */
    private String getShortcutName() {
        String name;
        if (isShared()) {
            name = NFileUtils.getLastPath(subPath);
            if(StringUtils.isEmpty(name)) {
                name = shareName;
            }
            if(StringUtils.isEmpty(name)) {
                name = NFileUtils.getLastPath(fetchPath);
            }
        } else {
            name = NFileUtils.getLastPath(context, fetchPath);
        }
        return name;

    }

    /**
     * Group folders are coloured by worksIconType, and other users' folders use folder_widget_02.
     * Own folders choose by shareInfo, ignoring case: S or N gives 02, U gives 03, X gives 04, and
     * anything else, including null, gives 01.
     */
    private ShortcutIconResource getShortcutIcon() {
        ShortcutIconResource iconRes;
        if (isShared()) {
            if (isGroupFolder()) {
                // 워크스 폴더
                if (worksIconType == 1) { // 노랑
                    iconRes = ShortcutIconResource.fromContext(context, R.drawable.img_folder_yellow);
                } else if (worksIconType == 2) { // 빨강
                    iconRes = ShortcutIconResource.fromContext(context, R.drawable.img_folder_red);
                } else if (worksIconType == 3) { // 초록
                    iconRes = ShortcutIconResource.fromContext(context, R.drawable.img_folder_green);
                } else { // 파랑
                    iconRes = ShortcutIconResource.fromContext(context, R.drawable.img_folder_blue);
                }
            } else {
                // 공유받은 폴더
                iconRes = ShortcutIconResource.fromContext(context, R.drawable.folder_widget_02);
            }
        } else {
            // sharing
            if (StringUtils.equalsIgnoreCase(shareInfo, "S")) {
                iconRes = ShortcutIconResource.fromContext(context, R.drawable.folder_widget_02);
            } else if (StringUtils.equalsIgnoreCase(shareInfo, "N")) {
                iconRes = ShortcutIconResource.fromContext(context, R.drawable.folder_widget_02);
            } else if (StringUtils.equalsIgnoreCase(shareInfo, "U")) {
                iconRes = ShortcutIconResource.fromContext(context, R.drawable.folder_widget_03);
            } else if (StringUtils.equalsIgnoreCase(shareInfo, "X")) {
                iconRes = ShortcutIconResource.fromContext(context, R.drawable.folder_widget_04);
            } else {
                iconRes = ShortcutIconResource.fromContext(context, R.drawable.folder_widget_01);
            }
        }
        return iconRes;
    }

    /**
     * A null or empty ownerIdx always counts as the user's own folder. Otherwise it is compared
     * with the stored user index; for example ownerIdx "123" against user "456" returns true, and
     * equal values return false.
     */
    private boolean isShared() {
        boolean result = false;
        if (!StringUtils.isEmpty(ownerIdx)) {
            String userIdx = UserPreferences.getInstance(context).getUserIdx();
            if (!StringUtils.equals(ownerIdx, userIdx)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isGroupFolder() {
        // A null ownerId gives false, since StringUtils.startsWith handles null.
        return StringUtils.startsWith(ownerId, "@");
    }

    @Override
    public String toString() {
        // Multi-line reflection dump of every field, context included.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}
