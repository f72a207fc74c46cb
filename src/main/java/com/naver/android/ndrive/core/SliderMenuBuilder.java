/*
 * Builds the ordered list of menu groups, each holding its child entries, for the slider menu
 * adapter. build() reads badge counts from BadgePreferences and user flags from UserPreferences,
 * then adds groups and children in display order through addGroup and addChild. The Naver build
 * gets expandable photo and folder groups beside flat media groups. Other builds get a flat list
 * of groups that each open an activity. The list lives in the builder, so calling build() again on
 * the same instance appends a second copy.
 */
package com.naver.android.ndrive.core;

import android.content.Context;

import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.document.DocumentActivity;
import com.naver.android.ndrive.ui.folder.GroupDomainActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.ProtectedFolderActivity;
import com.naver.android.ndrive.ui.folder.RecentFolderActivity;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.ui.music.MusicActivity;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.setting.SettingActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;
import com.naver.android.ndrive.ui.video.VideoActivity;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

public class SliderMenuBuilder {

    /**
     * Group arrow states. NONE hides the arrow, RIGHT shows a right arrow, and CLOSE and OPEN show
     * the down and up arrows that setGroupArrowType toggles between.
     */
    public static final int ARROW_TYPE_NONE = -2;
    public static final int ARROW_TYPE_CLOSE = -1;
    public static final int ARROW_TYPE_RIGHT = 0;
    public static final int ARROW_TYPE_OPEN = 1;
	
    /**
     * These ids are not positions, because positions follow the order of calls in build().
     * MENU_GROUP_PHOTO is 0, yet MENU_GROUP_DOCUMENT (1) sits at position 2 in the Naver build.
     */
    public static final int MENU_GROUP_PHOTO = 0;
    public static final int MENU_GROUP_VIDEO = 12;
    public static final int MENU_GROUP_DOCUMENT = 1;
    public static final int MENU_GROUP_MUSIC = 11;
    /**
     * Child ids only need to be unique within their group. The values 0 to 4 recur among the
     * folder children.
     */
    public static final int MENU_CHILD_PHOTO_MOMENT = 4;
    public static final int MENU_CHILD_PHOTO_MY = 0;
    public static final int MENU_CHILD_PHOTO_ALBUM = 1;
    public static final int MENU_CHILD_PHOTO_FOLDER = 2;
    public static final int MENU_CHILD_PHOTO_DEVICE = 3;

    public static final int MENU_GROUP_FOLDER = 2;
    public static final int MENU_CHILD_FOLDER_MY = 0;
	public static final int MENU_CHILD_FOLDER_SHARE = 1;
	public static final int MENU_CHILD_FOLDER_PROTECT = 3;
	public static final int MENU_CHILD_FOLDER_GROUP = 2;
	public static final int MENU_CHILD_FOLDER_RECENT = 4;

	/**
	 * Group ids for the flat, non-Naver menu, where each former folder child becomes a group of
	 * its own.
	 */
	public static final int MENU_GROUP_MY_FOLDER = 5;
	public static final int MENU_GROUP_SHARE_FOLDER_ = 6;
	public static final int MENU_GROUP_GROUP_FOLDER = 7;
	public static final int MENU_GROUP_PROTECT_FOLDER = 8;
	public static final int MENU_GROUP_RECENT = 3;
	public static final int MENU_GROUP_STORAGE = 4;
	public static final int MENU_GROUP_SEARCH = 9;
	public static final int MENU_GROUP_SETTINGS = 10;

    public static final int MENU_GROUP_TOGTHER = 13;


	/*
	 * 메뉴 항목 추가
	 * 1. item.id는 클래스 내에 static final로 선언
	 * 2. SliderMenuBuilder.build() 내에서 addGroup( SliderMenuBuilder.MENU_GROUP_조작명 ...   ) 함수를 추가해야 메뉴에 등록됨.
	 * 	     addGroup(int groupId, int icon, int title, boolean isNew, int arrowType, Class clazz)
	 */
	
	private static final String TAG = SliderMenuBuilder.class.getSimpleName();
    /**
     * Filled by build(). addChild searches it, so a group must be added before its children.
     */
    private ArrayList<GroupItem> items;

    private Context context;

    public SliderMenuBuilder(Context context) {
        this.context = context;

        items = new ArrayList<GroupItem>();
    }

    public ArrayList<GroupItem> build() {

        // Any pending notice turns on the new mark of the settings group. Only the non-Naver
        // branch uses this flag.
        int noticeNewCount = BadgePreferences.getInstance(context).getNewNoticeCount();
        boolean settingNewBadge = false;
        if (noticeNewCount > 0) {
            settingNewBadge = true;
        }

        if (NDriveConfig.isNaver()) {
            // naver 버전
            int newAlbumCount = BadgePreferences.getInstance(context).getNewAlbumCount();
            boolean photoNewBadge = false;
            if (newAlbumCount > 0) {
                photoNewBadge = true;
            }

            int newShareCount = BadgePreferences.getInstance(context).getNewShareCount();
            boolean folderNewBadge = false;
            if (newShareCount > 0){
                folderNewBadge = true;
            }

            // Icon -1 makes the adapter hide the group icon. The photo group opens no activity
            // itself (null class) and starts with the closed arrow, so it expands instead.
            addGroup(MENU_GROUP_PHOTO, -1, R.string.gnb_group_photo, photoNewBadge, ARROW_TYPE_CLOSE, null);
            addChild(MENU_GROUP_PHOTO, MENU_CHILD_PHOTO_MOMENT, -1, R.string.gnb_child_moment, 0, PhotoActivity.class);
            addChild(MENU_GROUP_PHOTO, MENU_CHILD_PHOTO_MY, -1, R.string.gnb_child_my_photo, 0, PhotoActivity.class);
            // The album child shows the raw new-album count as its badge. The adapter hides it
            // when the count is 0.
            addChild(MENU_GROUP_PHOTO, MENU_CHILD_PHOTO_ALBUM, -1, R.string.gnb_child_album, newAlbumCount, PhotoActivity.class);
            addChild(MENU_GROUP_PHOTO, MENU_CHILD_PHOTO_FOLDER, -1, R.string.gnb_child_photo_folder, 0, PhotoActivity.class);
            addChild(MENU_GROUP_PHOTO, MENU_CHILD_PHOTO_DEVICE, -1, R.string.gnb_child_device_media, 0, PhotoActivity.class);

            addGroup(MENU_GROUP_VIDEO, -1, R.string.gnb_group_video, false, ARROW_TYPE_NONE, VideoActivity.class);
            addGroup(MENU_GROUP_DOCUMENT, -1, R.string.gnb_group_document, false, ARROW_TYPE_NONE, DocumentActivity.class);
            addGroup(MENU_GROUP_MUSIC, -1, R.string.gnb_group_music, false, ARROW_TYPE_NONE, MusicActivity.class);

            addGroup(MENU_GROUP_FOLDER, -1, R.string.gnb_group_folder, folderNewBadge, ARROW_TYPE_CLOSE, null);
            addChild(MENU_GROUP_FOLDER, MENU_CHILD_FOLDER_MY, -1, R.string.gnb_child_my_folders, 0, MyFolderActivity.class);
            addChild(MENU_GROUP_FOLDER, MENU_CHILD_FOLDER_SHARE, -1, R.string.gnb_child_share, newShareCount, ShareRootFolderActivity.class);

            // The group folder child is added between share and favorites only for group folder
            // users, which shifts the positions of later children.
            boolean isGroupFolderUser =  UserPreferences.getInstance(context).isGroupFolderUser();
            if (isGroupFolderUser) {
                addChild(MENU_GROUP_FOLDER, MENU_CHILD_FOLDER_GROUP, -1, R.string.gnb_child_group, 0, GroupDomainActivity.class);
            }
            addChild(MENU_GROUP_FOLDER, MENU_CHILD_FOLDER_PROTECT, -1, R.string.gnb_child_favorate, 0, ProtectedFolderActivity.class);
            addChild(MENU_GROUP_FOLDER, MENU_CHILD_FOLDER_RECENT, -1, R.string.gnb_child_recently_update, 0, RecentFolderActivity.class);

        } else {
            // Non-Naver build: groups depend on folder, group folder and download flags, and none
            // of them has children.
            boolean isFolderUser = UserPreferences.getInstance(context).isFolderUser();
            if(isFolderUser){
                addGroup(MENU_GROUP_MY_FOLDER, R.drawable.icon_myfolder_selector, R.string.gnb_child_my_folders, false, ARROW_TYPE_NONE, MyFolderActivity.class);
                addGroup(MENU_GROUP_SHARE_FOLDER_, R.drawable.icon_sharefolder_selector, R.string.gnb_child_share, false, ARROW_TYPE_NONE, ShareRootFolderActivity.class);
            }
            boolean isGroupFolderUser =  UserPreferences.getInstance(context).isGroupFolderUser();
            if(isGroupFolderUser) addGroup(MENU_GROUP_GROUP_FOLDER, R.drawable.icon_works_selector, R.string.gnb_child_group, false, ARROW_TYPE_NONE, GroupDomainActivity.class);

            // Favorites and recent appear only for folder or group folder users. For example, a
            // group folder user without folder access or download auth gets group folder,
            // favorites, recent, search and settings, in that order.
            if(isFolderUser || isGroupFolderUser){
                addGroup(MENU_GROUP_PROTECT_FOLDER, R.drawable.icon_important_selector, R.string.gnb_child_favorate, false, ARROW_TYPE_NONE, ProtectedFolderActivity.class);
                addGroup(MENU_GROUP_RECENT, R.drawable.icon_re_file_selector, R.string.gnb_child_recently_update, false, ARROW_TYPE_NONE, RecentFolderActivity.class);
            }

            boolean hasDownloadAuth = UserPreferences.getInstance(context).hasDownloadAuth();
            if(hasDownloadAuth){
                addGroup(MENU_GROUP_STORAGE, R.drawable.icon_keep_selector, R.string.gnb_group_storage, false, ARROW_TYPE_NONE, StorageActivity.class);
            }

            // Search and settings are added in every non-Naver case, so that menu is never empty.
            addGroup(MENU_GROUP_SEARCH, R.drawable.icon_search_selector, R.string.gnb_group_search, false, ARROW_TYPE_NONE, FileSearchActivity.class);
            addGroup(MENU_GROUP_SETTINGS, R.drawable.icon_setting_selector, R.string.gnb_group_setting, settingNewBadge, ARROW_TYPE_NONE, SettingActivity.class);
        }

        return items;
    }

    /**
     * Appends the group, so the call order sets display position. Duplicate ids are not checked,
     * and lookups by id find the first one.
     */
    private void addGroup(int groupId, int icon, int title, boolean isNew, int arrowType, Class clazz) {
        GroupItem item = new GroupItem();
        item.id = groupId;
        item.icon = icon;
        item.title = title;
        item.isNew = isNew;
        item.arrowType = arrowType;
        item.clazz = clazz;

        items.add(item);
    }

    /**
     * Attaches the child to the first group with a matching id. Called before that group is added,
     * the child is dropped without error.
     */
    private void addChild(int groupId, int childId, int icon, int title, int badgeCount, Class clazz) {
        ChildItem item = new ChildItem();
        item.groupId = groupId;
        item.id = childId;
        item.icon = icon;
        item.title = title;
        item.badgeCount = badgeCount;
        item.clazz = clazz;

        for (GroupItem groupItem : items) {
            if (groupItem.id == groupId) {
                groupItem.childItems.add(item);
                break;
            }
        }
    }

    /**
     * Fields shared by groups and children. toString lists every field by reflection.
     */
    protected class SlideMenuItem {
        int id;
        int icon;
        int title;
        /**
         * Activity opened by the entry. It is null for expandable Naver groups, and the adapter's
         * class-name lookup skips null entries.
         */
        Class<?> clazz;

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }

    protected class GroupItem extends SlideMenuItem {
        boolean isNew;
        /**
         * Mutable after build: the adapter's setGroupArrowType rewrites it when a group opens or
         * closes.
         */
        int arrowType;

        ArrayList<ChildItem> childItems;

        protected GroupItem() {
            childItems = new ArrayList<SliderMenuBuilder.ChildItem>();
        }
    }

    /**
     * groupId repeats the parent's id so the adapter can compare a child with the stored last
     * group id without a lookup.
     */
    protected class ChildItem extends SlideMenuItem {
        int groupId;
        int badgeCount;

        protected ChildItem() {
            super();
        }
    }

}
