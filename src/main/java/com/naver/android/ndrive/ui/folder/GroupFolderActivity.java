/*
 * Browses the folder tree inside one group domain share. Started with share, owner and domain
 * extras, it lists GROUP_FOLDER items through a GroupFolderItemFetcher built from those values.
 * Each navigation step (a folder tap, the up control or back) calls setItemFetcher with a new
 * path, which also refreshes the parent-folder header and the share-info icon. rootPath is the top
 * the user can climb to; going up from it leaves the screen. currentOwnership is captured when a
 * folder is entered from the domain root "/", and cleared on return there. It drives the hiding of
 * delete, move and new-folder actions, and it takes precedence over the passed ownership.
 */
package com.naver.android.ndrive.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.GroupFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import org.apache.commons.io.FilenameUtils;

/**
 * 그룹 폴더 리스트 액티비티
 */
public class GroupFolderActivity extends BaseFolderActivity {
    private static final String TAG = GroupFolderActivity.class.getSimpleName();

    /**
     * Header controls (parent icon, parent name and share-info icon) all report clicks to
     * onClick(View). They are disabled while the edit menu is shown.
     */
    private View parentFolderLayout;
    private ImageView parentFolderView;
    private TextView parentFolderNameView;
    private ImageView folderShareInfoView;

    /**
     * Path at which gotoParentFolder stops climbing. It comes from EXTRA_ROOT_PATH, otherwise from
     * fetchPath at init.
     */
    private String rootPath;

    // 그룹 도메인 정보
    private String domainId;
    /**
     * These values are copied into every new fetcher by createItemFetcher and kept across
     * recreation by onSaveInstanceState and restoreData.
     */
    private String domainType;
    private int domainIconType;

    // 현재 폴더에 대한 소유권
    private String currentOwnership;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.folder_activity);

        initActionBar();
        initSlideMenu();
        // initViews must run before any setItemFetcher call, because setItemFetcher uses the
        // header views without null checks.
        initViews();
        initData();
        restoreData(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 suppresses the transition animation when this screen is left, matching the
        // no-animation flag used when it is opened from GroupDomainActivity.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        // Builds the first list only after base work succeeds, using the fetch fields prepared in
        // initData.
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        showDialog(DialogType.CantUseService);
    }

    @Override
    protected void onNoNetworkError() {
        super.onNoNetworkError();
        // The header is hidden only if no folder name was ever shown. Sorting is disabled until
        // the next setItemFetcher re-enables it.
        if (parentFolderNameView != null && parentFolderLayout != null) {
            if (StringUtils.isEmpty(parentFolderNameView.getText())) {
                parentFolderLayout.setVisibility(View.GONE);
            }
        }
        actionbar.enableSortButton(false);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionbar.setTitleText(R.string.gnb_child_group);
    }

    private void initSlideMenu() {
        if (NDriveConfig.isNaver()) {
            onChangePosition(2, 2);
        } else {
            onChangePosition(2, 0);
        }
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
    protected void setEditMenuVisibility() {
        super.setEditMenuVisibility();

        // Move is disabled when, at "/", a checked folder belongs to a different share than the
        // list.
        if (isNotMoveableFolderChecked()) {
            moveButton.setEnabled(false);
        }

        // When canRead reports true for the captured ownership, delete and move are hidden rather
        // than disabled.
        if (ItemProperties.Ownership.canRead(currentOwnership)) {
            deleteButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showEditMenu() {
        super.showEditMenu();

        actionbar.setTitleText(R.string.folder_gnb_edit_title);

        // The ownership check is repeated here because showEditMenu in super may make these
        // buttons visible again.
        if (ItemProperties.Ownership.canRead(currentOwnership)) {
            deleteButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        }

        // Header navigation is disabled while editing. hideEditMenu re-enables it and restores the
        // normal title.
        parentFolderView.setEnabled(false);
        parentFolderNameView.setEnabled(false);
        folderShareInfoView.setEnabled(false);
    }

    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();

        parentFolderView.setEnabled(true);
        parentFolderNameView.setEnabled(true);
        folderShareInfoView.setEnabled(true);

        actionbar.setTitleText(R.string.gnb_child_group);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        // Without an Intent the screen finishes, and none of the fields below are set.
        if (intent == null) {
            finish();
        } else {
            fetchType = ItemType.GROUP_FOLDER;

            if (intent.hasExtra(Folder.EXTRA_ROOT_PATH)) {
                rootPath = intent.getStringExtra(Folder.EXTRA_ROOT_PATH);
            } else {
                // Without an explicit root path, the path set up by super.initData() becomes the
                // top the user can climb to.
                rootPath = fetchPath;
            }

            domainId = intent.getStringExtra(Folder.EXTRA_DOMAIN_ID);
            domainType = intent.getStringExtra(Folder.EXTRA_DOMAIN_TYPE);
            // The icon type defaults to 0 when the extra is absent.
            domainIconType = intent.getIntExtra(Folder.EXTRA_DOMAIN_ICON_TYPE, 0);
        }
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        // A null bundle, as on a fresh start, leaves the initData values. Otherwise each value is
        // replaced only if its key was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(Folder.EXTRA_ROOT_PATH)) {
                rootPath = savedInstanceState.getString(Folder.EXTRA_ROOT_PATH);
            }
            if (savedInstanceState.containsKey(Folder.EXTRA_DOMAIN_ID)) {
                domainId = savedInstanceState.getString(Folder.EXTRA_DOMAIN_ID);
            }
            if (savedInstanceState.containsKey(Folder.EXTRA_DOMAIN_TYPE)) {
                domainType = savedInstanceState.getString(Folder.EXTRA_DOMAIN_TYPE);
            }
            if (savedInstanceState.containsKey(Folder.EXTRA_DOMAIN_ICON_TYPE)) {
                domainIconType = savedInstanceState.getInt(Folder.EXTRA_DOMAIN_ICON_TYPE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones restoreData reads back.
        outState.putString(Folder.EXTRA_ROOT_PATH, rootPath);
        outState.putString(Folder.EXTRA_DOMAIN_ID, domainId);
        outState.putString(Folder.EXTRA_DOMAIN_TYPE, domainType);
        outState.putInt(Folder.EXTRA_DOMAIN_ICON_TYPE, domainIconType);
    }

    @Override
    protected void setItemFetcher(ItemType type, String path, long shareNo) {
        super.setItemFetcher(type, path, shareNo);

        // Ownership captured from a domain-root tap is pushed into each new fetcher. An empty
        // value leaves the fetcher's own ownership.
        if (StringUtils.isNotEmpty(currentOwnership)) {
            fetcher.setOwnership(currentOwnership);
        }

        parentFolderLayout.setVisibility(View.VISIBLE);

        // The header shows the last path segment: "/a/b/" becomes "/a/b" and then "b". For "/" the
        // name is empty, so the share name is shown instead.
        String name = StringUtils.removeEnd(path, Folder.SEPARATOR);
        name = FilenameUtils.getName(name);
        if (StringUtils.isEmpty(name)) {
            parentFolderNameView.setText(fetchShareName);
        } else {
            parentFolderNameView.setText(name);
        }
        parentFolderNameView.requestLayout();

        // The share-info icon appears only when the fetcher reports the current folder as shared.
        if (fetcher.isShared(this)) {
            folderShareInfoView.setVisibility(View.VISIBLE);
        } else {
            folderShareInfoView.setVisibility(View.GONE);
        }

        // Re-enables sorting that onNoNetworkError may have disabled.
        actionbar.enableSortButton(true);
    }

    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemType type, String path, long shareNo) {
        // Share and owner details come from the fetch fields the screen was opened with. The
        // current share number comes from the shareNo argument, which can differ when a tapped
        // folder belongs to another share.
        BaseItemFetcher<PropStat> fetcher = new GroupFolderItemFetcher();
        fetcher.setShareInfo(type, path, fetchShareNo, fetchShareInfo, fetchShareName, fetchOwner, fetchOwnerId, fetchOwnerIdx, fetchOwnerIdc, fetchOwnership);
        fetcher.setCurrentShareNo(shareNo);

        fetcher.setDomainId(domainId);
        fetcher.setDomainType(domainType);
        fetcher.setDomainIconType(domainIconType);
        return fetcher;
    }

    /**
     * True only for the exact string "/". An empty or null path does not count.
     */
    private boolean isDomainRoot(String path) {
        return StringUtils.equals(path, Folder.ROOT);
    }

    /**
     * Checked only at "/". It returns true on the first checked folder whose current share number
     * differs from the list's share number: for example, a list share of 10 and a folder with 12.
     * Everywhere else, or when no checked folder qualifies, it returns false.
     */
    private boolean isNotMoveableFolderChecked() {
        if (StringUtils.equals(fetcher.getPath(), Folder.ROOT)) {
            SparseArray<PropStat> array = fetcher.getCheckedItems();
            for (int i = 0; i < array.size(); i++) {
                PropStat item = array.valueAt(i);
                if (item.isFolder() && fetcher.getShareNo() != item.getCurrentShareNo()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // When gotoParentFolder cannot climb (fetcher is null or the list is already at rootPath),
        // the screen is left instead. The up statistic is sent in both cases.
        switch (v.getId()) {
            case R.id.parent_folder:
            case R.id.parent_folder_name:
                if (!gotoParentFolder()) {
                    startGroupDomainActivityIfNeeded();
                    finish();
                }
                AceHelper.nClick(getScreenName(), "flt", "up", null);
                break;
            case R.id.folder_share_info:
                // Folder info opens only if the current folder is shared. Otherwise the tap does
                // nothing.
                if (fetcher.isShared(this)) {
                    startFolderInfoActivity();
                }
                break;
        }
    }

    @Override
    protected void onItemClick(int position) {
        // A tap while a swiped row is open only closes that row.
        if (listview.closeOpenedItems()) {
            return;
        }

        refreshComplete();

        // In normal mode a folder tap navigates and any other row opens as a file. In any other
        // mode the tap toggles the row's check.
        if (actionbar.getListMode().isNormalMode()) {
            removeAllWorkers();
            if (fetcher.isFolder(position)) {
                fetcher.setFirstVisibleView(listview);

                // 멤버 폴더에서 선택된 도메인 루트 폴더인 경우, 소유권을 리스트 하위에 전달하고 이에 따라 버튼 상태를 설정하기 위함
                if (isDomainRoot(fetcher.getPath())) {
                    PropStat item = fetcher.getItem(position);
                    if (item != null) {
                        currentOwnership = item.getOwnership();
                    }
                }

                // The tapped folder's sub-path and its own current share number become the new
                // location. This also updates the header and share icon.
                setItemFetcher(fetchType, fetcher.getSubPath(position), fetcher.getCurrentShareNo(position));

                if (!NDriveConfig.isNaver()) {
                    AceHelper.nClick(getScreenName(), "flt", "fselect", null);
                }
            } else {
                openFile(position);

                if (!NDriveConfig.isNaver()) {
                    AceHelper.nClick(getScreenName(), "flt", "select", null);
                }
            }
        } else {
            toggleCheck(position);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back goes to super. In normal mode, it climbs one level, or leaves the
        // screen when already at rootPath.
        if (handleBackPressed())
            return;

        if (actionbar.getListMode().isNormalMode()) {
            if (!gotoParentFolder()) {
                startGroupDomainActivityIfNeeded();
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when back or up was handled here: in edit mode without moving, or after loading
     * the parent. Returns false when fetcher is null or the path equals rootPath, so the caller
     * leaves the screen.
     */
    private boolean gotoParentFolder() {
        if (fetcher != null) {
            if (actionbar.getListMode().isEditMode()) {
                return true;
            } else {
                String path = fetcher.getPath();

                NLog.d(TAG, "gotoParentFolder() (%s, %s)", rootPath, path);
                if (!StringUtils.equals(rootPath, path)) {
                    // Removes the last segment with its trailing slash: "/a/b/" becomes "/a/", and
                    // "/a/" becomes "/".
                    String parent = StringUtils.removePattern(path, "[^/]+/$");
                    NLog.d(TAG, "Move folder %s >>>>> %s", path, parent);
                    // Back at the domain root, the ownership captured on entry no longer applies,
                    // so it is cleared.
                    if (isDomainRoot(parent)) {
                        currentOwnership = null;
                    }

                    fetcher.resetFirstVisibleView();
                    // The parent is listed under fetchShareNo, the share number the screen was
                    // opened with.
                    setItemFetcher(fetchType, parent, fetchShareNo);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void startPhotoViewerActivity(int position) {
        // 사진/동영상 실행
        fetcher.setPhotoPosition(position);

        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra(Folder.EXTRA_ITEM_TYPE, fetchType);
        intent.putExtra(Folder.EXTRA_PATH, fetchPath);
        intent.putExtra(Folder.EXTRA_SHARE_NO, fetchShareNo);
        intent.putExtra(Folder.EXTRA_OWNER_ID, fetchOwnerId);
        intent.putExtra(Folder.EXTRA_OWNER_IDX, fetchOwnerIdx);
        intent.putExtra(Folder.EXTRA_OWNER_IDC, fetchOwnerIdc);
        intent.putExtra(Folder.EXTRA_OWNERSHIP, getCurrentPathOwnership());
        startActivityForResult(intent, FileOpenHelper.REQCODE_PHOTO_VIEWER);
    }

    @Override
    protected ItemType getCurrentPathFetcherItemType() {
        // Reports GROUP_ONLY_FOLDER, not the GROUP_FOLDER type used for listing.
        return ItemType.GROUP_ONLY_FOLDER;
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

    @Override
    protected String getCurrentPathOwnership() {
        // Uses the captured ownership when it is set, and falls back to the passed ownership when
        // it is null or empty.
        return StringUtils.isEmpty(currentOwnership) ? fetchOwnership : currentOwnership;
    }

    @Override
    protected boolean isVisibleNewFolderButton() {
        // The new-folder button is shown only when canRead is false for both the captured
        // ownership and the passed ownership.
        return !ItemProperties.Ownership.canRead(currentOwnership) && !ItemProperties.Ownership.canRead(fetchOwnership);
    }

    @Override
    protected String getNClicksAreaCode() {
        return "woe";
    }
}
