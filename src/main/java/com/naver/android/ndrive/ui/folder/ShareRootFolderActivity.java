/*
 * Shows a root share screen with two tabs, and fetchType decides which root list is loaded. That
 * shared field picks the fetcher class, the delete button's visibility, the empty-view title, the
 * tab underline and what a tap does. initData takes the starting type from the "item_type" extra,
 * defaulting to SHARED_ROOT_FOLDER, and the fetcher is built once base work is done. In the shared
 * tab a folder tap opens SharedFolderActivity. In the other tab a folder tap opens
 * SharingFolderActivity and also posts a read flag, and only that tab opens files.
 */
package com.naver.android.ndrive.ui.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.folder.SharedRootFolderItemFetcher;
import com.naver.android.ndrive.data.fetcher.folder.SharingRootFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.HashMap;

public class ShareRootFolderActivity extends BaseFolderActivity {

    private static final String TAG = ShareRootFolderActivity.class.getSimpleName();

    /**
     * Tab labels take clicks; only the underline views change visibility to mark the current tab.
     */
    private TextView sharedTab;
    private View sharedTabSelectedLine;
    private TextView sharingTab;
    private View sharingTabSelectedLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_root_folder_activity);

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

        setItemFetcher(fetchType, fetchPath, fetchShareNo);
    }

    @Override
    public void onBaseWorkFailed() {
        showDialog(DialogType.CantUseService, new String[0]);
    }

    private void initSlideMenu() {
        if (NDriveConfig.isNaver()) {
            // The slide-menu position depends on the build configuration; both branches pass fixed
            // pairs.
            onChangePosition(2, 1);
        } else {
            onChangePosition(6, 0);
        }
    }

    @Override
    protected void setEditMenuVisibility() {
        super.setEditMenuVisibility();

        moveButton.setVisibility(View.GONE);

        // Move is always hidden, and delete is hidden only for SHARED_ROOT_FOLDER; showEditMenu
        // repeats the same rule.
        if (fetchType == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showEditMenu() {
        super.showEditMenu();

        actionbar.setTitleText(R.string.folder_gnb_edit_title);

        moveButton.setVisibility(View.GONE);
        if (fetchType == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideEditMenu() {
        super.hideEditMenu();

        actionbar.setTitleText(R.string.gnb_child_share);
        // Sort is hidden whenever edit mode ends, since this screen offers no sorting.
        actionbar.hideSortButton();
        if (!NDriveConfig.isNaver()) {
            actionbar.hideSearchButton();
            actionbar.hideUploadButton();
        }
    }

    @Override
    protected void setEmptyView() {
        super.setEmptyView();

        TextView title = (TextView) findViewById(R.id.empty_text);
        if (title != null) {
            // Any type other than SHARED_ROOT_FOLDER gets the sharing title; the description below
            // is always hidden.
            if (fetchType == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
                title.setText(R.string.folder_no_shared_title);
            } else {
                title.setText(R.string.folder_no_sharing_title);
            }
            title.setVisibility(View.VISIBLE);
        }

        TextView description = (TextView) findViewById(R.id.empty_description);
        description.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        sharedTab = (TextView) findViewById(R.id.shared_tab);
        sharedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch happens only in normal mode and only to a tab not already active, so
                // tapping the current tab or tapping while editing never reloads. Path and share
                // number are kept as they are.
                if (actionbar.getListMode().isNormalMode() && fetchType != ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
                    setItemFetcher(ItemFetchManager.ItemType.SHARED_ROOT_FOLDER, fetchPath, fetchShareNo);
                    // setSelectedTab reads fetchType to decide which underline to show.
                    setSelectedTab();
                }
            }
        });
        sharedTabSelectedLine = findViewById(R.id.shared_tab_selected_line);

        sharingTab = (TextView) findViewById(R.id.sharing_tab);
        sharingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionbar.getListMode().isNormalMode() && fetchType != ItemFetchManager.ItemType.SHARING_ROOT_FOLDER) {
                    setItemFetcher(ItemFetchManager.ItemType.SHARING_ROOT_FOLDER, fetchPath, fetchShareNo);
                    setSelectedTab();
                }
            }
        });
        sharingTabSelectedLine = findViewById(R.id.sharing_tab_selected_line);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        // Without an intent the activity finishes and the fetch fields are left unset.
        if (intent == null) {
            finish();
        } else {
            fetchType = ItemFetchManager.ItemType.SHARED_ROOT_FOLDER;
            if (intent.hasExtra("item_type")) {
                // The extra is cast to ItemType. Any value other than SHARED_ROOT_FOLDER, such as
                // SHARED_FOLDER, then takes the other branch everywhere:
                // SharingRootFolderItemFetcher, the sharing underline and the sharing tap
                // handling.
                fetchType = (ItemFetchManager.ItemType) intent.getSerializableExtra("item_type");
            }
            fetchPath = "/";
            fetchShareNo = 0;

            // This needs the underline views, which exist only because onCreate calls initViews
            // before initData.
            setSelectedTab();
        }
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);

        // The underline is re-synced with whatever fetchType holds after restoring.
        setSelectedTab();
    }

    @Override
    protected BaseItemFetcher<PropStat> createItemFetcher(ItemFetchManager.ItemType type, String path, long shareNo) {
        // Only SHARED_ROOT_FOLDER yields the shared fetcher; every other type yields
        // SharingRootFolderItemFetcher.
        return type == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER ?
                new SharedRootFolderItemFetcher() : new SharingRootFolderItemFetcher();
    }

    private void setSelectedTab() {
        if (fetchType == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
            sharedTabSelectedLine.setVisibility(View.VISIBLE);
            sharingTabSelectedLine.setVisibility(View.GONE);
            // Each call also logs a click event. With a non-null intent, onCreate therefore logs
            // two, one from initData and one from restoreData.
            AceHelper.nClick(getScreenName(), "shr", "shared", null);
        } else {
            sharedTabSelectedLine.setVisibility(View.GONE);
            sharingTabSelectedLine.setVisibility(View.VISIBLE);
            AceHelper.nClick(getScreenName(), "shr", "sharing", null);
        }
    }

    @Override
    protected void onItemClick(int position) {
        if (listview.closeOpenedItems()) {
            return;
        }

        refreshComplete();

        if (actionbar.getListMode().isNormalMode()) {
            removeAllWorkers();
            // In the shared tab only folders respond and files are ignored. In the other tab
            // folders open and are marked read, and files are opened.
            if (fetchType == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER) {
                if (fetcher.isFolder(position)) {
                    // The list position is handed to the fetcher before the next screen starts.
                    fetcher.setFirstVisibleView(listview);
                    startSharedActivity(fetcher.getItem(position));

                    if (!NDriveConfig.isNaver()) {
                        AceHelper.nClick(getScreenName(), "flt", "fselect", null);
                    }
                }
            } else {
                if (fetcher.isFolder(position)) {
                    fetcher.setFirstVisibleView(listview);
                    startSharingActivity(fetcher.getItem(position));
                    // The read request goes out right after the folder screen is started, for the
                    // same item.
                    requestSetReadSharingFolder(fetcher.getItem(position));
                } else {
                    openFile(position);
                }
            }
        } else {
            toggleCheck(position);
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Cached SHARED_FOLDER fetchers are dropped as well, so a refresh here also discards lists
        // fetched for individual shared folders.
        ItemFetchManager.getInstance().removeAllFetchers(ItemFetchManager.ItemType.SHARED_FOLDER);
    }

    @Override
    protected String getNClicksAreaCode() {
        return "shr";
    }

    private void requestSetReadSharingFolder(final PropStat item) {
        if (item != null) {
            // The request identifies the item by its href under "orgresource" and marks it read
            // with "Y".
            HashMap<String, Object> bizParams = new HashMap<String, Object>();
            bizParams.put("orgresource", item.getHref());
            bizParams.put("readYN", "Y");

            ShareFolderBO.requestSetReadSharingFolder(this, bizParams, new HttpListener() {
                @Override
                public void onSuccess(Object responseData) {
                    // Only on success is isNew cleared to "0" and the list redrawn; on error or
                    // cancel the item keeps its flag.
                    item.setIsNew("0");

                    notifyDataSetChanged();
                }

                @Override
                public void onError(int statusCode, InputStream responseBody) {

                }

                @Override
                public void onCancel() {

                }
            }, false);
        }
    }

    private void startSharedActivity(PropStat item) {
        if (item != null) {
            Intent intent = new Intent(this, SharedFolderActivity.class);
            // The shared folder opens at its own root "/". Its share name is the href without a
            // leading slash, so "/Team" becomes "Team", and the owner fields travel with it.
            intent.putExtra("path", "/");
            intent.putExtra("share_no", item.getShareNo());
            intent.putExtra("share_info", item.getSharedInfo());
            intent.putExtra("share_name", StringUtils.removeStart(item.getHref(), "/"));
            intent.putExtra("owner", item.getOwner());
            intent.putExtra("owner_id", item.getOwnerId());
            intent.putExtra("owner_idx", item.getOwnerIdx());
            intent.putExtra("owner_idc", item.getOwnerIdc());
            intent.putExtra("ownership", item.getOwnership());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 0);
        }
    }

    private void startSharingActivity(PropStat item) {
        if (item != null) {
            Intent intent = new Intent(this, SharingFolderActivity.class);
            // Unlike the shared case, the path is the item's href and no owner extras are sent;
            // both screens use request code 0.
            intent.putExtra("path", item.getHref());
            intent.putExtra("share_no", item.getShareNo());
            intent.putExtra("share_info", item.getSharedInfo());
            intent.putExtra("share_name", StringUtils.removeStart(item.getHref(), "/"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 0);
        }
    }
}
