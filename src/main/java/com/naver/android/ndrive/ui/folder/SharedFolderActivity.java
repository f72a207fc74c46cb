/*
 * Shows the contents of a folder shared with the user, lets the user walk down into subfolders,
 * and lets them walk back up no further than the folder first opened. onCreate sets up the action
 * bar, slide menu, views and data, then restores rootPath from saved state, and onBaseWorkDone
 * loads the starting folder. Every move, down through onItemClick or up through gotoParentFolder,
 * goes through setItemFetcher, which calls the base version and then refreshes the parent-folder
 * bar. When there is no parent left, back and the up controls call
 * startShareRootFolderActivityIfNeeded with SHARED_ROOT_FOLDER and finish this screen.
 */
package com.naver.android.ndrive.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.SharedFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

/**
 * Shared Folder 화면
 */
public class SharedFolderActivity extends BaseFolderActivity {
    private static final String TAG = SharedFolderActivity.class.getSimpleName();

    /**
     * 부모폴더 아이콘뷰
     */
    private ImageView parentFolderView;

    /**
     * 부모폴더 이름  텍스트뷰
     */
    private TextView parentFolderNameView;

    /**
     * 폴더 공유 정보 보기
     */
    private ImageView folderShareInfoView;

    /**
     * 상위폴더 영역 layout
     */
    private View parentFolderLayout;

    /**
     * 최초 공유 폴더의 경로
     */
    private String rootPath;

    /**
     * The call order matters here. initViews must run before any setItemFetcher call, because that
     * method uses the bar views without null checks. initData sets rootPath from the intent, and
     * restoreData runs after it so that a saved rootPath replaces that value when the activity is
     * recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity);

        initActionBar();
        initSlideMenu();
        initViews();
        initData();
        restoreData(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 화면전환 애니메이션 제거
        overridePendingTransition(0, 0);
    }

    /**
     * Loads the folder held in fetchPath and fetchShareNo. The parent-folder bar and the sort
     * button are first set up here, and again on each later navigation.
     */
    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        // BaseActivity 정상 수행을 확인하여 초기값으로 초기화 수행한다.
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    /**
     * Does not call super: it shows only the CantUseService dialog and loads no folder.
     */
    @Override
    public void onBaseWorkFailed() {
        // 사용할수 없는 서비스
        showDialog(DialogType.CantUseService);
    }

    /**
     * The sort button is disabled on any network error, and setItemFetcher enables it again when a
     * folder loads. The null checks cover an error that arrives before initViews has assigned the
     * views.
     */
    @Override
    protected void onNoNetworkError() {
        super.onNoNetworkError();

        // error 시 폴더 이름이 비어 있으면 layout을 보이지 않는다.
        if (parentFolderNameView != null && parentFolderLayout != null) {
            if (StringUtils.isEmpty(parentFolderNameView.getText()))
                parentFolderLayout.setVisibility(View.GONE);
        }
        actionbar.enableSortButton(false);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionbar.setTitleText(R.string.shared_tab_title);
    }

    /**
     * The argument pair passed to onChangePosition depends only on NDriveConfig.isNaver().
     */
    private void initSlideMenu() {
        if(NDriveConfig.isNaver())
            onChangePosition(2, 1);
        else
            onChangePosition(6, 0);
    }

    /**
     * All three bar controls use this activity as their click listener, and onClick(View) tells
     * them apart by view id.
     */
    @Override
    protected void initViews() {
        super.initViews();

        parentFolderLayout = findViewById(R.id.folder_info_layout);

        parentFolderView = (ImageView) findViewById(R.id.parent_folder);
        parentFolderView.setOnClickListener(this);

        parentFolderNameView = (TextView) findViewById(R.id.parent_folder_name);
        parentFolderNameView.setOnClickListener(this);

        folderShareInfoView = (ImageView) findViewById(R.id.folder_share_info);
        folderShareInfoView.setOnClickListener(this);
    }

    /**
     * When there is no intent the activity finishes and rootPath stays null. Otherwise rootPath
     * falls back to fetchPath as it stands after super.initData().
     */
    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Navigation passes fetchType back into setItemFetcher, so every folder this screen loads,
        // parents and subfolders alike, uses SHARED_FOLDER.
        fetchType = ItemFetchManager.ItemType.SHARED_FOLDER;

        if (intent.hasExtra("root_path"))
            rootPath = intent.getStringExtra("root_path");
        else
            rootPath = fetchPath;
    }

    /**
     * Only rootPath is handled here; the rest of the fetch state is left to the base restoreData.
     */
    @Override
    protected void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("root_path"))
            rootPath = savedInstanceState.getString("root_path");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "root_path" key that initData reads from the intent and restoreData reads
        // back.
        outState.putString("root_path", rootPath);
    }

    @Override
    protected void setItemFetcher(ItemFetchManager.ItemType type, String path, long shareNo) {
        super.setItemFetcher(type, path, shareNo);

        // Example: path "/a/b/" loses its trailing slash to become "/a/b", and getName gives "b".
        // The path "/" trims to an empty string, which selects the share-name branch below.
        String displayName = FilenameUtils.getName(StringUtils.removeEnd(path, "/"));

        // 공유폴더 root일 때는 fetchShareName으로 이름을 표시한다.
        if (StringUtils.isEmpty(displayName)) {
            // A share name of exactly "/" would trim to an empty string, so it is shown unchanged.
            // Otherwise, for example, "Team/" is shown as "Team".
            if (StringUtils.equals(fetchShareName, "/"))
                displayName = fetchShareName;
            else
                displayName = FilenameUtils.getName(StringUtils.removeEnd(fetchShareName, "/"));
        }

        // Shows the bar again here, since onNoNetworkError may have hidden it.
        parentFolderLayout.setVisibility(View.VISIBLE);
        parentFolderNameView.setText(displayName);
        parentFolderNameView.requestLayout();

        if (fetcher.isShared(this))
            folderShareInfoView.setVisibility(View.VISIBLE);
        else
            folderShareInfoView.setVisibility(View.GONE);

        // Turns back on the sort button that onNoNetworkError disables.
        actionbar.enableSortButton(true);
    }

    /**
     * Owner and share details come from the activity's fetch fields on every call. Only path and
     * the shareNo argument change from folder to folder. setShareInfo receives fetchShareNo, while
     * setCurrentShareNo receives the per-folder shareNo.
     */
    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type, String path, long shareNo) {
        BaseItemFetcher<PropStat> fetcher = new SharedFolderItemFetcher();
        // 공유 정보 설정
        fetcher.setShareInfo(type, path, fetchShareNo, fetchShareInfo, fetchShareName, fetchOwner, fetchOwnerId, fetchOwnerIdx, fetchOwnerIdc, fetchOwnership);
        // 폴더의 공유넘버 설정
        fetcher.setCurrentShareNo(shareNo);
        return fetcher;
    }

    @Override
    protected void showEditMenu() {
        super.showEditMenu();
        actionbar.setTitleText(R.string.folder_gnb_edit_title);
        // 편집모드에서는 이동버튼 및 텍스트 클릭 불가
        parentFolderView.setEnabled(false);
        parentFolderNameView.setEnabled(false);
        folderShareInfoView.setEnabled(false);
    }

    /**
     * Undoes showEditMenu step by step, putting back the shared tab title that initActionBar set.
     */
    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();
        actionbar.setTitleText(R.string.shared_tab_title);
        // 편집모드 해제 시 이동버튼 및 텍스트 클릭 가능
        parentFolderView.setEnabled(true);
        parentFolderNameView.setEnabled(true);
        folderShareInfoView.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The folder icon and its name both act as an up button. If gotoParentFolder reports no
        // move, which happens only at rootPath or when there is no fetcher, the root list is
        // requested and the screen finishes. The "up" click is logged in both cases.
        switch (v.getId()) {
            case R.id.parent_folder:
            case R.id.parent_folder_name:
                if (!gotoParentFolder()) { // 상위 폴더가 없을 때, 이전화면으로...
                    startShareRootFolderActivityIfNeeded(ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
                    finish();
                }
                AceHelper.nClick(getScreenName(), "flt", "up", null);
                break;

            case R.id.folder_share_info:
                // Folder details open only when the current fetcher reports the folder as shared;
                // otherwise the tap is only logged.
                if (fetcher.isShared(this))
                    startFolderInfoActivity();

                AceHelper.nClick(getScreenName(), "flt", "info", null);
                break;
        }
    }

    /**
     * Adds nothing to the base handling.
     */
    @Override
    protected void onClick(int position, View view) {
        super.onClick(position, view);
    }

    @Override
    protected void onItemClick(int position) {
        // If any list rows were open, the tap only closes them. In normal mode, a folder tap loads
        // that subfolder with the item's own share number and a file tap opens the file. In any
        // other mode the tap toggles the row's check.
        if (!listview.closeOpenedItems()) {
            refreshComplete();

            if (actionbar.getListMode().isNormalMode()) {
                // stop All
                removeAllWorkers();

                // 이동
                if (fetcher.isFolder(position)) {
                    // Records the list position on the current fetcher before the next
                    // setItemFetcher call.
                    fetcher.setFirstVisibleView(listview);
                    setItemFetcher(fetchType, fetcher.getSubPath(position), fetcher.getCurrentShareNo(position));
                    if (!NDriveConfig.isNaver())
                        AceHelper.nClick(getScreenName(), "flt", "fselect", null);

                } else {
                    openFile(position);

                    if (!NDriveConfig.isNaver())
                        AceHelper.nClick(getScreenName(), "flt", "select", null);
                }

            } else {
                // 선택모드인 경우 선택반전
                toggleCheck(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed gets the key first. In normal mode, back climbs one folder, or leaves
        // for the shared root list when already at rootPath; in other modes the base handling
        // runs.
        if (handleBackPressed()) {
            return;
        }

        // 편집모드시에는 뒤로가기한 경우 백버튼만 해지하고 편집모드는 유지하도록 한다.
        if (actionbar.getListMode().isNormalMode()) {
            if (!gotoParentFolder()) { // 상위 폴더가 없을 때, 이전화면으로...
                startShareRootFolderActivityIfNeeded(ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the caller should stay on this screen. In edit mode it returns true
     * without moving, so up never closes the screen while editing. It returns false only when
     * fetcher is null or the current path equals rootPath.
     */
    private boolean gotoParentFolder() {
        boolean parentFolderMoved = false;

        if (fetcher != null) {
            // 편집모드인 경우 상위폴더로 이동하는 기능을 막는다.
            if (actionbar.getListMode().isEditMode()) {
                parentFolderMoved = true;
            } else {
                String currentPath = fetcher.getPath();

                NLog.d(TAG, "gotoParentFolder() (%s, %s)", rootPath, currentPath);

                // rootFolder를 유지한다.
                if (!StringUtils.equals(rootPath, currentPath)) {
                    // The regex strips the last segment together with its trailing slash, so
                    // "/a/b/" becomes "/a/". A path without a trailing slash matches nothing and
                    // is left as is.
                    String parentFolder = StringUtils.removePattern(currentPath, "[^/]+/$");
                    NLog.d(TAG, "Move folder %s >>>>> %s", currentPath, parentFolder);
                    fetcher.resetFirstVisibleView();
                    // Parent folders load with fetchShareNo, not with a per-folder share number.
                    setItemFetcher(fetchType, parentFolder, fetchShareNo);
                    parentFolderMoved = true;
                }
            }
        }

        return parentFolderMoved;
    }

    /**
     * These getters give the base class the share and owner details of the folder in view. The
     * item type here is SHARED_ONLY_FOLDER, not the SHARED_FOLDER used for listing.
     */
    @Override
    protected ItemFetchManager.ItemType getCurrentPathFetcherItemType() {
        return ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;
    }

    @Override
    protected String getCurrentPathShareName() {
        return fetchShareName;
    }

    @Override
    protected String getCurrentPathOwnerId() {
        return fetchOwnerId;
    }

    @Override
    protected String getCurrentPathOwnerIdx() {
        return fetchOwnerIdx;
    }

    @Override
    protected String getCurrentPathOwnerIdc() {
        return fetchOwnerIdc;
    }

    /**
     * Ownership is read from the current fetcher; the other getters return the activity's fetch
     * fields.
     */
    @Override
    protected String getCurrentPathOwnership() {
        return fetcher.getOwnership();
    }

    @Override
    protected boolean isVisibleNewFolderButton() {
        return !ItemProperties.Ownership.canRead(fetchOwnership);
    }

    /**
     * Area code for click logging; SharingFolderActivity returns the same value.
     */
    @Override
    protected String getNClicksAreaCode() {
        return "she";
    }
}
