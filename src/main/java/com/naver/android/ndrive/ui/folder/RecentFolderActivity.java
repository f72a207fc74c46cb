/*
 * Shows the recently updated items list as a root screen, filling in the hooks of
 * BaseFolderActivity. onCreate sets the layout and runs the init steps in a fixed order. initData
 * pins the fetch to RECENT at "/" with share number 0. The fetcher is built only once
 * onBaseWorkDone fires, and it is rebuilt whenever the static sortType changes. A tap opens a file
 * in normal mode and toggles its check in edit mode, while the upload-list shortcut is hidden for
 * as long as edit mode lasts.
 */
package com.naver.android.ndrive.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.folder.RecentItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class RecentFolderActivity extends BaseFolderActivity {

    private static final String TAG = RecentFolderActivity.class.getSimpleName();

    /**
     * Static, so the chosen sort outlives any one instance of this activity. onSortChanged writes
     * it before rebuilding the fetcher, and getSortType reads it back; it starts as DateDesc.
     */
    public static FetchConstants.SortType sortType = FetchConstants.SortType.DateDesc;

    protected LinearLayout gotoUploadListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recent_folder_activity);

        isRootActivity = true;

        initActionBar();
        initSlideMenu();
        initViews();
        initData();
        // restoreData runs after initData, so whatever it applies from the bundle lands on top of
        // the RECENT defaults.
        restoreData(savedInstanceState);
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();

        // The fetcher waits for base work to finish and then uses the fetchType, fetchPath and
        // fetchShareNo set in initData.
        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        // On failure only the CantUseService dialog appears, with no arguments; no fetcher is
        // created.
        showDialog(DialogType.CantUseService, new String[0]);
    }

    @Override
    protected void onNoNetworkError() {
        super.onNoNetworkError();

        // Sort stays disabled until setItemFetcher runs again and turns it back on.
        actionbar.enableSortButton(false);
    }

    private void initSlideMenu() {
        // The slide-menu position depends on the build configuration; both branches pass fixed
        // pairs.
        if (NDriveConfig.isNaver()) {
            onChangePosition(2, 4);
        } else {
            onChangePosition(3, 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        gotoUploadListLayout = (LinearLayout) findViewById(R.id.recent_folder_goto_upload_list_layout);
        gotoUploadListLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // The recent list is fixed to the root path with share number 0; onBaseWorkDone and
        // onSortChanged pass these same values to setItemFetcher.
        fetchType = ItemFetchManager.ItemType.RECENT;
        fetchPath = "/";
        fetchShareNo = 0;
    }

    @Override
    protected void setListMode(ListMode mode) {
        super.setListMode(mode);

        actionbar.setTitleText(R.string.gnb_child_recently_update);
        if (!NDriveConfig.isNaver()) {
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void setEditMenuVisibility() {
        super.setEditMenuVisibility();

        // Copy and move are never offered here; showEditMenu hides them again after its own super
        // call.
        copyButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
    }

    @Override
    protected void showEditMenu() {
        super.showEditMenu();

        actionbar.setTitleText(R.string.folder_gnb_edit_title);

        // The shortcut is hidden only in edit mode; hideEditMenu shows it again.
        gotoUploadListLayout.setVisibility(View.GONE);
        copyButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);

        if (!NDriveConfig.isNaver()) {
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();

        actionbar.setTitleText(R.string.gnb_child_recently_update);
        gotoUploadListLayout.setVisibility(View.VISIBLE);

        if (!NDriveConfig.isNaver()) {
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void setEmptyView() {
        super.setEmptyView();

        TextView title = (TextView) findViewById(R.id.empty_text);
        // Each view is null-checked, so a layout without one of them is skipped instead of
        // crashing.
        if (title != null) {
            title.setText(R.string.folder_no_recent_file_title);
            title.setVisibility(View.VISIBLE);
        }

        TextView description = (TextView) findViewById(R.id.empty_description);
        if (description != null) {
            description.setText(R.string.folder_no_recent_file_description);
            description.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setItemFetcher(ItemFetchManager.ItemType type, String path, long currentShareNo) {
        super.setItemFetcher(type, path, currentShareNo);

        // This is the only place in this class that re-enables sort after onNoNetworkError
        // disabled it.
        actionbar.enableSortButton(true);
    }

    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type, String path, long shareNo) {
        // type, path and shareNo are ignored; every call returns a new RecentItemFetcher.
        BaseItemFetcher<PropStat> fetcher = new RecentItemFetcher();

        return fetcher;
    }

    @Override
    public void onClick(View v) {
        // Only the upload-list shortcut is handled here; every other view falls through to the
        // base handler.
        if (v.getId() == R.id.recent_folder_goto_upload_list_layout) {
            AceHelper.nClick(RecentFolderActivity.class.getSimpleName(), "upl", "list", null);

            Intent intent = new Intent(this, UploadListActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an UploadListActivity already in the task is brought
            // forward and receives the intent instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onClick(int flag, View v) {
        super.onClick(flag, v);
    }

    @Override
    protected void onItemClick(int position) {
        // When closeOpenedItems returns true, the tap is consumed and nothing else happens.
        if (listview.closeOpenedItems()) {
            return;
        }

        refreshComplete();

        if (actionbar.getListMode().isNormalMode()) {
            removeAllWorkers();

            // In normal mode folders do nothing here; only non-folder items are opened.
            if (!fetcher.isFolder(position)) {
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
    protected FetchConstants.SortType getSortType() {
        return sortType;
    }

    @Override
    protected void onSortChanged(FetchConstants.SortType sortType) {
        // The fetcher is rebuilt only when there is none or its sort differs. For example,
        // choosing DateDesc while already on DateDesc does nothing. The static field is written
        // first so that getSortType already returns the new value.
        if (fetcher == null || fetcher.getSortType() != sortType) {
            RecentFolderActivity.sortType = sortType;

            showProgress(true);
            setItemFetcher(fetchType, fetchPath, fetchShareNo);

            updateCheckedInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed gets the first chance; default back handling runs only when it returns
        // false.
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getNClicksAreaCode() {
        return "ree";
    }
}
