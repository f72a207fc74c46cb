/*
 * Shows the top-level list of group domains as a root screen. initData fixes the location to the
 * GROUP_DOMAIN_FOLDER type at path "/" with share number 0, and once base work finishes,
 * onBaseWorkDone installs a GroupDomainItemFetcher for it. setListMode always forces normal mode,
 * and the edit-menu hooks are empty. Tapping a folder row opens GroupFolderActivity at the domain
 * root, carrying share, owner and domain fields copied from the tapped PropStat. A refresh also
 * drops every GROUP_FOLDER fetcher held by ItemFetchManager, so the folder screens opened from
 * here fetch again.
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
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.fetcher.folder.GroupDomainItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class GroupDomainActivity extends BaseFolderActivity {
    private static final String TAG = GroupDomainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_domain_activity);

        isRootActivity = true;

        // initData must set fetchType, fetchPath and fetchShareNo before onBaseWorkDone passes
        // them to setItemFetcher.
        initActionBar();
        initSlideMenu();
        initViews();
        initData();
        restoreData(savedInstanceState);
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        // The list is only built after base work succeeds, normally for the fixed location set in
        // initData: GROUP_DOMAIN_FOLDER, "/" and share 0.
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        // On failure no fetcher is created, and only the service-unavailable dialog is shown.
        showDialog(DialogType.CantUseService);
    }

    private void initSlideMenu() {
        // The slide-menu position passed depends on NDriveConfig.isNaver().
        if (NDriveConfig.isNaver()) {
            onChangePosition(2, 2);
        } else {
            onChangePosition(7, 0);
        }
    }

    /**
     * The edit-menu hooks do nothing because setListMode never lets this screen leave normal mode.
     */
    @Override
    protected void initEditMenuViews() {
    }

    @Override
    protected void setEditMenuVisibility() {
    }

    @Override
    protected void showEditMenu() {
    }

    /**
     * Does not call super. It only hides the sort button.
     */
    @Override
    protected void hideEditMenu() {
        actionbar.hideSortButton();
    }

    @Override
    protected void setEmptyView() {
        // Replaces the generic empty-state texts with group-domain messages. Each view is
        // null-checked, so a layout without that view is skipped.
        super.setEmptyView();

        TextView title = (TextView) findViewById(R.id.empty_text);
        if (title != null) {
            title.setText(R.string.folder_no_group_domain_title);
            title.setVisibility(View.VISIBLE);
        }

        TextView description = (TextView) findViewById(R.id.empty_description);
        if (description != null) {
            description.setText(R.string.folder_no_group_domain_description);
            description.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The domain list always starts at "/" with share number 0, whatever extras the Intent
        // carries.
        fetchType = ItemType.GROUP_DOMAIN_FOLDER;
        fetchPath = Folder.SEPARATOR;
        fetchShareNo = 0;
    }

    @Override
    protected void setListMode(ListMode listMode) {
        // The requested mode is ignored, and NORMAL is always passed to super. The title, the
        // hidden edit button and, outside isNaver, the hidden search and upload buttons are
        // reapplied on every call.
        super.setListMode(ListMode.NORMAL);

        actionbar.setTitleText(R.string.gnb_child_group);
        actionbar.hideEditModeButton();
        if (!NDriveConfig.isNaver()) {
            actionbar.hideSearchButton();
            actionbar.hideUploadButton();
        }

        // listview may still be null if this runs before the views exist. Any swiped-open row is
        // closed first.
        if (listview != null) {
            listview.closeOpenedItems();
            listview.setSwipeActionLeft(2);
        }
    }

    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemType type, String path, long shareNo) {
        // type, path and shareNo are ignored. Each call returns a new GroupDomainItemFetcher.
        BaseItemFetcher<PropStat> fetcher = new GroupDomainItemFetcher();
        return fetcher;
    }

    @Override
    protected void onClick(int position, View view) {
        super.onClick(position, view);
    }

    @Override
    protected void onItemClick(int position) {
        // A tap while a swiped row is open only closes that row and is consumed.
        if (listview.closeOpenedItems())
            return;

        refreshComplete();

        // In normal mode, pending workers are removed and only folder rows navigate. A tap on a
        // non-folder row does nothing.
        if (actionbar.getListMode().isNormalMode()) {
            removeAllWorkers();
            if (fetcher.isFolder(position)) {
                // Records the list's first visible view in the fetcher before leaving this screen.
                fetcher.setFirstVisibleView(listview);

                startGroupFolderActivity(fetcher.getItem(position));

                if (!NDriveConfig.isNaver()) {
                    // The click statistic is sent only when NDriveConfig.isNaver() is false.
                    AceHelper.nClick(getScreenName(), "flt", "fselect", null);
                }
            }
        } else {
            toggleCheck(position);
        }
    }

    @Override
    protected void onItemSelect(int position, boolean isChecked) {
    }

    @Override
    public void onBackPressed() {
        if (handleBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Besides the base refresh, this discards all GROUP_FOLDER fetchers, so child folder
        // screens do not reuse their earlier lists.
        ItemFetchManager.getInstance().removeAllFetchers(ItemType.GROUP_FOLDER);
    }

    private void startGroupFolderActivity(PropStat item) {
        // A null item, such as a position with no loaded data, opens nothing.
        if (item == null)
            return;

        Intent intent = new Intent(this, GroupFolderActivity.class);
        // The child always starts at ROOT. The share name is the href with one leading "/"
        // removed: "/Team/" becomes "Team/".
        intent.putExtra(Folder.EXTRA_PATH, Folder.ROOT);
        intent.putExtra(Folder.EXTRA_SHARE_NO, item.getShareNo());
        intent.putExtra(Folder.EXTRA_SHARE_NAME, StringUtils.removeStart(item.getHref(), Folder.SEPARATOR));

        intent.putExtra(Folder.EXTRA_OWNER, item.getOwner());
        intent.putExtra(Folder.EXTRA_OWNER_ID, item.getOwnerId());
        intent.putExtra(Folder.EXTRA_OWNER_IDX, item.getOwnerIdx());
        intent.putExtra(Folder.EXTRA_OWNER_IDC, item.getOwnerIdc());
        intent.putExtra(Folder.EXTRA_OWNERSHIP, item.getOwnership());

        intent.putExtra(Folder.EXTRA_DOMAIN_ID, item.getDomainId());
        intent.putExtra(Folder.EXTRA_DOMAIN_TYPE, item.getDomainType());
        intent.putExtra(Folder.EXTRA_DOMAIN_ICON_TYPE, item.getIconType());

        // No transition animation on entry. GroupFolderActivity.onPause also passes 0, 0 to
        // overridePendingTransition when it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, 0);
    }
}
