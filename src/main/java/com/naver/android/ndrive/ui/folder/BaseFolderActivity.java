/*
 * Shared base for folder list screens: binds a BaseItemFetcher from ItemFetchManager to a
 * FolderAdapter on a SwipeListView, and turns fetch callbacks, gestures and button clicks into
 * file actions. Subclasses supply createItemFetcher and onItemClick, and setup runs in order:
 * initViews finds the views, initData reads the folder identity and creates the adapter, then
 * setItemFetcher reuses or creates the fetcher keyed by type, path and fetchShareNo. The list is
 * in normal or edit mode; setListMode swaps the action bar layout and slides in an edit bar whose
 * buttons act on the fetcher's checked items. Copy and move pass through FindFolderActivity and
 * onActivityResult, and their protected or duplicated failures queue up for overwrite dialogs that
 * onDialogClick works through one at a time. fetchCallback turns the fetcher's loading, empty and
 * error reports into view changes.
 */
package com.naver.android.ndrive.ui.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.ActivityUtils;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.core.NDriveTaskMenuActivity;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.bo.share.ShareBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.ProtectedItemFetcher;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.CheckDuplicate;
import com.naver.android.ndrive.data.model.folder.CheckFolderShare;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.CopyFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.DownloadFileUtils;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.helper.MakeFolderActionHelper;
import com.naver.android.ndrive.helper.MoveFileActionHelper;
import com.naver.android.ndrive.helper.ProtectFileActionHelper;
import com.naver.android.ndrive.helper.RenameFileActionHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.SortPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.common.SortOptionsPopupWindow;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.dialog.OverwriteConfirmDialog;
import com.naver.android.ndrive.ui.folder.share.GroupFolderInfoActivity;
import com.naver.android.ndrive.ui.folder.share.InviteUserActivity;
import com.naver.android.ndrive.ui.folder.share.ShareFolderInfoActivity;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.music.player.MusicPlayerActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.shortcut.ShortcutHelper;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.naver.android.ndrive.ui.widget.swipelistview.SwipeListView;
import com.naver.android.ndrive.utils.DateConverter;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.navernotice.NaverNoticeBrowser;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 폴더리스트 공통 액티비티
 */
public abstract class BaseFolderActivity extends NDriveSlideMenuActivity implements View.OnClickListener {
    /**
     * Besides logging, this string is the screen name for several nClick calls and the fragment
     * tag under which the overwrite dialogs are added.
     */
    private static final String TAG = BaseFolderActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. They sit in one switch in onActivityResult
     * together with the superclass's, FileOpenHelper's and EncryptActivity's codes, so their
     * values must stay distinct from all of those.
     */
    private static final int REQCODE_FOLDER_SHARE_INFO = 1029;
    private static final int REQCODE_SEND_URL = 2384;
    private static final int REQCODE_INVITE_USER = 8328;
    private static final int REQCODE_ACTIONBAR_MENU = 1929;
    private static final int REQCODE_COPY = 3072;
    private static final int REQCODE_MOVE = 9326;
    /**
     * Duration in milliseconds of the edit-bar slide animation, used by both showEditMenu and
     * hideEditMenu.
     */
    private static final int ANIMATION_DULATION = 300;

    /**
     * Null until initSwipeListView runs; most uses check it before touching it.
     */
    protected SwipeListView listview;
    /**
     * Created only when NDriveConfig.isNaver() is true; while it is null, showFooterViewIfNeeded
     * does nothing.
     */
    private View listFooterView;

    /**
     * Its enabled state is switched from onScroll so a pull starts only at the very top of the
     * list. The fetch callbacks and the network-error views call it without a null test, so
     * initViews must have run before any fetch reports back.
     */
    private CustomSwipeRefreshLayout refreshLayout;

    /**
     * Bottom bar with the batch-action buttons. It starts shifted down by its own height, off
     * screen, and showEditMenu and hideEditMenu slide it in and out.
     */
    protected ViewGroup editModeLayout;
    protected ImageButton sendButton;
    protected ImageButton downButton;
    protected ImageButton copyButton;
    protected ImageButton moveButton;
    protected ImageButton deleteButton;

    /**
     * Item source for the folder on screen, shared through ItemFetchManager. It holds the items,
     * the checked set, the sort type and the saved scroll position. Null until setItemFetcher
     * runs.
     */
    protected BaseItemFetcher<PropStat> fetcher;

    protected FolderAdapter adapter;

    /**
     * Identity of the folder shown. initData fills these from the launch intent,
     * onSaveInstanceState and restoreData carry them across recreation under the same keys, and
     * the photo viewer and folder info screens receive them as extras.
     */
    protected ItemFetchManager.ItemType fetchType;
    protected String fetchPath;
    protected long fetchShareNo;
    protected String fetchShareInfo;
    protected String fetchShareName;
    protected String fetchOwner;
    protected String fetchOwnerId;
    protected String fetchOwnerIdx;
    protected String fetchOwnerIdc;
    protected String fetchOwnership;

    /**
     * Destination picked in FindFolderActivity. loadTargetPath fills these before each copy or
     * move, and the overwrite retries reuse them, so they must not change while either overwrite
     * queue still holds items.
     */
    private String targetPath;
    private long targetPathShareNo;
    private String targetOwnerId;
    private String targetOwnerIdx;
    private String targetOwnerIdc;
    private String targetOwnership;

    /**
     * Comes from the launch intent or from onRestart. setItemFetcher consumes it once: a cached
     * fetcher loses its fetch history and the flag goes back to false.
     */
    protected boolean refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On return, if the notice browser activity is reported as the top activity, the superclass
     * flag skipBaseWorkDone is cleared and refresh is set. The next setItemFetcher then clears the
     * cached fetcher's history.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (StringUtils.equalsIgnoreCase(NaverNoticeBrowser.class.getName(), ActivityUtils.getTopActivityClassName(this))) {
            skipBaseWorkDone = false;
            refresh = true;
        }
    }

    /**
     * Pairs with onPause, which sets the fetcher's callback to null. Reattaching here means fetch
     * results update this activity's views only while it is in the foreground.
     */
    @Override
    protected void onResumeForeground() {
        super.onResumeForeground();

        if (fetcher != null && fetcher.getCallback() != fetchCallback) {
            fetcher.setCallback(fetchCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fetcher != null) {
            fetcher.setCallback(null);
        }
    }

    protected void initActionBar() {
        actionbar.initialize(this, this);
    }

    /**
     * Must run before initData and setItemFetcher, because it finds the refresh layout, list view
     * and edit-bar buttons those methods use.
     */
    protected void initViews() {
        // PullToRefresh
        initPullToRefreshView();

        // SwipeListView & others
        initSwipeListView();

        // EditMenuViews
        initEditMenuViews();

        // 새폴더
        View makeNewFolderButton = findViewById(R.id.folder_add);

        // Only some layouts contain the new-folder button; setStateChangeActionbar later decides
        // whether it is shown.
        if (makeNewFolderButton != null) {
            makeNewFolderButton.setOnClickListener(this);
        }

    }

    /**
     * A pull gesture calls the overridable onRefresh, the same entry point as the retry button on
     * the network-error view.
     */
    private void initPullToRefreshView() {
        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseFolderActivity.this.onRefresh();
            }
        });
        refreshLayout.setEnabled(true);
    }

    private void initSwipeListView() {
        listview = (SwipeListView) findViewById(R.id.listview);

        // The footer row is added only when NDriveConfig.isNaver() is true; in other builds
        // listFooterView stays null.
        if (NDriveConfig.isNaver()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View footerView = inflater.inflate(R.layout.list_footer, null);
            listFooterView = footerView.findViewById(R.id.footer);
            listview.addFooterView(footerView);
        }

        // Opening a swipe row first closes any other open row, so at most one row is open. A tap
        // goes to onItemClick, a choice change to onItemSelect, and a long press in normal mode
        // switches to edit mode and checks the pressed row.
        listview.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                closeOpenedItems();
                AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "sopen", null);
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
                BaseFolderActivity.this.onItemSelect(position, selected);
            }

            @Override
            public void onClickFrontView(int position) {
                BaseFolderActivity.this.onItemClick(position);
            }

            @Override
            public void onLongClickFrontView(int position) {
                if (actionbar.getListMode().isNormalMode()) {
                    setListMode(ListMode.EDIT);
                    toggleCheck(position);
                    AceHelper.nClick(getScreenName(), "flt", "longpress", null);
                }
            }
        });

        // The fast-scroll thumb appears only while the list moves. Any non-idle state cancels the
        // pending hide message and turns fast scroll on; the idle state posts message 0, which
        // turns it off again 500 ms later unless scrolling resumes first.
        listview.setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    fastScrollHandler.sendEmptyMessageDelayed(0, 500);
                } else {
                    if (fastScrollHandler.hasMessages(0)) {
                        fastScrollHandler.removeMessages(0);
                    }
                    if (!listview.isFastScrollEnabled()) {
                        listview.setFastScrollEnabled(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when row 0 is the first visible row and sits
                // flush with the top. For example, row 0 scrolled up by 10 px has getTop() == -10
                // and disables it. Exceptions here, such as getChildAt(0) being null, are only
                // printed.
                if (view != null && view.getCount() > 0) {
                    boolean enable = false;

                    try {
                        if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0) {
                            enable = true;
                        } else {
                            enable = false;
                        }

                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(enable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Any message simply turns fast scroll off. The handler is bound to the looper of the thread
     * that constructs the activity.
     */
    Handler fastScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listview != null) {
                listview.setFastScrollEnabled(false);
            }
        }
    };

    /**
     * The bar is first translated down by edit_mode_layout_height so it starts out of sight. All
     * five buttons start visible and send their clicks to onClick(View); setEditMenuVisibility
     * adjusts them later.
     */
    protected void initEditMenuViews() {
        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);

        editModeLayout = (ViewGroup) findViewById(R.id.edit_mode_layout);
        editModeLayout.setY(editLayoutHideY);

        sendButton = (ImageButton) findViewById(R.id.edit_mode_send_button);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);

        downButton = (ImageButton) findViewById(R.id.edit_mode_down_button);
        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(this);

        copyButton = (ImageButton) findViewById(R.id.edit_mode_copy_button);
        copyButton.setVisibility(View.VISIBLE);
        copyButton.setOnClickListener(this);

        moveButton = (ImageButton) findViewById(R.id.edit_mode_move_button);
        moveButton.setVisibility(View.VISIBLE);
        moveButton.setOnClickListener(this);

        deleteButton = (ImageButton) findViewById(R.id.edit_mode_delete_button);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Recomputes the bar from the current selection. Move and delete are shown only for a writable
     * folder, and download only with download auth. With nothing checked, all five buttons are
     * disabled. Otherwise each rule below can only disable buttons, so the rules add up: checking
     * a folder and a file disables only send, while any item whose share status is not accepted
     * disables all five.
     */
    protected void setEditMenuVisibility() {
        if (fetcher == null) return;

        if (fetcher.canWrite()) {
            deleteButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        }

        if (UserPreferences.getInstance(this).hasDownloadAuth()) {
            downButton.setVisibility(View.VISIBLE);
        } else {
            downButton.setVisibility(View.GONE);
        }

        sendButton.setEnabled(true);
        downButton.setEnabled(true);
        copyButton.setEnabled(true);
        moveButton.setEnabled(true);
        deleteButton.setEnabled(true);

        if (fetcher.getCheckedCount() <= 0) {
            sendButton.setEnabled(false);
            downButton.setEnabled(false);
            copyButton.setEnabled(false);
            moveButton.setEnabled(false);
            deleteButton.setEnabled(false);

        } else {
            if (isFolderChecked()) {
                sendButton.setEnabled(false);
            }
            if (isCopyrigthFileChecked() && !UserPreferences.getInstance(this).hasDownloadAuth()) {
                sendButton.setEnabled(false);
            }
            if (isReadOnlyFileOrFolderChecked()) {
                moveButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }

            if(isSharedRootFolderChecked()) {
                moveButton.setEnabled(false);
            }

            if(isNotAcceptedFolderChecked()) {
                sendButton.setEnabled(false);
                downButton.setEnabled(false);
                copyButton.setEnabled(false);
                moveButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }

            // Blocked items disable every button except delete; delete is disabled too only when
            // the block comes from encryption, as ifEncryptedFileChecked reports.
            if(isBlockFileChecked()) {
                sendButton.setEnabled(false);
                downButton.setEnabled(false);
                copyButton.setEnabled(false);
                moveButton.setEnabled(false);
                if(ifEncryptedFileChecked()) {
                    deleteButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Button states are refreshed first. The bar slides in only when the superclass's
     * editMenuHeight is not positive, while hideEditMenu acts only when it is non-zero, so the two
     * calls alternate toggleHeightForEditMenu on the list. VISIBLE is set only once the animation
     * ends.
     */
    protected void showEditMenu() {
        setEditMenuVisibility();

        if (editMenuHeight <= 0) {
            if(listview != null) {
                toggleHeightForEditMenu(listview);
            }

            editModeLayout.animate().translationY(0)
                    .setDuration(ANIMATION_DULATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    editModeLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Slides the bar back down by its own height and sets it GONE once the animation ends. Nothing
     * happens while editMenuHeight is 0.
     */
    protected void hideEditMenu() {
        if (editMenuHeight != 0) {
            if(listview != null) {
                toggleHeightForEditMenu(listview);
            }

            int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
            editModeLayout.animate().translationY(editLayoutHideY)
                    .setDuration(ANIMATION_DULATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    editModeLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A missing path extra becomes "/" and a missing share_no becomes 0; the other extras stay
     * null when absent. The adapter is attached only if initViews already found the list, and the
     * screen starts in normal mode. No fetcher is created here; setItemFetcher does that.
     */
    protected void initData() {
        Intent intent = getIntent();

        // With no intent, the fetch fields keep their current values, and fetchPath stays null
        // unless it was set before.
        if(intent != null) {
            refresh = intent.getBooleanExtra("refresh", false);
            if(intent.hasExtra("path")) {
                fetchPath = intent.getStringExtra("path");
            } else {
                fetchPath = "/";
            }
            fetchShareNo = intent.getLongExtra("share_no", 0);
            fetchShareInfo = intent.getStringExtra("share_info");
            fetchShareName = intent.getStringExtra("share_name");
            fetchOwner = intent.getStringExtra("owner");
            fetchOwnerId = intent.getStringExtra("owner_id");
            fetchOwnerIdx = intent.getStringExtra("owner_idx");
            fetchOwnerIdc = intent.getStringExtra("owner_idc");
            fetchOwnership = intent.getStringExtra("ownership");
        }

        NLog.d(TAG, "fetchPath=%s", fetchPath);
        NLog.d(TAG, "fetchShareNo=%s", fetchShareNo);
        NLog.d(TAG, "fetchShareInfo=%s", fetchShareInfo);
        NLog.d(TAG, "fetchShareName=%s", fetchShareName);
        NLog.d(TAG, "fetchOwner=%s", fetchOwner);
        NLog.d(TAG, "fetchOwnerId=%s", fetchOwnerId);
        NLog.d(TAG, "fetchOwnerIdx=%s", fetchOwnerIdx);
        NLog.d(TAG, "fetchOwnerIdc=%s", fetchOwnerIdc);
        NLog.d(TAG, "fetchOwnership=%s", fetchOwnership);

        adapter = new FolderAdapter(this);
        if(listview != null) {
            listview.setAdapter(adapter);
        }

        setListMode(ListMode.NORMAL);
    }

    /**
     * Overwrites only the keys the bundle contains, so fields missing from it keep what initData
     * set. Android calls onRestoreInstanceState after onStart, so these values replace anything
     * set during onCreate.
     */
    protected void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("item_type")) {
                fetchType = (ItemFetchManager.ItemType) savedInstanceState.getSerializable("item_type");
            }
            if (savedInstanceState.containsKey("path")) {
                fetchPath = savedInstanceState.getString("path");
                NLog.d(TAG, "restore fetchPath=%s", fetchPath);
            }
            if (savedInstanceState.containsKey("share_no")) {
                fetchShareNo = savedInstanceState.getLong("share_no", 0);
                NLog.d(TAG, "restore fetchShareNo=%s", fetchShareNo);
            }
            if (savedInstanceState.containsKey("share_info")) {
                fetchShareInfo = savedInstanceState.getString("share_info");
                NLog.d(TAG, "restore fetchShareInfo=%s", fetchShareInfo);
            }
            if (savedInstanceState.containsKey("share_name")) {
                fetchShareName = savedInstanceState.getString("share_name");
                NLog.d(TAG, "restore fetchShareName=%s", fetchShareName);
            }
            if (savedInstanceState.containsKey("owner")) {
                fetchOwner = savedInstanceState.getString("owner");
                NLog.d(TAG, "restore fetchOwner=%s", fetchOwner);
            }
            if (savedInstanceState.containsKey("owner_id")) {
                fetchOwnerId = savedInstanceState.getString("owner_id");
                NLog.d(TAG, "restore fetchOwnerId=%s", fetchOwnerId);
            }
            if (savedInstanceState.containsKey("owner_idx")) {
                fetchOwnerIdx = savedInstanceState.getString("owner_idx");
                NLog.d(TAG, "restore fetchOwnerIdx=%s", fetchOwnerIdx);
            }
            if (savedInstanceState.containsKey("owner_idc")) {
                fetchOwnerIdc = savedInstanceState.getString("owner_idc");
                NLog.d(TAG, "restore fetchOwnerIdc=%s", fetchOwnerIdc);
            }
            if (savedInstanceState.containsKey("ownership")) {
                fetchOwnership = savedInstanceState.getString("ownership");
                NLog.d(TAG, "restore fetchOwnership=%s", fetchOwnership);
            }
        }
    }

    /**
     * Writes every fetch field under the keys restoreData reads back. fetchType is stored as a
     * Serializable and may be null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("item_type", fetchType);
        outState.putString("path", fetchPath);
        outState.putLong("share_no", fetchShareNo);
        outState.putString("share_info", fetchShareInfo);
        outState.putString("share_name", fetchShareName);
        outState.putString("owner", fetchOwner);
        outState.putString("owner_id", fetchOwnerId);
        outState.putString("owner_idx", fetchOwnerIdx);
        outState.putString("owner_idc", fetchOwnerIdc);
        outState.putString("ownership", fetchOwnership);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreData(savedInstanceState);
    }

    /**
     * With no action bar, the list counts as being in normal mode and never in edit mode.
     */
    protected boolean isNormalListMode() {
        return actionbar != null ? actionbar.getListMode().isNormalMode() : true;
    }

    protected boolean isEditListMode() {
        return actionbar != null ? actionbar.getListMode().isEditMode() : false;
    }

    /**
     * Central mode switch. The mode goes to the action bar and the adapter, then the action bar
     * layout, swipe-left action, edit bar, task-menu button, drawer and status-bar colour are
     * swapped. Edit mode sets the swipe-left action to 2 and locks the drawer; normal mode sets it
     * to 0, hides the bar and clears all checks. A null mode is ignored.
     */
    protected void setListMode(ListMode mode) {
        if (mode == null) return;

        if (actionbar != null) {
            actionbar.setListMode(mode);
        }

        if(adapter != null) {
            adapter.setListMode(mode);
        }

        switch (mode) {
            case EDIT:
                if (actionbar != null) {
                    actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
                }
                closeOpenedItems();
                if(listview != null) {
                    listview.setFastScrollEnabled(false);
                    listview.setSwipeActionLeft(2);
                }
                showEditMenu();
                setVisiblityOpenTaskMenuButton(View.GONE);
                setEnableDrawerLayout(false);
                setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
                break;

            case NORMAL:
            default:
                if (actionbar != null) {
                    if (NDriveConfig.isNaver()) {
                        actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_sort_search_editmode_layout);
                    } else {
                        actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_sort_search_upload_layout);
                    }
                }
                closeOpenedItems();
                if (listview != null) {
                    listview.setFastScrollEnabled(false);
                    listview.setSwipeActionLeft(0);
                }
                hideEditMenu();
                setVisiblityOpenTaskMenuButton(View.VISIBLE);
                setEnableDrawerLayout(true);
                setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));
                // Leaving edit mode always drops the selection, so the next edit session starts
                // with nothing checked.
                clearCheckedItems();
                break;
        }

        // Runs last in both modes so the upload and new-folder buttons match the write permission
        // of the current fetcher.
        setStateChangeActionbar();
    }

    /**
     * Binds the list to the fetcher for (type, path, fetchShareNo). The cache lookup and creation
     * use the fetchShareNo field, not the currentShareNo argument, so callers must set
     * fetchShareNo first. The fetcher then receives fetchCallback, is re-sorted if the sort
     * preference changed, restores its scroll position and updates the empty view, action bar and
     * footer.
     */
    @SuppressLint("NewApi")
    protected void setItemFetcher(ItemFetchManager.ItemType type, String path, long currentShareNo) {
        hideEmptyView(); // 화면 초기화
        NLog.d(TAG, "setItemFetcher() type=%s, path=%s, currentShareNo=%s, shareNo=%s", type, path, currentShareNo, fetchShareNo);
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();

        // A cached fetcher keeps its items and scroll position. If a refresh was requested, only
        // its fetch history is cleared and the flag reset, so the refresh happens once.
        if (fetchManager.hasFetcher(type, path, fetchShareNo)) {
            // 기존에 생성된 Fetcher 를 사용하는 경우
            fetcher = (BaseItemFetcher<PropStat>) fetchManager.getFetcher(type, path, fetchShareNo);

            if (refresh) {
                clearFetchHistory(); // clear history for getting count

                refresh = false;
            }

        } else {
            // 새로운 Fetcher 를 생성하는 경우
            showProgress(true);
            // The new fetcher is registered under the same key, so a later screen for this folder
            // reuses it.
            fetcher = createItemFetcher(type, path, fetchShareNo);
            fetchManager.addFetcher(type, path, fetchShareNo, fetcher);
        }

        fetchType = type;
        fetchPath = path;
        fetcher.setShareNo(fetchShareNo);
        // For MY_FOLDER, a current share number already above 0 is kept; every other type takes
        // currentShareNo as given.
        if(fetchType != ItemFetchManager.ItemType.MY_FOLDER || fetcher.getCurrentShareNo() <= 0) {
            fetcher.setCurrentShareNo(currentShareNo);
        }
        fetcher.setCallback(fetchCallback);

        FetchConstants.SortType sortType = getSortType();
        // Items fetched in another order are dropped and page 0 is fetched again. For example, a
        // fetcher cached with NameAsc while the preference now holds DateDesc is cleared and
        // refetched. When the orders match, no fetch starts here.
        if (sortType != fetcher.getSortType()) {
            // 정렬 조건이 변경된 경우
            fetcher.removeAll(); // 정렬순서가 다른 아이템은 모두 삭제
            fetcher.setSortType(sortType);
            fetcher.fetch(this, 0);
        }

        // Setting Adapter, ListView
        if(adapter != null) {
            adapter.setItemFetcher(fetcher);
        }

        if(listview != null) {
            // A saved row of 0 or more, or an offset above 0, is restored. On Lollipop and later
            // the pixel offset is applied as well; earlier versions only jump to the row. Without
            // saved values the list goes to the top.
            if (fetcher.getFirstVisiblePosition() >= 0 || fetcher.getFirstVisibleScrollY() > 0) {
                if(VersionUtils.hasLollipop()) {
                    listview.setSelectionFromTop(fetcher.getFirstVisiblePosition(), fetcher.getFirstVisibleScrollY());
                } else {
                    listview.setSelection(fetcher.getFirstVisiblePosition());
                }
            } else {
                listview.setSelection(0);
            }
        }

        closeOpenedItems();
        setEditMenuVisibility();

        // An empty cached fetcher shows the empty view at once; for a fetch still running,
        // fetchCallback.onCountChange decides later.
        if (fetcher.getItemCount() == 0) {
            showEmptyView();
        }

        setStateChangeActionbar();

        showFooterViewIfNeeded(fetcher.getItemCount());
    }

    /**
     * Resets the shared empty layout to the no-files text. setNetworkErrorRetryView fills the same
     * views, so this also hides the description and retry button it showed.
     */
    protected void setEmptyView() {
        TextView title = (TextView) findViewById(R.id.empty_text);
        if(title != null) {
            title.setText(R.string.folder_no_file_title);
            title.setVisibility(View.VISIBLE);
        }

        View description = findViewById(R.id.empty_description);
        if(description != null) {
            description.setVisibility(View.GONE);
        }

        View button = findViewById(R.id.empty_button);
        if(button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * With nothing to check, the edit-mode button is disabled; search stays enabled.
     */
    protected void showEmptyView() {
        setEmptyView();

        View view = findViewById(android.R.id.empty);
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }

        actionbar.enableEditModeButton(false);
        actionbar.enableSearchButton(true);
    }

    /**
     * Also used as hideNetworkErrorRetryView, since both states share the android.R.id.empty view.
     */
    protected void hideEmptyView() {
        View view = findViewById(android.R.id.empty);
        if(view != null) {
            view.setVisibility(View.GONE);
        }

        actionbar.enableEditModeButton(true);
        actionbar.enableSearchButton(true);
    }

    /**
     * The title string is parsed as HTML. The retry button calls onRefresh, the same entry point
     * as a pull.
     */
    protected void setNetworkErrorRetryView() {
        TextView title = (TextView) findViewById(R.id.empty_text);
        if(title != null) {
            title.setText(Html.fromHtml(getString(R.string.empty_no_network_title)));
            title.setVisibility(View.VISIBLE);
        }

        TextView description = (TextView) findViewById(R.id.empty_description);
        if(description != null) {
            description.setText(R.string.empty_no_network_description);
            description.setVisibility(View.VISIBLE);
        }

        View button = findViewById(R.id.empty_button);
        if(button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFolderActivity.this.onRefresh();
                }
            });
        }
    }

    /**
     * Stops the progress dialog, the refresh spinner and the refreshComplete hook before showing
     * the error layout. Unlike showEmptyView, it leaves the edit-mode button as it is.
     */
    protected void showNetworkErrorRetryView() {
        hideProgress();
        refreshLayout.setRefreshing(false);
        refreshComplete();

        setNetworkErrorRetryView();

        View view = findViewById(android.R.id.empty);
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }

        actionbar.enableSearchButton(true);
    }

    protected void hideNetworkErrorRetryView() {
        hideEmptyView();
    }

    /**
     * Superclass hook for a missing network. The spinner is stopped here and again inside
     * showNetworkErrorRetryView.
     */
    @Override
    protected void onNoNetworkError() {
        hideProgress();
        refreshLayout.setRefreshing(false);
        showNetworkErrorRetryView();
    }

    /**
     * The footer is hidden while there are fewer items than rows that fit on screen, computed as
     * listHeight / itemHeight with integer division. For example, a 1000 px list with 120 px rows
     * fits 8: 5 items hide the footer, 8 or more show it. Before layout the height is 0, the
     * capacity is 0, and the footer shows.
     */
    private void showFooterViewIfNeeded(int count) {
        if(listview != null && listFooterView != null) {
            int listHeight = listview.getHeight();
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.folder_item_height);
            if (count < listHeight / itemHeight) {
                listFooterView.setVisibility(View.GONE);
            } else {
                listFooterView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles action bar and edit bar clicks by view id. Batch actions work on the fetcher's
     * checked set: download goes through checkMobileNetworkForDownload, copy and move open
     * FindFolderActivity and continue in onActivityResult, and delete opens a confirmation whose
     * yes button reaches doDelete through onDialogClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.actionbar_menu_button) {
            toggleSliderMenu();

            AceHelper.nClick(TAG, "com", "menu", null);

        } else if (id == R.id.actionbar_title_text) {
            if (listview != null) {
                listview.setSelection(0);
            }

        } else if (id == R.id.actionbar_editmode_button) {
            setListMode(ListMode.EDIT);

            AceHelper.nClick(getScreenName(), "flt", "edit", null);

        } else if (id == R.id.actionbar_checkall_button) {
            // When every item is already checked the button unchecks all; otherwise checkAll first
            // loads every page and then checks them.
            if(fetcher.isAllChecked()) {
                uncheckAll();
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "unselectall", null);
                } else {
                    AceHelper.nClick(getScreenName(), "mfe", "selectall", null);
                }

            } else {
                checkAll();
                if (NDriveConfig.isNaver()) {
                    AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "selectall", null);
                } else {
                    AceHelper.nClick(getScreenName(), "mfe", "selectall", null);
                }
            }

        } else if (id == R.id.actionbar_close_button) {
            onBackPressed();

        } else if (id == R.id.actionbar_sort_button) {
            doSort();

        } else if (id == R.id.edit_mode_send_button) {
            doSend();

            if (NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "send", null);
            } else {
                AceHelper.nClick(getScreenName(), "mfe", "send", null);
            }

        } else if (id == R.id.edit_mode_down_button) {
            checkMobileNetworkForDownload();

            if (NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "down", null);
            } else {
                AceHelper.nClick(getScreenName(), "mfe", "down", null);
            }

        } else if (id == R.id.edit_mode_copy_button) {
            startFolderSelectActivity(REQCODE_COPY);

            if (NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "copy", null);
            } else {
                AceHelper.nClick(getScreenName(), "mfe", "copy", null);
            }

        } else if (id == R.id.edit_mode_move_button) {
            startFolderSelectActivity(REQCODE_MOVE);

            if (NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "move", null);
            } else {
                AceHelper.nClick(getScreenName(), "mfe", "move", null);
            }

        } else if (id == R.id.actionbar_search_button) {
            Intent intent = new Intent(this, FileSearchActivity.class);
            startActivity(intent);

            AceHelper.nClick(TAG, "gnb", "searchfile", null);

        } else if (id == R.id.actionbar_upload_button) {
            startActionbarUploadMenu();

            AceHelper.nClick(TAG, "com", "upload", null);

        } else if (id == R.id.edit_mode_delete_button) {
            // The checked count is passed to the confirmation dialog as a string argument.
            showDialog(DialogType.ServerFileDeleteConfirm, Integer.toString(fetcher.getCheckedCount()));

            if (NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "del", null);
            } else {
                AceHelper.nClick(getScreenName(), "mfe", "del", null);
            }

        } else if (id == R.id.folder_add) {
            // This button makes two nClick calls: a fixed "epe" one and the mode-dependent one
            // below.
            AceHelper.nClick(getScreenName(), "epe", "new", null);

            showMakeFolderDialog();

            if (NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "new", null);
            } else {
                AceHelper.nClick(getScreenName(), "mfe", "new", null);
            }

        }
    }

    /**
     * Handles the menu of a single swiped row. Single-row forms of the batch actions first replace
     * the selection with just this row, so doSend, checkMobileNetworkForDownload, the delete
     * dialog and startFolderSelectActivity work on the checked set exactly as in batch use.
     */
    protected void onClick(int position, View v) {
        int id = v.getId();

        // Other rows are closed first so only the one being opened stays open.
        if (id == R.id.open_edit_menu) {
            closeOpenedItems();
            if(listview != null) {
                listview.openAnimate(position);
            }

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "open", null);

            if (!NDriveConfig.isNaver()) {
                AceHelper.nClick(getScreenName(), "flt", "1edit", null);
            }

        } else if (id == R.id.close_edit_menu) {
            closeOpenedItems();

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "close", null);

        } else if (id == R.id.share_folder_button) {
            doShareFolder(position);

        } else if (id == R.id.send_button) {
            clearCheckedItems();
            fetcher.setChecked(position, true);
            doSend();

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "send", null);

        } else if (id == R.id.download_button) {
            clearCheckedItems();
            fetcher.setChecked(position, true);
            checkMobileNetworkForDownload();

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "down", null);

        } else if (id == R.id.rename_button) {
            doRename(position);

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "rename", null);

        } else if (id == R.id.delete_button) {
            clearCheckedItems();
            fetcher.setChecked(position, true);
            showDialog(DialogType.ServerFileDeleteConfirm, Integer.toString(fetcher.getCheckedCount()));

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "del", null);

        } else if (id == R.id.protect_button) {
            doProtect(position);

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "favorite", null);

        } else if (id == R.id.copy_button) {
            clearCheckedItems();
            fetcher.setChecked(position, true);
            startFolderSelectActivity(REQCODE_COPY);

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "copy", null);

        } else if (id == R.id.move_button) {
            clearCheckedItems();
            fetcher.setChecked(position, true);
            startFolderSelectActivity(REQCODE_MOVE);

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "move", null);

        } else if (id == R.id.shortcut_button) {
            doShortcut(position);

            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "shtcut", null);

        } else if (id == R.id.encrypt_button) {
            doEncrypt(position);
        } else if (id == R.id.accept_invite) {
            requestAcceptShareFolder(position);
        } else if (id == R.id.decline_invite) {
            requestRejectShareFolder(position);
        } else if (id == R.id.block) {
            // Tapping the block overlay toggles the row only in edit mode; in normal mode the tap
            // does nothing here.
            if(actionbar.getListMode().isEditMode()){
                toggleCheck(position);
            }
        }
    }

    /**
     * A long press on the block overlay behaves like one on the row: from normal mode it enters
     * edit mode and checks the row.
     */
    protected void onLongClick(int position, View v) {
        if(v.getId() == R.id.block) {
            if (actionbar.getListMode().isNormalMode()) {
                setListMode(ListMode.EDIT);
                toggleCheck(position);
            }
        }
    }

    /**
     * Subclasses decide what a plain tap does. onItemSelect forwards to it by default, so swipe
     * choice changes act as taps unless overridden.
     */
    protected abstract void onItemClick(int position);

    protected void onItemSelect(int position, boolean selected) {
        onItemClick(position);
    }

    /**
     * setItemFetcher calls this only when ItemFetchManager holds no fetcher for the key; the
     * result is then cached under that key.
     */
    abstract protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type, String path, long shareNo);

    /**
     * Back is consumed in steps: first an open swipe row is closed, then edit mode returns to
     * normal. Only when neither applies does it return false, leaving the press to the caller.
     */
    protected boolean handleBackPressed() {
        if (listview != null && listview.closeOpenedItems()) {
            return true;
        }

        if (actionbar.getListMode().isEditMode()) {
            setListMode(ListMode.NORMAL);
            return true;
        }

        return false;
    }

    /**
     * Queues of items whose copy or move failed with codes 6/7 (protected) or 8/9 (duplicated).
     * doCopy and doMove fill them, onDialogClick removes their heads, and
     * showOverwriteDialogIfNeeded always offers protected items before duplicated ones.
     */
    private List<PropStat> protectedItems = new ArrayList<>();
    private List<PropStat> duplicatedItems = new ArrayList<>();
    /**
     * The overwrite dialog most recently shown; onDialogClick reads its apply-to-all box to choose
     * between the head item and the whole queue.
     */
    private OverwriteConfirmDialog overwriteDialog;

    /**
     * For the overwrite dialogs, yes with the all box checked overwrites the whole queue and yes
     * without it overwrites only the head. No drops the whole queue or only the head and then
     * shows the next dialog. For example, with three duplicates and yes unchecked, the head goes
     * to doCopyOverwrite and two remain; that copy's onComplete calls showOverwriteDialogIfNeeded
     * to show the next one.
     */
    @Override
    public void onDialogClick(DialogType type, int which) {
        switch (type) {
            case ServerFileDeleteConfirm:
                if (which == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            case CopyOverwriteProtected:
                if (which == R.string.dialog_button_yes) {
                    if (overwriteDialog.isAllChecked()) {
                        doCopyOverwrite(protectedItems);
                        protectedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(protectedItems)) {
                            PropStat item = protectedItems.remove(0);
                            doCopyOverwrite(item);
                        }
                    }
                } else {
                    if (overwriteDialog.isAllChecked()) {
                        protectedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(protectedItems)) {
                            protectedItems.remove(0);
                        }
                    }
                    showOverwriteDialogIfNeeded(false);
                }
                break;
            case CopyOverwriteDuplicated:
                if (which == R.string.dialog_button_yes) {
                    if (overwriteDialog.isAllChecked()) {
                        doCopyOverwrite(duplicatedItems);
                        duplicatedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(duplicatedItems)) {
                            PropStat item = duplicatedItems.remove(0);
                            doCopyOverwrite(item);
                        }
                    }
                } else {
                    if (overwriteDialog.isAllChecked()) {
                        duplicatedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(duplicatedItems)) {
                            duplicatedItems.remove(0);
                        }
                    }
                    showOverwriteDialogIfNeeded(false);
                }
                break;
            case MoveOverwriteProtected:
                if (which == R.string.dialog_button_yes) {
                    if (overwriteDialog.isAllChecked()) {
                        doMoveOverwrite(protectedItems);
                        protectedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(protectedItems)) {
                            PropStat item = protectedItems.remove(0);
                            doMoveOverwrite(item);
                        }
                    }
                } else {
                    if (overwriteDialog.isAllChecked()) {
                        protectedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(protectedItems)) {
                            protectedItems.remove(0);
                        }
                    }
                    showOverwriteDialogIfNeeded(true);
                }
                break;
            case MoveOverwriteDuplicated:
                if (which == R.string.dialog_button_yes) {
                    if (overwriteDialog.isAllChecked()) {
                        doMoveOverwrite(duplicatedItems);
                        duplicatedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(duplicatedItems)) {
                            PropStat item = duplicatedItems.remove(0);
                            doMoveOverwrite(item);
                        }
                    }
                } else {
                    if (overwriteDialog.isAllChecked()) {
                        duplicatedItems.clear();
                    } else {
                        if (CollectionUtils.isNotEmpty(duplicatedItems)) {
                            duplicatedItems.remove(0);
                        }
                    }
                    showOverwriteDialogIfNeeded(true);
                }
                break;
            // Each folder-creation error dialog offers retry, which opens the name dialog again
            // with an empty field.
            case FolderMakeErrorDuplicatedName:
            case FolderMakeErrorNotAllowedName:
            case FolderMakeErrorMaxSizeOver:
                if (which == R.string.dialog_button_retry) {
                    showMakeFolderDialog();
                }
                break;
            default:
                super.onDialogClick(type, which);
                break;
        }
    }

    /**
     * Cancelling an overwrite dialog leaves both queues unchanged and calls
     * showOverwriteDialogIfNeeded, which shows the dialog for the current head again.
     */
    @Override
    public void onDialogCancel(DialogType type) {
        switch (type) {
            case CopyOverwriteProtected:
            case CopyOverwriteDuplicated:
                showOverwriteDialogIfNeeded(false);
                break;
            case MoveOverwriteProtected:
            case MoveOverwriteDuplicated:
                showOverwriteDialogIfNeeded(true);
                break;
            default:
                super.onDialogCancel(type);
                break;
        }
    }

    @Override
    public void onCancelProgressDialog(String tag) {
        super.onCancelProgressDialog(tag);
    }

    /**
     * Entry point for pull-to-refresh and the retry button. Without the CMS domain set, it starts
     * SSO login instead. Otherwise it clears the selection and reloads: an empty fetcher is reset
     * completely, while a populated one loses only its fetch history so its rows stay on screen
     * during forceFetchCount from page 0. With no fetcher, onBaseWorkDone runs instead.
     */
    protected void onRefresh() {

        if (!UrlConstants.isCmsDomainSet()) {
            LoginManager.getInstance().requestSsoLogin(this);
        } else {
            uncheckAll();

            if (fetcher == null) {
                onBaseWorkDone();
            } else {
                if(fetcher.getItemCount() == 0) {
                    fetcher.removeAll();
                }else{
                    fetcher.clearFetchHistory();
                }

                fetcher.forceFetchCount(this, 0); // refresh
            }
        }
    }

    /**
     * Routes the results of screens started from here. Results from the share info, URL sending
     * and invite screens refresh the list whatever the result code. Copy and move continue only
     * with RESULT_OK, using the folder picked in FindFolderActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "%s.onActivityResult() requestCode=%s resultCode=%s data=%s", getClass().getSimpleName(), requestCode, resultCode, data);

        switch (requestCode) {
            case REQCODE_FOLDER_SHARE_INFO:
            case REQCODE_SEND_URL:
            case REQCODE_INVITE_USER:
                refresh();
                break;
            // RESULT_OK with null data breaks out before the superclass sees the result; in every
            // other case the superclass is called after the optional refresh.
            case REQCODE_UPLOAD_GATE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        break;
                    }
                    if (data.getBooleanExtra("refresh", false)) {
                        refresh();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // The task menu result deactivates the upload button that startActionbarUploadMenu
            // activated and refreshes the list, whatever the result code.
            case REQCODE_ACTIONBAR_MENU:
                actionbar.inactivateUploadButton();
                refresh();
                break;
            case REQCODE_COPY:
                if (resultCode == RESULT_OK) {
                    doCopy(data);
                }
                break;
            case EncryptActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            // These results refresh only when the returned data sets 'refresh'. REQCODE_PHOTO_VIEWER
            // is the code startPhotoViewerActivity uses.
            case FileOpenHelper.REQCODE_NOT_SUPPORTED_FILE_VIEWER:
            case FileOpenHelper.REQCODE_PHOTO_VIEWER:
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("refresh", false)) {
                        refresh();
                    }
                }
                break;
            // Temporary download files are deleted on any result before the refresh.
            case FileOpenHelper.REQCODE_DOCUMENT_VIEWER:
                DownloadFileUtils.deleteTempDirectory(this);
                refresh();
                break;
            case REQCODE_MOVE:
                if (resultCode == RESULT_OK) {
                    doMove(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Light refresh after an action: clears the fetch history and the selection, redraws, closes
     * swiped rows and, in edit mode, updates the bar.
     */
    private void refresh() {
        clearFetchHistory(); // clear history for getting count
        clearCheckedItems();

        notifyDataSetChanged();
        closeOpenedItems();

        if (actionbar.getListMode().isEditMode()) {
            setEditMenuVisibility();
        }

        setStateChangeActionbar();

        // Only an empty fetcher is fetched again from here; a populated one keeps its rows with
        // its history cleared.
        if (fetcher != null && fetcher.getItemCount() <= 0) {
            fetcher.forceFetchCount(this, 0); // refresh all
        }
    }

    /**
     * Empty hook called when a fetch completes, fails or finds no items; subclasses may override
     * it.
     */
    protected void refreshComplete() {};

    protected void clearFetchHistory() {
        if (fetcher != null) {
            fetcher.clearFetchHistory();
        }
    }

    protected void notifyDataSetChanged() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Upload is enabled only when a fetcher exists, isVisibleNewFolderButton() allows it and the
     * folder is writable. The floating new-folder button also needs NDriveConfig.isNaver(). With
     * no fetcher the upload button is left as it was and the new-folder button is hidden.
     */
    protected void setStateChangeActionbar() {
        boolean canMakeNewFolder = false;
        if (fetcher != null) {
            if(!isVisibleNewFolderButton()) {
                actionbar.enableUploadButton(false);
            } else if (!fetcher.canWrite()) {
                actionbar.enableUploadButton(false);
            } else {
                actionbar.enableUploadButton(true);
                if (NDriveConfig.isNaver()) {
                    canMakeNewFolder = true;
                }
            }
        }

        View makeNewFolderButton = findViewById(R.id.folder_add);
        if(makeNewFolderButton != null) {
            if (canMakeNewFolder) {
                makeNewFolderButton.setVisibility(View.VISIBLE);
            } else {
                makeNewFolderButton.setVisibility(View.GONE);
            }
        }
    }

    protected void closeOpenedItems() {
        if(listview != null) {
            listview.closeOpenedItems();
        }
    }

    /**
     * Checking all requires every page to be loaded. A one-shot fetch-all callback is installed,
     * progress tagged "FetchAll" is shown, and fetchAll starts. Only on completion are all items
     * checked and the title and bar updated. The callback removes itself so a later fetchAll, such
     * as the one for music, does not check everything again.
     */
    protected void checkAll() {
        if (fetcher != null) {
            fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                @Override
                public void onFetchAllComplete() {
                    hideProgress("FetchAll");
                    fetcher.setFetchAllCallback(null);
                    fetcher.checkAll();
                    notifyDataSetChanged();
                    updateCheckedInfo();
                    setEditMenuVisibility();
                }
            });
            showProgress("FetchAll", true);
            fetcher.fetchAll(this);
        }
    }

    /**
     * Unlike checkAll, this needs no fetch: it clears the checks and updates the title and bar
     * right away.
     */
    protected void uncheckAll() {
        if (fetcher != null) {
            fetcher.uncheckAll();
        }
        notifyDataSetChanged();
        updateCheckedInfo();
        setEditMenuVisibility();
    }

    /**
     * Toggles one row, then redraws and recomputes the title count and the enabled buttons.
     */
    protected void toggleCheck(int position) {
        if (!NDriveConfig.isNaver()) {
            AceHelper.nClick(getScreenName(), "mfe", "select", null);
        }

        if (fetcher != null) {
            fetcher.toggleChecked(position);
        }
        notifyDataSetChanged();
        updateCheckedInfo();
        setEditMenuVisibility();
    }

    /**
     * Unlike uncheckAll, this neither redraws nor updates the title or bar. Callers either do that
     * themselves or replace the selection right away.
     */
    private void clearCheckedItems() {
        if (fetcher != null) {
            fetcher.clearCheckedItems();
        }
    }

    /**
     * Runs only in edit mode. The title switches to the with-count string as soon as one item is
     * checked, and the count and the all-check state come from the fetcher.
     */
    protected void updateCheckedInfo() {
        if (fetcher != null && actionbar.getListMode().isEditMode()) {
            int checkedCount = fetcher.getCheckedCount();
            if (checkedCount == 0) {
                actionbar.setTitleText(R.string.folder_gnb_edit_title);
            } else {
                actionbar.setTitleText(R.string.folder_gnb_edit_title_with_count);
            }
            actionbar.setCountText(checkedCount);
            actionbar.setAllCheck(fetcher.isAllChecked());
        }
    }

    /**
     * Returns null here; subclasses may supply the area code used by the nClick calls for batch
     * actions when NDriveConfig.isNaver() is true.
     */
    protected String getNClicksAreaCode() {
        return null;
    }

    /**
     * The row's area code depends on folder or file and the build flag: a folder gives "exd" or
     * "sfe", a file "exf" or "sie". Without a fetcher it returns null.
     */
    private String getEditNClicksAreaCode(int position) {
        return fetcher == null ? null :
                fetcher.isFolder(position) ?
                        (NDriveConfig.isNaver() ? "exd" : "sfe")
                        : (NDriveConfig.isNaver() ? "exf" : "sie");

    }

    /**
     * Read by startActionbarUploadMenu and makeFolder. Until a fetcher is bound, it falls back to
     * the superclass value.
     */
    @Override
    protected String getCurrentPath() {
        return fetcher == null ? super.getCurrentPath() : fetcher.getPath();
    }

    @Override
    protected long getCurrentPathShareNo() {
        return fetcher == null ? super.getCurrentPathShareNo() : fetcher.getShareNo();
    }

    /**
     * Scans the checked items and returns true at the first folder; it returns false with no
     * fetcher or nothing checked.
     */
    private boolean isFolderChecked() {
        boolean checked = false;

        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);
                if (item.isFolder()) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }

    /**
     * Returns true at the first checked item for which Ownership.canRead holds on its ownership
     * value; setEditMenuVisibility then disables move and delete.
     */
    private boolean isReadOnlyFileOrFolderChecked() {
        boolean checked = false;

        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);
                if (ItemProperties.Ownership.canRead(item.getOwnership())) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }

    /**
     * Both shared-root folders and URL-shared items count, and a match disables move. It reads
     * fetcher directly; its only caller has already returned when fetcher is null.
     */
    private boolean isSharedRootFolderChecked() {
        boolean checked = false;

        SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
        for (int i = 0; i < checkedItems.size(); i++) {
            PropStat item = checkedItems.valueAt(i);
            if (ItemProperties.SharedInfo.isSharedRootFolder(item.getSharedInfo())
                || ItemProperties.SharedInfo.isUrlShared(item.getSharedInfo())) {
                checked = true;
                break;
            }
        }

        return checked;
    }

    /**
     * Any checked item whose extension maps to a file type other than 1 counts. doSend uses the
     * result to choose between the two send lists.
     */
    private boolean isNonPhotoFileChecked() {
        boolean checked = false;
        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();

            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);

                String ext = item.getExtension();
                int type = NFileUtils.getFileType(ext);

                // 1: 이미지 파일
                if (type != 1) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }

    /**
     * True if any checked item reports hasCopyright(). It decides whether send is disabled and
     * whether doSend skips the chooser.
     */
    private boolean isCopyrigthFileChecked() {
        boolean checked = false;
        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);
                if (item.hasCopyright()) {
                    checked = true;
                    break;
                }
            }
        }

        return checked;
    }

    private boolean isBlockFileChecked() {
        boolean checked = false;

        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);
                if (item.isEncrypting() || item.isEncrypted()) {
                    checked = true;
                    break;
                }


                if (item.isUploading()) {
                    checked = true;
                    break;
                }

                if (item.hasVirus()) {
                    checked = true;
                    break;
                }

                if(item.isShared(this) && item.hasCopyright()) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }

    private boolean ifEncryptedFileChecked() { //삭제는 암호화 되거나 암호화된 경우만 불가능하도록 하기 위한 코드
        boolean checked = false;

        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();
            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);
                if (item.isEncrypting() || item.isEncrypted()) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }

    /**
     * Any checked item, file or folder, whose share status ShareStatus.isAccept rejects counts;
     * one such item disables all five batch buttons.
     */
    private boolean isNotAcceptedFolderChecked() {
        boolean checked = false;
        if (fetcher != null) {
            SparseArray<PropStat> checkedItems = fetcher.getCheckedItems();

            for (int i = 0; i < checkedItems.size(); i++) {
                PropStat item = checkedItems.valueAt(i);

                if (!ItemProperties.ShareStatus.isAccept(item.getShareStatus())) {
                    checked = true;
                    break;
                }
            }
        }

        return checked;
    }

    /**
     * Opens the sort popup with the stored sort type preselected. A choice goes through
     * onSortChanged and then sends a per-type nClick string; a sort type without a case sends
     * none.
     */
    protected void doSort() {
        if (fetcher != null) {
            SortOptionsPopupWindow sortOptionsPopupWindow = new SortOptionsPopupWindow();
            SortOptionsPopupWindow.OnSortSelected listener = new SortOptionsPopupWindow.OnSortSelected() {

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
                    }
                }

            };
            sortOptionsPopupWindow.showPopup(this, getSortType(), listener, true);
            AceHelper.nClick(getScreenName(), getNClicksAreaCode(), "sort", null);
        }
    }

    /**
     * Defaults to NameAsc when the preference is empty. A stored name is converted back with
     * valueOf, which throws IllegalArgumentException if it matches no constant.
     */
    protected FetchConstants.SortType getSortType() {
        FetchConstants.SortType sortType = FetchConstants.SortType.NameAsc;
        String sort = SortPreferences.getInstance(this).getFolderSort();
        if (StringUtils.isNotEmpty(sort)) {
            sortType = FetchConstants.SortType.valueOf(sort);
        }
        return sortType;
    }

    /**
     * Choosing the current order does nothing. Otherwise the preference is saved first, because
     * setItemFetcher reads it back through getSortType and, finding it differs from the fetcher's
     * order, clears the items and fetches page 0.
     */
    protected void onSortChanged(FetchConstants.SortType sortType) {
        if (fetcher != null && fetcher.getSortType() == sortType) {
            return;
        }

        SortPreferences.getInstance(getApplicationContext()).setFolderSort(sortType.toString());
        showProgress(true);
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
        updateCheckedInfo();
    }

    /**
     * Checks run in order: the share agreement first; then a folder that is already shared or is a
     * shared root opens its info screen; then a free user over the data limit gets a dialog; only
     * after that is the server asked whether a subfolder is already shared before anyone can be
     * invited.
     */
    protected void doShareFolder(int position) {

        if (!UserPreferences.getInstance(this).isShareAgree()) {
            startShareAgreementActivity();

        } else {
            if (fetcher.isShared(this, position) || fetcher.isSharedRootFolder(position)) {
                startFolderInfoActivity(fetcher.getItem(position));

            } else {
                if (SpaceUtils.isDataExceededFreeUser(this)) {
                    showDialog(DialogType.DataExceededFreeUserLimitShare);

                } else {
                    // 하위폴더 공유 여부 확인
                    requestCheckSubFolderIsShared(fetcher.getItem(position));
                    AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "share", null);

                }
            }
        }
    }

    /**
     * Sends the folder's href as dstresource. A reply with a non-empty href means a subfolder is
     * already shared, so only a toast appears; an empty href goes on to the invite screen. A
     * failed result, an error or a cancel hides the progress.
     */
    private void requestCheckSubFolderIsShared(final PropStat folder) {
        if (folder != null) {
            showProgress();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("dstresource", folder.getHref());

            ShareFolderBO.requestCheckShareSubFolder(this, params, new HttpListener() {
                @Override
                public void onSuccess(Object object) {
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, object, CheckFolderShare.class)) {
                        CheckFolderShare response = (CheckFolderShare) object;
                        if (StringUtils.isNotEmpty(response.getHref())) {
                            hideProgress();

                            showShortToast(getString(R.string.dialog_message_folder_child_is_shared));

                        } else {
                            startInviteUserActivity(folder);
                        }

                    } else {
                        hideProgress();
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, object);
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    hideProgress();
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
                }

                @Override
                public void onCancel() {
                    hideProgress();
                }
            }, true);

        }
    }

    /**
     * The share number and owner id and index are added only for a shared-root folder; otherwise
     * the invite screen gets just the path. Its result refreshes the list through
     * onActivityResult.
     */
    private void startInviteUserActivity(PropStat folder) {
        if (folder != null) {
            Intent intent = new Intent(this, InviteUserActivity.class);
            intent.putExtra("path", folder.getHref());
            if (ItemProperties.SharedInfo.isSharedRootFolder(folder.getSharedInfo())) {
                intent.putExtra("share_no", folder.getShareNo());
                intent.putExtra("owner_id", folder.getOwnerId());
                intent.putExtra("owner_idx", folder.getOwnerIdx());
            }
            startActivityForResult(intent, REQCODE_INVITE_USER);
        }
    }

    /**
     * Opens the info screen for the folder currently shown, built from the fetch fields and the
     * fetcher's root and current share numbers. Group folders use GroupFolderInfoActivity, others
     * ShareFolderInfoActivity.
     */
    protected void startFolderInfoActivity() {
        Intent intent;

        if (fetcher.isGroupFolder()) {
            intent = new Intent(this, GroupFolderInfoActivity.class);
        } else {
            intent = new Intent(this, ShareFolderInfoActivity.class);
        }

        intent.putExtra("path", fetchPath);
        intent.putExtra("root_share_no", fetcher.getShareNo());
        intent.putExtra("share_no", fetcher.getCurrentShareNo());
        intent.putExtra("owner_id", fetchOwnerId);
        intent.putExtra("owner_idx", fetchOwnerIdx);

        // 공유 폴더 루트에서만 표시
        if (StringUtils.equals(fetchPath, "/")) {
            intent.putExtra("share_name", fetchShareName); // 공유 폴더 이름 표시
        }

        startActivityForResult(intent, REQCODE_FOLDER_SHARE_INFO);

        if (NDriveConfig.isNaver()) {
            if (fetcher.isGroupFolder()) {
                AceHelper.nClick(getScreenName(), "wof", "manage", null);
            } else {
                AceHelper.nClick(getScreenName(), "exd", "works", null);
            }
        } else {
            AceHelper.nClick(getScreenName(), "flt", "info", null);
        }
    }

    /**
     * Opens the info screen for a row item, using that item's own href, share numbers and owner
     * ids instead of the fetch fields. A null item does nothing.
     */
    private void startFolderInfoActivity(PropStat folder) {
        if (folder != null) {

            Intent intent;

            if (folder.isGroupFolder()) {
                intent = new Intent(this, GroupFolderInfoActivity.class);
            } else {
                intent = new Intent(this, ShareFolderInfoActivity.class);
            }

            intent.putExtra("path", folder.getHref());
            intent.putExtra("root_share_no", folder.getShareNo());
            intent.putExtra("share_no", folder.getCurrentShareNo());
            intent.putExtra("owner_id", folder.getOwnerId());
            intent.putExtra("owner_idx", folder.getOwnerIdx());

            startActivityForResult(intent, REQCODE_FOLDER_SHARE_INFO);

            if (folder.isGroupFolder()) {
                AceHelper.nClick(getScreenName(), "wof", "manage", null);
            } else {
                AceHelper.nClick(getScreenName(), "exd", "works", null);
            }
        }
    }

    /**
     * Saves the scroll position, then picks a target list. If NDriveConfig.isNaver() is false, a
     * user without download auth goes straight to mail, and everyone else gets the
     * send_to_list_for_nworks list. If it is true, the list with the cafe target is used only when
     * every checked file has type 1. The dialog's which index maps onto the string array by
     * position, so the switch cases below must follow the array order.
     */
    protected void doSend() {

        fetcher.setFirstVisibleView(listview);

        final boolean hasNonPhotoFile = isNonPhotoFileChecked();

        String[] items = null;

        if (!NDriveConfig.isNaver()) {
            if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
                SendHelper.sendToMailApp(this, fetcher.getCheckedItems());
                AceHelper.nClick(getScreenName(), "snd", "2mail", null);
                return;
            } else {
                items = getResources().getStringArray(R.array.send_to_list_for_nworks);
            }
        } else {
            if (!hasNonPhotoFile) {
                items = getResources().getStringArray(R.array.send_to_list);
            } else {
                items = getResources().getStringArray(R.array.send_to_list_without_cafe);
            }
        }

        if (isCopyrigthFileChecked()) {
            SendHelper.sendToOtherApps(this, fetcher.getCheckedItems());
            AceHelper.nClick(getScreenName(), "snd", "2apps", null);

        } else {
            // This local adapter hides the adapter field inside this block; it only feeds the
            // chooser dialog.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.send_to_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // When NDriveConfig.isNaver() is false, index 0 is mail and 1 is other apps.
                    if (!NDriveConfig.isNaver()) {
                        switch (which) {
                            case 0:
                                SendHelper.sendToMailApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                AceHelper.nClick(getScreenName(), "snd", "2mail", null);
                                break;
                            case 1:
                                SendHelper.sendToOtherApps(BaseFolderActivity.this, fetcher.getCheckedItems());
                                AceHelper.nClick(getScreenName(), "snd", "2apps", null);
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (hasNonPhotoFile) {
                            switch (which) {
                                case 0:
                                    SendHelper.sendToBlogApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2blog", null);
                                    break;
                                case 1:
                                    SendHelper.sendToMailApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2mail", null);
                                    break;
                                case 2:
                                    SendHelper.sendToOtherApps(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2apps", null);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // For photos only, indexes 0 to 4 follow sendToCafeApp, sendToBlogApp,
                            // sendToMailApp, sendToPholarApp and sendToOtherApps. The non-photo
                            // list lacks the first and fourth, so blog, mail and other apps take 0
                            // to 2.
                            switch (which) {
                                case 0:
                                    SendHelper.sendToCafeApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2cafe", null);
                                    break;
                                case 1:
                                    SendHelper.sendToBlogApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2blog", null);
                                    break;
                                case 2:
                                    SendHelper.sendToMailApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2mail", null);
                                    break;
                                case 3:
                                    SendHelper.sendToPholarApp(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2pholar", null);
                                    break;
                                case 4:
                                    SendHelper.sendToOtherApps(BaseFolderActivity.this, fetcher.getCheckedItems());
                                    AceHelper.nClick(getScreenName(), "snd", "2apps", null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Downloads at once when SettingsUtils reports a network. Otherwise it shows the dialog from
     * SettingsUtils.showMobileNetworkDialog, whose click listener starts the download anyway.
     */
    private void checkMobileNetworkForDownload() {
        boolean availableNetwork = SettingsUtils.isNetworkAvailable(getApplicationContext());

        if (availableNetwork) {
            doDownload();

        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            });
        }
    }

    /**
     * Passes the whole fetcher to a DownloadWorker, with the current path as base folder. When the
     * worker completes and the activity is not finishing, edit mode ends (which clears the
     * selection) and the download list opens.
     */
    protected void doDownload() {
        fetcher.setFirstVisibleView(listview);

        showProgress();

        DownloadWorker<PropStat> worker = new DownloadWorker<PropStat>(this, fetcher);
        worker.setBaseFolder(fetcher.getPath());
        worker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                if (!isFinishing()) {
                    hideProgress();
                    setListMode(ListMode.NORMAL);
                    startDownloadListActivity();
                }
            }
        });
        WorkerManager.getInstance().executeWorker(worker);
    }

    private void startDownloadListActivity() {
        Intent intent = new Intent(this, DownloadListActivity.class);
        startActivity(intent);
    }

    /**
     * Files are edited without their extension, which is added back afterwards; folders are edited
     * whole. For example, "report.final.pdf" shows "report.final", and typing "q1" renames it to
     * "q1.pdf". Codes 8 and 9 show a toast and open this dialog again for another try.
     */
    protected void doRename(final int position) {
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
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String dstname = input.getText().toString();

                // An invalid name shows only a toast; the dialog closes as the positive button is
                // pressed, so the user has to start the rename again.
                if (!Validator.isFilename(dstname)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));

                } else {
                    String dstFilename = dstname;
                    if (fetcher.isFile(position) && StringUtils.isNotEmpty(extension)) {
                        dstFilename = dstFilename + "." + extension;
                    }

                    // The full names are compared, extension included, so renaming "a.txt" to "a"
                    // rebuilds "a.txt" and sends no request.
                    if (!StringUtils.equals(filename, dstFilename)) {
                        showProgress();

                        RenameFileActionHelper helper = new RenameFileActionHelper(BaseFolderActivity.this);
                        helper.setTargetName(dstFilename);
                        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                            @Override
                            public void onSuccess(PropStat item) {
                            }

                            @Override
                            public void onError(PropStat item, int errorCode) {
                                hideProgress();

                                switch (errorCode) {
                                    case 8: // 중복된 폴더 이름
                                        showShortToast(R.string.dialog_folder_make_error_duplicated_message);
                                        doRename(position);
                                        break;
                                    case 9: // 중복된 파일 이름
                                        showShortToast(R.string.dialog_file_rename_error_duplicated_message);
                                        doRename(position);
                                        break;
                                    default:
                                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                                        break;
                                }
                            }

                            @Override
                            public void onComplete(int successCount, int errorCount) {
                                hideProgress();
                                refresh();
                            }
                        });
                        helper.performAction(fetcher.getItem(position));
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing.
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The keyboard is requested in onShow, once the dialog window and its EditText are
                // on screen.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    /**
     * Deletes every checked item. onSuccess removes each deleted item from the list; onError
     * toasts the name and code for errors the helper cannot map; onComplete shows the success
     * count and refreshes.
     */
    protected void doDelete() {
        showProgress();

        DeleteFileActionHelper helper = new DeleteFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                // For a deleted folder, its cached fetcher is removed under the key (current
                // fetchType, item href, item share number), so reopening the path builds a fresh
                // one.
                if (item != null && item.isFolder()) {
                    // Remove ItemFetcher in ItemFetchManager by path.
                    ItemFetchManager.getInstance().removeFetcher(fetchType, item.getHref(), item.getShareNo());
                }

                fetcher.removeItem(item);
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                if (dialogType == DialogType.UnknownError) {
                    String message = getString(R.string.dialog_message_delete_fail, item.getName(), Integer.toString(errorCode));
                    showShortToast(message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                if (successCount > 0) {
                    String message = getString(R.string.dialog_message_delete_complete, Integer.toString(successCount));
                    showShortToast(message);
                }

                updateCheckedInfo();
                refresh();
            }

        });
        helper.performActions(fetcher.getCheckedItems());
    }

    /**
     * Toggles protection of one row and refreshes the list once the request completes. Errors
     * showErrorToast cannot map get a toast with the code.
     */
    protected void doProtect(final int position) {
        showProgress();

        ProtectFileActionHelper helper = new ProtectFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                if (!item.isProtected() && fetcher instanceof ProtectedItemFetcher) {
                    fetcher.removeItem(item); // 즐겨찾기 파일이면서 즐겨찾기 해제면 즉시 리스트에서 삭제
                } else {
                    ItemFetchManager.getInstance().removeFetcher(ItemFetchManager.ItemType.PROTECTED); // 즐겨찾기 캐시삭제
                }
                // 즐겨찾기 하나가 설정되었다면 토스트메시지 출력
                if (item.isProtected()) {
                    AppFirstRunPreferences.showProtectToastMessageIfNeeded(getApplicationContext());
                }
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                if (dialogType == DialogType.UnknownError) {
                    String message = getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode));
                    DialogHelper.showShortToast(BaseFolderActivity.this, message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                refresh();
            }
        });
        // The new state is the opposite of the row's current one, so repeated taps toggle it; it
        // is set before performAction starts the request.
        helper.setProtect(!fetcher.isProtected(position));
        helper.performAction(fetcher.getItem(position));
    }

    /**
     * Runs after FindFolderActivity returns. The destination must be writable ("W" is assumed when
     * ownership is missing). Protected and duplicated failures are queued instead of reported;
     * once the batch ends, showOverwriteDialogIfNeeded(false) starts asking about them one by one.
     * Copied items stay in the current list.
     */
    protected void doCopy(Intent intent) {
        if (intent != null) {
            loadTargetPath(intent);

            if (!ItemProperties.Ownership.canWrite(targetOwnership)) {
                showShortToast(getString(R.string.dialog_message_copy_read_ownership));
                return;
            }

            showProgress();
            // Both queues are emptied before a new batch so leftovers from an earlier copy or move
            // are not offered again.
            protectedItems.clear();
            duplicatedItems.clear();

            CopyFileActionHelper helper = new CopyFileActionHelper(this);
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                @Override
                public void onSuccess(PropStat item) {
                }

                @Override
                public void onError(PropStat item, int errorCode) {
                    switch (errorCode) {
                        case 6: // 보호된 폴더/파일
                        case 7:
                            protectedItems.add(item);
                            break;
                        case 8: // 중복된 폴더/파일
                        case 9:
                            duplicatedItems.add(item);
                            break;
                        default:
                            DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                            if (dialogType == DialogType.UnknownError) {
                                String message = getString(R.string.dialog_message_copy_fail, item.getName(), Integer.toString(errorCode));
                                showShortToast(message);
                            }
                            break;
                    }
                }

                @Override
                public void onComplete(int successCount, int errorCount) {
                    hideProgress();

                    if (successCount > 0) {
                        String message = getString(R.string.dialog_message_copy_complete, Integer.toString(successCount));
                        showShortToast(message);
                    }

                    showOverwriteDialogIfNeeded(false);
                    refresh();
                }
            });
            // The destination share number is passed as a string, together with the owner fields
            // loadTargetPath read.
            helper.setDestinationPath(targetPath, Long.toString(targetPathShareNo), targetOwnerId, targetOwnerIdx, targetOwnerIdc);
            helper.performActions(fetcher.getCheckedItems());
        }
    }

    /**
     * Wraps a single queued item so the single and apply-to-all overwrites share one code path.
     */
    private void doCopyOverwrite(PropStat item) {
        List<PropStat> items = new ArrayList<PropStat>();
        items.add(item);
        doCopyOverwrite(items);
    }

    /**
     * Same destination as the first copy, now with overwrite on, so every failure is reported as a
     * plain error. onComplete shows the next queued item, which chains the dialogs through the
     * completions.
     */
    private void doCopyOverwrite(List<PropStat> items) {
        showProgress();

        CopyFileActionHelper helper = new CopyFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                if (dialogType == DialogType.UnknownError) {
                    String message = getString(R.string.dialog_message_copy_fail, item.getName(), Integer.toString(errorCode));
                    showShortToast(message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                if (successCount > 0) {
                    String message = getString(R.string.dialog_message_copy_complete, Integer.toString(successCount));
                    showShortToast(message);
                }

                showOverwriteDialogIfNeeded(false);
                refresh();
            }
        });
        helper.setDestinationPath(targetPath, Long.toString(targetPathShareNo), targetOwnerId, targetOwnerIdx, targetOwnerIdc);
        helper.setOverwrite(true);
        helper.performActions(items);
    }

    /**
     * Move version of doCopy. Queued failures use the move dialog types
     * (showOverwriteDialogIfNeeded(true)), and the title count is updated before refreshing.
     */
    protected void doMove(Intent intent) {
        if (intent != null) {
            loadTargetPath(intent);

            if (!ItemProperties.Ownership.canWrite(targetOwnership)) {
                showShortToast(getString(R.string.dialog_message_move_read_ownership));
                return;
            }

            showProgress();
            protectedItems.clear();
            duplicatedItems.clear();

            MoveFileActionHelper helper = new MoveFileActionHelper(this);
            helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                @Override
                public void onSuccess(PropStat item) {
                    // A moved item leaves the current list right away, before the whole batch
                    // completes.
                    fetcher.removeItem(item);
                }

                @Override
                public void onError(PropStat item, int errorCode) {
                    switch (errorCode) {
                        case 6: // 보호된 폴더/파일
                        case 7:
                            protectedItems.add(item);
                            break;
                        case 8: // 중복된 폴더/파일
                        case 9:
                            duplicatedItems.add(item);
                            break;
                        default:
                            DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                            if (dialogType == DialogType.UnknownError) {
                                String message = getString(R.string.dialog_message_move_fail, item.getName(), Integer.toString(errorCode));
                                showShortToast(message);
                            }
                            break;
                    }
                }

                @Override
                public void onComplete(int successCount, int errorCount) {
                    hideProgress();

                    if (successCount > 0) {
                        String message = getString(R.string.dialog_message_move_complete, Integer.toString(successCount));
                        showShortToast(message);
                    }

                    updateCheckedInfo();
                    showOverwriteDialogIfNeeded(true);
                    refresh();
                }
            });
            helper.setDestinationPath(targetPath, Long.toString(targetPathShareNo), targetOwnerId, targetOwnerIdx, targetOwnerIdc);
            helper.performActions(fetcher.getCheckedItems());
        }
    }

    /**
     * Wraps a single queued item for the list-based doMoveOverwrite.
     */
    private void doMoveOverwrite(PropStat item) {
        List<PropStat> items = new ArrayList<PropStat>();
        items.add(item);
        doMoveOverwrite(items);
    }

    /**
     * Moves again to the same destination with overwrite on. Moved items leave the list, and
     * onComplete goes on to the next queued dialog.
     */
    private void doMoveOverwrite(List<PropStat> items) {
        showProgress();

        MoveFileActionHelper helper = new MoveFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {
                fetcher.removeItem(item);
            }

            @Override
            public void onError(PropStat item, int errorCode) {
                DialogType dialogType = showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode);
                if (dialogType == DialogType.UnknownError) {
                    String message = getString(R.string.dialog_message_move_fail, item.getName(), Integer.toString(errorCode));
                    showShortToast(message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                if (successCount > 0) {
                    String message = getString(R.string.dialog_message_move_complete, Integer.toString(successCount));
                    showShortToast(message);
                }

                updateCheckedInfo();
                showOverwriteDialogIfNeeded(true);
                refresh();
            }
        });
        helper.setDestinationPath(targetPath, Long.toString(targetPathShareNo), targetOwnerId, targetOwnerIdx, targetOwnerIdc);
        helper.setOverwrite(true);
        helper.performActions(items);
    }

    /**
     * Reads the picker's result. The destination path is under "fetch_path", the same key
     * startFolderSelectActivity uses for the source path; a missing share_no becomes 0.
     */
    private void loadTargetPath(Intent intent) {
        targetPath = intent.getStringExtra("fetch_path");
        targetPathShareNo = intent.getLongExtra("share_no", 0);
        targetOwnerId = intent.getStringExtra("owner_id");
        targetOwnerIdx = intent.getStringExtra("owner_idx");
        targetOwnerIdc = intent.getStringExtra("owner_idc");
        targetOwnership = intent.getStringExtra("ownership");

        // 권한 정보가 없으면 쓰기 권한으로 간주
        if (StringUtils.isEmpty(targetOwnership)) {
            targetOwnership = "W";
        }

        NLog.d(TAG, "loadTargetPath() intent=%s, extras=%s", intent, intent.getExtras());
    }

    /**
     * Shows a dialog for the head of the protected queue if it has items, otherwise for the head
     * of the duplicated queue. The head is only read here; onDialogClick removes it. When both
     * queues are empty nothing is shown, which ends the chain.
     */
    private void showOverwriteDialogIfNeeded(boolean move) {
        if (CollectionUtils.isNotEmpty(protectedItems)) {
            PropStat item = protectedItems.get(0);
            showOverwriteProtectedDialog(move ? DialogType.MoveOverwriteProtected : DialogType.CopyOverwriteProtected, item);

        } else if (CollectionUtils.isNotEmpty(duplicatedItems)) {
            PropStat item = duplicatedItems.get(0);
            showOverwriteDuplicatedDialog(move ? DialogType.MoveOverwriteDuplicated : DialogType.CopyOverwriteDuplicated, item);
        }
    }

    /**
     * Shows nothing unless the item carries a CheckDuplicate in its extra data. That object
     * supplies the existing file's date and size, shown next to those of the incoming item.
     */
    private void showOverwriteProtectedDialog(DialogType type, PropStat item) {
        if (item != null && item.getExtraData() instanceof CheckDuplicate) {
            CheckDuplicate response = (CheckDuplicate) item.getExtraData();

            overwriteDialog = OverwriteConfirmDialog.newInstance(type);
            overwriteDialog.setName(getString(R.string.overwrite_confirm_file_name, item.getName()));

            String newDate = DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
            String newSize = SpaceUtils.getReadableFileSize(item.getContentLength());
            overwriteDialog.setNewFileInfo(getString(R.string.overwrite_confirm_new_name, newDate, newSize));

            String existDate = DateConverter.getDefaultDateTimeFromNDrive(response.getLastModifiedDate());
            String existSize = SpaceUtils.getReadableFileSize(response.getContentLength());
            overwriteDialog.setOrgFileInfo(getString(R.string.overwrite_confirm_old_name, existDate, existSize));

            // The apply-to-all box shows only while more than one item is queued: with 3 protected
            // items it is visible, and for the last one alone it is hidden.
            if (CollectionUtils.size(protectedItems) > 1) {
                overwriteDialog.setAllCheckVisibility(View.VISIBLE);
            } else {
                overwriteDialog.setAllCheckVisibility(View.GONE);
            }

            // Added under TAG with commitAllowingStateLoss, which does not throw when the activity
            // state has already been saved.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(overwriteDialog, TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same as the protected version, but the box visibility depends on the size of
     * duplicatedItems.
     */
    private void showOverwriteDuplicatedDialog(DialogType type, PropStat item) {
        if (item != null && item.getExtraData() instanceof CheckDuplicate) {
            CheckDuplicate response = (CheckDuplicate) item.getExtraData();

            overwriteDialog = OverwriteConfirmDialog.newInstance(type);
            overwriteDialog.setName(getString(R.string.overwrite_confirm_file_name, item.getName()));

            String newDate = DateConverter.getDefaultDateTimeFromNDrive(item.getLastModifiedDate());
            String newSize = SpaceUtils.getReadableFileSize(item.getContentLength());
            overwriteDialog.setNewFileInfo(getString(R.string.overwrite_confirm_new_name, newDate, newSize));

            String existDate = DateConverter.getDefaultDateTimeFromNDrive(response.getLastModifiedDate());
            String existSize = SpaceUtils.getReadableFileSize(response.getContentLength());
            overwriteDialog.setOrgFileInfo(getString(R.string.overwrite_confirm_old_name, existDate, existSize));

            if (CollectionUtils.size(duplicatedItems) > 1) {
                overwriteDialog.setAllCheckVisibility(View.VISIBLE);
            } else {
                overwriteDialog.setAllCheckVisibility(View.GONE);
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(overwriteDialog, TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Gathers the row's href, shared info, share and owner data, the fetcher's share name and the
     * icon type, then has ShortcutHelper create the shortcut with the application context.
     */
    protected void doShortcut(int position) {
        ShortcutHelper shortcutHelper = new ShortcutHelper(getApplicationContext());
        shortcutHelper.setInfo(fetcher.getHref(position), fetcher.getSharedInfo(position));
        shortcutHelper.setShareInfo(fetcher.getSubPath(position), fetcher.getShareNo(position),
                fetcher.getOwnerId(position), fetcher.getOwnerIdx(position),
                fetcher.getOwnerIdc(position), fetcher.getShareName());
        shortcutHelper.setWorksIconType(fetcher.getIconType(position));
        shortcutHelper.createShortcut();
    }

    /**
     * Saves the scroll position, then opens EncryptActivity in DECRYPT mode for an encrypted row
     * and in ENCRYPT mode otherwise, each with its own nClick string.
     */
    protected void doEncrypt(int position) {
        fetcher.setFirstVisibleView(listview);

        if(fetcher.isEncrypted(position)){
            EncryptActivity.startActivity(this, EncryptActivity.DialogMode.DECRYPT, fetcher.getHref(position));
            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "secretsolve", null);
        }else {
            EncryptActivity.startActivity(this, EncryptActivity.DialogMode.ENCRYPT, fetcher.getHref(position));
            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "secretset", null);
        }
    }


    /**
     * The share agreement is required first. The request sends the row's owner id, owner index and
     * share number. On success the invitation row is removed, the fetch history cleared and the
     * count fetched again from page 0.
     */
    private void requestAcceptShareFolder(final int position) {
        if (!UserPreferences.getInstance(this).isShareAgree()) {
            startShareAgreementActivity();
            return;
        }

        showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", fetcher.getOwnerId(position));
        params.put("owneridx", fetcher.getOwnerIdx(position));
        params.put("shareno", fetcher.getShareNo(position));

        ShareBO.requestAcceptShare(this, params, new HttpListener() {

            @Override
            public void onSuccess(Object object) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, object, BaseNDriveResult.class)) {

                    if(fetcher != null) {
                        fetcher.removeItem(position);
                    }

                    clearFetchHistory(); // clear history for getting count
                    fetcher.forceFetchCount(BaseFolderActivity.this, 0); // refresh

                } else {
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, object);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    /**
     * Sends the same three parameters as accepting, but no share agreement check runs before
     * rejecting. On success the row is removed and the count fetched again.
     */
    private void requestRejectShareFolder(final int position) {
        showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", fetcher.getOwnerId(position));
        params.put("owneridx", fetcher.getOwnerIdx(position));
        params.put("shareno", fetcher.getShareNo(position));

        ShareBO.requestRejectShare(this, params, new HttpListener() {

            @Override
            public void onSuccess(Object object) {
                hideProgress();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, object, BaseNDriveResult.class)) {

                    if(fetcher != null) {
                        fetcher.removeItem(position);
                    }

                    clearFetchHistory(); // clear history for getting count
                    fetcher.forceFetchCount(BaseFolderActivity.this, 0);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();

            }
        });
    }

    /**
     * Maps the current fetcher type to what the picker lists. MY_FOLDER and SHARING_ROOT_FOLDER
     * give MY_ONLY_FOLDER, SHARED_ROOT_FOLDER stays as it is, SHARED_FOLDER gives
     * SHARED_ONLY_FOLDER, GROUP_FOLDER gives GROUP_ONLY_FOLDER, and any other type gives
     * MY_ONLY_FOLDER. The request code becomes the use_type.
     */
    private void startFolderSelectActivity(int requestCode) {
        Intent intent = new Intent(this, FindFolderActivity.class);

        ItemFetchManager.ItemType findFetchType;

        switch (fetcher.getType()) {
            case MY_FOLDER:
            case SHARING_ROOT_FOLDER:
                findFetchType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
                // Only moves get a folder_type extra, and only for three of the cases; copies
                // never get one, and neither do moves from SHARED_ROOT_FOLDER.
                if(requestCode == REQCODE_MOVE) {
                    intent.putExtra("folder_type", FindFolderActivity.FolderType.NORMAL);
                }
                break;
            case SHARED_ROOT_FOLDER:
                findFetchType = ItemFetchManager.ItemType.SHARED_ROOT_FOLDER;
                break;
            case SHARED_FOLDER:
                findFetchType = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;
                if(requestCode == REQCODE_MOVE) {
                    intent.putExtra("folder_type", FindFolderActivity.FolderType.SHARE);
                }
                break;
            case GROUP_FOLDER:
                // Group(Domain)
                findFetchType = ItemFetchManager.ItemType.GROUP_ONLY_FOLDER;
                if(requestCode == REQCODE_MOVE) {
                    intent.putExtra("folder_type", FindFolderActivity.FolderType.GROUP);
                }
                break;
            default:
                findFetchType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
        }

        intent.putExtra("item_type", findFetchType);

        switch (requestCode) {
            case REQCODE_COPY:
                intent.putExtra("use_type", FindFolderActivity.UseType.COPY);
                break;
            case REQCODE_MOVE:
                intent.putExtra("use_type", FindFolderActivity.UseType.MOVE);
                break;
        }

        // The source folder's type, path, share number and owner fields go along as extras.
        intent.putExtra("fetch_type", fetcher.getType());
        intent.putExtra("fetch_path", fetcher.getPath());
        intent.putExtra("share_no", fetcher.getShareNo());
        intent.putExtra("owner_name", fetcher.getOwner());
        intent.putExtra("owner_id", fetcher.getOwnerId());
        intent.putExtra("owner_idx", fetcher.getOwnerIdx());
        intent.putExtra("owner_idc", fetcher.getOwnerIdc());
        intent.putExtra("ownership", fetcher.getOwnership());

        startActivityForResult(intent, requestCode);
    }

    /**
     * 공유 드라이브 최상위 폴더 리스트로 이동
     */
    protected void startShareRootFolderActivityIfNeeded(ItemFetchManager.ItemType type) {
        // Opens the shared root list as a new task that clears the current one, unless
        // ShareRootFolderActivity or ProtectedFolderActivity started this screen for a result.
        // getCallingActivity is null when the screen was not started for a result, so it then
        // always opens. The item type is passed only for the two root types.
        ComponentName caller = getCallingActivity();
        if (caller == null || (!StringUtils.equals(caller.getClassName(), ShareRootFolderActivity.class.getName())) &&
            (!StringUtils.equals(caller.getClassName(), ProtectedFolderActivity.class.getName()))) {
            Intent intent = new Intent(this, ShareRootFolderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if(type == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER || type == ItemFetchManager.ItemType.SHARING_ROOT_FOLDER){
                intent.putExtra("item_type", type);
            }
            startActivity(intent);
        }
    }

    /**
     * 그룹 최상위 폴더 리스트로 이동
     */
    protected void startGroupDomainActivityIfNeeded() {
        // If GroupDomainActivity or ProtectedFolderActivity started this screen for a result, it
        // just finishes to return there. Otherwise GroupDomainActivity opens as a fresh task that
        // clears the current one.
        ComponentName caller = getCallingActivity();

        if (caller != null) {
            if (StringUtils.equals(caller.getClassName(), GroupDomainActivity.class.getName())) {
                finish();
                return;
            }

            if (StringUtils.equals(caller.getClassName(), ProtectedFolderActivity.class.getName())) {
                finish();
                return;
            }

        }

        Intent intent = new Intent(this, GroupDomainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Routes a tap on a file: uploading and virus rows are ignored, encrypted ones open the
     * password screen, type 3 music builds a playlist, supported images open the photo viewer, and
     * anything else goes to FileOpenHelper. A null fetcher does nothing.
     */
    protected void openFile(final int position) {
        if (fetcher == null) return;

        if (fetcher.isUploading(position) || fetcher.hasVirus(position)) {
            // 업로드'대기'또는 '진행'중인 대상이거나 바이러스 대상은 열지 않음
            return;
        }

        // 암호화중이거나 암호화된 경우 암호 해제 화면 표시
        if ( fetcher.isEncrypting(position) || fetcher.isEncrypted(position)) {
            EncryptActivity.startActivity(this, EncryptActivity.DialogMode.SIMPLE, fetcher.getHref(position));
            AceHelper.nClick(getScreenName(), getEditNClicksAreaCode(position), "secretsolve", null);
            return;
        }

        // The scroll position is saved only after the early returns, so only routes that continue
        // past them record it.
        fetcher.setFirstVisibleView(listview);

        final String ext = fetcher.getExtension(position);
        final int type = NFileUtils.getFileType(ext);
        switch (type) {
            case 3: // 음악 파일
                if (SpaceUtils.isDataExceededFreeUser(this)) {
                    showDialog(DialogType.DataExceededFreeUserLimitPlay);
                } else {
                    if (fetcher.isShared(this, position) && fetcher.hasCopyright(position)) {
                        return;
                    }
                    // The callback removes itself after one use so a later fetchAll does not start
                    // playback again.
                    fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                        @Override
                        public void onFetchAllComplete() {
                            hideProgress("FetchAllMusic");
                            fetcher.setFetchAllCallback(null);
                            setMusicDataAndPlay(position);
                        }
                    });
                    showProgress("FetchAllMusic", true);
                    fetcher.fetchAll(this);
                }
                break;
            default:
                if(NFileUtils.isNPhotoSupportedImage(ext)) {
                    startPhotoViewerActivity(position);
                } else {
                    FileOpenHelper.open(this, fetcher.getItem(position));
                }
                break;
        }
    }

    /**
     * Stores the tapped position in the fetcher and passes the folder identity. The viewer returns
     * under REQCODE_PHOTO_VIEWER, and onActivityResult refreshes the list only when the result
     * carries the refresh flag.
     */
    protected void startPhotoViewerActivity(int position) {
        fetcher.setPhotoPosition(position);

        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra("item_type", fetchType);
        intent.putExtra("path", fetchPath);
        intent.putExtra("share_no", fetchShareNo);
        intent.putExtra("owner_id", fetchOwnerId);
        intent.putExtra("owner_idx", fetchOwnerIdx);
        intent.putExtra("owner_idc", fetchOwnerIdc);
        intent.putExtra("ownership", fetchOwnership);

        startActivityForResult(intent, FileOpenHelper.REQCODE_PHOTO_VIEWER);
    }

    private void setMusicDataAndPlay(int position) {
        if (fetcher == null || CollectionUtils.isEmpty(fetcher.getItems())) return;

        MusicPlayListManager musicPlayList = MusicPlayListManager.getInstance(this);
        musicPlayList.clearItems();

        Iterator<PropStat> iterator = fetcher.getItems().iterator();
        PropStat musicItem;
        while (iterator.hasNext()) {
            musicItem = iterator.next();
            String ext = musicItem.getExtension();
            int type = NFileUtils.getFileType(ext);

            // 3: 음악 파일
            if (type == 3) {
                if (musicItem.isShared(this) && musicItem.hasCopyright()) {
                    continue;
                }
                MusicData musicData = new MusicData();

                musicData.setMusicUri(FileOpenHelper.getDownloadUrl(this, musicItem, false));
                musicData.setHref(musicItem.getHref());
                musicData.setResourceNo(musicItem.getResourceNo());
                musicData.setProtect(musicItem.getProtect());
                musicData.setSize(musicItem.getContentLength());
                musicData.setOwnerId(musicItem.getOwnerId());
                // Owner index and IDC number are parsed only when non-empty; a non-numeric value
                // throws NumberFormatException.
                if (!StringUtils.isEmpty(musicItem.getOwnerIdx())) {
                    musicData.setOwnerIdx(Long.parseLong(musicItem.getOwnerIdx()));
                }
                if (!StringUtils.isEmpty(musicItem.getOwnerIdcNum())) {
                    musicData.setOwnerIdcNum(Integer.parseInt(musicItem.getOwnerIdcNum()));
                }
                musicData.setShareNo(musicItem.getShareNo());
                musicData.setSubpath(musicItem.getSubPath());
                // A thumbnail URL is set only for items that report a thumbnail; the others have
                // none in the playlist.
                if (ItemProperties.ThumbnailYN.hasThumbnail(musicItem.getThumbnail())) {
                    Uri uri = DriveURLs.getNDriveThumbnailUrl(this, musicItem, "m1280_1280_2");
                    musicData.setThumbnailUrl(uri.toString());
                }
                musicPlayList.addItem(musicData);

                // The item is matched with equals against the tapped item; just after adding, its
                // playlist index is the item count minus one.
                if (musicItem.equals(fetcher.getItem(position))) {
                    musicPlayList.setPlayIndex(musicPlayList.getItemCount() - 1);
                }
            }
        }

        MusicPlayService.startMusic(this);
        MusicPlayerActivity.startActivity(this);
        hideProgress();
    }

    /**
     * Records the list position in the fetcher before leaving, so setItemFetcher can restore it
     * after the return.
     */
    @Override
    protected void startUploadGateActivity() {
        if(fetcher != null) {
            fetcher.setFirstVisibleView(listview);
        }

        super.startUploadGateActivity();
    }

    /**
     * Highlights the upload button and opens the task menu with no transition animation, passing
     * the current path, share and owner values from the getCurrentPath getters. The
     * REQCODE_ACTIONBAR_MENU result resets the button.
     */
    protected void startActionbarUploadMenu() {
        actionbar.activateUploadButton();

        Intent intent = new Intent(this, NDriveTaskMenuActivity.class);
        intent.putExtra("fetch_path", getCurrentPath());
        intent.putExtra("share_no", getCurrentPathShareNo());
        intent.putExtra("share_name", getCurrentPathShareName());
        intent.putExtra("owner_id", getCurrentPathOwnerId());
        intent.putExtra("owner_idx", getCurrentPathOwnerIdx());
        intent.putExtra("owner_idc", getCurrentPathOwnerIdc());
        intent.putExtra("ownership", getCurrentPathOwnership());
        intent.putExtra("item_type", getCurrentPathFetcherItemType());
        startActivityForResult(intent, REQCODE_ACTIONBAR_MENU);
        overridePendingTransition(0, 0);
    }

    /**
     * Asks for a new folder name; a valid name goes to makeFolder, an invalid one gets only a
     * toast.
     */
    private void showMakeFolderDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.folder_new_folder);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_message_make_folder_title);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String folder = input.getText().toString();

                // A blank entry falls back to the hint text, so confirming an empty field creates
                // a folder named after the folder_new_folder string.
                if (StringUtils.isEmpty(folder)) {
                    folder = input.getHint().toString();
                }

                if (!Validator.isFilename(folder)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));

                } else {
                    makeFolder(folder);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing.
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    /**
     * Reads the current path, share and owner values when called, so a later change of folder does
     * not redirect the request.
     */
    private void makeFolder(final String folder) {
        final String path = getCurrentPath();
        final long shareNo = getCurrentPathShareNo();
        final String ownerId = getCurrentPathOwnerId();
        final String ownerIdx = getCurrentPathOwnerIdx();
        final String ownerIdc = getCurrentPathOwnerIdc();

        showProgress();

        MakeFolderActionHelper helper = new MakeFolderActionHelper(this);
        helper.setFolderName(folder, path, shareNo, ownerId, ownerIdx, ownerIdc);

        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<String>() {
            @Override
            public void onSuccess(String item) {
            }

            @Override
            public void onError(String item, int errorCode) {
                // EXIST_PROTECTED_FOLDER and DUPLICATED_FOLDER_EXIST share the duplicated-name
                // dialog; only the not-allowed-name dialog receives the typed name. These dialogs
                // offer a retry that opens the name dialog again.
                switch (errorCode) {
                    case ApiResultCode.EXIST_PROTECTED_FOLDER:
                    case ApiResultCode.DUPLICATED_FOLDER_EXIST:
                        showDialog(DialogType.FolderMakeErrorDuplicatedName);
                        break;
                    case ApiResultCode.NOT_ALLOWED_NAME:
                        showDialog(DialogType.FolderMakeErrorNotAllowedName, folder);
                        break;
                    case ApiResultCode.OVER_FOLDER_LENGTH:
                        showDialog(DialogType.FolderMakeErrorMaxSizeOver);
                        break;
                    default:
                        String message = getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode));
                        showShortToast(message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                // One error is enough to skip the refresh; the progress is hidden in either case.
                if (errorCount <= 0) {
                    // 새로 만든 폴더명을 저장해두고 새로고침 완료시 해당 위치로 스크롤
                    refreshTarget = folder;
                    NLog.d(TAG, "%s folder is created.", refreshTarget);

                    refresh();
                }
            }

        });
        helper.performActions();
    }

    /**
     * Name of a folder to scroll to after the next completed fetch. onFetchComplete reads it and
     * clears it, whether or not the folder was found.
     */
    protected String refreshTarget;

    /**
     * One callback shared by every fetcher bound here. setItemFetcher and onResumeForeground
     * attach it, and onPause detaches it.
     */
    protected BaseItemFetcher.OnFetchCallback fetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onCountChange(int count) {
            NLog.d(TAG, "onCountChange() count=%s", count);

            // Tests fetcher.getItemCount() rather than the count argument. With zero items it ends
            // the loading state, shows the empty view and runs refreshComplete; otherwise it only
            // hides the empty view. The footer follows the reported count.
            if (fetcher.getItemCount() == 0) {
                hideProgress();
                refreshLayout.setRefreshing(false);
                showEmptyView();
                refreshComplete();
            } else {
                hideEmptyView();
            }

            showFooterViewIfNeeded(count);
        }

        @Override
        public void onFetchComplete() {
            NLog.d(TAG, "onFetchComplete()");
            hideProgress();
            refreshLayout.setRefreshing(false);

            notifyDataSetChanged();

            // A position below 0 means the new folder was not found, and the list stays where it
            // is.
            if (StringUtils.isNotEmpty(refreshTarget)) {
                int folderPosition = fetcher.getFolderPosition(refreshTarget);
                NLog.d(TAG, "%s folder position=%s", refreshTarget, folderPosition);
                if(folderPosition >= 0 && listview != null) {
                    listview.setSelection(folderPosition);
                }

                refreshTarget = null;
            }

            updateCheckedInfo();
            refreshComplete();
        }

        @Override
        public void onFetchAllComplete() {
            NLog.d(TAG, "onFetchAllComplete()");
            hideProgress();
            refreshLayout.setRefreshing(false);

            notifyDataSetChanged();
            refreshComplete();
        }

        // Network loss (-2000) switches to the retry view only when nothing is loaded, so cached
        // rows stay on screen. Share or works auth failures mean the path is gone: a toast, then
        // back navigation. Any other code shows the server error dialog with its message.
        @Override
        public void onFetchError(int errorCode, String message) {
            NLog.e(TAG, "onFetchError() errorCode=%s, message=%s", errorCode, message);
            hideProgress();
            refreshLayout.setRefreshing(false);
            refreshComplete();

            // -2000: 네트워크 없음
            if(errorCode == -2000) {
                // A null fetcher counts as nothing loaded, the same as an empty one.
                if(fetcher == null || fetcher.getItemCount() <= 0) {
                    onNoNetworkError();
                    showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, null, errorCode);
                }
            } else if (errorCode == ApiResultCode.SHARE_AUTH_FAIL || errorCode == ApiResultCode.WORKS_AUTH_FAIL) {
                // 이미 삭제된 경로를 찾을때
                showShortToast(R.string.dialog_message_path_not_found);
                onBackPressed();
            } else {
                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, message);
            }
        }
    };

}
