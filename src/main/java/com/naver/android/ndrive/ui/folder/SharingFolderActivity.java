/*
 * Shows a folder the user owns and shares, letting the user walk into subfolders and back up no
 * further than the folder first opened. It follows the same flow as the shared-folder screen, but
 * loads through MyFolderItemFetcher with the MY_FOLDER type and tracks two share numbers.
 * rootShareNo is the starting share's number and survives recreation; a per-folder number goes to
 * setCurrentShareNo. initData moves the incoming fetchShareNo into rootShareNo and zeroes
 * fetchShareNo, so onBaseWorkDone and gotoParentFolder load folders with rootShareNo. When no
 * parent is left, back or up calls startShareRootFolderActivityIfNeeded with SHARING_ROOT_FOLDER
 * and finishes.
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
import com.naver.android.ndrive.data.fetcher.folder.MyFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

/**
 * Sharing Folder 화면
 */
public class SharingFolderActivity extends BaseFolderActivity {
    private static final String TAG = SharingFolderActivity.class.getSimpleName();

    /**
     * Parent-folder bar views, looked up in initViews and updated by setItemFetcher without null
     * checks.
     */
    private ImageView parentFolderView;
    private TextView parentFolderNameView;
    private ImageView folderShareInfoView;

    private View parentFolderLayout;

    /**
     * 최초 공유 폴더의 경로
     */
    private String rootPath;

    /**
     * 공유폴더 root의 share no
     */
    private long rootShareNo;

    /**
     * restoreData runs after initData, so saved rootPath and rootShareNo replace the values
     * initData took from the intent.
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
     * Uses rootShareNo, because initData has already set fetchShareNo to 0.
     */
    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        setItemFetcher(fetchType, fetchPath, rootShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        // 사용할수 없는 서비스
        showDialog(DialogType.CantUseService);
    }

    /**
     * The null checks cover an error that arrives before initViews has assigned the views, and
     * setItemFetcher re-enables the sort button.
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
        actionbar.setTitleText(R.string.sharing_tab_title);
    }

    private void initSlideMenu() {
        if(NDriveConfig.isNaver())
            onChangePosition(2, 1);
        else
            onChangePosition(6, 0);
    }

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


    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Navigation passes fetchType back in, so every folder loaded here uses MY_FOLDER.
        fetchType = ItemFetchManager.ItemType.MY_FOLDER;

        if (intent.hasExtra("root_path"))
            rootPath = intent.getStringExtra("root_path");
        else
            rootPath = fetchPath;
        // This line must stay before fetchShareNo is cleared below; in the reverse order
        // rootShareNo would always be 0.
        rootShareNo = fetchShareNo;

        // 현재 폴더의 shareNo를 초기화
        fetchShareNo = 0;
    }

    /**
     * Each key is restored only if present, so a bundle that lacks one keeps the value initData
     * set.
     */
    @Override
    protected void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("root_path")) {
                rootPath = savedInstanceState.getString("root_path");
            }
            if(savedInstanceState.containsKey("root_share_no")) {
                rootShareNo = savedInstanceState.getLong("root_share_no");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("root_path", rootPath);
        // Both values saved here are read back by restoreData under the same keys.
        outState.putLong("root_share_no", rootShareNo);
    }

    @Override
    protected void setItemFetcher(ItemFetchManager.ItemType type, String path, long currentShareNo) {
        super.setItemFetcher(type, path, currentShareNo);

        parentFolderLayout.setVisibility(View.VISIBLE);

        // Example: "/docs/team/" is shown as "team". The path "/" trims to an empty name, and
        // fetchShareName is then shown as given, with no trailing-slash trimming.
        String displayName = FilenameUtils.getName(StringUtils.removeEnd(path, "/"));
        if (StringUtils.isEmpty(displayName))
            parentFolderNameView.setText(fetchShareName);
        else
            parentFolderNameView.setText(displayName);
        parentFolderNameView.requestLayout();

        // The info icon depends on fetchShareInfo rather than on the fetcher that was just set.
        if (!ItemProperties.SharedInfo.isSharedRootFolder(fetchShareInfo))
            folderShareInfoView.setVisibility(View.GONE);
        else
            folderShareInfoView.setVisibility(View.VISIBLE);

        actionbar.enableSortButton(true);
    }

    /**
     * The fetcher gets rootShareNo as its share number and the per-folder shareNo separately.
     * Share info and share name come from the activity fields on every call.
     */
    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type, String path, long shareNo) {
        BaseItemFetcher<PropStat> fetcher = new MyFolderItemFetcher();
        // 내 정보 설정.
        fetcher.setMyInfo(type, path, rootShareNo, fetchShareInfo, fetchShareName);
        // 폴더의 공유넘버 설정.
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

    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();
        actionbar.setTitleText(R.string.sharing_tab_title);
        // 편집모드 해제 시 이동버튼 및 텍스트 클릭 가능
        parentFolderView.setEnabled(true);
        parentFolderNameView.setEnabled(true);
        folderShareInfoView.setEnabled(true);
    }

    /**
     * Up works as on the shared screen but falls back to SHARING_ROOT_FOLDER; the click is logged
     * either way.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.parent_folder:
            case R.id.parent_folder_name:
                final boolean canGoUp = this.gotoParentFolder();
                if (!canGoUp) // 상위 폴더가 없을 때, 이전화면으로...
                {
                    startShareRootFolderActivityIfNeeded(ItemFetchManager.ItemType.SHARING_ROOT_FOLDER);
                    finish();
                }
                AceHelper.nClick(getScreenName(), "flt", "up", null);
                break;

            // Details open only when fetcher.isSharing() is true; otherwise the tap is only
            // logged.
            case R.id.folder_share_info:
                if (fetcher.isSharing())
                    startFolderInfoActivity();

                AceHelper.nClick(getScreenName(), "flt", "info", null);
                break;
        }
    }

    @Override
    protected void onClick(int position, View view) {
        super.onClick(position, view);
    }

    /**
     * Subfolders are entered by the item's href, together with that item's own share number. In
     * non-normal modes the tap toggles the check instead.
     */
    @Override
    protected void onItemClick(int position) {
        // 오픈된 아이템이 있으면 닫기만 한다.
        if (!listview.closeOpenedItems()) {
            refreshComplete();

            if (actionbar.getListMode().isNormalMode()) {
                // stop All
                removeAllWorkers();

                // 이동
                if (fetcher.isFolder(position)) {
                    fetcher.setFirstVisibleView(listview);
                    setItemFetcher(fetchType, fetcher.getHref(position), fetcher.getCurrentShareNo(position));
                    if(!NDriveConfig.isNaver())
                        AceHelper.nClick(getScreenName(), "flt", "fselect", null);
                } else {
                    openFile(position);

                    if(!NDriveConfig.isNaver())
                        AceHelper.nClick(getScreenName(), "flt", "select", null);
                }
            } else {
                // 선택모드인 경우 선택반전
                toggleCheck(position);
            }
        }
    }

    /**
     * In normal mode back climbs one folder or leaves for the sharing root list; in edit mode the
     * base handling runs.
     */
    @Override
    public void onBackPressed() {
        if (handleBackPressed()) {
            // no more processes
            return;
        }
        // 편집모드시에는 뒤로가기한 경우 백버튼만 해지하고 편집모드는 유지하도록 한다.
        if (actionbar.getListMode().isNormalMode()) {
            if(!gotoParentFolder()) { // 상위 폴더가 없을 때, 이전화면으로...
                startShareRootFolderActivityIfNeeded(ItemFetchManager.ItemType.SHARING_ROOT_FOLDER);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true to keep this screen, including in edit mode where nothing moves. It returns
     * false only when fetcher is null or the path equals rootPath.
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
                    // path의 전단계 경로를 찾기 위해 정규표현식을 활용하여 이전폴더를 찾는다.
                    String parentFolder = StringUtils.removePattern(currentPath, "[^/]+/$");
                    NLog.d(TAG, "Move folder %s >>>>> %s", currentPath, parentFolder);
                    fetcher.resetFirstVisibleView();
                    // Example: "/docs/team/" moves to "/docs/". Parents always load with
                    // rootShareNo.
                    setItemFetcher(fetchType, parentFolder, rootShareNo);
                    parentFolderMoved = true;
                }
            }
        }
        return parentFolderMoved;
    }

    /**
     * The new-folder button is offered here regardless of ownership.
     */
    @Override
    protected boolean isVisibleNewFolderButton() {
        return true;
    }

    /**
     * Same click-logging area code as the shared-folder screen.
     */
    @Override
    protected String getNClicksAreaCode() {
        return "she";
    }
}
