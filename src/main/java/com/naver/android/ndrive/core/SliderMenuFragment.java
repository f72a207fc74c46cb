/*
 * Builds and drives the slide-out navigation menu hosted by an NDriveSlideMenuActivity. The menu
 * is an animated expandable list of groups and children. In the Naver configuration only, it also
 * has a profile header (settings, alarm, profile, storage usage, four group shortcut slots) and a
 * storage footer. onCreateView restores the expanded-group positions from SettingsPreferences into
 * a static list, then initView inflates the variant-specific header and wires one shared click
 * listener. Group and child taps either toggle a group and persist the list again, or launch the
 * item's target activity and send a click statistic. Public setters update badges, disk info and
 * group shortcuts; the badge setters only change adapter items, so notifyDataSetChanged must
 * follow for the list to redraw.
 */
package com.naver.android.ndrive.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.alarm.AlarmActivity;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.setting.SettingActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.together.group.GroupCreateCoverAndNameActivity;
import com.naver.android.ndrive.ui.together.group.GroupListForMeActivity;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.ndrive.ui.widget.AnimatedExpandableListView;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * Header views referenced by the gnb fields are only inflated in the Naver configuration, so they
 * stay null in other configurations. The public methods that touch them first check
 * NDriveConfig.isNaver() or null.
 */
public class SliderMenuFragment extends NDriveBaseFragment {
    private static final String TAG = SliderMenuFragment.class.getSimpleName();
    /**
     * Positions of expanded groups. The field is static, so it is shared by every instance of the
     * fragment. onCreateView replaces it from preferences, and every toggle writes it back as a
     * comma-separated string.
     */
    private static ArrayList<Integer> openedGroupPosition;
    /**
     * Host activity cast in onAttach. It is left as it was when the host is not an
     * NDriveSlideMenuActivity, because the cast failure is only logged.
     */
    private NDriveSlideMenuActivity activity;
    private AnimatedExpandableListView sliderMenuListView;
    private SliderMenuAdapter sliderMenuAdapter;
    private CheckableLinearLayout sliderStorageLayout;
    private ImageView gnbSettingView;
    private ImageView gnbAlarmView;
    private ImageView gnbAlarmNewView;
    private ImageView gnbProfilePictureView;
    private TextView gnbProfileNameText;

    private TextView gnbUsedSizeText;
    private TextView gnbTotalSizeText;
    private ImageView gnbSizeNoticeImage;
    private TextView gnbSizeNoticeText;
    private Button gnbSizeUpOrGiftButton;

    /**
     * Four shortcut slots, each made of a cover image, a stroke overlay, a name label and an
     * update badge. Slot index 0 to 3 matches the GroupListManager position used in
     * setTogetherListImage and startNextActivity.
     */
    private ImageView gnbTogetherFirst;
    private ImageView gnbTogetherSecond;
    private ImageView gnbTogetherThird;
    private ImageView gnbTogetherFourth;
    private TextView gnbTogetherViewMore;
    private ImageView gnbTogetherStrokeFirst;
    private ImageView gnbTogetherStrokeSecond;
    private ImageView gnbTogetherStrokeThird;
    private ImageView gnbTogetherStrokeFourth;
    private TextView gnbTogetherFirstGroupName;
    private TextView gnbTogetherSecondGroupName;
    private TextView gnbTogetherThirdGroupName;
    private TextView gnbTogetherFourthGroupName;
    private TextView gnbTogetherBadgeFirst;
    private TextView gnbTogetherBadgeSecond;
    private TextView gnbTogetherBadgeThird;
    private TextView gnbTogetherBadgeFourth;
    /**
     * Container of the shortcut slots, measured by getTogetherListAreaHeight and
     * getTogetherListAreaTop.
     */
    private LinearLayout gnbTogetherArea;

    public static SliderMenuFragment newInstance() {
        return new SliderMenuFragment();
    }

    public SliderMenuFragment() {
        NLog.i(TAG, "%s.constructor", getClass().getSimpleName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException is logged and swallowed, so a host of another type leaves
            // activity unset.
            this.activity = (NDriveSlideMenuActivity) activity;
        } catch (ClassCastException e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Restored before initView so the static list is ready when expandLastGroup or the group
        // click listener reads and changes it.
        openedGroupPosition = loadLastOpenedGroupListFromString(SettingsPreferences.getInstance(getActivity()).getLastOpenedGroupList());
        View view = inflater.inflate(R.layout.gnb_menu_fragment, container, false);

        initView(inflater, view);

        return view;
    }

    /**
     * Parses a comma-separated list such as "0,2," into [0, 2], because String.split drops the
     * trailing empty token that saveLastOpenedGroupList leaves. Null or empty input yields an
     * empty list, and input "1,x,3" yields [1].
     */
    private ArrayList<Integer> loadLastOpenedGroupListFromString(String string) {
        ArrayList<Integer> groupList = new ArrayList<>();
        try {
            if (StringUtils.isNotEmpty(string)) {
                String[] array = string.split(",");
                if (array != null && array.length > 0) {
                    for (String id : array) {
                        groupList.add(Integer.parseInt(id));
                    }
                }
            }
        } catch (NumberFormatException e) {
            // keep the positions parsed so far
        }

        return groupList;
    }

    /**
     * Writes each position followed by a comma, so [0, 2] is stored as "0,2," and an empty list is
     * stored as an empty string.
     */
    private void saveLastOpenedGroupList() {
        StringBuilder builder = new StringBuilder();
        for (Integer id : openedGroupPosition) {
            builder.append(id).append(",");
        }

        SettingsPreferences.getInstance(getActivity()).setLastOpenedGroupList(builder.toString());
    }

    /**
     * Chooses the layout variant once. The Naver configuration gets the profile header, group
     * shortcuts, storage footer and its own item layouts with no dividers. Other configurations
     * get a title header sized to the action bar. Both then share the adapter setup and click
     * listeners.
     */
    private void initView(LayoutInflater inflater, View view) {
        sliderMenuListView = (AnimatedExpandableListView) view.findViewById(R.id.gnb_menu_listview);

        if (NDriveConfig.isNaver()) {
            sliderMenuListView.setDividerHeight(0);
            sliderMenuAdapter = new SliderMenuAdapter(activity, R.layout.gnb_group_item_for_ndrive, R.layout.gnb_child_item_for_ndrive);

            // profile header view
            View profileLayout = inflater.inflate(R.layout.menu_slider_list_profile, null, false);

            gnbSettingView = (ImageView) profileLayout.findViewById(R.id.gnb_setting_view);
            gnbSettingView.setOnClickListener(onClickListener);

            gnbAlarmView = (ImageView) profileLayout.findViewById(R.id.gnb_alarm_view);
            gnbAlarmView.setOnClickListener(onClickListener);
            gnbAlarmNewView = (ImageView) profileLayout.findViewById(R.id.gnb_alarm_new_view);
            gnbAlarmNewView.setOnClickListener(onClickListener);

            // The initial alarm icon comes from the stored count. setAlarmBadge can only act after
            // gnbAlarmView and gnbAlarmNewView are assigned above.
            int newAlarmCount = BadgePreferences.getInstance(activity).getNewAlarmCount();
            setAlarmBadge(newAlarmCount);

            gnbProfilePictureView = (ImageView) profileLayout.findViewById(R.id.gnb_profile_picture_view);
            gnbProfilePictureView.setImageResource(R.drawable.gnb_default_profile);
            gnbProfilePictureView.setOnClickListener(onClickListener);

            String profileImageUrl = UserPreferences.getInstance(activity).getNaverProfileImageUrl();
            // The default drawable set above stays when the URL is null or contains "/nodata_".
            // Otherwise Glide replaces it with the image cropped to a circle.
            if (profileImageUrl != null && !StringUtils.contains(profileImageUrl, "/nodata_")) {
                Glide.with(activity)
                        .load(profileImageUrl)
                        .bitmapTransform(new CircleTransform(Glide.get(activity).getBitmapPool()))
                        .into(gnbProfilePictureView);
            }

            gnbProfileNameText = (TextView) profileLayout.findViewById(R.id.gnb_profile_name_text);
            gnbProfileNameText.setOnClickListener(onClickListener);
            String nickName = UserPreferences.getInstance(activity).getUserNickname();
            // A null nickname leaves the layout's default text; an empty one falls back to the
            // user ID.
            if (nickName != null) {
                if (nickName.length() > 0) {
                    gnbProfileNameText.setText(nickName);
                } else {
                    gnbProfileNameText.setText(UserPreferences.getInstance(activity).getUserId());
                }
            }

            gnbUsedSizeText = (TextView) profileLayout.findViewById(R.id.gnb_used_size_text);
            gnbTotalSizeText = (TextView) profileLayout.findViewById(R.id.gnb_total_size_text);

            gnbSizeNoticeImage = (ImageView) profileLayout.findViewById(R.id.gnb_size_notice_image);
            gnbSizeNoticeText = (TextView) profileLayout.findViewById(R.id.gnb_size_notice_text);
            gnbSizeUpOrGiftButton = (Button) profileLayout.findViewById(R.id.gnb_size_up_or_gift_button);
            gnbSizeUpOrGiftButton.setOnClickListener(onClickListener);

            // 함께 리스트 이미지
            gnbTogetherFirst = (ImageView) profileLayout.findViewById(R.id.together_icon_first);
            gnbTogetherFirst.setOnClickListener(onClickListener);

            gnbTogetherSecond = (ImageView) profileLayout.findViewById(R.id.together_icon_second);
            gnbTogetherSecond.setOnClickListener(onClickListener);

            gnbTogetherThird = (ImageView) profileLayout.findViewById(R.id.together_icon_third);
            gnbTogetherThird.setOnClickListener(onClickListener);

            gnbTogetherFourth = (ImageView) profileLayout.findViewById(R.id.together_icon_fourth);
            gnbTogetherFourth.setOnClickListener(onClickListener);

            gnbTogetherViewMore = (TextView) profileLayout.findViewById(R.id.together_view_more);
            gnbTogetherViewMore.setOnClickListener(onClickListener);

            // Stroke images share the click listener with their cover icons, so a tap on either
            // part of a slot opens the same group.
            gnbTogetherStrokeFirst = (ImageView) profileLayout.findViewById(R.id.together_stroke_first);
            gnbTogetherStrokeFirst.setOnClickListener(onClickListener);

            gnbTogetherStrokeSecond = (ImageView) profileLayout.findViewById(R.id.together_stroke_second);
            gnbTogetherStrokeSecond.setOnClickListener(onClickListener);

            gnbTogetherStrokeThird = (ImageView) profileLayout.findViewById(R.id.together_stroke_third);
            gnbTogetherStrokeThird.setOnClickListener(onClickListener);

            gnbTogetherStrokeFourth = (ImageView) profileLayout.findViewById(R.id.together_stroke_fourth);
            gnbTogetherStrokeFourth.setOnClickListener(onClickListener);

            // The click listener reads these labels back as the groupName passed to
            // startNextActivity.
            gnbTogetherFirstGroupName = (TextView) profileLayout.findViewById(R.id.together_text_first);
            gnbTogetherSecondGroupName = (TextView) profileLayout.findViewById(R.id.together_text_second);
            gnbTogetherThirdGroupName = (TextView) profileLayout.findViewById(R.id.together_text_third);
            gnbTogetherFourthGroupName = (TextView) profileLayout.findViewById(R.id.together_text_fourth);

            // Badges show each group's update count; setTogetherListImage hides them when the
            // count is zero or less.
            gnbTogetherBadgeFirst = (TextView) profileLayout.findViewById(R.id.together_badge_first);
            gnbTogetherBadgeSecond = (TextView) profileLayout.findViewById(R.id.together_badge_second);
            gnbTogetherBadgeThird = (TextView) profileLayout.findViewById(R.id.together_badge_third);
            gnbTogetherBadgeFourth = (TextView) profileLayout.findViewById(R.id.together_badge_fourth);

            gnbTogetherArea = (LinearLayout) profileLayout.findViewById(R.id.together_list);

            // storage footer view
            View footer = inflater.inflate(R.layout.menu_slider_list_footer, null, false);
            // The footer is checked at the end of initView when the host is already the
            // StorageActivity.
            sliderStorageLayout = (CheckableLinearLayout) footer.findViewById(R.id.base_menu_slider_storage_layout);
            sliderStorageLayout.setOnClickListener(onClickListener);

            // Header and footer are added before setAdapter, which ListView requires on older
            // Android versions.
            sliderMenuListView.addHeaderView(profileLayout);
            sliderMenuListView.addFooterView(footer);
        } else {
            ViewGroup profileLayout = (ViewGroup) inflater.inflate(R.layout.menu_slider_list_title, null, false);

            // Resolves the theme's actionBarSize attribute and converts it from a complex
            // dimension to pixels, so the title header is at least as tall as the action bar. If
            // the theme lacks the attribute, the layout height is kept.
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                profileLayout.setMinimumHeight(TypedValue.complexToDimensionPixelSize(tv.data, dm));
            }

            ImageView titleImage = (ImageView) profileLayout.findViewById(R.id.menu_slider_title_image);

            // Only the isNaverWorks and isNCS configurations swap the logo; any other keeps the
            // image from the layout.
            if (NDriveConfig.isNaverWorks()) {
                titleImage.setImageResource(R.drawable.title_bar_works_logo);
            } else if (NDriveConfig.isNCS()) {
                titleImage.setImageResource(R.drawable.title_bar_logo_ncs);
            }

            sliderMenuListView.addHeaderView(profileLayout);
            sliderMenuAdapter = new SliderMenuAdapter(activity, R.layout.gnb_group_item, R.layout.gnb_child_item);
        }

        sliderMenuListView.setAdapter(sliderMenuAdapter);
        // Removes the built-in expand indicator; arrow state is tracked in the adapter through
        // setGroupArrowType instead.
        sliderMenuListView.setGroupIndicator(null);

        sliderMenuListView.setOnGroupClickListener(onGroupClickListener);
        sliderMenuListView.setOnChildClickListener(onChildClickListener);

        if (NDriveConfig.isNaver()) {
            if (activity instanceof StorageActivity && sliderStorageLayout != null) {
                sliderStorageLayout.setChecked(true);
            }
        }
    }

    /**
     * Handles every group tap itself and returns true, so the list view does not run its own
     * expand or collapse on top of the animated one.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            SliderMenuBuilder.GroupItem item = sliderMenuAdapter.getGroup(groupPosition);

            // When the adapter reports arrow type -2 and the group has a target class, the group
            // acts as a plain link and launches that activity instead of toggling.
            if (sliderMenuAdapter.getGroupArrowType(groupPosition) == -2 && item.clazz != null) {
                startActivity(item);
            } else {
                if (sliderMenuListView.isGroupExpanded(groupPosition)) {
                    sliderMenuListView.collapseGroupWithAnimation(groupPosition);
                    sliderMenuAdapter.setGroupArrowType(groupPosition, false);

                    // Boxing the position makes this remove(Object), which removes by value. For
                    // [1, 3], collapsing group 3 removes the value 3, while remove(3) would index
                    // past the end.
                    openedGroupPosition.remove(new Integer(groupPosition));
                } else {
                    sliderMenuListView.expandGroupWithAnimation(groupPosition);
                    sliderMenuAdapter.setGroupArrowType(groupPosition, true);

                    openedGroupPosition.add(groupPosition);
                    // Scrolls to flat position (groupPosition + 1) * 5; for example, expanding
                    // group 2 scrolls to flat list position 15.
                    sliderMenuListView.smoothScrollToPosition((groupPosition + 1) * 5);
                }

                // Persists after either toggle so the next onCreateView restores the same expanded
                // groups.
                saveLastOpenedGroupList();
            }

            return true;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returns false when the child is missing or has no target class, leaving the tap
            // unhandled by this listener.
            boolean isProcess = false;
            SliderMenuBuilder.ChildItem item = sliderMenuAdapter.getChild(groupPosition, childPosition);

            if (item != null && item.clazz != null) {
                isProcess = true;
                startActivity(item);
                sendNClickLog(item);
            }

            return isProcess;
        }
    };

    /**
     * Search and settings open on top of the current task with no extra flags or animation. Every
     * other target replaces the whole task (NEW_TASK plus CLEAR_TASK), slides in, and is saved as
     * the last activity in AppPreferences.
     */
    private void startActivity(SliderMenuBuilder.SlideMenuItem item) {
        Intent intent = new Intent(activity, item.clazz);

        if (StringUtils.equals(item.clazz.getName(), FileSearchActivity.class.getName())) {
            startActivity(intent);
        } else if (StringUtils.equals(item.clazz.getName(), SettingActivity.class.getName())) {
            startActivity(intent);
        } else {
            // Must run before startActivity so the page extra travels with the intent.
            addChildPositionIfNeeded(item, intent);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            AppPreferences.getInstance(activity).setLastActivity(item.clazz.getName());
        }
    }

    /**
     * Only children of group id 0 pass their own id as the page_position extra; for example, child
     * id 2 puts page_position=2. Group items and other groups add nothing.
     */
    private void addChildPositionIfNeeded(SliderMenuBuilder.SlideMenuItem item, Intent intent) {
        if (item instanceof SliderMenuBuilder.ChildItem) {
            switch (((SliderMenuBuilder.ChildItem) item).groupId) {
                case 0:
                    intent.putExtra("page_position", item.id);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Maps group id and child id to a statistics label. Group ids 12, 1, 11 and 9 log one label
     * whatever the child. Groups 0 and 2 log a label per child id. Any other combination sends
     * nothing.
     */
    private void sendNClickLog(SliderMenuBuilder.ChildItem item) {
        NLog.d(TAG, "groupPosition == " + item.groupId + ", childPosition == " + item.id);

        if (item.groupId == 0) {
            switch (item.id) {
                case 0:
                    AceHelper.nClick(TAG, "gnb", "myphoto", null);
                    break;
                case 1:
                    AceHelper.nClick(TAG, "gnb", "album", null);
                    break;
                case 2:
                    AceHelper.nClick(TAG, "gnb", "photofolder", null);
                    break;
                case 3:
                    AceHelper.nClick(TAG, "gnb", "phone", null);
                    break;
                case 4:
                    AceHelper.nClick(TAG, "gnb", "special", null);
                    break;
            }
        } else if (item.groupId == 12) {
            AceHelper.nClick(TAG, "gnb", "video", null);
        } else if (item.groupId == 1) {
            AceHelper.nClick(TAG, "gnb", "doc", null);
        } else if (item.groupId == 11) {
            AceHelper.nClick(TAG, "gnb", "music", null);
        } else if (item.groupId == 2) {
            switch (item.id) {
                case 0:
                    AceHelper.nClick(TAG, "gnb", "myfolder", null);
                    break;
                case 1:
                    AceHelper.nClick(TAG, "gnb", "share", null);
                    break;
                case 2:
                    AceHelper.nClick(TAG, "gnb", "works", null);
                    break;
                case 3:
                    AceHelper.nClick(TAG, "gnb", "favorite", null);
                    break;
            }
        } else if (item.groupId == 9) {
            AceHelper.nClick(TAG, "gnb", "search", null);
        }
    }

    public void expandLastGroup() {
        if (sliderMenuListView != null && sliderMenuAdapter != null && NDriveConfig.isNaver()) {
            // The group id saved in AppPreferences is converted to an adapter position and merged
            // into the restored list. The list is saved only when that position was new, so
            // repeated calls add no duplicates.
            int groupPosition = sliderMenuAdapter.getGroupPosition(AppPreferences.getInstance(activity).getLastGroupId());

            if (!openedGroupPosition.contains(groupPosition)) {
                openedGroupPosition.add(groupPosition);
                saveLastOpenedGroupList();
            }

            // Positions outside 0 to getGroupCount() - 1, including any negative value, are
            // skipped.
            for (int position : openedGroupPosition) {
                if (position >= 0 && position < sliderMenuAdapter.getGroupCount()) {
                    long groupId = sliderMenuAdapter.getGroupId(position);

                    // Groups with ids 1, 3, 4, 11, 12 and 13 are never expanded here even when
                    // saved as open. The rest expand without animation and get the expanded arrow.
                    switch ((int) groupId) {
                        case 1:
                        case 3:
                        case 4:
                        case 11:
                        case 12:
                        case 13:
                            break;

                        default:
                            sliderMenuListView.expandGroup(position);
                            sliderMenuAdapter.setGroupArrowType(position, true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shared by all header and footer views. It dispatches on view id, and most branches send a
     * click statistic.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.base_menu_slider_storage_layout) {
                AceHelper.nClick(TAG, "gnb", "down", null);
                startStorageActivity();
            } else if (v.getId() == R.id.gnb_setting_view) {
                AceHelper.nClick(TAG, "gnb", "setting", null);
                startSettingActivity();
            } else if (v.getId() == R.id.gnb_alarm_view || v.getId() == R.id.gnb_alarm_new_view) {
                AceHelper.nClick(TAG, "gnb", "noti", null);
                startAlarmActivity();
            } else if (v.getId() == R.id.gnb_size_up_or_gift_button) {
                // Paid users get the gift page and others the space upgrade page; setDiskInfoView
                // sets the button label with the same check.
                if (UserPreferences.getInstance(activity).isPaidUser()) {
                    SpaceUtils.openSendGift(activity);
                    AceHelper.nClick(TAG, "gnb", "gift", null);
                } else {
                    SpaceUtils.openUpgradeSpaceUrl(activity);
                    AceHelper.nClick(TAG, "gnb", "1tbup", null);
                }
            } else if (v.getId() == R.id.together_icon_first || v.getId() == R.id.together_stroke_first) {
                // Passes the slot index and its current label to startNextActivity; the label only
                // matters when the slot has no group and the creation screen opens.
                startNextActivity(0, gnbTogetherFirstGroupName.getText().toString());
            } else if (v.getId() == R.id.together_icon_second || v.getId() == R.id.together_stroke_second) {
                startNextActivity(1, gnbTogetherSecondGroupName.getText().toString());
            } else if (v.getId() == R.id.together_icon_third || v.getId() == R.id.together_stroke_third) {
                startNextActivity(2, gnbTogetherThirdGroupName.getText().toString());
            } else if (v.getId() == R.id.together_icon_fourth || v.getId() == R.id.together_stroke_fourth) {
                startNextActivity(3, gnbTogetherFourthGroupName.getText().toString());
            } else if (v.getId() == R.id.together_view_more) {
                GroupListForMeActivity.startActivity(activity);
                AceHelper.nClick(TAG, "gnb", "grpmore", null);
            } else if (v.getId() == R.id.gnb_profile_picture_view || v.getId() == R.id.gnb_profile_name_text) {
                // Profile picture and name both show the same dialog instead of opening a screen.
                showDialog(DialogType.HowToChangeProfile);
            }
        }
    };

    /**
     * Opens the group at the given GroupListManager position when one exists, clearing the task
     * and recording TogetherListActivity as the last activity. Otherwise it opens group creation
     * prefilled with groupName. The creation statistic depends on whether groupName equals the
     * together_group_new_group string.
     */
    public void startNextActivity(int position, String groupName) {
        if (GroupListManager.getInstance(activity).isItem(position)) {
            int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            GroupResponse item = GroupListManager.getInstance(activity).getItemByPosition(position);
            TogetherListActivity.startActivity(activity, intentFlags, item.getGroupId(), item.getCoverUrl(), item.getGroupName(), 10);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            AppPreferences.getInstance(activity).setLastActivity(TogetherListActivity.class.getName());
            AceHelper.nClick(TAG, "gnb", "grpselect", null);
        } else {
            GroupCreateCoverAndNameActivity.startActivity(activity, groupName, GroupCreateCoverAndNameActivity.CreateType.CREATE, null, null);
            if (StringUtils.equals(groupName, getString(R.string.together_group_new_group))) {
                AceHelper.nClick(TAG, "gnb", "newgroup", null);
            } else {
                AceHelper.nClick(TAG, "gnb", "drfgroup", null);
            }
        }
    }

    /**
     * Shows the highlighted icon for any count above zero and the plain one for zero or negative.
     * Does nothing before the Naver header exists.
     */
    public void setAlarmBadge(int count) {
        if (gnbAlarmView != null && gnbAlarmNewView != null) {
            if (count > 0) {
                gnbAlarmView.setVisibility(View.GONE);
                gnbAlarmNewView.setVisibility(View.VISIBLE);
            } else {
                gnbAlarmView.setVisibility(View.VISIBLE);
                gnbAlarmNewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes only the adapter item, so call notifyDataSetChanged to redraw. Unknown group ids are
     * ignored.
     */
    public void setMenuGroupBadge(int groupId, boolean isNew) {
        SliderMenuBuilder.GroupItem groupItem = sliderMenuAdapter.getGroupById(groupId);
        if (groupItem != null) {
            groupItem.isNew = isNew;
        }
    }

    /**
     * Recomputes a group's new flag from its children. Children with badge counts 0, 3 and 0 sum
     * to 3, so isNew becomes true; a sum of zero clears it.
     */
    public void updateMenuGroupBadge(int groupId) {
        int groupPosition = sliderMenuAdapter.getGroupPosition(groupId);
        // getRealChildrenCount bounds the loop; a null child from getChild is skipped.
        int count = sliderMenuAdapter.getRealChildrenCount(groupPosition);

        int totalChildBadgeCount = 0;
        for (int i = 0; i < count; i++) {
            SliderMenuBuilder.ChildItem childItem = sliderMenuAdapter.getChild(groupPosition, i);
            if (childItem != null) {
                totalChildBadgeCount += childItem.badgeCount;
            }
        }

        SliderMenuBuilder.GroupItem groupItem = sliderMenuAdapter.getGroupById(groupId);
        if (groupItem != null) {
            if (totalChildBadgeCount > 0) {
                groupItem.isNew = true;
            } else {
                groupItem.isNew = false;
            }
        }
    }

    /**
     * Sets one child's badge count without touching its group. Call updateMenuGroupBadge and
     * notifyDataSetChanged so the group flag and the display follow.
     */
    public void setMenuChildBadge(int groupId, int childId, int count) {
        SliderMenuBuilder.ChildItem childItem = sliderMenuAdapter.getChildById(groupId, childId);
        if (childItem != null) {
            childItem.badgeCount = count;
        }
    }

    /**
     * The adapter is null until initView creates it, in which case nothing happens.
     */
    public void notifyDataSetChanged() {
        if (sliderMenuAdapter != null) {
            sliderMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sizes are formatted with the pattern "###,###.#". The notice shows at most one message,
     * checked in this order: expiry within 1 to 15 days, usage over quota, then less than 2 free
     * GiB.
     */
    public void setDiskInfoView(long usedSpace, long totalSpace, long remainedDays) {
        if (NDriveConfig.isNaver()) {
            gnbUsedSizeText.setText(SpaceUtils.getReadableFileSize(usedSpace, "###,###.#"));
            gnbTotalSizeText.setText(SpaceUtils.getReadableFileSize(totalSpace, "###,###.#"));

            if (remainedDays > 0 && remainedDays <= 15) {
                gnbSizeNoticeText.setText(String.format(getResources().getString(R.string.gnb_payment_expiring), remainedDays));
                gnbSizeNoticeText.setTextColor(Color.parseColor("#FFFFFF"));
                gnbSizeNoticeImage.setColorFilter(Color.parseColor("#FFFFFF"));
                gnbSizeNoticeImage.setVisibility(View.VISIBLE);
                gnbSizeNoticeText.setVisibility(View.VISIBLE);
            } else if (usedSpace > totalSpace) {
                gnbSizeNoticeText.setText(R.string.gnb_size_exceed);
                gnbSizeNoticeText.setTextColor(Color.parseColor("#FF9696"));
                gnbSizeNoticeImage.setColorFilter(Color.parseColor("#FF9696"));
                gnbSizeNoticeImage.setVisibility(View.VISIBLE);
                gnbSizeNoticeText.setVisibility(View.VISIBLE);
            } else if ((totalSpace - usedSpace) / 1024 / 1024 / 1024 < 2) {
                gnbSizeNoticeText.setText(R.string.gnb_size_insufficient);
                gnbSizeNoticeText.setTextColor(Color.parseColor("#FFFF00"));
                gnbSizeNoticeImage.setColorFilter(Color.parseColor("#FFFF00"));
                gnbSizeNoticeImage.setVisibility(View.VISIBLE);
                gnbSizeNoticeText.setVisibility(View.VISIBLE);
            } else {
                gnbSizeNoticeImage.setVisibility(View.GONE);
                gnbSizeNoticeText.setVisibility(View.GONE);
            }

            // The label follows the same paid-user check as the click handler, so the text and the
            // action agree.
            if (UserPreferences.getInstance(activity).isPaidUser()) {
                gnbSizeUpOrGiftButton.setText(R.string.gnb_size_gift);
            } else {
                gnbSizeUpOrGiftButton.setText(R.string.gnb_size_up);
            }
        }
    }

    /**
     * Opening alarms resets the stored new-alarm count to zero and swaps back to the plain icon
     * directly, the same state setAlarmBadge(0) produces.
     */
    private void startAlarmActivity() {
        Intent intent = new Intent(activity, AlarmActivity.class);

        startActivity(intent);
        BadgePreferences.getInstance(activity).setNewAlarmCount(0);
        gnbAlarmView.setVisibility(View.VISIBLE);
        gnbAlarmNewView.setVisibility(View.GONE);
    }

    private void startSettingActivity() {
        Intent intent = new Intent(activity, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing when the host is already StorageActivity, so the footer never restarts its own
     * screen.
     */
    private void startStorageActivity() {
        if (!(activity instanceof StorageActivity)) {
            Intent intent = new Intent(activity, StorageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            AppPreferences.getInstance(activity).setLastActivity(StorageActivity.class.getName());
        }
    }

    /**
     * 함께 리스트를 화면에 표시
     */
    public int setTogetherUI() {
        // Returns the sum of the update counts of the groups shown in the four slots. It stays 0
        // outside the Naver configuration or when there are no groups.
        int totalUpdateCount = 0;
        if (NDriveConfig.isNaver()) {
            int maxCount = 4;
            int size = GroupListManager.getInstance(activity).getCount();
            if (size > 0) {
                totalUpdateCount += setTogetherListImage(0, gnbTogetherFirst, gnbTogetherStrokeFirst, gnbTogetherFirstGroupName, gnbTogetherBadgeFirst);
                totalUpdateCount += setTogetherListImage(1, gnbTogetherSecond, gnbTogetherStrokeSecond, gnbTogetherSecondGroupName, gnbTogetherBadgeSecond);
                totalUpdateCount += setTogetherListImage(2, gnbTogetherThird, gnbTogetherStrokeThird, gnbTogetherThirdGroupName, gnbTogetherBadgeThird);
                totalUpdateCount += setTogetherListImage(3, gnbTogetherFourth, gnbTogetherStrokeFourth, gnbTogetherFourthGroupName, gnbTogetherBadgeFourth);
                // When fewer than four groups exist, the slot at index size gets the new-group
                // tile. With 2 groups, slots 0 and 1 show groups, slot 2 shows the new tile and
                // slot 3 stays hidden.
                setTogetherNewImage(size);

                // With maxCount 4, the view-more link appears only when there are 4 or more
                // groups.
                if (size <= maxCount - 1) {
                    gnbTogetherViewMore.setVisibility(View.GONE);
                } else {
                    gnbTogetherViewMore.setVisibility(View.VISIBLE);
                }
            } else {
                // With no groups, four placeholder tiles are shown instead: three suggested covers
                // and a new-group tile. startNextActivity later passes their labels to the
                // creation screen.
                gnbTogetherViewMore.setVisibility(View.GONE);
                setInitTogetherViews();
            }
        }
        return totalUpdateCount;
    }

    /**
     * Fills slot i from GroupListManager position i, or hides all four parts when there is no item
     * there. Returns the group's update count, or 0 for an empty slot.
     */
    private int setTogetherListImage(int i, ImageView urlImg, ImageView strokeImg, TextView groupName, TextView badgeCount) {
        int updateCount = 0;
        if (GroupListManager.getInstance(activity).isItem(i)) {
            strokeImg.setVisibility(View.VISIBLE);
            GroupResponse item = GroupListManager.getInstance(activity).getItemByPosition(i);

            urlImg.setVisibility(View.VISIBLE);
            // The cover URL goes through Thumbnail.getFaceThumbnailUrl with a fixed size argument
            // before Glide loads it.
            Glide.with(activity).load(Thumbnail.getFaceThumbnailUrl(item.getCoverUrl(), "ff200_200")).into(urlImg);

            groupName.setVisibility(View.VISIBLE);
            groupName.setText(item.getGroupName());

            updateCount = item.getUpdateCount();
            if (updateCount > 0) {
                badgeCount.setVisibility(View.VISIBLE);
                badgeCount.setText(String.valueOf(updateCount));
            } else {
                badgeCount.setVisibility(View.GONE);
            }
        } else {
            urlImg.setVisibility(View.GONE);
            strokeImg.setVisibility(View.GONE);
            groupName.setVisibility(View.GONE);
            badgeCount.setVisibility(View.GONE);
        }

        return updateCount;
    }

    /**
     * Only sizes 0 to 3 have a free slot. Size 0 never arrives from setTogetherUI, which handles
     * that case with setInitTogetherViews.
     */
    private void setTogetherNewImage(int size) {
        if (size <= 3) {
            switch (size) {
                case 0:
                    setNewImage(gnbTogetherFirst, gnbTogetherStrokeFirst, gnbTogetherFirstGroupName);
                    break;

                case 1:
                    setNewImage(gnbTogetherSecond, gnbTogetherStrokeSecond, gnbTogetherSecondGroupName);
                    break;

                case 2:
                    setNewImage(gnbTogetherThird, gnbTogetherStrokeThird, gnbTogetherThirdGroupName);
                    break;
                case 3:
                    setNewImage(gnbTogetherFourth, gnbTogetherStrokeFourth, gnbTogetherFourthGroupName);
                    break;
            }
        }
    }

    /**
     * Turns a slot into the create-group tile: fixed image and label, no stroke. The badge keeps
     * the state setTogetherListImage gave it, which is hidden for an empty slot.
     */
    private void setNewImage(ImageView urlImg, ImageView strokeImg, TextView groupName) {
        urlImg.setVisibility(View.VISIBLE);
        urlImg.setImageResource(R.drawable.menu_together_thum_new);

        strokeImg.setVisibility(View.GONE);

        groupName.setVisibility(View.VISIBLE);
        groupName.setText(R.string.gnb_group_together_new);
    }

    /**
     * Resets every slot's image, stroke and badge to the placeholder state used when no groups
     * exist.
     */
    private void setInitTogetherViews() {
        gnbTogetherFirst.setImageResource(R.drawable.group_cover_family);
        gnbTogetherFirst.setVisibility(View.VISIBLE);
        gnbTogetherStrokeFirst.setVisibility(View.VISIBLE);
        gnbTogetherFirstGroupName.setText(R.string.together_group_family);
        gnbTogetherBadgeFirst.setVisibility(View.GONE);

        gnbTogetherSecond.setImageResource(R.drawable.group_cover_lover);
        gnbTogetherSecond.setVisibility(View.VISIBLE);
        gnbTogetherStrokeSecond.setVisibility(View.VISIBLE);
        gnbTogetherSecondGroupName.setText(R.string.together_group_lover);
        gnbTogetherBadgeSecond.setVisibility(View.GONE);

        gnbTogetherThird.setImageResource(R.drawable.group_cover_friends);
        gnbTogetherThird.setVisibility(View.VISIBLE);
        gnbTogetherStrokeThird.setVisibility(View.VISIBLE);
        gnbTogetherThirdGroupName.setText(R.string.together_group_friend);
        gnbTogetherBadgeThird.setVisibility(View.GONE);

        // The fourth slot mirrors setNewImage but uses the together_group_new_group label, the
        // text startNextActivity compares to pick the newgroup statistic.
        gnbTogetherFourth.setImageResource(R.drawable.menu_together_thum_new);
        gnbTogetherFourth.setVisibility(View.VISIBLE);
        gnbTogetherStrokeFourth.setVisibility(View.GONE);
        gnbTogetherFourthGroupName.setText(R.string.together_group_new_group);
        gnbTogetherBadgeFourth.setVisibility(View.GONE);
    }

    /**
     * Both measurements are 0 when the Naver header was never inflated, and also before the area
     * has been laid out.
     */
    public int getTogetherListAreaHeight() {
        return gnbTogetherArea == null ? 0 : gnbTogetherArea.getHeight();
    }

    public int getTogetherListAreaTop() {
        return gnbTogetherArea == null ? 0 : gnbTogetherArea.getTop();
    }
}
