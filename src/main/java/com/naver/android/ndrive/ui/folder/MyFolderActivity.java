/*
 * Shows the user's own folders as a root screen that navigates in place. Tapping a folder swaps
 * the item fetcher for that folder's path instead of starting a new screen. Back and the
 * parent-folder row move up by cutting the last path segment, and stop once the path equals
 * rootPath. rootPath comes from the "root_path" extra or the starting fetch path, and it survives
 * recreation. Each fetcher change refreshes the parent-folder row and the share-info button. At
 * the top level on non-Naver builds it also refreshes a disk-space summary, first from cached
 * preferences and then from the server.
 */
package com.naver.android.ndrive.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.settings.SpaceBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.folder.MyFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.settings.DiskSpace;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

public class MyFolderActivity extends BaseFolderActivity {
    private static final String TAG = MyFolderActivity.class.getSimpleName();

    private View parentFolderLayout;
    private ImageView parentFolderView;
    private TextView parentFolderNameView;
    private ImageView folderShareInfoView;
    private ViewGroup spaceValueLayout;
    private TextView totalSpaceValueText;
    private TextView useSpaceValueText;

    /**
     * Upward navigation stops at this path. It is compared with fetcher.getPath() by exact string
     * equality, so a trailing slash must match on both sides.
     */
    private String rootPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity);

        isRootActivity = true;

        initActionBar();
        initSlideMenu();
        initViews();
        initData();
        // Runs after initData, so a saved "root_path" overrides the value taken from the intent.
        restoreData(savedInstanceState);
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();

        // The first listing loads only here, once base work succeeds, using the type, path and
        // share number prepared in initData.
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        // On failure nothing is loaded; only the service dialog appears.
        showDialog(DialogType.CantUseService);
    }

    @Override
    protected void onNoNetworkError() {
        super.onNoNetworkError();

        // The parent-folder row is hidden only when no folder name has been shown yet. A row
        // already naming a subfolder stays visible offline.
        if (parentFolderView != null && parentFolderLayout != null) {
            if (StringUtils.isEmpty(parentFolderNameView.getText())) {
                parentFolderLayout.setVisibility(View.GONE);
            }
        }

        actionbar.enableSortButton(false);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        actionbar.setTitleText(R.string.gnb_child_my_folders);
    }

    private void initSlideMenu() {
        if (NDriveConfig.isNaver()) {
            // Which slide-menu entry is highlighted depends on the build flavour.
            onChangePosition(2, 0);
        } else {
            onChangePosition(5, 0);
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
        spaceValueLayout = (ViewGroup) findViewById(R.id.space_value_layout);
        totalSpaceValueText = (TextView) findViewById(R.id.txt_total_space);
        useSpaceValueText = (TextView) findViewById(R.id.txt_use_space);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        // finish() does not end onCreate, so restoreData still runs after this return.
        if (intent == null) {
            finish();
            return;
        }

        fetchType = ItemFetchManager.ItemType.MY_FOLDER;
        fetchShareNo = 0L;

        if (intent.hasExtra("root_path")) {
            rootPath = intent.getStringExtra("root_path");
        } else {
            // Without the extra, the root is whatever fetchPath holds after super.initData(), so
            // upward navigation stops at the first folder opened.
            rootPath = fetchPath;
        }
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("root_path")) {
                rootPath = savedInstanceState.getString("root_path");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("root_path", rootPath);
    }

    @Override
    protected void setItemFetcher(ItemFetchManager.ItemType type, String path, long currentShareNo) {
        super.setItemFetcher(type, path, currentShareNo);

        boolean needRequestDiskSpace = false;

        // Gets the displayed name from the path. For example "/a/b/" becomes "/a/b" and then "b".
        // "/" becomes "" and then an empty name, which marks the top level.
        String folderName = FilenameUtils.getName(StringUtils.removeEnd(path, "/"));
        if (StringUtils.isEmpty(folderName)) {
            parentFolderLayout.setVisibility(View.GONE);
            // Disk space is requested only at the top level and only on non-Naver builds.
            if (!NDriveConfig.isNaver()) {
                needRequestDiskSpace = true;
            }
        } else {
            parentFolderLayout.setVisibility(View.VISIBLE);
            parentFolderNameView.setText(folderName);
            parentFolderNameView.requestLayout();
        }

        if (needRequestDiskSpace) {
            SettingsPreferences pref = SettingsPreferences.getInstance(getApplicationContext());
            // Shows the cached values at once, then asks the server. updateDiskSpace ignores a
            // cached total of zero or less, so the summary can stay hidden until the reply
            // arrives.
            updateDiskSpace(pref.getUsedSpace(), pref.getTotalSpace());
            requestDiskSpace();
        } else {
            spaceValueLayout.setVisibility(View.GONE);
        }

        updateShareInfoButton();

        actionbar.enableSortButton(true);
    }

    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type,
                                                          String path, long shareNo) {
        BaseItemFetcher<PropStat> fetcher = new MyFolderItemFetcher();
        // The owner info comes from the activity's fetchShareNo, fetchShareInfo and fetchShareName
        // fields. The shareNo argument only sets the current share number.
        fetcher.setMyInfo(type, path, fetchShareNo, fetchShareInfo, fetchShareName);
        fetcher.setCurrentShareNo(shareNo);
        return fetcher;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.parent_folder:
            case R.id.parent_folder_name:
                // When there is no parent to move to, the screen closes. The click is logged
                // either way.
                if (!gotoParentFolder()) {
                    finish();
                }
                AceHelper.nClick(getScreenName(), "flt", "up", null);
                break;
            case R.id.folder_share_info:
                // Folder info opens only for a folder that the user is sharing, matching when the
                // button is visible.
                if (fetcher.isSharing()) {
                    startFolderInfoActivity();
                }
                break;
        }
    }

    @Override
    protected void onClick(int actionId, View v) {
        super.onClick(actionId, v);
    }

    @Override
    protected void onItemClick(int position) {

        // When closeOpenedItems() reports true, the tap only closes the open row and does nothing
        // else.
        boolean isOpenedItemPage = listview.closeOpenedItems();

        if (!isOpenedItemPage) {
            refreshComplete();

            if (actionbar.getListMode().isNormalMode()) {
                removeAllWorkers();

                if (fetcher.isFolder(position)) {
                    fetcher.setFirstVisibleView(listview);

                    // The current folder's share state is captured before setItemFetcher replaces
                    // the fetcher.
                    long lastShareNo = fetcher.getShareNo();
                    String lastShareInfo = fetcher.getShareInfo();

                    // The tapped item is read from the old fetcher before it is swapped out.
                    PropStat item = fetcher.getItem(position);

                    setItemFetcher(fetchType, fetcher.getHref(position),
                            fetcher.getShareNo(position));

                    // Share state is passed down to the new fetcher. Inside a shared root folder,
                    // the child inherits that root's share number and info. Otherwise, if the
                    // tapped folder is itself a shared root, its own values are used. In any other
                    // case the new fetcher keeps what createItemFetcher set.
                    if (ItemProperties.SharedInfo.isSharedRootFolder(lastShareInfo)) {
                        fetcher.setMyInfo(fetchType, fetcher.getPath(),
                                lastShareNo, lastShareInfo, null);
                    } else if (item != null && ItemProperties.SharedInfo.isSharedRootFolder(item.getSharedInfo())) {
                        fetcher.setMyInfo(fetchType, fetcher.getPath(),
                                item.getShareNo(), item.getSharedInfo(), null);
                    }

                    // Runs again because setItemFetcher updated the button before the share info
                    // was overridden above.
                    updateShareInfoButton();

                    if(!NDriveConfig.isNaver()) {
                        AceHelper.nClick(getScreenName(), "flt", "fselect", null);
                    }
                } else {
                    openFile(position);

                    if(!NDriveConfig.isNaver()) {
                        AceHelper.nClick(getScreenName(), "flt", "select", null);
                    }
                }
            } else {
                // In edit mode a tap toggles selection instead of opening the item.
                toggleCheck(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Base handling goes first. In normal mode the next step is a move up, and the default
        // back runs only when neither step handles it.
        if (handleBackPressed()) {
            return;
        }

        if (actionbar.getListMode().isNormalMode()) {
            if (gotoParentFolder()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Returns true when the request was consumed. In edit mode it returns true without moving, so
     * callers neither navigate nor close. Moving up removes the last "name/" segment: "/a/b/"
     * becomes "/a/". The pattern matches only a segment that ends with a slash.
     */
    private boolean gotoParentFolder() {
        boolean result = false;

        if (fetcher != null) {
            if (actionbar.getListMode().isEditMode()) {
                result = true;
            } else {
                String currentPath = fetcher.getPath();

                NLog.d(TAG, "gotoParentFolder() (%s, %s)", rootPath, currentPath);

                if (!StringUtils.equals(rootPath, currentPath)) {
                    String parentPath = StringUtils.removePattern(currentPath, "[^/]+/$");

                    NLog.d(TAG, "Move folder %s >>>>> %s", currentPath, parentPath);

                    fetcher.resetFirstVisibleView();

                    // Reloads in place with the activity's original share number, not the child's.
                    setItemFetcher(fetchType, parentPath, fetchShareNo);

                    result = true;
                } else if (!StringUtils.equals(rootPath, "/")) {
                    // 현재 path가 /인 폴더가 root인 경우 activity는 finish하면 안됨.
                    // rootActivity이기 때문에.
                    fetcher.resetFirstVisibleView();
                    // Reached at a rootPath other than "/": this screen closes without an exit
                    // animation.
                    finish();
                    overridePendingTransition(0, 0);

                    result = true;
                }
            }
        }

        // Stays false when there is no fetcher, or when the path equals a rootPath of "/". The
        // caller then falls back to closing or to the default back.
        return result;
    }

    private void updateShareInfoButton() {
        // The button's visibility follows only fetcher.isSharing().
        if (fetcher.isSharing()) {
            folderShareInfoView.setVisibility(View.VISIBLE);
        } else {
            folderShareInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListMode(ListMode newMode) {
        super.setListMode(newMode);

        if (newMode.isEditMode()) {
            showEditModeGuideDialogIfNeeded();
        }
    }

    private void showEditModeGuideDialogIfNeeded() {
    }

    @Override
    protected void showEditMenu() {
        super.showEditMenu();

        actionbar.setTitleText(R.string.folder_gnb_edit_title);

        // The header controls stay disabled during edit mode, so neither the parent row nor share
        // info can be tapped while selecting.
        parentFolderView.setEnabled(false);
        parentFolderNameView.setEnabled(false);
        folderShareInfoView.setEnabled(false);
    }

    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();

        actionbar.setTitleText(R.string.gnb_child_my_folders);

        parentFolderView.setEnabled(true);
        parentFolderNameView.setEnabled(true);
        folderShareInfoView.setEnabled(true);
    }

    @Override
    protected boolean isVisibleNewFolderButton() {
        return true;
    }

    @Override
    protected String getNClicksAreaCode() {
        return "epe";
    }

    private void requestDiskSpace() {
        // On a successful result, stores used and total space in SettingsPreferences and the
        // maximum upload size in UserPreferences, then redraws. A non-success result, an error or
        // a cancel clears both texts but does not change the layout's visibility.
        SpaceBO.requestGetDiskSpace(this, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                DiskSpace space = null;
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, result, DiskSpace.class)) {
                    space = (DiskSpace) result;
                }

                if (space != null) {
                    long usedSpace = space.getUsedSpace();
                    long totalSpace = space.getTotalSpace();

                    SettingsPreferences pref = SettingsPreferences.getInstance(getApplicationContext());
                    pref.setUsedSpace(usedSpace);
                    pref.setTotalSpace(totalSpace);

                    // 최대 파일 업로드 사이즈 갱신
                    UserPreferences userPrefs = UserPreferences.getInstance(getApplicationContext());
                    userPrefs.setMaxFileSize(space.getFileMaxSize());

                    updateDiskSpace(usedSpace, totalSpace);
                } else {
                    useSpaceValueText.setText(null);
                    totalSpaceValueText.setText(null);
                }
            }

            @Override
            public void onError(int errorCode, InputStream errorStream) {
                useSpaceValueText.setText(null);
                totalSpaceValueText.setText(null);
            }

            @Override
            public void onCancel() {
                useSpaceValueText.setText(null);
                totalSpaceValueText.setText(null);
            }
        });
    }

    /**
     * Takes byte counts. Nothing is drawn when the total is zero or less.
     */
    private void updateDiskSpace(long usedSpace, long totalSpace){
        // 0일경우 update하지 않음
        if(totalSpace <= 0)
            return;

        long dispAvailableSpace = totalSpace - usedSpace;
        // Colours the used text by space still free. Up to 500 MiB (524,288,000 bytes) uses the
        // max colour, and up to 2 GiB uses the middle colour. For example, a total of 10 GiB with
        // 9 GiB used leaves 1 GiB, which gets the middle colour. A negative free value also gets
        // the max colour.
        if (dispAvailableSpace <= 500 * 1024 * 1024) {
            useSpaceValueText.setTextColor(getResources().getColor(R.color.settings_max_space_color));
        } else if (dispAvailableSpace <= 2l * 1024 * 1024 * 1024) {
            useSpaceValueText.setTextColor(getResources().getColor(R.color.settings_middle_space_color));
        } else {
            useSpaceValueText.setTextColor(getResources().getColor(R.color.settings_nomal_space_color));
        }
        // The used size uses the "###,###.##" pattern, and the total is prefixed with " / ".
        useSpaceValueText.setText(SpaceUtils.getReadableFileSize(usedSpace, "###,###.##"));
        totalSpaceValueText.setText(" / " + SpaceUtils.getReadableFileSize(totalSpace));

        // The summary appears only after a positive total has been drawn.
        spaceValueLayout.setVisibility(View.VISIBLE);
    }
}
