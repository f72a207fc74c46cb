/*
 * Shows the user's stored videos as a grid with sticky date headers or as a plain list, both fed
 * by one VideoItemFetcher held in the ItemFetchManager singleton. onCreate builds the views and
 * action bar, and onBaseWorkDone then attaches or creates the fetcher. The fetcher's callback
 * updates titles, grid headers, the empty view and the spinners. setEditMode and setNormalMode
 * switch the action bar layout, the visible adapter's list mode and the sliding bottom toolbar.
 * Send, download, delete and rename act on the fetcher's checked items, which are set both by
 * edit-mode clicks and by opening a list row's swipe menu.
 */
package com.naver.android.ndrive.ui.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.video.VideoItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.helper.RenameFileActionHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.PhotoCollectPreferences;
import com.naver.android.ndrive.prefs.SortPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.common.SortOptionsPopupWindow;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.OnGroupButtonClickListener;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.transfer.UploadGateActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersGridView;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * 동영상 보관함 화면
 */
public class VideoActivity extends NDriveSlideMenuActivity implements OnGroupButtonClickListener {

    /**
     * Used as the screen name in every AceHelper.nClick call in this class.
     */
    private static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Stored through PhotoCollectPreferences as the video list type and read back by initListType
     * to decide which refresh layout is visible.
     */
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_LIST = 1;

    /**
     * onActivityResult handles this request code by calling refresh().
     */
    private static final int REQCODE_SEND_URL = 2384;

    /**
     * Duration of the bottom toolbar slide and the list-row menu slide, passed to
     * ViewPropertyAnimator.setDuration, so it is in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Both adapters receive the same fetcher in initItemFetcher; most handlers notify only the
     * adapter whose view type is currently checked.
     */
    private VideoGridAdapter videoGridAdapter;
    private VideoListAdapter videoListAdapter;

    private StickyGridHeadersGridView gridView;
    private ListView listView;

    /**
     * Null until initItemFetcher runs. setEmptyView, onSortChanged, doSend and the delete path use
     * it without a null check, so they must only run after the fetcher exists.
     */
    private VideoItemFetcher fetcher;
    /**
     * Defaults to date-descending and is replaced in initSort by the saved sort name when one
     * exists.
     */
    private FetchConstants.SortType fetchSortType = FetchConstants.SortType.DateDesc;

    /**
     * The inner footer view, not the inflated row; showFooterViewIfNeeded toggles its visibility
     * while the footer row stays attached to the list.
     */
    private View listFooterView;

    private CheckBox gridChangeButton, listChangeButton;
    /**
     * Which of the two refresh layouts is VISIBLE is what decides the current view type on screen;
     * the check state of the two buttons is kept in step with it.
     */
    private CustomSwipeRefreshLayout gridRefreshLayout, listRefreshLayout;

    private LinearLayout emptyLayout;            // 동영상 없음
    private TextView emptyDescText;              // 설명
    private Button emptyAutoUploadButton;        // 업로드 버튼

    // edit mode
    private ViewGroup editModeLayout;
    /**
     * Send, down and delete are enabled together by setEnableEditModeButton; upButton is only
     * disabled in initBaseView and gets no listener.
     */
    private ImageButton sendButton, downButton, upButton, deleteButton;

    /**
     * Positions of list rows whose swipe menu is open. openMenu adds a position and checks that
     * item in the fetcher; closeMenu removes it and unchecks it.
     */
    private ArrayList<Integer> openMenuList = new ArrayList<>();
    /**
     * Set by transferReceiver when a transfer finishes and cleared when onActivityResult consumes
     * it after returning from the upload gate.
     */
    protected boolean refresh = false;

    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager. It only
     * sets the refresh flag; no reload happens here.
     */
    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getLongExtra("com.naver.android.ndrive._ID", 0L);
            if ("com.naver.android.ndrive.ACTION_TRANSFER_DONE".equals(intent.getAction())) {
                int mode = intent.getIntExtra("com.naver.android.ndrive._MODE", 0);
                // Only these two mode values mark the list as stale; any other mode, or a missing
                // extra (read as 0), leaves the flag unchanged.
                if (mode == 3 || mode == 2) {
                    refresh = true;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        isRootActivity = true;
        // initViews must run before initActionBar, because initActionBar calls setNormalMode,
        // which touches gridView, listView, the view-type buttons and editModeLayout.
        initViews();
        initActionBar();
        initSlideMenu();
        // The receiver is registered here so that transfer results arriving while this screen is
        // alive can set the refresh flag.
        registerTransferLocalBroadcastReceiver();
    }

    private void initViews() {
        // Sets up the bottom toolbar and its buttons before the lists, so the toolbar exists
        // before anything else can reach setEnableEditModeButton.
        initBaseView();

        // Both view-type buttons share onClickListener, which dispatches by view id to
        // changeGridView or changeListView.
        gridChangeButton = (CheckBox) findViewById(R.id.header_grid_view_button);
        gridChangeButton.setOnClickListener(onClickListener);
        listChangeButton = (CheckBox) findViewById(R.id.header_list_view_button);
        listChangeButton.setOnClickListener(onClickListener);

        gridRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.grid_swipe_refresh_layout);
        gridRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        gridRefreshLayout.setOnRefreshListener(onRefreshListener);
        gridRefreshLayout.setEnabled(true);

        videoGridAdapter = new VideoGridAdapter(this);
        // The grid adapter reports header check clicks back to this activity through
        // OnGroupButtonClickListener.
        videoGridAdapter.setOnGroupButtonClickListener(this);

        gridView = (StickyGridHeadersGridView) findViewById(R.id.video_gridview);
        gridView.setAdapter(videoGridAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        // Pull-to-refresh on the grid is enabled only while the grid is at its very top. Example:
        // first visible position 0 with the first child's top equal to the top padding gives
        // enabled; scrolling down by one pixel moves that top above the padding and disables it.
        // An empty grid leaves the setting unchanged.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getCount() > 0) {
                    boolean enable = false;
                    if (view.getFirstVisiblePosition() == 0) {
                        //case. 리스트의 첫번째 아이템이 보일때
                        if (view.getChildAt(0) == null || view.getChildAt(0).getTop() == view.getPaddingTop()) {
                            //case. 리스트의 첫번째 아이템과 margin의 top 지점이 일치. 즉, 더 이상 scroll 하지 않아도 될 때.
                            enable = true;
                        }
                    }

                    if (gridRefreshLayout != null) {
                        gridRefreshLayout.setEnabled(enable);
                    }
                }
            }
        });

        listRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.list_swipe_refresh_layout);
        listRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        listRefreshLayout.setOnRefreshListener(onRefreshListener);
        listRefreshLayout.setEnabled(true);

        videoListAdapter = new VideoListAdapter(this);
        // Buttons inside list rows (open or close the menu, send, download, rename, delete) are
        // reported to onTaskButtonListener along with the row position.
        videoListAdapter.setOnTaskButtonListener(onTaskButtonListener);

        listView = (ListView) findViewById(R.id.video_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getCount() > 0) {
                    boolean enable = false;
                    if (view.getFirstVisiblePosition() == 0) {
                        //case. 리스트의 첫번째 아이템이 보일때
                        if (view.getChildAt(0) == null || view.getChildAt(0).getTop() == view.getPaddingTop()) {
                            //case. 리스트의 첫번째 아이템과 margin의 top 지점이 일치. 즉, 더 이상 scroll 하지 않아도 될 때.
                            enable = true;
                        }
                    }

                    if (listRefreshLayout != null) {
                        listRefreshLayout.setEnabled(enable);
                    }
                }
            }
        });
        // The footer is inflated without a parent; only its inner footer view is shown or hidden
        // later.
        View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        listFooterView = footerView.findViewById(R.id.footer);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(videoListAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        // onScrollListener both closes open row menus when the user starts a touch scroll and
        // enables pull-to-refresh only at the top of the list.
        listView.setOnScrollListener(onScrollListener);

        emptyLayout = (LinearLayout) findViewById(R.id.video_empty_layout);
        emptyDescText = (TextView) findViewById(R.id.video_empty_desc_text);
        // The empty-state text is an HTML resource string, rendered with Html.fromHtml.
        emptyDescText.setText(Html.fromHtml(getString(R.string.video_empty_title)));

        emptyAutoUploadButton = (Button) findViewById(R.id.video_empty_button);
        emptyAutoUploadButton.setOnClickListener(onClickListener);

        // initSort must run before initActionBar, because setNormalMode writes fetchSortType into
        // the sort button's description.
        initSort();
        initListType();
    }

    /**
     * baseView 초기화
     */
    protected void initBaseView() {
        // The toolbar starts moved down by its own height, off the bottom edge; showEditMenu
        // slides it back to a translation of 0.
        int y = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
        editModeLayout = (ViewGroup) findViewById(R.id.video_edit_mode_layout);
        editModeLayout.setY(y);

        sendButton = (ImageButton) findViewById(R.id.edit_mode_send_button);
        // The toolbar buttons start disabled until setEnableEditModeButton sees at least one
        // checked item.
        sendButton.setEnabled(false);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(onClickListener);

        downButton = (ImageButton) findViewById(R.id.edit_mode_down_button);
        downButton.setEnabled(false);
        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(onClickListener);

        upButton = (ImageButton) findViewById(R.id.edit_mode_up_button);
        upButton.setEnabled(false);

        deleteButton = (ImageButton) findViewById(R.id.edit_mode_delete_button);
        deleteButton.setEnabled(false);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(onClickListener);
    }

    private void initSort() {
        // The stored value is the enum constant name written by onSortChanged through toString, so
        // valueOf turns it back into the SortType. An empty value keeps the current sort, and a
        // name that matches no constant makes valueOf throw IllegalArgumentException.
        String sort = SortPreferences.getInstance(this).getFolderSort();
        if (StringUtils.isNotEmpty(sort)) {
            fetchSortType = FetchConstants.SortType.valueOf(sort);
        }
    }

    private void initListType() {
        // A stored value other than the two view-type constants matches no case and leaves the
        // layouts and button check states as they are.
        int listType = PhotoCollectPreferences.getInstance(this).getVideoListType();
        switch (listType) {
            case VIEW_TYPE_GRID:
                gridRefreshLayout.setVisibility(View.VISIBLE);
                listRefreshLayout.setVisibility(View.GONE);
                gridChangeButton.setChecked(true);
                listChangeButton.setChecked(false);
                break;
            case VIEW_TYPE_LIST:
                gridRefreshLayout.setVisibility(View.GONE);
                listRefreshLayout.setVisibility(View.VISIBLE);
                gridChangeButton.setChecked(false);
                listChangeButton.setChecked(true);
                break;
        }
    }

    private void initActionBar() {
        // setNormalMode runs here while the fetcher is still null, so its clearing of checked
        // items is skipped.
        actionbar.initialize(this, actionBarClickListener);
        setNormalMode();
    }

    /**
     * Picks the title from the action bar's current list mode. checkedCount stays -1 in normal
     * mode or without a fetcher. Example: edit mode with 3 checked items gives the with-count edit
     * title and a count of 3; edit mode with none checked gives the plain edit title and a count
     * of 0.
     */
    private void setActionBarTitle() {
        actionbar.emptyCountText();

        int title;
        int checkedCount = -1;
        if (actionbar.getListMode().isNormalMode()) {
            title = R.string.gnb_group_video;
        } else {
            title = R.string.video_gnb_edit_title;
            if (fetcher != null) {
                checkedCount = fetcher.getCheckedCount();
                if (checkedCount > 0) {
                    title = R.string.video_gnb_edit_title_with_count;
                }
            }
        }
        actionbar.setTitleText(title);
        actionbar.setCountText(checkedCount);
    }

    /**
     * actionbar 의 선택모드 버튼을 활성/비활성 시킨다.
     */
    protected void setActionBarEnabledRightButton() {
        // An empty fetcher disables the action bar's edit-mode button, so selection mode cannot be
        // entered with nothing to select.
        if (fetcher.getItemCount() == 0) {
            actionbar.enableEditModeButton(false);
        } else {
            actionbar.enableEditModeButton(true);
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
    }

    @Override
    public void onBaseWorkFailed() {

    }

    private void initSlideMenu() {
        onChangePosition(12, 0); // 보관함/동영상
    }

    @Override
    public void onGroupCheckButtonClick(View v) {
        AceHelper.nClick(TAG, "mve", "groupall", null);
        setActionBarTitle();
        setEnableEditModeButton();
    }

    @Override
    public void onGroupUploadButtonClick(View v, ArrayList<Integer> groupPosition) {

    }

    /**
     * 기본 리스트 모드 지정 (편집하기 OFF)
     */
    private void setNormalMode() {
        // The list mode is set on the action bar before setActionBarTitle reads it below;
        // reversing the order would show the edit title in normal mode.
        actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_sort_search_editmode_layout);
        actionbar.setListMode(ListMode.NORMAL);
        // The accessibility description is the enum constant name followed by a localized suffix.
        actionbar.setSortButtonDescription(fetchSortType.toString() + getString(R.string.description_video_sort)); // 정렬버튼 접근성 설정

        if (fetcher != null) {
            // Clearing the checks here keeps selections from one edit session from carrying into
            // the next.
            fetcher.clearCheckedItems();
        }

        gridView.setFastScrollEnabled(true);
        listView.setFastScrollEnabled(true);

        gridChangeButton.setEnabled(true);
        listChangeButton.setEnabled(true);

        // Only the visible adapter is reverted, and only if it is in edit mode, so the height
        // change that setEditMode applied once through toggleHeightForEditMenu is undone exactly
        // once.
        if (gridChangeButton.isChecked()) {
            if (videoGridAdapter.getListMode().isEditMode()) {
                // edittool과 layout(content) 의 height 위치 변경
                toggleHeightForEditMenu(gridView);

                if (videoGridAdapter != null) {
                    videoGridAdapter.setListMode(ListMode.NORMAL);
                    videoGridAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (videoListAdapter.getListMode().isEditMode()) {
                // edittool과 layout(content) 의 height 위치 변경
                toggleHeightForEditMenu(listView);

                if (videoListAdapter != null) {
                    videoListAdapter.setListMode(ListMode.NORMAL);
                    videoListAdapter.notifyDataSetChanged();
                }
            }
        }

        setActionBarTitle();
        // The toolbar slides down and becomes GONE only when the animation ends.
        hideEditMenu();
        setEnableEditModeButton();
        // The per-row task menu buttons are shown again in normal mode and hidden in setEditMode.
        setVisiblityOpenTaskMenuButton(View.VISIBLE);
        setEnableDrawerLayout(true);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));
    }

    /**
     * edit Mode 버튼 클릭시 선택모드 된다.
     */
    private void setEditMode() {
        // The edit-mode action bar layout is swapped in and the mode set before setActionBarTitle,
        // so the edit title and count appear at once.
        actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
        actionbar.setListMode(ListMode.EDIT);
        actionbar.hideAllCheck();

        if (fetcher != null) {
            fetcher.clearCheckedItems();
        }

        gridView.setFastScrollEnabled(false);
        listView.setFastScrollEnabled(false);

        // The view-type buttons are disabled during edit mode. setNormalMode reverts only the
        // adapter of the checked view type, so switching views here would leave the other adapter
        // in edit mode.
        gridChangeButton.setEnabled(false);
        listChangeButton.setEnabled(false);

        if (gridChangeButton.isChecked()) {
            // edittool과 layout(content) 의 height 위치 변경
            toggleHeightForEditMenu(gridView);

            if (videoGridAdapter != null) {
                videoGridAdapter.setListMode(ListMode.EDIT);
                videoGridAdapter.notifyDataSetChanged();
            }
        } else {
            // edittool과 layout(content) 의 height 위치 변경
            toggleHeightForEditMenu(listView);

            if (videoListAdapter != null) {
                videoListAdapter.setListMode(ListMode.EDIT);
                videoListAdapter.notifyDataSetChanged();
            }
        }

        setActionBarTitle();
        showEditMenu();
        // Closing row menus also unchecks their items through closeMenu, so selection starts from
        // the menus' state being reset.
        closeAllMenu();
        setEnableEditModeButton();
        setVisiblityOpenTaskMenuButton(View.GONE);
        // The slide drawer is locked while selecting and unlocked again in setNormalMode.
        setEnableDrawerLayout(false);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    /**
     * Send, download and delete are enabled as a group only when at least one item is checked;
     * with no fetcher they stay disabled.
     */
    private void setEnableEditModeButton() {

        if (fetcher != null && fetcher.getCheckedCount() > 0) {
            sendButton.setEnabled(true);
            downButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
            downButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

    }

    /*
     * EditMode 하단 툴바 Animation
     */
    protected void showEditMenu() {
        // Resetting the listener to null means the hide listener from hideEditMenu, which sets
        // GONE on end, is not attached to this show animation.
        editModeLayout.animate()
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
        // Visibility is set at once so the slide-up is seen from its start.
        editModeLayout.setVisibility(View.VISIBLE);
    }

    protected void hideEditMenu() {
        // Uses the same offset as initBaseView, so the hidden toolbar sits exactly one toolbar
        // height below its shown position.
        int y = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
        editModeLayout.animate()
                .translationY(y)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        editModeLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * itemFetcher 초기화
     */
    private void initItemFetcher() {
        // The fetcher lives in the ItemFetchManager singleton, so coming back to this screen
        // reuses already loaded items; grid headers and the edit button are set from them at once
        // instead of waiting for a fetch.
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();
        if (fetchManager.hasFetcher(ItemFetchManager.ItemType.VIDEO)) {
            fetcher = (VideoItemFetcher) fetchManager.getFetcher(ItemFetchManager.ItemType.VIDEO);
            // 진입시 더이상 조회하지 않고 기등록된 fetcher 사용
            videoGridAdapter.setHeaderList(fetcher.getDateList());
            setActionBarEnabledRightButton(); // actionbar 버튼 동적 설정
        } else {
            // A new fetcher gets the current sort type before it is registered, so it is already
            // in step with fetchSortType.
            fetcher = new VideoItemFetcher();
            fetcher.setSortType(fetchSortType);
            fetchManager.addFetcher(ItemFetchManager.ItemType.VIDEO, fetcher);
        }

        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);
            // Covers both a reused fetcher with an old sort and the onSortChanged path. Example: a
            // fetcher at DateDesc while NameAsc is saved has all items removed, its sort set to
            // NameAsc, and both adapters notified so they drop the stale rows.
            if (fetchSortType != fetcher.getSortType()) {
                fetcher.removeAll();
                fetcher.setSortType(fetchSortType);
                if (videoGridAdapter != null) {
                    videoGridAdapter.notifyDataSetChanged();
                }
                if (videoListAdapter != null) {
                    videoListAdapter.notifyDataSetChanged();
                }
            }
            // The full-screen progress is shown only when there is nothing to display and neither
            // pull-to-refresh spinner is running, so two loading indicators never appear together.
            if (fetcher.getItemCount() <= 0 && !gridRefreshLayout.isRefreshing()
                    && !listRefreshLayout.isRefreshing()) {
                showProgress();
            }
        }

        // The adapters get the fetcher last, after its callback and sort are settled.
        if (videoGridAdapter != null) {
            videoGridAdapter.setItemFetcher(fetcher);
        }
        if (videoListAdapter != null) {
            videoListAdapter.setItemFetcher(fetcher);
        }
    }

    @Override
    public void showErrorDialog(ErrorDialogHelper.ServerType serverType, Object errorResponse, int statusCode) {
        super.showErrorDialog(serverType, errorResponse, statusCode);
        gridRefreshLayout.setRefreshing(false);
        listRefreshLayout.setRefreshing(false);
    }

    /**
     * Needs a non-null fetcher. It also refreshes the edit-mode button, because both depend on
     * whether the count is zero.
     */
    private void setEmptyView() {
        // 엠티뷰 처리
        if (fetcher.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        setActionBarEnabledRightButton(); // actionbar 버튼 동적 설정
    }

    /**
     * Computes how many rows fit as listHeight / rowHeight in integer division. Example: a height
     * of 1000 px with 120 px rows gives 8; 5 items hide the footer, while 8 or more show it.
     * Before layout the height is 0, so the footer is shown. Exceptions, such as division by a
     * zero row height, are caught and printed.
     */
    private void showFooterViewIfNeeded(int itemCount) {
        if (null == listView || null == listFooterView) {
            return;
        }

        try {
            int listHeight = listView.getHeight();
            int rowHeight = getResources().getDimensionPixelSize(R.dimen.folder_item_height);
            int visibleCount = listHeight / rowHeight;

            if (itemCount < visibleCount) {
                listFooterView.setVisibility(View.GONE);
            } else {
                listFooterView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMenu(int position) {
        // The child index is the adapter position minus the first visible position. A row scrolled
        // off screen gives a null child, and then nothing changes: no animation, no check and no
        // entry in openMenuList.
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view != null) {
            final LinearLayout front = (LinearLayout) view.findViewById(R.id.video_item_front);
            final RelativeLayout back = (RelativeLayout) view.findViewById(R.id.video_item_back);
            // The back layer is made visible first so it shows as the front slides left by its
            // full width.
            back.setVisibility(View.VISIBLE);
            final int movePixel = front.getWidth();
            front.animate()
                    .translationX(-movePixel)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(null);

            // Opening a row's menu checks its item, so the row's send, download and delete buttons
            // act on it through the fetcher's checked items.
            fetcher.setChecked(position, true);
            openMenuList.add(position);
        }
    }

    private void closeMenu(int position) {
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view != null) {
            final LinearLayout front = (LinearLayout) view.findViewById(R.id.video_item_front);
            final RelativeLayout back = (RelativeLayout) view.findViewById(R.id.video_item_back);
            // The back layer is hidden only after the front has slid fully back, so it stays
            // behind the sliding front until then.
            front.animate()
                    .translationX(0)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            back.setVisibility(View.GONE);
                        }
                    });

            fetcher.setChecked(position, false);
            // Boxing the position makes this call List.remove(Object), which removes the matching
            // value rather than the element at that index.
            openMenuList.remove(new Integer(position));
        }
    }

    private void closeAllMenu() {
        // closeMenu 가 openMenuList 에서 항목을 제거하므로 복사본을 순회한다.
        for (int position : new ArrayList<>(openMenuList)) {
            closeMenu(position);
        }
    }

    /**
     * Folders are edited by their full name; for files only the base name is edited and the old
     * extension is added back. Example: "trip.mp4" shows "trip"; typing "beach" renames the file
     * to "beach.mp4". An unchanged result sends no request.
     */
    private void doRename(final int position) {
        final String filename = fetcher.getName(position);
        final String basename = FilenameUtils.getBaseName(filename);
        final String extension = FilenameUtils.getExtension(filename);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        if (fetcher.isFolder(position)) {
            input.setText(filename);
            // The cursor is placed at the end of the prefilled text.
            input.setSelection(filename.length());
        } else {
            input.setText(basename);
            input.setSelection(basename.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_rename);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dstname = input.getText().toString();
                // A name that fails Validator.isFilename only shows a toast; the dialog still
                // closes, because the positive button dismisses an AlertDialog by default.
                if (!Validator.isFilename(dstname)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));
                    return;
                }

                String dstFilename = dstname;
                // The extension is added back only for files that had one. Example: "clip" without
                // an extension stays exactly as typed.
                if (fetcher.isFile(position) && StringUtils.isNotEmpty(extension)) {
                    dstFilename = dstFilename + "." + extension;
                }

                // When the final name equals the current one, no progress is shown and no request
                // is made.
                if (!StringUtils.equals(filename, dstFilename)) {
                    showProgress(true);
                    RenameFileActionHelper renameFileActionHelper = new RenameFileActionHelper(VideoActivity.this);
                    renameFileActionHelper.setTargetName(dstFilename);
                    renameFileActionHelper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                        @Override
                        public void onComplete(int successCount, int errorCount) {
                            hideProgress();
                            if (fetcher != null) {
                                fetcher.clearFetchHistory();
                            }
                            if (videoListAdapter != null) {
                                videoListAdapter.notifyDataSetChanged();
                            }

                            closeAllMenu();
                        }

                        @Override
                        public void onSuccess(PropStat item) {
                        }

                        @Override
                        public void onError(PropStat item, int httpHandlerErrorCode) {
                            hideProgress();
                            // A failed rename hides the progress and shows the server error dialog
                            // with the handler's error code.
                            showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, httpHandlerErrorCode);
                        }
                    });
                    renameFileActionHelper.performAction(fetcher.getItem(position));
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });

        final AlertDialog dialog = builder.create();
        // The soft keyboard is requested once the dialog is showing, so the prefilled name can be
        // edited straight away.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**************************************************************************************************
     * 이벤트 리스너
     **************************************************************************************************/
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.actionbar_menu_button) {           // 메뉴아이콘 클릭
                toggleSliderMenu();
            } else if (view.getId() == R.id.actionbar_editmode_button) {                     // 선택모드
                setEditMode();
            } else if (view.getId() == R.id.actionbar_search_button) {                     // 검색
                AceHelper.nClick(TAG, "gnb", "searchfile", null);
                Intent intent = new Intent(VideoActivity.this, FileSearchActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.actionbar_sort_button) {                     // 정렬
                doSort();
            } else if (view.getId() == R.id.actionbar_close_button) {                     // 닫기
                onBackPressed();
            }
        }
    };

    /**
     * The list's first visible position is reused as the grid's selection to keep roughly the same
     * place, and the choice is saved for the next launch.
     */
    private void changeGridView() {
        gridRefreshLayout.setVisibility(View.VISIBLE);
        listRefreshLayout.setVisibility(View.GONE);
        videoGridAdapter.notifyDataSetChanged();
        gridView.setSelection(listView.getFirstVisiblePosition());
        gridChangeButton.setChecked(true);
        listChangeButton.setChecked(false);
        // 환경설정에 저장
        PhotoCollectPreferences.getInstance(VideoActivity.this).setVideoListType(VIEW_TYPE_GRID);
    }

    /**
     * Mirror of changeGridView: the grid's first visible position carries over to the list, and
     * the list type is saved.
     */
    private void changeListView() {
        listRefreshLayout.setVisibility(View.VISIBLE);
        gridRefreshLayout.setVisibility(View.GONE);
        videoListAdapter.notifyDataSetChanged();
        listView.setSelection(gridView.getFirstVisiblePosition());
        gridChangeButton.setChecked(false);
        listChangeButton.setChecked(true);
        // 환경설정에 저장
        PhotoCollectPreferences.getInstance(VideoActivity.this).setVideoListType(VIEW_TYPE_LIST);
    }

    /**
     * Shows the sort popup with the current sort. The chosen type is applied first, then logged
     * with its own AceHelper click label; a type not listed is applied but not logged.
     */
    protected void doSort() {
        SortOptionsPopupWindow sortOptionsPopupWindow = new SortOptionsPopupWindow();
        SortOptionsPopupWindow.OnSortSelected onSortSelected = new SortOptionsPopupWindow.OnSortSelected() {
            @Override
            public void onSortTypeSelected(FetchConstants.SortType sortType) {
                onSortChanged(sortType);

                switch (sortType) {
                    case NameAsc:
                        AceHelper.nClick(TAG, "srt", "nameasc", null);
                        break;
                    case NameDesc:
                        AceHelper.nClick(TAG, "srt", "namedsc", null);
                        break;
                    case TypeAsc:
                        AceHelper.nClick(TAG, "srt", "type", null);
                        break;
                    case SizeDesc:
                        AceHelper.nClick(TAG, "srt", "sizedsc", null);
                        break;
                    case SizeAsc:
                        AceHelper.nClick(TAG, "srt", "sizeasc", null);
                        break;
                    case DateDesc:
                        AceHelper.nClick(TAG, "srt", "datedsc", null);
                        break;
                    case DateAsc:
                        AceHelper.nClick(TAG, "srt", "dateasc", null);
                        break;
                    default:
                        break;
                }
            }
        };
        sortOptionsPopupWindow.showPopup(this, fetchSortType, onSortSelected, true);
    }

    /**
     * Does nothing when the chosen sort equals the fetcher's. Otherwise it saves the name, reloads
     * it into fetchSortType through initSort, and calls initItemFetcher, which sees the mismatch
     * and clears and re-sorts the fetcher.
     */
    public void onSortChanged(FetchConstants.SortType sortType) {
        if (sortType != fetcher.getSortType()) {
            SortPreferences.getInstance(this).setFolderSort(sortType.toString());
            initSort();
            setActionBarTitle();
            initItemFetcher();
        }

    }

    /**
     * 저작권이 있는 파일 선택되었는지 체크
     */
    private boolean isCopyrigthFileChecked() {
        SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
        for (int index = 0; index < checkedItems.size(); index++) {
            PropStat propStat = checkedItems.valueAt(index);

            if (propStat.hasCopyright()) {
                return true;
            }
        }

        return false;
    }

    protected void doSend() {
        if (isCopyrigthFileChecked()) {
            SendHelper.sendToOtherApps(this, fetcher.getCheckedItems());
        } else {

            String[] sendToList = getResources().getStringArray(R.array.send_to_list_without_cafe);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, sendToList);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.send_to_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cases 0 to 2 must stay in the same order as the entries of the
                    // send_to_list_without_cafe array.
                    switch (which) {
                        case 0:
                            SendHelper.sendToBlogApp(VideoActivity.this, fetcher.getCheckedItems());
                            AceHelper.nClick(VideoActivity.class.getSimpleName(), "snd", "2blog", null);
                            break;
                        case 1:
                            SendHelper.sendToMailApp(VideoActivity.this, fetcher.getCheckedItems());
                            AceHelper.nClick(VideoActivity.class.getSimpleName(), "snd", "2mail", null);
                            break;
                        case 2:
                            SendHelper.sendToOtherApps(VideoActivity.this, fetcher.getCheckedItems());
                            AceHelper.nClick(VideoActivity.class.getSimpleName(), "snd", "2apps", null);
                            break;
                    }
                    // Open row menus close after a target is picked; cancelling the chooser leaves
                    // them open.
                    closeAllMenu();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Downloads at once when SettingsUtils reports a network usable for transfers; otherwise the
     * download runs only from the click listener passed to showMobileNetworkDialog.
     */
    private void checkMobileNetwork() {

        // 전송 가능한 네트워크가 아니면 다이얼로그 출력
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
        if (isTransferNetworkAvailable == true) {
            doDownload();
        } else {
            // 모바일 alert 다이얼로그 출력
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            });
        }

    }

    private void doDownload() {
        // The worker is given the whole fetcher and runs through WorkerManager; on completion the
        // screen returns to normal mode and opens the download list.
        DownloadWorker<PropStat> downloadWorker = new DownloadWorker<PropStat>(VideoActivity.this, fetcher);
        downloadWorker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                // Skips the mode change and navigation once the activity is finishing, so no
                // screen is started from a closing activity.
                if (!isFinishing()) {
                    setNormalMode();

                    Intent intent = new Intent(VideoActivity.this, DownloadListActivity.class);
                    startActivity(intent);
                    closeAllMenu();
                }
            }
        });
        WorkerManager.getInstance().executeWorker(downloadWorker);
    }

    private void showDeleteConfirmDialog() {
        // The checked count is passed to the dialog as a string.
        CommonDialog dialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(fetcher.getCheckedCount()));
        dialog.show(getSupportFragmentManager(), CommonDialog.TAG);
    }

    @Override
    public void onDialogClick(DialogType dialogType, int buttonId) {
        switch (dialogType) {
            case ServerFileDeleteConfirm:
                if (buttonId == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            default:
                super.onDialogClick(dialogType, buttonId);
                break;
        }
    }

    private void doDelete() {
        // Each deleted item is removed from the fetcher in onSuccess. onComplete then shows the
        // success count, clears the checks and refreshes the visible adapter, the title and the
        // buttons. Each failure shows its own toast.
        showProgress(true);
        DeleteFileActionHelper deleteFileActionHelper = new DeleteFileActionHelper(this);
        deleteFileActionHelper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                if (successCount > 0) {
                    // Example: 3 successful deletions show the completion message with "3"; with
                    // zero successes no toast is shown.
                    String message = getString(R.string.dialog_message_delete_complete, Integer.toString(successCount));
                    showShortToast(message);
                }

                fetcher.clearCheckedItems();
                if (gridChangeButton.isChecked()) {
                    videoGridAdapter.notifyDataSetChanged();
                } else {
                    videoListAdapter.notifyDataSetChanged();
                }

                setActionBarTitle();
                setEnableEditModeButton();
                closeAllMenu();
            }

            @Override
            public void onSuccess(PropStat item) {
                if (fetcher != null) {
                    fetcher.removeItem(item);
                }
            }

            @Override
            public void onError(PropStat item, int httpHandlerErrorCode) {
                // The toast names the item by the last path segment of its href.
                String title = FilenameUtils.getName(item.getHref());
                String message = getString(R.string.dialog_message_delete_fail, title, Integer.toString(httpHandlerErrorCode));
                showShortToast(message);
            }
        });
        deleteFileActionHelper.performActions(fetcher.getCheckedItems());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQCODE_UPLOAD_GATE_ACTIVITY is inherited. On return from the upload gate, a count fetch
        // is forced only when a finished transfer set the flag, and it uses the fetcher registered
        // in ItemFetchManager rather than the field.
        switch (requestCode) {
            case REQCODE_SEND_URL:
                refresh();
                break;
            case REQCODE_UPLOAD_GATE_ACTIVITY:
                if (refresh) {
                    // The flag is reset first so a later return does not fetch again without a new
                    // transfer.
                    refresh = false;
                    ItemFetchManager fetchManager = ItemFetchManager.getInstance();
                    if (fetchManager.hasFetcher(ItemFetchManager.ItemType.VIDEO)) {
                        VideoItemFetcher videoItemFetcher = (VideoItemFetcher) fetchManager.getFetcher(ItemFetchManager.ItemType.VIDEO);
                        videoItemFetcher.forceFetchCount(VideoActivity.this, 0);
                    }
                }
                break;
        }
    }

    /**
     * 화면 갱신
     */
    public void refresh() {

        if (fetcher != null) {
            fetcher.clearFetchHistory();
        }
        if (videoGridAdapter != null) {
            videoGridAdapter.notifyDataSetChanged();
        }
        if (videoListAdapter != null) {
            videoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves selection instead of closing the screen.
        if (actionbar.getListMode().isEditMode()) {
            setNormalMode();
        } else {
            super.onBackPressed();
        }
    }

    /**************************************************************************************************
     * 콜백 리스너 및 핸들러
     **************************************************************************************************/
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onCountChange(int itemCount) {
            if (itemCount == 0) {
                hideProgress();
                gridRefreshLayout.setRefreshing(false);
                listRefreshLayout.setRefreshing(false);
            }

            setActionBarTitle();
            // The grid headers are rebuilt from the fetcher's date list each time the count
            // changes.
            videoGridAdapter.setHeaderList(fetcher.getDateList());
            setEmptyView(); // empty view 처리
            showFooterViewIfNeeded(itemCount);
        }

        @Override
        public void onFetchComplete() {
            hideProgress();
            gridRefreshLayout.setRefreshing(false);
            listRefreshLayout.setRefreshing(false);
            setActionBarTitle();
            // Only the adapter of the visible view type is redrawn when a page arrives.
            if (gridChangeButton.isChecked()) {
                if (videoGridAdapter != null) {
                    videoGridAdapter.notifyDataSetChanged();
                }
            } else {
                if (videoListAdapter != null) {
                    videoListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFetchAllComplete() {

        }

        @Override
        public void onFetchError(int errorCode, String message) {
            hideProgress();
            gridRefreshLayout.setRefreshing(false);
            listRefreshLayout.setRefreshing(false);
            // For this error code, the dialog appears only when nothing is loaded, so a list that
            // already shows items is left as it is; every other code always shows a dialog.
            if (errorCode == -2000) {
                if (fetcher == null || fetcher.getItemCount() <= 0) {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, message, errorCode);
                }
            } else {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, message);
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A touch scroll shifts row positions against child indexes, so every open row menu is
            // closed first.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // edit menu 닫기
                closeAllMenu();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only when the first row is visible and its top sits at the
            // top padding.
            if (view != null && view.getCount() > 0 && listRefreshLayout != null) {
                View first = view.getChildAt(0);
                listRefreshLayout.setEnabled(view.getFirstVisiblePosition() == 0
                        && (first == null || first.getTop() == view.getPaddingTop()));
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Three paths: without a CMS domain set, an SSO login is requested; without a fetcher,
            // onBaseWorkDone builds one; otherwise checks and grid header counts are cleared and a
            // fresh count fetch is forced.
            if (!UrlConstants.isCmsDomainSet()) {
                LoginManager.getInstance().requestSsoLogin(VideoActivity.this);
            } else if (fetcher == null) {
                onBaseWorkDone();
            } else {
                // The checks are cleared only when some exist, so the adapters are not redrawn
                // needlessly.
                if (fetcher.getCheckedCount() > 0) {
                    fetcher.clearCheckedItems();
                    if (videoGridAdapter != null) {
                        videoGridAdapter.clearHeaderSelectCount();
                        videoGridAdapter.notifyDataSetChanged();
                    }
                    if (videoListAdapter != null) {
                        videoListAdapter.notifyDataSetChanged();
                    }
                }
                fetcher.clearFetchHistory();
                fetcher.forceFetchCount(VideoActivity.this, 0);
                setActionBarTitle();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a click toggles the item's check and updates the grid header count for
            // that position even while the list is visible; in normal mode it opens the item with
            // FileOpenHelper.
            if (fetcher != null) {
                // 선택모드체크 처리
                if (actionbar.getListMode().isEditMode()) {
                    fetcher.toggleChecked(position);
                    videoGridAdapter.setHeaderCheckCount(position);
                    if (gridChangeButton.isChecked()) {
                        videoGridAdapter.notifyDataSetChanged();
                    } else {
                        videoListAdapter.notifyDataSetChanged();
                    }
                    setActionBarTitle();
                    setEnableEditModeButton();
                } else {
                    FileOpenHelper.open(VideoActivity.this, fetcher.getItem(position));
                }
            }
        }
    };

    @SuppressWarnings({"SuspiciousMethodCalls", "Since15"})
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // A long click in normal mode enters edit mode. It returns false, so the long click is
            // not consumed.
            if (actionbar.getListMode().isNormalMode()) {
                setEditMode();
            }
            return false;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_mode_send_button) {
                AceHelper.nClick(TAG, "mve", "send", null);
                doSend();
            } else if (v.getId() == R.id.edit_mode_down_button) {
                AceHelper.nClick(TAG, "mve", "down", null);
                checkMobileNetwork();
            } else if (v.getId() == R.id.edit_mode_delete_button) {
                AceHelper.nClick(TAG, "mve", "del", null);
                showDeleteConfirmDialog();
            } else if (v.getId() == R.id.video_empty_button) {
                // The empty-state button opens the upload gate screen.
                Intent intent = new Intent(VideoActivity.this, UploadGateActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.header_grid_view_button) { // 그리드뷰 버튼
                changeGridView();
            } else if (v.getId() == R.id.header_list_view_button) { // 리스트뷰 버튼
                changeListView();
            }
        }
    };

    private VideoListAdapter.OnTaskButtonListener onTaskButtonListener = new VideoListAdapter.OnTaskButtonListener() {
        @Override
        public void onClick(View view, int position) {
            if (view.getId() == R.id.video_edit_open_button) {
                // Any open menus are closed before the new row's menu opens, which also unchecks
                // their items, so row actions apply to the newly opened row.
                closeAllMenu(); // 열린 메뉴 창 닫기
                openMenu(position);
            } else if (view.getId() == R.id.close_edit_menu) {
                closeMenu(position);
            } else if (view.getId() == R.id.send_button) {
                // Send, download and delete here act on the fetcher's checked items, which
                // openMenu set for this row.
                doSend();
            } else if (view.getId() == R.id.download_button) {
                checkMobileNetwork();
            } else if (view.getId() == R.id.rename_button) {
                doRename(position);
            } else if (view.getId() == R.id.delete_button) {
                showDeleteConfirmDialog();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterTransferLocalBroadcastReceiver();
    }

    private void registerTransferLocalBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the transfer-done action is delivered to transferReceiver.
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_DONE");
        LocalBroadcastManager.getInstance(this).registerReceiver(transferReceiver, intentFilter);
    }

    private void unregisterTransferLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);
    }
}
