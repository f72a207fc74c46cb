/*
 * Lists the protected items as a root screen, always starting from the fixed root "/" with share
 * number 0. The folder-info header is hidden, and the copy and move edit buttons are removed.
 * Tapping a folder does not change this list in place. It opens a separate screen chosen by the
 * item's group, shared or sharing state. Back goes through the base handling and then the default
 * back, with no upward path walk. The first load waits until base work is done.
 */
package com.naver.android.ndrive.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.folder.ProtectedItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class ProtectedFolderActivity extends BaseFolderActivity {
    private static final String TAG = ProtectedFolderActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity);

        // Marked as a root screen, like the my-folder screen.
        isRootActivity = true;

        initActionBar();
        initSlideMenu();
        initViews();
        initData();
        restoreData(savedInstanceState);
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();

        // The listing loads only after base work succeeds, using the fixed values from initData.
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        // On failure nothing is loaded; the service dialog is shown instead.
        showDialog(DialogType.CantUseService);
    }

    @Override
    protected void onNoNetworkError() {
        super.onNoNetworkError();

        actionbar.enableSortButton(false);
    }

    private void initSlideMenu() {
        if (NDriveConfig.isNaver()) {
            // Which slide-menu entry is highlighted depends on the build flavour.
            onChangePosition(2, 3);
        } else {
            onChangePosition(8, 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // This list has no parent-folder row, share-info button or disk summary.
        findViewById(R.id.folder_info_layout).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        fetchType = ItemFetchManager.ItemType.PROTECTED;
        // The path is fixed to "/" whatever the intent carries.
        fetchPath = "/";
        fetchShareNo = 0L;
    }

    @Override
    protected void setListMode(ListMode newMode) {
        super.setListMode(newMode);

        // The title is reset on every list-mode change. On non-Naver builds the upload button is
        // hidden again here, in showEditMenu and in hideEditMenu.
        actionbar.setTitleText(R.string.gnb_child_favorate);
        if(!NDriveConfig.isNaver()) {
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void setEditMenuVisibility() {
        super.setEditMenuVisibility();
        // Copy and move are removed both when the edit menu's visibility is recomputed and when
        // the menu is shown.
        copyButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
    }

    @Override
    protected void showEditMenu() {
        super.showEditMenu();

        copyButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);

        actionbar.setTitleText(R.string.folder_gnb_edit_title);
        if(!NDriveConfig.isNaver()) {
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();

        actionbar.setTitleText(R.string.gnb_child_favorate);
        if(!NDriveConfig.isNaver()) {
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void setEmptyView() {
        super.setEmptyView();

        // Each empty-state text is set and shown only if the layout contains that view.
        TextView emptyTextV = (TextView)findViewById(R.id.empty_text);
        if (emptyTextV != null) {
            emptyTextV.setText(R.string.folder_no_protected_file_title);
            emptyTextV.setVisibility(View.VISIBLE);
        }

        TextView emptyTextV2 = (TextView)findViewById(R.id.empty_description);
        if (emptyTextV2 != null) {
            emptyTextV2.setText(R.string.folder_no_protected_file_description);
            emptyTextV2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setItemFetcher(ItemFetchManager.ItemType type, String path, long currentShareNo) {
        super.setItemFetcher(type, path, currentShareNo);

        actionbar.enableSortButton(true);
    }

    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type,
                                                          String path, long shareNo) {
        // Returns a new ProtectedItemFetcher. None of the arguments are passed to it.
        BaseItemFetcher<PropStat> fetcher = new ProtectedItemFetcher();
        return fetcher;
    }

    @Override
    protected void onClick(int actionId, View v) {
        super.onClick(actionId, v);
    }

    @Override
    protected void onItemClick(int position) {
        // When closeOpenedItems() reports true, the tap only closes the open row.
        boolean isOpenedItemPage = listview.closeOpenedItems();
        if (!isOpenedItemPage) {
            refreshComplete();

            if (actionbar.getListMode().isNormalMode()) {
                removeAllWorkers();

                if (fetcher.isFolder(position)) {
                    // The scroll position is saved before the folder opens in its own screen.
                    fetcher.setFirstVisibleView(listview);
                    startFolderActivity(fetcher.getItem(position));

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
                // In edit mode a tap toggles selection.
                toggleCheck(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (handleBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected String getNClicksAreaCode() {
        return "fve";
    }

    /**
     * Does nothing for a null item. Checks run in order: group folder, then shared with the user,
     * then sharing, then a plain folder. Group and shared folders pass the sub path and owner
     * details. The share name is the href without its leading slash, so "/Team/" gives "Team/".
     * Sharing folders pass the href and the share info. A plain folder passes only "path" and no
     * "root_path", so MyFolderActivity treats its starting fetch path as the root.
     */
    private void startFolderActivity(PropStat item) {
        if (item != null) {
            Intent intent;

            if (item.isGroupFolder()) {
                intent = new Intent(this, GroupFolderActivity.class);
                intent.putExtra("path", item.getSubPath());
                intent.putExtra("share_no", item.getShareNo());
                intent.putExtra("share_name",
                        StringUtils.removeStart(item.getHref(), "/"));
                intent.putExtra("owner", item.getOwner());
                intent.putExtra("owner_id", item.getOwnerId());
                intent.putExtra("owner_idx", item.getOwnerIdx());
                intent.putExtra("owner_idc", item.getOwnerIdc());
                intent.putExtra("ownership", item.getOwnership());
            } else if (item.isShared(this)) {
                intent = new Intent(this, SharedFolderActivity.class);

                intent.putExtra("path", item.getSubPath());
                intent.putExtra("share_no", item.getShareNo());
                intent.putExtra("share_name",
                        StringUtils.removeStart(item.getHref(), "/"));
                intent.putExtra("owner", item.getOwner());
                intent.putExtra("owner_id", item.getOwnerId());
                intent.putExtra("owner_idx", item.getOwnerIdx());
                intent.putExtra("owner_idc", item.getOwnerIdc());
                intent.putExtra("ownership", item.getOwnership());
            } else if (item.isSharing()) {
                intent = new Intent(this, SharingFolderActivity.class);
                intent.putExtra("path", item.getHref());
                intent.putExtra("share_no", item.getShareNo());
                intent.putExtra("share_info", item.getSharedInfo());
                intent.putExtra("share_name", StringUtils.removeStart(item.getHref(), "/"));
            } else {
                intent = new Intent(this, MyFolderActivity.class);
                intent.putExtra("path", item.getHref());
            }

            // The new screen opens without a transition, using request code 0.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivityForResult(intent, 0);
        }
    }
}
