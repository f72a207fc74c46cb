/*
 * Manages an activity's custom action bar. initialize stores the activity and a single shared
 * click listener and switches the bar to custom-view display. setCustomView then sets a layout and
 * looks up each known control by id, attaching that listener to the clickable ones. Every later
 * show, hide, enable, text and count call works on the cached views and does nothing when the
 * current layout lacks that view, so one class serves layouts that contain only some controls. The
 * list mode and the white-layout and new-content flags are plain state that the count methods and
 * the menu icon read.
 */
package com.naver.android.ndrive.core;

import android.app.ActionBar;
import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.nhn.android.works.drive.R;

/**
 * ActionBar
 *
 */
public class NDriveActionBar {

    /**
     * Set by initialize; while it is null, setCustomView and the resource-id title setters do
     * nothing.
     */
    private Activity activity;
    /**
     * Read by the count setters to decide whether a zero count is hidden; initialize resets it to
     * NORMAL.
     */
    private ListMode listMode = ListMode.NORMAL;
    /** 액션바 배경 색 View */
    private View backgroundColorView;
    /** 메뉴 버튼 */
    private View menuButton;
    /** 검색 버튼 */
    private View searchButton;
    /** 편집 버튼 */
    private View editModeButton;
    /** 업로드 버튼 */
    private View uploadButton;
    /** 닫기 버튼 */
    private View closeButton;
    /** 뒤로가기 버튼 */
    private View backButton;
    /** 확인 버튼 */
    private View confirmButton;
    /** 정렬 버튼 */
    private View sortButton;
    /** 그룹관리 버튼 */
    private View groupListButton;
    /** 설정 버튼 */
    private View settingButton;
    /** 체크 버튼 */
    private CheckBox checkAllButton;
    /** 제목 */
    private TextView titleText;
    /** 제목 숫자 */
    private TextView countText;
    /** 제목 텍스트 */
    private TextView title2Text;
    /** 제목 숫자 */
    private TextView count2Text;
    /** 액션바에서 페이지 이동 기능 컨테이너 */
    private View pageMoveLayout;
    /** 페이지 이동 TextView */
    private TextView pageMoveText;
    /** 전체 확인 컨테이너 */
    private View confirmAllLayout;
    /** 전체 확인 버튼 */
    private TextView confirmAllText;

    /**
     * The same instance is attached to every clickable control, so it has to tell the controls
     * apart by the clicked view.
     */
    private View.OnClickListener listener;

    /**
     * Changed only through setHasNewContent, which also redraws the menu icon.
     */
    private boolean hasNewContent = false;

    /**
     * Chooses the dark or light menu icon in setHasNewContent; setting it alone does not redraw
     * the icon.
     */
    private boolean isWhiteLayout = false;

    /**
     * Must run before setCustomView, which needs the activity and wires only the listener held at
     * that time. Passing DISPLAY_SHOW_CUSTOM alone to setDisplayOptions clears the other display
     * flags, so only the custom view is shown. hasNewContent and any cached views are left as they
     * were.
     */
    public void initialize(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        listMode = ListMode.NORMAL;
        isWhiteLayout = false;

        if (this.activity != null && this.activity.getActionBar() != null) {
            this.activity.getActionBar().setDisplayShowCustomEnabled(true);
            this.activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    /**
     * Returns early without an activity or action bar and keeps the previously cached views.
     * Otherwise every field is looked up again, so a control missing from the new layout becomes
     * null and the null checks in later methods skip it. Lookups go through Activity.findViewById,
     * which searches the whole window and not only the bar.
     */
    public void setCustomView(int actionbarLayoutId) {
        if (activity == null || activity.getActionBar() == null) return;

        activity.getActionBar().setCustomView(actionbarLayoutId);

        // Only coloured, never clicked, so no listener is attached.
        backgroundColorView = activity.findViewById(R.id.actionbar_background_color);

        menuButton = activity.findViewById(R.id.actionbar_menu_button);
        if (menuButton != null && listener != null) {
            menuButton.setOnClickListener(listener);
        }

        searchButton = activity.findViewById(R.id.actionbar_search_button);
        if (searchButton != null && listener != null) {
            searchButton.setOnClickListener(listener);
        }

        editModeButton = activity.findViewById(R.id.actionbar_editmode_button);
        if (editModeButton != null && listener != null) {
            editModeButton.setOnClickListener(listener);
        }

        uploadButton = activity.findViewById(R.id.actionbar_upload_button);
        if (uploadButton != null && listener != null) {
            uploadButton.setOnClickListener(listener);
        }

        closeButton = activity.findViewById(R.id.actionbar_close_button);
        if (closeButton != null && listener != null) {
            closeButton.setOnClickListener(listener);
        }

        backButton = activity.findViewById(R.id.actionbar_back_button);
        if (backButton != null && listener != null) {
            backButton.setOnClickListener(listener);
        }

        confirmButton = activity.findViewById(R.id.actionbar_confirm_button);
        if (confirmButton != null && listener != null) {
            confirmButton.setOnClickListener(listener);
        }

        sortButton = activity.findViewById(R.id.actionbar_sort_button);
        if (sortButton != null && listener != null) {
            sortButton.setOnClickListener(listener);
        }

        // Reset to unchecked on each layout change, so a select-all state from an earlier layout
        // does not carry over.
        checkAllButton = activity.findViewById(R.id.actionbar_checkall_button);
        if (checkAllButton != null) {
            if (listener != null) {
                checkAllButton.setOnClickListener(listener);
            }
            checkAllButton.setChecked(false);
        }

        // The title and count texts are clickable too, so taps on them reach the shared listener.
        titleText = activity.findViewById(R.id.actionbar_title_text);
        if (titleText != null && listener != null) {
            titleText.setOnClickListener(listener);
        }

        countText = activity.findViewById(R.id.actionbar_extra_text);
        if (countText != null && listener != null) {
            countText.setOnClickListener(listener);
        }

        title2Text = activity.findViewById(R.id.actionbar_title2_text);
        if (title2Text != null && listener != null) {
            title2Text.setOnClickListener(listener);
        }

        count2Text = activity.findViewById(R.id.actionbar_extra2_text);
        if (count2Text != null && listener != null) {
            count2Text.setOnClickListener(listener);
        }

        // Only the container's visibility is changed; clicks arrive through the text view inside
        // it.
        pageMoveLayout = activity.findViewById(R.id.actionbar_pagemove_layout);
        pageMoveText = activity.findViewById(R.id.actionbar_pagemove_text);
        if (pageMoveText != null && listener != null) {
            pageMoveText.setOnClickListener(listener);
        }

        // Same split as the page-move pair: the layout is shown or hidden, and the text receives
        // clicks.
        confirmAllLayout = activity.findViewById(R.id.actionbar_confirm_all_layout);
        confirmAllText = activity.findViewById(R.id.actionbar_confirm_all_text);
        if (confirmAllText != null && listener != null) {
            confirmAllText.setOnClickListener(listener);
        }

        groupListButton = activity.findViewById(R.id.actionbar_group_list_button);
        if (groupListButton != null && listener != null) {
            groupListButton.setOnClickListener(listener);
        }

        settingButton = activity.findViewById(R.id.actionbar_setting_button);
        if (settingButton != null && listener != null) {
            settingButton.setOnClickListener(listener);
        }
    }

    public ListMode getListMode() {
        return listMode;
    }

    public void setListMode(ListMode listMode) {
        this.listMode = listMode;
    }

    /**
     * Also colours the status bar when the activity is a BaseActivity; for any other activity,
     * only the bar changes.
     */
    public void setBackgroundColor(int color) {
        if (backgroundColorView != null) {
            backgroundColorView.setBackgroundColor(color);
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setStatusBarColor(color);
        }
    }

    /**
     * Changes the alpha of the view's background drawable, from 0 (transparent) to 255 (opaque) as
     * Drawable.setAlpha takes it.
     */
    public void setBackgroundColorAlpha(int alpha) {
        if (backgroundColorView != null) {
            backgroundColorView.getBackground().setAlpha(alpha);
        }
    }

    /**
     * Disabling keeps the button on screen but stops it reacting to clicks; the show and hide
     * methods control whether it takes space at all.
     */
    public void enableEditModeButton(boolean enable) {
        if (editModeButton != null) {
            editModeButton.setEnabled(enable);
        }
    }

    public void showEditModeButton() {
        if (editModeButton != null) {
            editModeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so neighbouring controls take over its space.
     */
    public void hideEditModeButton() {
        if (editModeButton != null) {
            editModeButton.setVisibility(View.GONE);
        }
    }

    public boolean isWhiteLayout(){
        return isWhiteLayout;
    }

    /**
     * 메뉴 버튼(hamburger button)의 모양을 변경하기 위해 사용된다.
     *
     * @param isWhiteButton
     *            메뉴 버튼 배경 색이 white 때 true, black 일 때 false
     */
    public void setWhiteLayout(boolean isWhiteButton) {
        // Only stores the flag; setHasNewContent reads it, so set this first.
        this.isWhiteLayout = isWhiteButton;
    }

    public boolean hasNewContent() {
        return hasNewContent;
    }

    /**
     * 메뉴 버튼(hamburger button)에 신규 컨텐츠 유무를 표시하기 위해 사용된다.
     *
     * @param hasNewContent
     *            true - 신규 컨텐츠가 존재할 때, false - 신규 컨텐츠가 없을 때(평소 모양으로
     *            표시됨)
     */
    public void setHasNewContent(boolean hasNewContent) {
        this.hasNewContent = hasNewContent;

        if (menuButton != null) {
            // Picks one of four selectors. For example, hasNewContent true on a white layout gives
            // the black-with-new icon, and false on a dark layout gives the plain icon. The menu
            // view has to be an ImageButton in any layout that defines it, because of the cast
            // below.
            int resId = this.hasNewContent ? (
                    isWhiteLayout ? R.drawable.btn_gnb_menu_black_with_new_selector : R.drawable.btn_gnb_menu_with_new_selector) : (
                    isWhiteLayout ? R.drawable.btn_gnb_menu_black_selector : R.drawable.btn_gnb_menu_selector);

            ((ImageButton) menuButton).setImageResource(resId);
        }
    }

    public void enableSearchButton(boolean enable) {
        if (searchButton != null) {
            searchButton.setEnabled(enable);
        }
    }

    public void showSearchButton() {
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchButton() {
        if (searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
    }

    public void enableUploadButton(boolean enable) {
        if (uploadButton != null) {
            uploadButton.setEnabled(enable);
        }
    }

    public void showUploadButton() {
        if (uploadButton != null) {
            uploadButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideUploadButton() {
        if (uploadButton != null) {
            uploadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the activated state, which selectors can style separately from enabled; clicks are
     * unaffected.
     */
    public void activateUploadButton() {
        if (uploadButton != null) {
            uploadButton.setActivated(true);
        }
    }

    public void inactivateUploadButton() {
        if (uploadButton != null) {
            uploadButton.setActivated(false);
        }
    }

    public void showConfirmButton() {
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideConfirmButton() {
        if (confirmButton != null) {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reports false when the current layout has no check box.
     */
    public boolean isAllChecked() {
        return checkAllButton != null ? checkAllButton.isChecked() : false;
    }

    public void setAllCheck(boolean checked) {
        if (checkAllButton != null) {
            checkAllButton.setChecked(checked);
        }
    }

    public void enableAllCheck(boolean enable) {
        if (checkAllButton != null) {
            checkAllButton.setEnabled(enable);
        }
    }

    public void showAllCheck() {
        if (checkAllButton != null) {
            checkAllButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideAllCheck() {
        if (checkAllButton != null) {
            checkAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the String version, so resource strings are also parsed as HTML.
     */
    public void setTitleText(int resId) {
        if (activity != null) {
            setTitleText(activity.getResources().getString(resId));
        }
    }

    public void setTitleText(int resId1, int resId2) {
        if (activity != null) {
            setTitleText(activity.getResources().getString(resId1), activity.getResources().getString(resId2));
        }
    }

    /**
     * The text is parsed as HTML, so markup is rendered and a literal angle bracket must be
     * escaped. A null hides the title, while an empty string keeps it visible but blank.
     */
    public void setTitleText(String text1) {
        if (titleText != null) {
            if (text1 != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(Html.fromHtml(text1));
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first title follows the single-text rules; a null text2 hides only the second title.
     */
    public void setTitleText(String text1, String text2) {
        setTitleText(text1);
        if (title2Text != null) {
            if (text2 != null) {
                title2Text.setVisibility(View.VISIBLE);
                title2Text.setText(Html.fromHtml(text2));
            } else {
                title2Text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * withAlpha replaces the alpha of each state colour rather than multiplying it, so repeated
     * calls do not compound; the range is 0 to 255.
     */
    public void setTitleAlpha(int alpha) {
        if (titleText != null) {
            titleText.setTextColor(titleText.getTextColors().withAlpha(alpha));
        }
        if (title2Text != null) {
            title2Text.setTextColor(title2Text.getTextColors().withAlpha(alpha));
        }
    }

    /**
     * A negative count is always hidden; zero is hidden only in edit mode. For example, 0 shows
     * "0" in normal mode but hides the count in edit mode. Hiding goes through emptyCountText,
     * which also hides the second count.
     */
    public void setCountText(int count) {
        if (countText != null) {
            if ((listMode.isEditMode() && count <= 0) || count < 0) {
                emptyCountText();
            } else {
                countText.setVisibility(View.VISIBLE);
                countText.setText(Integer.toString(count));
            }
        }
    }

    /**
     * Only normal mode caps the number: with count 120 and maxCount 99 it shows "99+", while edit
     * mode shows 150 as "150". Zero and below are hidden in edit mode, and negatives in both
     * modes.
     */
    public void setCountText(int count, int maxCount) {
        if (countText != null) {
            if (listMode.isEditMode()) {
                if (count <= 0) {
                    emptyCountText();
                } else {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(Integer.toString(count));
                }
            } else {
                if (count < 0) {
                    emptyCountText();
                } else if (count > maxCount) {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(Integer.toString(maxCount) + "+");
                } else {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(Integer.toString(count));
                }
            }
        }
    }

    /**
     * Same rules as setCountText(int), but hiding affects only the second count.
     */
    public void setCount2Text(int count) {
        if (count2Text != null) {
            if ((listMode.isEditMode() && count <= 0) || count < 0) {
                emptyCount2Text();
            } else {
                count2Text.setVisibility(View.VISIBLE);
                count2Text.setText(Integer.toString(count));
            }
        }
    }

    /**
     * Same capping rules as setCountText(int, int), applied to the second count alone.
     */
    public void setCount2Text(int count, int maxCount) {
        if (count2Text != null) {
            if (listMode.isEditMode()) {
                if (count <= 0) {
                    emptyCount2Text();
                } else {
                    count2Text.setVisibility(View.VISIBLE);
                    count2Text.setText(Integer.toString(count));
                }
            } else {
                if (count < 0) {
                    emptyCount2Text();
                } else if (count > maxCount) {
                    count2Text.setVisibility(View.VISIBLE);
                    count2Text.setText(Integer.toString(maxCount) + "+");
                } else {
                    count2Text.setVisibility(View.VISIBLE);
                    count2Text.setText(Integer.toString(count));
                }
            }
        }
    }

    /**
     * Hides both counts, so the second never stays visible without the first.
     */
    public void emptyCountText() {
        if (countText != null) {
            countText.setVisibility(View.GONE);
        }
        emptyCount2Text();
    }

    public void emptyCount2Text() {
        if (count2Text != null) {
            count2Text.setVisibility(View.GONE);
        }
    }

    public void showPageMoveLayout() {
        if (pageMoveLayout != null) {
            pageMoveLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hidePageMoveLayout() {
        if (pageMoveLayout != null) {
            pageMoveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a string resource id, unlike the title setters, which accept raw HTML strings.
     */
    public void setPageMoveText(int resId) {
        if (pageMoveText != null) {
            pageMoveText.setText(resId);
        }
    }

    /**
     * Changes only what accessibility services announce; the visible text stays as it was.
     */
    public void setPageMoveDescription(String string) {
        if (pageMoveText != null) {
            pageMoveText.setContentDescription(string);
        }
    }

    public void enableSortButton(boolean enable) {
        if (sortButton != null) {
            sortButton.setEnabled(enable);
        }
    }

    public void showSortButton() {
        if (sortButton != null) {
            sortButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSortButton() {
        if (sortButton != null) {
            sortButton.setVisibility(View.GONE);
        }
    }

    /**
     * Accessibility label for the sort button, whose look does not change.
     */
    public void setSortButtonDescription(String string) {
        if (sortButton != null) {
            sortButton.setContentDescription(string);
        }
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) as given, with no mapping.
     */
    public void setVisibilityMenuButton(int visibility) {
        if (menuButton != null) {
            menuButton.setVisibility(visibility);
        }
    }

    public void setVisibilityBackButton(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    /**
     * Acts on the whole container, including its text, rather than only the clickable text view.
     */
    public void setVisibilityConfirmAll(int visibility) {
        if (confirmAllLayout != null) {
            confirmAllLayout.setVisibility(visibility);
        }
    }
}
