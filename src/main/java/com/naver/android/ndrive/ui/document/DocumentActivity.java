/*
 * Shows the user's documents from a shared MY_DOCS item fetcher in a grid or a list, with one
 * adapter feeding whichever view is visible. The user switches between a normal browsing mode and
 * an edit mode with multi-selection. Fetcher callbacks drive the progress spinner, the two
 * swipe-refresh indicators, the action-bar title, the empty view and the list footer. Click
 * listeners route taps to open, send, download, delete, rename, sort, search and view-switch
 * actions. The fetcher is created or reused in initItemFetcher, which runs after onBaseWorkDone
 * and after a sort change, and several handlers null-check it. The sort order and the grid/list
 * choice are read from preferences and written back, so they persist across launches.
 */
package com.naver.android.ndrive.ui.document;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.document.DocumentMyItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.DownloadFileUtils;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.helper.RenameFileActionHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.DocumentPreferences;
import com.naver.android.ndrive.prefs.SortPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.common.SortOptionsPopupWindow;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.widget.CheckableLinearLayout;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Root screen of the documents section. It extends the slide-menu base activity, which supplies
 * the actionbar field, progress and dialog helpers, and the drawer toggling used here.
 */
public class DocumentActivity extends NDriveSlideMenuActivity {

    private static final String TAG = DocumentActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult maps to a plain refresh with no other cleanup.
     */
    private static final int REQCODE_SEND_URL = 2384;

    /**
     * Duration in milliseconds shared by the edit-bar slide and the per-row task menu slide, so
     * both move at the same speed.
     */
    private static final int ANIMATION_DULATION = 300;
    /**
     * Activity class launched inside the package from NDriveConstants.getNaverOfficePackageName()
     * when the empty-state button is tapped; the two names together form an explicit component.
     */
    private static final String NAVER_OFFICE_CLASS_NAME = "com.synap.office.StartRecentActivity";
    /**
     * Extra put as true on that launch intent.
     */
    private static final String EXTRA_KEY_OFFICE_NEW_DOCUMENT = "displayNewDocument";

    /**
     * VIEW_TYPE_GRID and VIEW_TYPE_LIST are the values stored in DocumentPreferences and passed to
     * adapter.setListViewType; initListType switches on them to decide which view gets the
     * adapter.
     */
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_LIST = 1;

    /**
     * Sort order used when a fetcher is created. It defaults to date descending and is overwritten
     * by initSort from the saved folder sort preference.
     */
    private FetchConstants.SortType fetchSortType = FetchConstants.SortType.DateDesc;

    /**
     * Bottom bar holding the send, download and delete buttons. It starts translated down by its
     * own height and slides up while edit mode is on.
     */
    protected ViewGroup editModeLayout;
    protected ImageButton sendButton;
    protected ImageButton downButton;
    protected ImageButton deleteButton;

    private LinearLayout emptyLayout;
    private Button emptyButton;

    private CheckBox gridChangeButton;
    private CheckBox listChangeButton;
    private GridView gridView;
    private ListView listView;
    /**
     * Single adapter attached to whichever of gridView or listView is visible. It receives the
     * fetcher through setItemFetcher and the current mode through setListMode.
     */
    private DocumentMyAdapter adapter;
    /**
     * Holds the document items and their checked state. It stays null until initItemFetcher runs,
     * which is why onRefresh and several click handlers test it first.
     */
    private DocumentMyItemFetcher fetcher;
    /**
     * View inside the inflated list footer whose visibility showFooterViewIfNeeded toggles; the
     * footer itself stays attached.
     */
    private View listFooterView;
    private CustomSwipeRefreshLayout gridRefreshLayout;
    private CustomSwipeRefreshLayout listRefreshLayout;

    /**
     * Adapter positions of list rows whose slide-out task menu is open. openMenu adds to it and
     * closeMenu removes from it, and closeAllMenu walks a copy for that reason.
     */
    private ArrayList<Integer> openMenuList = new ArrayList<>();

    /**
     * Left empty, so a failed base work leaves the fetcher unset. A later pull-to-refresh then
     * calls onBaseWorkDone itself to create it.
     */
    @Override
    public void onBaseWorkFailed() {
    }

    /**
     * After the base work completes, creates or reuses the fetcher. onRefresh also calls this
     * directly when no fetcher exists yet.
     */
    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.document_activity);

        isRootActivity = true;

        // initViews must run before initActionBar. setNormalMode, reached from initActionBar,
        // calls onModeChange, which dereferences the adapter, gridView, listView and the two
        // view-type buttons created here.
        initViews();
        initActionBar();

        onChangePosition(1, 0);
    }

    private void initViews() {
        // The bar is hidden by shifting it down exactly its own height. hideEditMenu animates back
        // to this same offset and showEditMenu animates to 0.
        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen
                .edit_mode_layout_height);
        editModeLayout = (ViewGroup) findViewById(R.id.document_edit_mode_layout);
        editModeLayout.setY(editLayoutHideY);

        sendButton = (ImageButton) findViewById(R.id.edit_mode_send_button);
        // All three edit buttons start disabled. setEnableEditModeButton enables them once at
        // least one item is checked.
        sendButton.setEnabled(false);
        downButton = (ImageButton) findViewById(R.id.edit_mode_down_button);
        downButton.setEnabled(false);
        deleteButton = (ImageButton) findViewById(R.id.edit_mode_delete_button);
        deleteButton.setEnabled(false);

        gridChangeButton = (CheckBox) findViewById(R.id.header_grid_view_button);
        gridChangeButton.setOnClickListener(onClickListener);

        listChangeButton = (CheckBox) findViewById(R.id.header_list_view_button);
        listChangeButton.setOnClickListener(onClickListener);

        gridRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id
                .grid_swipe_refresh_layout);
        gridRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        gridRefreshLayout.setOnRefreshListener(onRefreshListener);
        gridRefreshLayout.setEnabled(true);

        adapter = new DocumentMyAdapter(this);
        adapter.setOnTaskButtonListener(onTaskButtonListener);

        gridView = (GridView) findViewById(R.id.document_my_gridview);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        // Pull-to-refresh on the grid is only enabled while the grid sits at its very top: the
        // first visible position is 0 and the first child's top equals the top padding. For
        // example, a grid scrolled to position 3 disables refresh, so a downward swipe scrolls
        // instead of reloading.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (view != null && view.getCount() > 0) {
                    boolean firstItemVisible =
                            (view.getFirstVisiblePosition() == 0) ? true : false;
                    // Defaults to true when no child view exists yet, so a layout pass with no
                    // children does not block refresh.
                    boolean topOfFirstItemVisible = true;
                    if (view.getChildAt(0) != null) {
                        topOfFirstItemVisible =
                                (view.getChildAt(0).getTop() == view.getPaddingTop()) ? true
                                        : false;
                    }

                    // The check is needed because this callback can fire while views are still
                    // being wired up.
                    if (gridRefreshLayout != null) {
                        gridRefreshLayout.setEnabled(firstItemVisible &&
                                topOfFirstItemVisible);
                    }
                }
            }
        });

        listRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id
                .list_swipe_refresh_layout);
        listRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        listRefreshLayout.setOnRefreshListener(onRefreshListener);
        listRefreshLayout.setEnabled(true);


        listView = (ListView) findViewById(R.id.document_my_listview);

        // listfooter
        View listFooter = LayoutInflater.from(this).inflate(R.layout.list_footer,
                null);
        listFooterView = listFooter.findViewById(R.id.footer);
        // The footer is added before initListType calls setAdapter, since on older platform
        // versions ListView only accepts footers added before an adapter is set.
        listView.addFooterView(listFooter);
        // footer end

        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        // The list uses the shared onScrollListener. Besides the same top-of-list refresh gating
        // as the grid, it closes open row menus when a drag starts.
        listView.setOnScrollListener(onScrollListener);

        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(onClickListener);
        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(onClickListener);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(onClickListener);

        emptyLayout = (LinearLayout) findViewById(R.id.document_empty_layout);
        emptyButton = (Button) findViewById(R.id.document_empty_button);
        emptyButton.setOnClickListener(onClickListener);

        // initSort must run before initActionBar, because setNormalMode builds the sort button
        // description from fetchSortType.
        initSort();
        initListType();
    }

    /**
     * Restores fetchSortType from the value onSortChanged stored with sortType.toString(). An
     * empty value keeps the current default. A stored string that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    private void initSort() {
        String sort = SortPreferences.getInstance(this).getFolderSort();
        if (StringUtils.isNotEmpty(sort)) {
            fetchSortType = FetchConstants.SortType.valueOf(sort);
        }
    }

    /**
     * Applies the saved view type: the matching container is shown and gets the adapter, and the
     * two checkboxes are set so that exactly one is checked. A stored value matching neither
     * constant leaves both containers at their layout visibility with no adapter attached,
     * although the adapter still receives the value.
     */
    private void initListType() {
        int viewType = DocumentPreferences.getInstance(this).getListType();
        adapter.setListViewType(viewType);

        switch (viewType) {
            case VIEW_TYPE_GRID:
                gridRefreshLayout.setVisibility(View.VISIBLE);
                gridView.setAdapter(adapter);
                listRefreshLayout.setVisibility(View.GONE);
                gridChangeButton.setChecked(true);
                listChangeButton.setChecked(false);
                break;

            case VIEW_TYPE_LIST:
                gridRefreshLayout.setVisibility(View.GONE);
                listRefreshLayout.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                gridChangeButton.setChecked(false);
                listChangeButton.setChecked(true);
                break;
        }
    }

    private void initActionBar() {
        actionbar.initialize(this,
                actionBarClickListener);

        setNormalMode();
    }

    /**
     * Picks the title and count for the current mode. Normal mode uses the section title with
     * count -1. In edit mode with a fetcher, count is the checked count. For example, 3 checked
     * gives the with-count title and 3, while 0 checked keeps the plain edit title and passes 0.
     */
    private void setActionBarTitle() {
        actionbar.emptyCountText();

        int resId = -1;
        int count = -1;

        if (actionbar.getListMode().isNormalMode()) {
            resId = R.string.gnb_group_document;
        } else {
            resId = R.string.document_gnb_title_edit;
            if (fetcher != null) {
                count = fetcher.getCheckedCount();
                if (count > 0) {
                    resId = R.string.document_gnb_title_edit_with_count;
                }
            }
        }

        actionbar.setTitleText(resId);
        actionbar.setCountText(count);
    }

    /**
     * Disables the edit-mode and check-all buttons while the list is empty, so edit mode cannot be
     * entered with nothing to select. It dereferences fetcher, so it is only reached through
     * setEmptyView from fetch callbacks.
     */
    protected void setActionBarEnabledRightButton() {
        if (fetcher.getItemCount() == 0) {
            actionbar.enableEditModeButton(false);
            actionbar.enableAllCheck(false);
        } else {
            actionbar.enableEditModeButton(true);
            actionbar.enableAllCheck(true);
        }
    }

    /**
     * Checking all first loads every item with fetchAll and defers checkAll to its completion
     * callback. The callback is cleared before checkAll so that it does not fire again. The title
     * and buttons are updated both right away and again after completion, because the checked
     * count only changes in the callback. Unchecking clears the selection synchronously.
     */
    public void allItemChecked(boolean check) {
        AceHelper.nClick(TAG, "dce", "selectall", null);

        if (adapter != null) {
            if (check) {
                showProgress("FetchAll", true);
                fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {

                    @Override
                    public void onFetchAllComplete() {
                        hideProgress("FetchAll");

                        fetcher.setFetchAllCallback(null);
                        fetcher.checkAll();

                        setActionBarTitle();
                        setEnableEditModeButton();
                    }
                });
                fetcher.fetchAll(this);
            } else {
                fetcher.clearCheckedItems();
            }

            adapter.notifyDataSetChanged();

            setActionBarTitle();
            setEnableEditModeButton();
        }
    }

    /**
     * Returning to normal mode goes through onModeChange, which clears every checked item, so
     * leaving edit mode always drops the selection. The sort button description is the sort type's
     * string followed by a localized suffix.
     */
    private void setNormalMode() {
        actionbar.setCustomView(R.layout
                .actionbar_normal_with_menu_title_extra_sort_search_editmode_layout);
        actionbar.setListMode(ListMode.NORMAL);
        actionbar.setSortButtonDescription(fetchSortType.toString() + getString(R.string
                .description_video_sort));
        onModeChange(actionbar.getListMode());
        setActionBarTitle();
        setVisiblityOpenTaskMenuButton(View.VISIBLE);
        setEnableDrawerLayout(true);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));

    }

    /**
     * Entering edit mode also clears checks and closes open row menus through onModeChange. It
     * hides the per-row task menu button and locks the drawer so swipes do not open it during
     * selection.
     */
    private void setEditMode() {
        actionbar.setCustomView(R.layout
                .actionbar_editmode_with_close_title_extra_sort_checkall_layout);

        actionbar.setListMode(ListMode.EDIT);
        onModeChange(actionbar.getListMode());
        setActionBarTitle();
        setVisiblityOpenTaskMenuButton(View.GONE);
        setEnableDrawerLayout(false);
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }


    /**
     * Runs on every mode switch and always clears the selection first. In edit mode, fast scroll
     * and the grid/list switch are disabled, so the adapter cannot move to the other view
     * mid-selection. toggleHeightForEditMenu is called only when entering edit mode, on whichever
     * view is currently checked. Finally the bottom buttons are re-evaluated, which after the
     * clear disables them.
     */
    public void onModeChange(ListMode listMode) {

        if (fetcher != null) {
            fetcher.clearCheckedItems();
        }
        if (adapter != null) {
            adapter.setListMode(listMode);
            adapter.notifyDataSetChanged();
        }

        if (listMode.isNormalMode()) {
            hideEditMenu();
            gridView.setFastScrollEnabled(true);
            listView.setFastScrollEnabled(true);
            gridChangeButton.setEnabled(true);
            listChangeButton.setEnabled(true);
        } else {
            showEditMenu();
            closeAllMenu();
            gridView.setFastScrollEnabled(false);
            listView.setFastScrollEnabled(false);
            gridChangeButton.setEnabled(false);
            listChangeButton.setEnabled(false);

        }

        if (adapter.getListMode().isEditMode()) {
            if (gridChangeButton.isChecked()) {
                toggleHeightForEditMenu(gridView);
            } else {
                toggleHeightForEditMenu(listView);
            }
        }

        setEnableEditModeButton();
    }


    /**
     * Shows the sort popup preselected with fetchSortType. A pick goes to onSortChanged first and
     * is then logged with a code per type. Types not listed in the switch are applied but not
     * logged.
     */
    public void doSort() {
        SortOptionsPopupWindow sortOptionsPopupWindow = new SortOptionsPopupWindow();
        SortOptionsPopupWindow.OnSortSelected listener = new SortOptionsPopupWindow
                .OnSortSelected() {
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
        sortOptionsPopupWindow.showPopup(this, fetchSortType, listener, true);
    }


    /**
     * Acts only when the picked type differs from the fetcher's current one. It persists the
     * choice, then re-reads it through initSort so fetchSortType changes. initItemFetcher then
     * sees the mismatch and re-sorts. For example, with a DateDesc fetcher, picking NameAsc stores
     * NameAsc, and initItemFetcher removes all items and sets NameAsc. fetcher must already exist
     * here.
     */
    private void onSortChanged(FetchConstants.SortType sortType) {
        if (sortType != fetcher.getSortType()) {
            SortPreferences.getInstance(this).setFolderSort(sortType.toString());
            initSort();
            setActionBarTitle();
            initItemFetcher();
        }
    }

    /**
     * Reuses the fetcher registered under MY_DOCS in the ItemFetchManager singleton, so loaded
     * items outlive this activity instance. Otherwise it creates one with the current sort and
     * registers it. The callback is reattached on each call so events reach this instance.
     */
    private void initItemFetcher() {
        ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();

        if (itemFetchManager.hasFetcher(ItemFetchManager.ItemType.MY_DOCS)) {
            fetcher = (DocumentMyItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.MY_DOCS);
        } else {
            fetcher = new DocumentMyItemFetcher();
            fetcher.setSortType(fetchSortType);
            itemFetchManager.addFetcher(ItemFetchManager.ItemType.MY_DOCS, fetcher);
        }

        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);
            // A reused fetcher may have been sorted differently. Its items are dropped before the
            // new sort is set, so that old and new orders are not mixed.
            if (fetchSortType != fetcher.getSortType()) {
                fetcher.removeAll();
                fetcher.setSortType(fetchSortType);
                adapter.notifyDataSetChanged();
            }
            // The progress shown for an empty fetcher is hidden by onFetchComplete, onFetchError
            // or onCountChange(0).
            if (fetcher.getItemCount() <= 0) {
                showProgress();
            }
        }

        adapter.setItemFetcher(fetcher);
    }

    /**
     * Extends the base error dialog so that every error path also stops both swipe-refresh
     * spinners.
     */
    @Override
    public void showErrorDialog(ErrorDialogHelper.ServerType serverType, Object listener, int statusCode) {
        super.showErrorDialog(serverType, listener, statusCode);

        gridRefreshLayout.setRefreshing(false);
        listRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the empty layout for zero items and then updates the edit and check-all buttons to
     * match.
     */
    private void setEmptyView() {
        if (fetcher.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        setActionBarEnabledRightButton();
    }

    /**
     * Hides the footer when all items fit inside the list height. For example, a 1000 px list with
     * 100 px rows fits 10, so 7 items hide the footer and 12 show it. Before layout the height is
     * 0, which fits 0 rows, so the footer shows. A zero row height would throw
     * ArithmeticException, which the catch swallows.
     */
    private void showFooterViewIfNeeded(int totalCount) {
        if (listView == null || listFooterView == null) {
            return;
        }

        try {
            int listViewHeight = listView.getHeight();
            int itemViewHeight = getResources()
                    .getDimensionPixelSize(R.dimen.folder_item_height);

            if (totalCount < (listViewHeight / itemViewHeight)) {
                listFooterView.setVisibility(View.GONE);
            } else {
                listFooterView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives fetch events from the fetcher and keeps the spinners, title, empty view and footer
     * in step with them.
     */
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {

        @Override
        public void onFetchError(int errorCode, String errorMessage) {

            hideProgress();
            gridRefreshLayout.setRefreshing(false);
            listRefreshLayout.setRefreshing(false);

            // For this code, the error is ignored when items are already displayed. A dialog
            // appears only if the list would otherwise be empty.
            if (errorCode == -2000) {
                if (fetcher != null && fetcher.getItemCount() > 0) {
                    return;
                }
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorMessage, errorCode);
            } else {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, errorMessage);
            }
        }

        @Override
        public void onFetchComplete() {
            hideProgress();
            gridRefreshLayout.setRefreshing(false);
            listRefreshLayout.setRefreshing(false);

            setActionBarTitle();


            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFetchAllComplete() {
        }

        // Every count change updates the title, the empty view, its buttons and the footer. A
        // count of zero also stops the progress and refresh indicators, as onFetchComplete does.
        @Override
        public void onCountChange(int count) {
            if (count == 0) {
                hideProgress();
                gridRefreshLayout.setRefreshing(false);
                listRefreshLayout.setRefreshing(false);
            }

            setActionBarTitle();
            setEmptyView();
            showFooterViewIfNeeded(count);

        }
    };

    /**
     * Pull-to-refresh handler. Without a CMS domain it requests SSO login and stops. Without a
     * fetcher it runs onBaseWorkDone to create one. Otherwise it drops the selection, clears the
     * fetch history and forces a count fetch from 0, and the fetch callbacks then stop the
     * spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!UrlConstants.isCmsDomainSet()) {
                LoginManager.getInstance().requestSsoLogin(DocumentActivity.this);
                return;
            }

            if (fetcher == null) {
                onBaseWorkDone();
            } else {
                if (fetcher.getCheckedCount() > 0) {
                    fetcher.clearCheckedItems();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                fetcher.clearFetchHistory();
                fetcher.forceFetchCount(DocumentActivity.this, 0);

                setActionBarTitle();
                setActionBarChecked();
            }
        }
    };

    /**
     * Scroll listener for the list view. It mirrors the grid listener's refresh gating and closes
     * row menus when a drag begins.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Open rows are closed before the rows move, because closeMenu finds a row by its
            // child index and an off-screen row returns null, which would leave its entry in
            // openMenuList.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                closeAllMenu();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            if (view != null && view.getCount() > 0) {
                boolean firstItemVisible =
                        (view.getFirstVisiblePosition() == 0) ? true : false;
                boolean topOfFirstItemVisible = true;
                if (view.getChildAt(0) != null) {
                    topOfFirstItemVisible =
                            (view.getChildAt(0).getTop() == view.getPaddingTop()) ? true : false;
                }

                if (listRefreshLayout != null) {
                    listRefreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                }
            }
        }
    };

    /**
     * Routes action-bar buttons. The close button goes through onBackPressed, which leaves edit
     * mode, and check-all passes the action bar's current all-check state to allItemChecked.
     */
    private View.OnClickListener actionBarClickListener = new View
            .OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.actionbar_menu_button) {
                toggleSliderMenu();
                AceHelper.nClick(TAG, "com", "menu", null);

            } else if (view.getId() == R.id.actionbar_editmode_button) {

                setEditMode();

            } else if (view.getId() == R.id.actionbar_checkall_button) {

                allItemChecked(actionbar.isAllChecked());

            } else if (view.getId() == R.id.actionbar_close_button) {

                onBackPressed();

            } else if (view.getId() == R.id.actionbar_search_button) {

                Intent intent = new Intent(DocumentActivity.this, FileSearchActivity.class);
                startActivity(intent);
                AceHelper.nClick(TAG, "gnb", "searchfile", null);

            } else if (view.getId() == R.id.actionbar_sort_button) {

                doSort();
            }
        }
    };


    /**
     * In edit mode a tap toggles that item's check, then refreshes the adapter, the title, the
     * bottom buttons and the check-all box. In normal mode the tap opens the item through
     * FileOpenHelper.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (fetcher != null) {
                if (adapter.getListMode().isEditMode()) {
                    fetcher.toggleChecked(position);
                    adapter.notifyDataSetChanged();
                    setActionBarTitle();
                    setEnableEditModeButton();
                    setActionBarChecked();
                } else {
                    FileOpenHelper.open(DocumentActivity.this, fetcher.getItem(position));
                }
            }
        }
    };

    /**
     * A long press from normal mode enters edit mode. Returning false does not mark the long press
     * as consumed.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView
            .OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (actionbar.getListMode().isNormalMode()) {
                setEditMode();
            }
            return false;
        }
    };


    /**
     * Handles the bottom edit bar, the empty-state button and the two view switches. Download is
     * routed through checkMobileNetwork rather than started directly.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.edit_mode_send_button) {
                AceHelper.nClick(TAG, "dce", "send", null);
                doSend();

            } else if (v.getId() == R.id.edit_mode_down_button) {
                AceHelper.nClick(TAG, "dce", "down", null);
                checkMobileNetwork();

            } else if (v.getId() == R.id.edit_mode_delete_button) {
                AceHelper.nClick(TAG, "dce", "del", null);
                showDeleteConfirmDialog();

            } else if (v.getId() == R.id.document_empty_button) {
                startNaverOffice();

            } else if (v.getId() == R.id.header_grid_view_button) {
                AceHelper.nClick(TAG, "dce", "grid", null);
                changeGridView();

            } else if (v.getId() == R.id.header_list_view_button) {
                AceHelper.nClick(TAG, "dce", "list", null);
                changeListView();

            }
        }
    };

    /**
     * Handles buttons inside a row's slide-out menu. Opening one first closes every other, so this
     * path leaves one open at a time. openMenu marks its row checked, so send, download and
     * delete, which act on the fetcher's checked items, apply to that row.
     */
    private DocumentMyAdapter.OnTaskButtonListener onTaskButtonListener = new
            DocumentMyAdapter.OnTaskButtonListener() {

        @Override
        public void onClick(View view, int position) {

            if (view.getId() == R.id.document_my_edit_open_button) {
                closeAllMenu();
                openMenu(position);
            } else if (view.getId() == R.id.close_edit_menu) {
                closeMenu(position);
            } else if (view.getId() == R.id.send_button) {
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

    /**
     * The all-check box is on only when the checked count equals the item count. For example, 5 of
     * 5 checked turns it on, and 4 of 5 turns it off.
     */
    private void setActionBarChecked() {
        if (fetcher.getCheckedCount() == fetcher.getItemCount()) {
            actionbar.setAllCheck(true);
        } else {
            actionbar.setAllCheck(false);
        }
    }

    /**
     * The listener is reset to null because the view's animator is shared. Otherwise
     * hideEditMenu's listener would remain and set the bar GONE at the end of this show animation.
     */
    protected void showEditMenu() {
        editModeLayout
                .animate()
                .translationY(0)
                .setDuration(ANIMATION_DULATION)
                .setListener(null);
        // Made visible at once so the upward slide can be seen; hideEditMenu sets GONE only after
        // its slide finishes.
        editModeLayout.setVisibility(View.VISIBLE);
    }

    protected void hideEditMenu() {
        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen
                .edit_mode_layout_height);
        editModeLayout
                .animate()
                .translationY(editLayoutHideY)
                .setDuration(ANIMATION_DULATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        editModeLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The send, download and delete buttons are enabled together only when a fetcher exists and at
     * least one item is checked.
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

    /**
     * Converts the adapter position to a child index by subtracting the first visible position.
     * For example, position 12 with first visible 10 gives child 2. A row that is not on screen
     * yields null and nothing happens. The front layout slides left by its own width to reveal the
     * back layout.
     */
    private void openMenu(int position) {
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());

        if (view != null) {
            final CheckableLinearLayout frontLayout = (CheckableLinearLayout) view.findViewById(R
                    .id.document_my_item_layout);
            ((RelativeLayout) view.findViewById(R.id.document_my_item_back)).setVisibility(View
                    .VISIBLE);
            int width = frontLayout.getWidth();

            frontLayout
                    .animate()
                    .translationX(-width)
                    .setDuration(ANIMATION_DULATION)
                    .setListener(null);

            // Checking the row makes the send, download and delete actions, which read the checked
            // items, target it.
            fetcher.setChecked(position, true);
            openMenuList.add(position);
        }
    }

    /**
     * Reverses openMenu: the front slides back to 0 and the back layout is hidden when the slide
     * ends. The row is unchecked.
     */
    private void closeMenu(int position) {
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());

        if (view != null) {
            final CheckableLinearLayout frontLayout = (CheckableLinearLayout) view.findViewById(R
                    .id.document_my_item_layout);
            final RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id
                    .document_my_item_back);

            frontLayout
                    .animate()
                    .translationX(0)
                    .setDuration(ANIMATION_DULATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backLayout.setVisibility(View.GONE);
                        }
                    });

            fetcher.setChecked(position, false);
            // Removes by value through the Integer overload. remove(int) would treat the position
            // as an index into openMenuList.
            openMenuList.remove(new Integer(position));
        }
    }

    private void closeAllMenu() {
        // closeMenu() removes entries from openMenuList, so iterate over a copy
        for (int position : new ArrayList<>(openMenuList)) {
            closeMenu(position);
        }
    }

    /**
     * Builds the send-target list from one of two string arrays depending on
     * NDriveConfig.isNaver(). The case indexes must follow the order of the chosen array: three
     * entries in one branch, two in the other. The local adapter shadows the field and only feeds
     * this dialog.
     */
    protected void doSend() {
        String[] arrTypes;
        if (NDriveConfig.isNaver()) {
            arrTypes = getResources().getStringArray(R.array.send_to_list_without_cafe);
        } else {
            arrTypes = getResources().getStringArray(R.array.send_to_list_for_nworks);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout
                .select_dialog_item, arrTypes);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.send_to_title).setAdapter(adapter, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {

                if (NDriveConfig.isNaver()) {
                    switch (position) {
                        case 0: //블로그 보내기
                            SendHelper.sendToBlogApp(DocumentActivity.this, fetcher
                                    .getCheckedItems());
                            AceHelper.nClick(DocumentActivity.class.getSimpleName(), "snd",
                                    "2blog", null);
                            break;
                        case 1: //메일 보내기
                            SendHelper.sendToMailApp(DocumentActivity.this, fetcher
                                    .getCheckedItems());
                            AceHelper.nClick(DocumentActivity.class.getSimpleName(), "snd",
                                    "2mail", null);
                            break;
                        case 2: //기타 앱으로 내보내기
                            SendHelper.sendToOtherApps(DocumentActivity.this, fetcher
                                    .getCheckedItems());
                            AceHelper.nClick(DocumentActivity.class.getSimpleName(), "snd",
                                    "2apps", null);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0: //메일 보내기
                            SendHelper.sendToMailApp(DocumentActivity.this, fetcher
                                    .getCheckedItems());
                            AceHelper.nClick(DocumentActivity.class.getSimpleName(), "snd",
                                    "2mail", null);
                            break;
                        case 1: //기타 앱으로 내보내기
                            SendHelper.sendToOtherApps(DocumentActivity.this, fetcher
                                    .getCheckedItems());
                            AceHelper.nClick(DocumentActivity.class.getSimpleName(), "snd",
                                    "2apps", null);
                            break;
                    }
                }

                // Runs after any choice so that row menus opened for this send are closed and
                // their items unchecked.
                closeAllMenu();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When SettingsUtils.isNetworkAvailable reports true, the download starts at once. Otherwise a
     * dialog is shown and the download starts only from its click callback.
     */
    private void checkMobileNetwork() {
        boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(this
                .getApplicationContext());

        if (isNetworkAvailable) {
            doDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            doDownload();
                        }
                    });
        }
    }

    /**
     * Runs a DownloadWorker built on the fetcher through WorkerManager. On completion, and only if
     * the activity is not finishing, it leaves edit mode, opens the download list and closes row
     * menus.
     */
    protected void doDownload() {
        DownloadWorker<PropStat> worker = new DownloadWorker<PropStat>(this,
                fetcher);
        worker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                if (!isFinishing()) {
                    if (adapter != null && adapter.getListMode().isEditMode()) {
                        setNormalMode();
                    }

                    Intent intent = new Intent(DocumentActivity.this,
                            DownloadListActivity.class);
                    startActivity(intent);
                    closeAllMenu();
                }
            }
        });

        WorkerManager.getInstance().executeWorker(worker);
    }

    /**
     * The confirm dialog shows the checked count as text. Its answer comes back through
     * onDialogClick.
     */
    private void showDeleteConfirmDialog() {
        CommonDialog msgDialog = CommonDialog.newInstance(DialogType
                .ServerFileDeleteConfirm, Integer.toString(fetcher.getCheckedCount()));
        msgDialog.show(getSupportFragmentManager(), CommonDialog.TAG);
    }

    /**
     * Only the yes button of the delete confirmation triggers doDelete; every other dialog type is
     * passed to the base class.
     */
    @Override
    public void onDialogClick(DialogType dialogType, int btnResourceId) {
        switch (dialogType) {
            case ServerFileDeleteConfirm:
                if (btnResourceId == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;

            default:
                super.onDialogClick(dialogType, btnResourceId);
                break;
        }
    }

    /**
     * Deletes the checked items. onSuccess removes each deleted item from the fetcher as results
     * arrive. onComplete hides progress, shows a count toast only when at least one delete
     * succeeded, and clears the selection. The per-item failure toast appears only when
     * showErrorToast returns UnknownError.
     */
    protected void doDelete() {
        showProgress(true);

        DeleteFileActionHelper helper = new DeleteFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onComplete(int successCount, int failCount) {
                hideProgress();
                if (successCount > 0) {
                    showShortToast(getString(R.string
                                    .dialog_message_delete_complete,
                            Integer.toString(successCount)));
                }

                fetcher.clearCheckedItems();
                adapter.notifyDataSetChanged();
                setActionBarTitle();
                setEnableEditModeButton();
                closeAllMenu();

            }

            @Override
            public void onSuccess(PropStat target) {
                if (fetcher != null) {
                    fetcher.removeItem(target);
                }
            }

            @Override
            public void onError(PropStat target, int errorCode) {
                if (showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode) ==
                        DialogType.UnknownError) {
                    String msg = getString(R.string.dialog_message_delete_fail,
                            target.getName(),
                            Integer.toString(errorCode));
                    showShortToast(msg);
                }
            }

        });

        helper.performActions(fetcher.getCheckedItems());
    }

    /**
     * Files are prefilled with the base name only, and the extension is appended again on OK. For
     * example, "report.docx" shows "report", and typing "final" sends "final.docx". Folders get
     * the full name. A name that fails Validator.isFilename only shows a toast. A name equal to
     * the original sends nothing.
     */
    private void doRename(final int position) {
        final String filename = fetcher.getName(position);
        final String basename = FilenameUtils.getBaseName(filename);
        final String extension = FilenameUtils.getExtension(filename);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (fetcher.isFolder(position)) {
            input.setText(filename);
            input.setSelection(filename.length());
        } else {
            input.setText(basename);
            input.setSelection(basename.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_rename);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dstname = input.getText().toString();
                if (!Validator.isFilename(dstname)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));
                } else {
                    String dstFilename = dstname;
                    if (fetcher.isFile(position) && StringUtils.isNotEmpty(extension)) {
                        dstFilename = dstFilename + "." + extension;
                    }

                    if (!StringUtils.equals(filename, dstFilename)) {
                        showProgress(true);

                        RenameFileActionHelper helper = new RenameFileActionHelper
                                (DocumentActivity.this);
                        helper.setTargetName(dstFilename);
                        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                            @Override
                            public void onSuccess(PropStat target) {
                            }

                            @Override
                            public void onError(PropStat target, int statusCode) {
                                hideProgress();
                                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
                            }

                            @Override
                            public void onComplete(int successCount, int failCount) {
                                hideProgress();
                                refresh();
                                closeAllMenu();
                            }
                        });
                        // Renames the item at the position captured when the dialog opened.
                        // onComplete calls refresh, which clears the fetch history.
                        helper.performAction(fetcher.getItem(position));
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        // The keyboard is requested once the dialog window is shown, since the EditText only
        // exists in a visible window at that point.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Launches the office component with the new-document extra. A missing activity leads to the
     * install dialog, and any other exception is only logged.
     */
    private void startNaverOffice() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NDriveConstants.getNaverOfficePackageName(),
                    NAVER_OFFICE_CLASS_NAME));
            intent.putExtra(EXTRA_KEY_OFFICE_NEW_DOCUMENT, true);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showDialog(DialogType.InstallNaverOffice);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }


    /**
     * Moves the shared adapter to the list and scrolls it to the grid's first visible item, so
     * that the same item stays at the top. For example, grid position 8 opens the list at item 8.
     * The choice is saved for initListType.
     */
    private void changeListView() {
        listRefreshLayout.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setSelection(gridView.getFirstVisiblePosition());
        gridRefreshLayout.setVisibility(View.GONE);

        adapter.setListViewType(VIEW_TYPE_LIST);
        adapter.notifyDataSetChanged();

        gridChangeButton.setChecked(false);
        listChangeButton.setChecked(true);

        DocumentPreferences.getInstance(this).setListType(VIEW_TYPE_LIST);
    }

    /**
     * Mirror of changeListView: the grid gets the adapter at the list's first visible position,
     * and the grid type is saved.
     */
    private void changeGridView() {
        gridRefreshLayout.setVisibility(View.VISIBLE);
        gridView.setAdapter(adapter);
        gridView.setSelection(listView.getFirstVisiblePosition());
        listRefreshLayout.setVisibility(View.GONE);

        adapter.setListViewType(VIEW_TYPE_GRID);
        adapter.notifyDataSetChanged();

        gridChangeButton.setChecked(true);
        listChangeButton.setChecked(false);

        DocumentPreferences.getInstance(this).setListType(VIEW_TYPE_GRID);
    }

    /**
     * Clears the fetch history and redraws. Unlike onRefresh, it does not call forceFetchCount or
     * touch the selection.
     */
    public void refresh() {
        if (fetcher != null) {
            fetcher.clearFetchHistory();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In edit mode, back returns to normal mode, which also clears the selection, instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (actionbar.getListMode().isEditMode()) {
            setNormalMode();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQCODE_SEND_URL:
                refresh();
                break;

            // After the document viewer returns, its temporary download directory is deleted
            // before the list is refreshed.
            case FileOpenHelper.REQCODE_DOCUMENT_VIEWER:
                DownloadFileUtils.deleteTempDirectory(this);
                refresh();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
