/*
 * Lets the user browse folders and pick a destination for a copy, move, shortcut or upload, then
 * returns the choice to the caller as intent extras. The browsing position lives in itemType,
 * fetchPath and the owner and share fields. Each navigation step (row click, up button, back key
 * or a new folder) updates them and calls loadDataWithFetcher, which reuses or creates a fetcher
 * cached in ItemFetchManager, binds it to the adapter, and lets setViewsStatus refresh the header
 * and buttons. onCreate only reads the launch extras and builds the views; loading starts in
 * onBaseWorkDone, where the personal root list can be seeded with synthetic entries leading into
 * the shared and group root lists. The complete button's enabled state gates selection in those
 * root lists, while its activated state decides whether tapping it finishes or only shows a toast.
 */
package com.naver.android.ndrive.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.folder.GroupDomainItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.GroupFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.MyFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharedFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharedRootFolderWriteOnlyItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetSharedFolderListCount;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.MakeFolderActionHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Reads the extras item_type, fetch_path, owner_id, owner_idx, owner_idc, share_no, owner_name,
 * ownership, share_name, EXTRA_FOLDER_TYPE and EXTRA_USE_TYPE at start. setResultAndFinish writes
 * its result under the same location keys that initData reads.
 */
public class FindFolderActivity extends NDriveBaseActivity {

    private static final String TAG = FindFolderActivity.class.getSimpleName();

    /**
     * COPY and MOVE turn on the origin-folder checks in setActivatedCompleteButton and pick their
     * own action bar titles. UPLOAD is used when the extra is missing.
     */
    public enum UseType {
        COPY, MOVE, SHORTCUT, UPLOAD
    }

    /**
     * Chooses which lists are reachable. NORMAL_SHARE_GROUP is the default and seeds the group
     * entry, plus the shared entry when shares exist. NORMAL_SHARE seeds only the shared entry.
     * SHARE and GROUP start inside a shared or group folder. Users without personal folders are
     * switched to GROUP in onBaseWorkDone.
     */
    public enum FolderType {
        NORMAL, SHARE, GROUP, NORMAL_SHARE, NORMAL_SHARE_GROUP
    }

    public final static String EXTRA_USE_TYPE = "use_type";
    public final static String EXTRA_FOLDER_TYPE = "folder_type";

    /**
     * Resource types given to the synthetic root rows built by addSharedFolderItem and
     * addGroupFolderItem; onItemClick recognises a click on such a row by these values.
     */
    protected final static String RESOURCE_TYPE_ROOT_SHARE_FOLDER = "root_share";
    protected final static String RESOURCE_TYPE_ROOT_GROUP_FOLDER = "root_works";

    private View makeFolderButton;
    private ImageButton upButton;
    private TextView currentFolderText;

    private FindFolderAdapter adapter;
    private ListView listView;

    private TextView emptyView;
    private Button completeButton;

    /**
     * Type of the fetcher whose checked items are being copied or moved, read from the fetch_type
     * extra; initCopyMoveData uses it to find that fetcher again.
     */
    private ItemFetchManager.ItemType fetcherType;
    /**
     * Kind of list on screen and the switch key for clicks, loading, header layout and up
     * navigation; together with fetchPath and shareNo it also picks the cached fetcher.
     */
    private ItemFetchManager.ItemType itemType;
    private FolderType folderType;
    private UseType useType;
    private String fetchPath;

    /**
     * Origin data for COPY and MOVE. The list holds only the checked items that are folders, and
     * it stays null for other use types or when no origin fetcher is found.
     */
    private ArrayList<PropStat> orgFolderList;
    private String orgFileParentPath;
    private long orgFileParentShareNo;
    /**
     * Synthetic entries that setPreloadedItems places into the personal root list; they are
     * attached only when fetchPath is "/".
     */
    private ArrayList<PropStat> addItems = new ArrayList<>();

    /**
     * Defaults to true and is replaced from UserPreferences in onBaseWorkDone unless folderType is
     * GROUP. When false, browsing is confined to the group lists and the up button cannot reach
     * the personal root.
     */
    private boolean isFolderUser = true;

    private boolean isGroupFolderUser = true;

    // Extra Data
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;
    /**
     * Zero when not inside a share; initShareData resets it. It is part of the cache key used by
     * loadDataWithFetcher and is passed to the folder-creation helper.
     */
    private long shareNo;
    private String shareName;
    private String ownerName;
    private String ownership;

    // Fetcher
    private BaseItemFetcher<PropStat> fetcher;
    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * Pull-to-refresh handler. Without a fetcher it only stops the spinner. Otherwise it clears
     * the fetcher, sets the synthetic entries again when at the personal root, and fetches from
     * index 0, so the spinner is stopped later by onFetchCallback.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (fetcher == null) {
                refreshLayout.setRefreshing(false);
            } else {
                fetcher.removeAll();

                if (itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER) {
                    if ("/".equals(fetchPath) && addItems.size() > 0) {
                        fetcher.setPreloadedItems(addItems);
                    }

                }

                fetcher.fetch(FindFolderActivity.this, 0);
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.actionbar_close_button) {
                onBackPressed();
            } else if (view.getId() == R.id.find_folder_create_folder_button) {
                AceHelper.nClick(TAG, "lct", "new", null);
                showMakeFolderDialog();
            } else if (view.getId() == R.id.find_folder_up_button) {
                moveToParent();
            } else if (view.getId() == R.id.find_folder_complete_button) {
                AceHelper.nClick(TAG, "lct", "done", null);
                // Activation is kept by setActivatedCompleteButton; a deactivated button explains
                // itself with a toast instead of returning a result.
                if (completeButton.isActivated()) {
                    setResultAndFinish();
                } else {
                    showShortToast(getString(R.string.find_folder_disable_folder_message));
                }
            }
        }
    };

    /**
     * Decides the next list from the clicked row and the current itemType, updates the owner and
     * share fields, then reloads; the row's own check mark is handled separately by the adapter
     * listener.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PropStat propStat = adapter.getItem(position);

            if (propStat != null) {
                // The synthetic rows open the group domain list or the writable shared root list,
                // both starting at "/".
                if (RESOURCE_TYPE_ROOT_GROUP_FOLDER.equals(propStat.getResourceType())) {
                    itemType = ItemFetchManager.ItemType.GROUP_DOMAIN_FOLDER;
                    fetchPath = "/";
                } else if (RESOURCE_TYPE_ROOT_SHARE_FOLDER.equals(propStat.getResourceType())) {
                    itemType = ItemFetchManager.ItemType.SHARED_ROOT_FOLDER_WRITE_ONLY;
                    fetchPath = "/";
                } else {
                    switch (itemType) {
                        // Entering a share from the shared root list: the owner and share data
                        // come from the clicked row. The share name is its href without a leading
                        // slash, so "/Team" becomes "Team".
                        case SHARED_ROOT_FOLDER_WRITE_ONLY:
                            itemType = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;

                            fetchPath = "/";
                            ownerId = fetcher.getOwnerId(position);
                            ownerIdx = fetcher.getOwnerIdx(position);
                            ownerIdc = fetcher.getOwnerIdc(position);
                            shareNo = fetcher.getShareNo(position);
                            shareName = StringUtils.removeStart(fetcher.getHref(position), "/");
                            ownership = fetcher.getOwnership(position);
                            break;

                        case GROUP_DOMAIN_FOLDER:
                            itemType = ItemFetchManager.ItemType.GROUP_ONLY_FOLDER;

                            fetchPath = "/";
                            ownerId = fetcher.getOwnerId(position);
                            ownerIdx = fetcher.getOwnerIdx(position);
                            ownerIdc = fetcher.getOwnerIdc(position);
                            shareNo = fetcher.getShareNo(position);
                            shareName = StringUtils.removeStart(fetcher.getHref(position), "/");
                            ownership = fetcher.getOwnership(position);
                            break;

                        // Moving deeper inside a share: the path comes from the row, while the
                        // owner data comes from the fetcher for the share being browsed.
                        case SHARED_ONLY_FOLDER:
                            itemType = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;

                            fetchPath = fetcher.getSubPath(position);
                            ownerId = fetcher.getOwnerId();
                            ownerIdx = fetcher.getOwnerIdx();
                            ownerIdc = fetcher.getOwnerIdc();
                            shareNo = fetcher.getShareNo();
                            ownerName = fetcher.getOwner();
                            ownership = fetcher.getOwnership();
                            break;

                        case GROUP_ONLY_FOLDER:
                            // Same as inside a share, except that ownership is left as is below
                            // the group root; at the group root it is taken from the clicked item.
                            itemType = ItemFetchManager.ItemType.GROUP_ONLY_FOLDER;

                            fetchPath = fetcher.getSubPath(position);
                            ownerId = fetcher.getOwnerId();
                            ownerIdx = fetcher.getOwnerIdx();
                            ownerIdc = fetcher.getOwnerIdc();
                            shareNo = fetcher.getShareNo();
                            ownerName = fetcher.getOwner();

                            // 그룹의 루트에서 클릭된 아이템의 소유권을 가져온다.
                            if (StringUtils.equals(fetcher.getPath(), "/")) {
                                PropStat item = fetcher.getItem(position);
                                if (item != null) {
                                    ownership = item.getOwnership();
                                }
                            }
                            break;

                        // Personal folders use the row's href directly as the next path.
                        default:
                            itemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
                            fetchPath = propStat.getHref();
                            break;
                    }
                }

                loadDataWithFetcher();
            }
        }
    };

    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onCountChange(int count) {
            // Progress and the refresh spinner are stopped when the list is empty or holds exactly
            // the preloaded entries. For example, with two synthetic root rows and a count of 2,
            // the list is complete enough to show. Any other count only hides the empty text and
            // leaves the progress to onFetchComplete.
            adapter.notifyDataSetChanged();

            if (count == 0) {
                showEmptyView();
                hideProgress();
                refreshLayout.setRefreshing(false);
            } else if (count == fetcher.getPreloadedItemCount()) {
                hideEmptyView();
                hideProgress();
                refreshLayout.setRefreshing(false);
            } else {
                hideEmptyView();
            }

        }

        @Override
        public void onFetchComplete() {
            adapter.notifyDataSetChanged();
            hideProgress();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFetchAllComplete() {
            hideProgress();
            refreshLayout.setRefreshing(false);
        }

        // Shows a server error dialog but leaves the refresh spinner as it is.
        @Override
        public void onFetchError(final int errorCode, final String errorMessage) {
            hideProgress();
            showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorMessage, errorCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // window features must be requested before setContentView
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.find_folder_activity);
        // initData must run before initViews, because the adapter is given useType and
        // orgFolderList there, and initActionBar reads useType.
        initData();
        initViews();
        initActionBar();
    }

    @Override
    public void onBaseWorkDone() {
        if (folderType != FolderType.GROUP) {
            isFolderUser = UserPreferences.getInstance(getApplicationContext()).isFolderUser();
            isGroupFolderUser = UserPreferences.getInstance(getApplicationContext()).isGroupFolderUser();

            if (!isFolderUser) {
                switch (folderType) {
                    case NORMAL:
                    case SHARE:
                    case NORMAL_SHARE:
                    case NORMAL_SHARE_GROUP:
                        folderType = FolderType.GROUP;
                        break;
                }

                itemType = ItemFetchManager.ItemType.GROUP_DOMAIN_FOLDER;
                loadDataWithFetcher();
                return;
            }
        }

        // The NORMAL_SHARE types load through requestSharedFolderListCount, whose callbacks call
        // loadDataWithFetcher. Adding the group entry first means it is already in addItems when
        // the root list is created.
        switch (folderType) {
            case NORMAL_SHARE_GROUP:
                addGroupFolderItem();
                requestSharedFolderListCount();
                break;

            case NORMAL_SHARE:
                requestSharedFolderListCount();
                break;

            case NORMAL:
                loadDataWithFetcher();
                break;

            case SHARE:
                itemType = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;
                loadDataWithFetcher();
                break;

            case GROUP:
                itemType = ItemFetchManager.ItemType.GROUP_ONLY_FOLDER;
                loadDataWithFetcher();
                break;
        }
    }

    @Override
    public void onBaseWorkFailed() {
    }

    private void initData() {
        // Missing extras fall back to the personal folder list at "/", the NORMAL_SHARE_GROUP
        // folder type and the UPLOAD use.
        itemType = (ItemFetchManager.ItemType) getIntent().getSerializableExtra("item_type");
        if (itemType == null) {
            itemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
        }

        fetchPath = getIntent().getStringExtra("fetch_path");
        if (StringUtils.isEmpty(fetchPath)) {
            fetchPath = "/";
        }

        folderType = (FolderType) getIntent().getSerializableExtra(EXTRA_FOLDER_TYPE);
        if (folderType == null) {
            folderType = FolderType.NORMAL_SHARE_GROUP;
        }

        useType = (UseType) getIntent().getSerializableExtra(EXTRA_USE_TYPE);
        if (useType == null) {
            useType = UseType.UPLOAD;
        }

        ownerId = getIntent().getStringExtra("owner_id");
        ownerIdx = getIntent().getStringExtra("owner_idx");
        ownerIdc = getIntent().getStringExtra("owner_idc");
        // A missing share_no gives 0, the same value initShareData uses when no share applies.
        shareNo = getIntent().getLongExtra("share_no", 0);
        ownerName = getIntent().getStringExtra("owner_name");
        ownership = getIntent().getStringExtra("ownership");
        shareName = getIntent().getStringExtra("share_name");

        // Runs last because it reads the final useType, fetchPath and shareNo, and may replace
        // itemType and fetchPath.
        initCopyMoveData();
    }

    /**
     * For COPY and MOVE it records where the items come from, collects the checked folders from
     * the origin fetcher, and then restarts browsing at the personal root. Other use types leave
     * everything unchanged.
     */
    private void initCopyMoveData() {
        if (useType == UseType.COPY || useType == UseType.MOVE) {
            orgFileParentPath = fetchPath;
            orgFileParentShareNo = shareNo;

            fetcherType = (ItemFetchManager.ItemType) getIntent().getSerializableExtra("fetch_type");

            if (fetcherType != null) {
                BaseItemFetcher<PropStat> tempFetcher;

                ItemFetchManager manager = ItemFetchManager.getInstance();
                switch (fetcherType) {
                    case SHARED_FOLDER:
                    case GROUP_FOLDER:
                        // Shared and group fetchers are looked up with the share number as well;
                        // other fetcher types are looked up by type and path alone.
                        tempFetcher = (BaseItemFetcher<PropStat>) manager.getFetcher(fetcherType, fetchPath, shareNo);
                        break;

                    default:
                        tempFetcher = (BaseItemFetcher<PropStat>) manager.getFetcher(fetcherType, fetchPath);
                        break;
                }

                if (tempFetcher != null) {
                    orgFolderList = new ArrayList<PropStat>();
                    SparseArray<PropStat> items = tempFetcher.getCheckedItems();

                    // Only folders are kept, so orgFolderList is empty when all of the checked
                    // items are files.
                    for (int i = 0; i < items.size(); i++) {
                        PropStat item = items.valueAt(i);
                        if (item.isFolder()) {
                            orgFolderList.add(item);
                        }
                    }
                }
            }

            itemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
            fetchPath = "/";
        }
    }

    private void initViews() {
        upButton = (ImageButton) findViewById(R.id.find_folder_up_button);
        upButton.setOnClickListener(onClickListener);

        currentFolderText = (TextView) findViewById(R.id.find_folder_current_folder_text);

        makeFolderButton = findViewById(R.id.find_folder_create_folder_button);
        makeFolderButton.setOnClickListener(onClickListener);

        // The adapter is given useType and orgFolderList here, which initData has already set.
        adapter = new FindFolderAdapter(this);
        adapter.setOrgInfo(useType, orgFolderList);
        adapter.setFindFolderAdapterListener(new FindFolderAdapter.OnFindFolderAdapterListener() {
            @Override
            public void onCheckImageClick(int position) {
                // In the shared root and group domain lists, the complete button is enabled only
                // while a row is checked, because setViewsStatus disables it there. A negative
                // position disables it and falls back to the no-selection check.
                switch (itemType) {
                    case SHARED_ROOT_FOLDER_WRITE_ONLY:
                    case GROUP_DOMAIN_FOLDER:

                        if (position >= 0) {
                            completeButton.setEnabled(true);
                        } else {
                            completeButton.setEnabled(false);
                        }

                        break;
                }

                if (position >= 0) {
                    PropStat propStat = fetcher.getItem(position);
                    setActivatedCompleteButton(propStat);
                } else {
                    setActivatedCompleteButton();
                }
            }
        });

        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        listView = (ListView) findViewById(R.id.find_folder_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Allows pull-to-refresh only when the first row is shown with its top at the
                // list's top padding, so the gesture does not fire while the list is scrolled
                // down.
                if (view != null && view.getCount() > 0) {
                    boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = true;

                    if (view.getChildAt(0) != null) {
                        topOfFirstItemVisible = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                    }
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.find_folder_list_empty_text);

        completeButton = (Button) findViewById(R.id.find_folder_complete_button);
        completeButton.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        actionbar.initialize(this, onClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);

        // Every UseType has a title, and initData always sets useType, so the title id is never
        // left at 0.
        int titleStringId = 0;
        switch (useType) {
            case COPY:
                titleStringId = R.string.find_folder_copy_title;
                break;

            case MOVE:
                titleStringId = R.string.find_folder_move_title;
                break;

            case SHORTCUT:
            case UPLOAD:
                titleStringId = R.string.find_folder_title;
                break;
        }

        actionbar.setTitleText(titleStringId);
    }

    /**
     * Adds the row that leads to the group domain list, but only for users with group folders.
     */
    private void addGroupFolderItem() {
        if (isGroupFolderUser) {
            PropStat propStat = new PropStat();
            propStat.setHref(getString(R.string.find_folder_group_domain_folder));
            propStat.setResourceType(RESOURCE_TYPE_ROOT_GROUP_FOLDER);
            addItems.add(propStat);
        }
    }

    /**
     * Adds the row that leads to the shared root list, but only for folder users.
     */
    private void addSharedFolderItem() {
        if (isFolderUser) {
            PropStat propStat = new PropStat();
            propStat.setHref(getString(R.string.find_folder_share_root_folder));
            propStat.setResourceType(RESOURCE_TYPE_ROOT_SHARE_FOLDER);
            addItems.add(propStat);
        }
    }

    /**
     * Asks the server how many shared folders exist and adds the shared entry only when the count
     * is above zero. The list is loaded after the reply whether it succeeds or fails, so the entry
     * is in addItems before the root fetcher is created.
     */
    private void requestSharedFolderListCount() {
        if (isFolderUser) {
            ShareFolderBO.requestGetSharedFolderListCount(this, new HttpListener() {
                @Override
                public void onSuccess(Object response) {

                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, GetSharedFolderListCount.class)) {
                        GetSharedFolderListCount getSharedFolderListCount = (GetSharedFolderListCount) response;
                        int fileCount = getSharedFolderListCount.getCount();

                        if (fileCount > 0) {
                            addSharedFolderItem();
                        }
                    } else {
                        // 서버 에러 시에도 loadDataWithFetcher 실행되야 해서 일단 에러처리는 패쓰함
                        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);
                        NLog.d(TAG, "resultCode == " + resultCode);
                    }

                    loadDataWithFetcher();
                }

                @Override
                public void onError(int statusCode, InputStream inputStream) {
                    loadDataWithFetcher();
                }

                @Override
                public void onCancel() {
                }
            }, false);
        }
    }

    /**
     * Binds the fetcher for the current itemType, fetchPath and shareNo, reusing the one cached in
     * ItemFetchManager when there is one. Otherwise it creates a fetcher configured for that list
     * and registers it. The view state is then refreshed to match.
     */
    private void loadDataWithFetcher() {
        fetcher = null;
        hideEmptyView();

        ItemFetchManager manager = ItemFetchManager.getInstance();

        NLog.d(TAG, "itemType == " + itemType + ", fetchPath == " + fetchPath + ", shareNo == " + shareNo + ", hasFetcher == "
                + manager.hasFetcher(itemType, fetchPath, shareNo));

        if (manager.hasFetcher(itemType, fetchPath, shareNo)) {
            fetcher = (BaseItemFetcher<PropStat>) manager.getFetcher(itemType, fetchPath, shareNo);
        } else {
            // During a pull-to-refresh the swipe spinner already shows activity, so the progress
            // view is only shown otherwise.
            if (!refreshLayout.isRefreshing()) {
                showProgress();
            }

            switch (itemType) {
                case SHARED_ROOT_FOLDER_WRITE_ONLY:
                    fetcher = new SharedRootFolderWriteOnlyItemFetcher();
                    break;

                case GROUP_DOMAIN_FOLDER:
                    fetcher = new GroupDomainItemFetcher();
                    break;

                case SHARED_ONLY_FOLDER:
                    fetcher = new SharedFolderItemFetcher();
                    fetcher.setSortType(FetchConstants.SortType.NameAsc);
                    fetcher.setShareInfo(itemType, fetchPath, shareNo, "N", null, ownerName, ownerId, ownerIdx, ownerIdc, ownership);
                    fetcher.setFolderOnly(true);
                    break;

                case GROUP_ONLY_FOLDER:
                    fetcher = new GroupFolderItemFetcher();
                    fetcher.setSortType(FetchConstants.SortType.NameAsc);
                    fetcher.setShareInfo(itemType, fetchPath, shareNo, "F", null, ownerName, ownerId, ownerIdx, ownerIdc, ownership);
                    fetcher.setFolderOnly(true);
                    fetcher.setWriteOnly(true);
                    break;

                // Personal lists carry no share data, so the owner fields and shareNo are cleared
                // before the fetcher is set up with share number 0.
                default:
                    initShareData();

                    fetcher = new MyFolderItemFetcher();
                    fetcher.setSortType(FetchConstants.SortType.NameAsc);
                    fetcher.setMyInfo(itemType, fetchPath, 0, "F", null);
                    fetcher.setFolderOnly(true);

                    // The synthetic entries appear only in the personal root list.
                    if ("/".equals(fetchPath) && addItems.size() > 0) {
                        fetcher.setPreloadedItems(addItems);
                    }

                    break;
            }

            manager.addFetcher(itemType, fetcher);
        }

        // Cached fetchers are pointed back at this screen's callback and start with nothing
        // checked, so any earlier selection does not affect the complete button.
        if (fetcher != null) {
            fetcher.setCallback(onFetchCallback);
            fetcher.clearCheckedItems();
        }

        if (adapter != null) {
            adapter.setItemFetcher(fetcher);
        }

        setViewsStatus();
    }

    /**
     * Updates the header text, the complete, new folder and up buttons to match itemType, then
     * recalculates whether finishing is allowed.
     */
    private void setViewsStatus() {
        switch (itemType) {
            case SHARED_ROOT_FOLDER_WRITE_ONLY:
                currentFolderText.setText(R.string.find_folder_share_root_folder);
                // Nothing can be chosen or created in the shared root and group domain lists until
                // a row is checked, which onCheckImageClick handles.
                completeButton.setEnabled(false);
                makeFolderButton.setEnabled(false);
                upButton.setVisibility(View.VISIBLE);
                break;

            case GROUP_DOMAIN_FOLDER:
                currentFolderText.setText(R.string.find_folder_group_domain_folder);
                completeButton.setEnabled(false);
                makeFolderButton.setEnabled(false);

                // Without personal folders the group domain list is the top level, and
                // moveToParent does nothing there, so the up button is hidden.
                if (!isFolderUser) {
                    upButton.setVisibility(View.GONE);
                } else {
                    upButton.setVisibility(View.VISIBLE);
                }
                break;

            case GROUP_ONLY_FOLDER:
            case SHARED_ONLY_FOLDER:
                // The header shows the last path segment; at a share's root, where the segment is
                // empty, it shows the share name instead.
                String folderPath = NFileUtils.getLastPath(fetchPath);
                if (StringUtils.isEmpty(folderPath)) {
                    folderPath = shareName;
                }

                currentFolderText.setText(folderPath);
                completeButton.setEnabled(true);
                makeFolderButton.setEnabled(true);
                upButton.setVisibility(View.VISIBLE);

                // 이동시 그룹루트 -> 개인루트로의 이동을 막기 위해
                if (StringUtils.equals("/", fetcher.getPath()) && useType == UseType.MOVE) {
                    upButton.setEnabled(false);
                } else {
                    upButton.setEnabled(true);
                }

                break;

            default:
                if (NDriveConfig.isNaver()) {
                    currentFolderText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
                } else {
                    // For example, "/docs/work/" becomes "/docs/work" and then "work". The root
                    // "/" becomes an empty name and is shown with the root folder label.
                    String currentFolder = FilenameUtils.getName(StringUtils.removeEnd(fetchPath, "/"));

                    if (StringUtils.isEmpty(currentFolder) || StringUtils.equals(currentFolder, "/")) {
                        currentFolder = getString(R.string.root_folder_for_find_folder_activity);
                    }
                    currentFolderText.setText(currentFolder);
                }

                completeButton.setEnabled(true);
                makeFolderButton.setEnabled(true);

                // The personal root has no parent, so the up button is hidden there.
                if ("/".equals(fetchPath)) {
                    upButton.setVisibility(View.GONE);
                } else {
                    upButton.setVisibility(View.VISIBLE);
                }

                break;
        }

        setActivatedCompleteButton();
    }

    /**
     * Moves one level up from the current list and reports whether it did. onBackPressed uses a
     * false result to close the screen. Each case reloads through loadDataWithFetcher after
     * changing itemType and fetchPath.
     */
    private boolean moveToParent() {
        boolean moved = false;

        if (fetcher != null) {
            switch (itemType) {
                case SHARED_ROOT_FOLDER_WRITE_ONLY:
                case GROUP_DOMAIN_FOLDER:
                    // The root lists lead back to the personal root, but only for folder users;
                    // otherwise nothing happens and back closes the screen.
                    if (isFolderUser) {
                        itemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
                        fetchPath = "/";
                        shareName = null;
                        loadDataWithFetcher();
                        moved = true;
                    }
                    break;

                case SHARED_ONLY_FOLDER:
                    // 공유폴더에서 backspace 처리를 하지 않는다.
                    if (folderType == FolderType.SHARE && StringUtils.equals("/", fetcher.getPath())) {

                        // nothing to do.

                    } else if (StringUtils.equals("/", fetcher.getPath())) {
                        // From a share's root, going up returns to the shared root list, and the
                        // owner data is cleared because no share applies there.
                        itemType = ItemFetchManager.ItemType.SHARED_ROOT_FOLDER_WRITE_ONLY;
                        fetchPath = "/";
                        initShareData();
                        loadDataWithFetcher();
                        moved = true;
                    } else {
                        fetchPath = getParentPath();
                        loadDataWithFetcher();
                        moved = true;
                    }
                    break;

                case GROUP_ONLY_FOLDER:
                    // 이동시 그룹루트 -> 개인루트로의 이동을 막기 위해
                    if (StringUtils.equals("/", fetcher.getPath()) && useType == UseType.MOVE) {

                        // nothing to do.

                    } else if (StringUtils.equals("/", fetcher.getPath())) {
                        // From a group's root, going up returns to the group domain list, with the
                        // owner data cleared.
                        itemType = ItemFetchManager.ItemType.GROUP_DOMAIN_FOLDER;
                        fetchPath = "/";
                        initShareData();
                        loadDataWithFetcher();
                        moved = true;
                    } else {
                        fetchPath = getParentPath();
                        loadDataWithFetcher();
                        moved = true;
                    }
                    break;

                default:
                    // In personal folders, going up stops at "/".
                    if (!StringUtils.equals("/", fetcher.getPath())) {
                        itemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
                        fetchPath = getParentPath();
                        loadDataWithFetcher();
                        moved = true;
                    }
                    break;
            }
        }

        return moved;
    }

    /**
     * Clears the owner and share fields so that the next fetcher or new folder is not tied to a
     * share; shareNo 0 is the no-share value.
     */
    private void initShareData() {
        ownerId = null;
        ownerIdx = null;
        ownerIdc = null;
        shareNo = 0L;
        ownerName = null;
        ownership = null;
    }

    /**
     * Strips the last segment together with its trailing slash, so "/a/b/" becomes "/a/". The root
     * "/" has no segment to strip and stays "/".
     */
    private String getParentPath() {
        String parentPath = StringUtils.removePattern(fetcher.getPath(), "[^/]+/$");
        return parentPath;
    }

    @Override
    public void onBackPressed() {
        // Back first acts as "up"; only when no move is possible are the cached folder fetchers
        // dropped and the screen closed.
        boolean moved = moveToParent();

        if (!moved) {
            clearItemFetcher();
            super.onBackPressed();
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Returns the checked row as the destination when one is checked, otherwise the folder
     * currently shown. Shared destinations also carry the owner and share extras, and the fetchers
     * are cleared before finishing.
     */
    private void setResultAndFinish() {
        int position = adapter.getCheckedPosition();
        Intent data = new Intent();
        data.putExtra("item_type", itemType);

        if (fetcher.getCheckedCount() > 0) {
            PropStat propStat = adapter.getItem(position);
            // If the checked position yields no item, the screen stays open without a result.
            if (propStat == null) {
                return;
            }

            // A shared row sends its sub-path, while a personal row sends its href as fetch_path.
            if (fetcher.isShared(getApplicationContext(), adapter.getCheckedPosition())) {
                data.putExtra("fetch_path", propStat.getSubPath());
                data.putExtra("owner_id", propStat.getOwnerId());
                data.putExtra("owner_idx", propStat.getOwnerIdx());
                data.putExtra("owner_idc", propStat.getOwnerIdc());
                data.putExtra("share_no", propStat.getShareNo());
                data.putExtra("owner_name", propStat.getOwner());
                data.putExtra("ownership", propStat.getOwnership());

                // shareName 값이 비어있을 때에만 그룹루트에서의 baspath 값을 넣어준다.
                data.putExtra("share_name", StringUtils.isEmpty(shareName) ? StringUtils.removeStart(propStat.getHref(), "/") : shareName);
            } else {
                data.putExtra("fetch_path", propStat.getHref());
            }

            data.putExtra("share_info", propStat.getSharedInfo());

        } else {
            // With nothing checked, the destination is the current folder, so the fetcher's own
            // path and owner data are sent.
            if (fetcher.isShared(getApplicationContext())) {
                data.putExtra("fetch_path", fetcher.getPath());
                data.putExtra("owner_id", fetcher.getOwnerId());
                data.putExtra("owner_idx", fetcher.getOwnerIdx());
                data.putExtra("owner_idc", fetcher.getOwnerIdc());
                data.putExtra("share_no", fetcher.getShareNo());
                data.putExtra("owner_name", fetcher.getOwner());
                data.putExtra("ownership", fetcher.getOwnership());
                data.putExtra("share_name", shareName);
            } else {
                data.putExtra("fetch_path", fetcher.getPath());
            }

            data.putExtra("share_info", fetcher.getShareInfo());
        }

        NLog.d(TAG, "data.getExtras() == " + data.getExtras());

        // Drops the cached folder-only fetchers so that a later launch starts fresh.
        clearItemFetcher();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Prompts for a folder name. An empty entry falls back to the hint text, and a name that fails
     * the filename check only shows a toast, so the dialog must be reopened.
     */
    private void showMakeFolderDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.folder_new_folder);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dialog_message_make_folder_title);
        builder.setView(input);

        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = input.getText().toString();

                if (StringUtils.isEmpty(folderName)) {
                    folderName = input.getHint().toString();
                }

                if (!Validator.isFilename(folderName)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));
                } else {
                    makeFolder(folderName);
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        // Opens the soft keyboard as soon as the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface showingDialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Creates the folder under the current path using the current share and owner data. On success
     * it opens the new folder; on failure it shows a dialog or toast depending on the result code.
     */
    private void makeFolder(final String folderName) {
        showProgress();

        MakeFolderActionHelper helper = new MakeFolderActionHelper(this);

        helper.setFolderName(folderName, fetchPath, shareNo, ownerId, ownerIdx, ownerIdc);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<String>() {
            @Override
            public void onSuccess(String item) {
            }

            @Override
            public void onError(String item, int resultCode) {
                // Name-length, duplicate and disallowed-name errors open dialogs whose retry
                // button, handled in onDialogClick, reopens the name prompt. Other codes show the
                // raw code in a toast.
                switch (resultCode) {
                    case ApiResultCode.OVER_FOLDER_LENGTH:
                        showDialog(DialogType.FolderMakeErrorMaxSizeOver);
                        break;

                    case ApiResultCode.EXIST_PROTECTED_FOLDER:
                    case ApiResultCode.DUPLICATED_FOLDER_EXIST:
                        showDialog(DialogType.FolderMakeErrorDuplicatedName);
                        break;

                    case ApiResultCode.NOT_ALLOWED_NAME:
                        showDialog(DialogType.FolderMakeErrorNotAllowedName, folderName);
                        break;

                    default:
                        String message = getString(R.string.dialog_message_unknown_error_code, Integer.valueOf(resultCode));
                        showShortToast(message);
                        break;
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                // Only runs when nothing failed; progress is hidden in either case.
                if (errorCount <= 0) {
                    clearFetchHistoryForNewFolder();

                    // A folder created in a root list belongs inside a share or group, so the list
                    // type switches to the matching folder type.
                    if (itemType == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER_WRITE_ONLY) {
                        itemType = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;
                    } else if (itemType == ItemFetchManager.ItemType.GROUP_DOMAIN_FOLDER) {
                        itemType = ItemFetchManager.ItemType.GROUP_ONLY_FOLDER;
                    }

                    // Appends the new name plus a slash, for example "/docs/" and "new" give
                    // "/docs/new/".
                    fetchPath = String.format("%s%s/", fetchPath, folderName);
                    loadDataWithFetcher();
                }
            }
        });

        helper.performActions();
    }

    /**
     * Maps the current folder-only fetcher to its full-listing type and clears that cached
     * fetcher's fetch history for the same path and share number, if one exists. Types other than
     * the three folder-only ones return without changes.
     */
    private void clearFetchHistoryForNewFolder() {
        ItemFetchManager.ItemType type = ItemFetchManager.ItemType.MY_FOLDER;

        // Without a current fetcher the screen is closed instead.
        if (fetcher == null) {
            finish();
        } else {
            switch (fetcher.getType()) {
                case SHARED_ONLY_FOLDER:
                    type = ItemFetchManager.ItemType.SHARED_FOLDER;
                    break;

                case GROUP_ONLY_FOLDER:
                    type = ItemFetchManager.ItemType.GROUP_FOLDER;
                    break;

                case MY_ONLY_FOLDER:
                    type = ItemFetchManager.ItemType.MY_FOLDER;
                    break;

                default:
                    return;
            }

            if (ItemFetchManager.getInstance().hasFetcher(type, fetcher.getPath(), fetcher.getShareNo())) {
                BaseItemFetcher<?> tmpFetcher = ItemFetchManager.getInstance().getFetcher(type, fetcher.getPath(), fetcher.getShareNo());
                tmpFetcher.clearFetchHistory();
            }
        }
    }

    @Override
    public void onDialogClick(final DialogType type, final int id) {
        switch (type) {
            case FolderMakeErrorDuplicatedName:
            case FolderMakeErrorNotAllowedName:
            case FolderMakeErrorMaxSizeOver:
                if (id == R.string.dialog_button_retry) {
                    showMakeFolderDialog();
                }
                break;

            default:
                super.onDialogClick(type, id);
                break;
        }
    }

    /**
     * Removes only the folder-only fetchers this screen creates or reuses; full-listing fetchers
     * are left in the manager.
     */
    private void clearItemFetcher() {
        ItemFetchManager manager = ItemFetchManager.getInstance();

        manager.removeAllFetchers(ItemFetchManager.ItemType.MY_ONLY_FOLDER);
        manager.removeAllFetchers(ItemFetchManager.ItemType.SHARED_ONLY_FOLDER);
        manager.removeAllFetchers(ItemFetchManager.ItemType.GROUP_ONLY_FOLDER);
    }

    /**
     * Sets the activated state for the current folder as the destination: COPY and MOVE are
     * blocked when the destination is the origin folder, and every other use is allowed.
     */
    private void setActivatedCompleteButton() {
        if (useType == UseType.COPY) {
            boolean isALLfile = true;

            // Because orgFolderList holds only folders, this flag stays true exactly when the list
            // is null or empty, and copying files only is then always allowed.
            for (PropStat item : orgFolderList != null ? orgFolderList : new ArrayList<PropStat>()) {
                if (item.isFolder()) {
                    isALLfile = false;
                    break;
                }
            }

            if (isALLfile) {
                completeButton.setActivated(true);
                completeButton.invalidate();
                return;
            }
        }

        switch (useType) {
            case COPY:
            case MOVE:
                if (fetcher.isShared(this)) {
                    // Shared destinations must match both path and share number to be blocked. For
                    // example, an origin of "/docs/" in share 7 is blocked at "/docs/" in share 7
                    // but allowed at "/docs/" in share 8.
                    if (StringUtils.equals(orgFileParentPath, fetchPath) && orgFileParentShareNo == shareNo) {
                        completeButton.setActivated(false);
                    } else {
                        completeButton.setActivated(true);
                    }
                } else {
                    if (StringUtils.equals(orgFileParentPath, fetchPath)) {
                        completeButton.setActivated(false);
                    } else {
                        completeButton.setActivated(true);
                    }
                }
                break;

            default:
                completeButton.setActivated(true);
                break;
        }

        completeButton.invalidate();
    }

    /**
     * Same rule as the no-argument version, but applied to a checked row: the shared sub-path or
     * the href is compared with the origin. A null row leaves the button unchanged.
     */
    private void setActivatedCompleteButton(PropStat propStat) {
        if (propStat == null) {
            return;
        }

        if (useType == UseType.COPY) {
            boolean isALLfile = true;

            for (PropStat item : orgFolderList != null ? orgFolderList : new ArrayList<PropStat>()) {
                if (item.isFolder()) {
                    isALLfile = false;
                    break;
                }
            }

            if (isALLfile) {
                completeButton.setActivated(true);
                completeButton.invalidate();
                return;
            }
        }

        switch (useType) {
            case COPY:
            case MOVE:
                // A shared row is compared by its sub-path and share number, a personal row by its
                // href alone.
                if (propStat.isShared(getApplicationContext())) {
                    if (StringUtils.equals(orgFileParentPath, propStat.getSubPath()) && orgFileParentShareNo == propStat.getShareNo()) {
                        completeButton.setActivated(false);
                    } else {
                        completeButton.setActivated(true);
                    }
                } else {
                    if (StringUtils.equals(orgFileParentPath, propStat.getHref())) {
                        completeButton.setActivated(false);
                    } else {
                        completeButton.setActivated(true);
                    }
                }
                break;

            default:
                completeButton.setActivated(true);
                break;
        }

        completeButton.invalidate();
    }
}
