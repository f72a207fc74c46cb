/*
 * Shows the items of one group entry, chosen by the group and content ids passed in the intent, as
 * either a list or a grid. Both views are fed by adapters built on one presenter, which holds the
 * items and the set of checked items and calls back through ITogetherDetailList to drive progress,
 * errors, counts and dialogs. In normal mode a grid tap opens the photo viewer. A long press or
 * the action-bar button enters edit mode, which forces the grid and enables buttons to send, add
 * to the group, save to a chosen folder, download or delete the checked items. Saving is a
 * three-step flow: showNdriveSaveDialog resets the destination, the folder picker's result fills
 * it, and confirming or answering the duplicate-name dialog issues the copy.
 */
package com.naver.android.ndrive.ui.together;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

/**
 * Acts as the view half of a view–presenter pair: it mirrors the presenter's items and checked
 * state into the two views, the headers and the action bar, and forwards button taps to presenter
 * calls.
 */
public class TogetherDetailListActivity extends NDriveBaseActivity implements ITogetherDetailList {
    /**
     * Request code for the folder picker; onActivityResult routes its result to
     * folderChangeResult.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;

    private static final String TAG = TogetherDetailListActivity.class.getSimpleName();

    private static final String EXTRA_GROUPID = "groupId";

    private static final String EXTRA_CONTENTID = "contentId";

    /**
     * Result extra that finish() fills with presenter.getCount() for the caller.
     */
    public static final String EXTRA_IMAGE_COUNT = "imageCount";

    private static final String EXTRA_TITLE = "title";

    private static final String EXTRA_USERIDX = "userIdx";

    /**
     * Request code the caller sees in its onActivityResult after startActivity launches this
     * screen.
     */
    public static final int REQ_CODE = 5297;

    private TogetherDetailListPresenter presenter;

    private TogetherDetailListAdapter togetherListAdapter;

    private TogetherDetailGridAdapter togetherGridAdapter;

    @Bind(R.id.list_swipe_refresh_layout)
    CustomSwipeRefreshLayout listRefreshLayout;

    @Bind(R.id.together_detail_list)
    ListView togetherListView;

    @Bind(R.id.grid_swipe_refresh_layout)
    CustomSwipeRefreshLayout gridRefreshLayout;

    @Bind(R.id.together_detail_grid_view)
    HeaderGridView togetherGridView;

    @Bind(R.id.photo_edit_mode_layout)
    ViewGroup editModeLayout;

    @Bind(R.id.edit_mode_send_button)
    ImageButton sendButton;

    @Bind(R.id.edit_mode_together_button)
    ImageButton togetherButton;

    @Bind(R.id.edit_mode_save_to_ndrive_button)
    ImageButton ndriveButton;

    @Bind(R.id.edit_mode_down_button)
    ImageButton downButton;

    @Bind(R.id.edit_mode_delete_button)
    ImageButton deleteButton;

    private ViewGroup listViewHeader;
    private ViewGroup gridViewHeader;

    /**
     * The list header and the grid header each hold their own copy of the two view-mode check
     * boxes and the count text. Mode changes write to the copy in the header being shown, while
     * updateCount writes to both copies.
     */
    private CheckBox scrollViewButton_in_GridView;
    private CheckBox gridViewButton_in_GridView;
    private CheckBox scrollViewButton_in_ScrollView;
    private CheckBox gridViewButton_in_ScrollView;

    private String title;
    private int groupId;
    private long contentId;
    private int userIdx;
    /**
     * True while the list is shown and false for the grid. Entering edit mode sets it to false,
     * and leaving edit mode does not set it back.
     */
    private boolean isListView = true;
    private TextView numberingText_in_GridView;
    private TextView numberingText_in_ScrollView;

    /**
     * Save-destination state. folderChangeResult fills it, and it is read when a copy is confirmed
     * or retried from the duplicate-name dialog. A null itemType sends the copy to the user's own
     * cloud using only savePath.
     */
    TextView folderPosition;
    String savePath = "/";
    ItemFetchManager.ItemType itemType = null;
    long shareNo;
    String ownerId;
    String ownerIdx;

    /**
     * 실행
     */
    public static void startActivity(Activity activity, int groupId, long contentId, String title, int userIdx) {
        // initData requires all four extras and finishes the activity if any is missing. The
        // screen is started for result so the caller receives EXTRA_IMAGE_COUNT back.
        Intent intent = new Intent(activity, TogetherDetailListActivity.class);
        intent.putExtra(EXTRA_GROUPID, groupId);
        intent.putExtra(EXTRA_CONTENTID, contentId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_USERIDX, userIdx);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    /**
     * 앨범 목록 api 요청
     */
    @Override
    public void onBaseWorkDone() {
        // The first list request is issued here, after the base activity reports its work as done,
        // rather than from onCreate.
        presenter.requestList();
    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment and message screens report a change with RESULT_OK, and the photo viewer
        // with a boolean "refresh" extra. In each case refetch drops the cached fetch history and
        // redraws both views.
        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER:
                folderChangeResult(requestCode, resultCode, data);
                break;

            case TogetherCommentActivity.REQ_CODE_COMMENT:
                if (resultCode == RESULT_OK) {
                    refetch();
                }
                break;
            case TogetherMessageActivity.REQ_CODE_MESSAGE:
                if (resultCode == RESULT_OK) {
                    refetch();
                }
                break;
            case PhotoViewerActivity.REQ_CODE:
                if (data != null && data.getBooleanExtra("refresh", false)) {
                    refetch();
                }
                break;
        }
    }

    /**
     * Clears ItemFetchManager's history for the TOGETHER_DETAIL_LIST type, then notifies both
     * adapters, which read their data through the presenter.
     */
    private void refetch() {
        ItemFetchManager.getInstance().clearFetcherHistory(ItemFetchManager.ItemType.TOGETHER_DETAIL_LIST);
        notifyListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after the
        // content is added makes the framework throw.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_detail_list_activity);
        // The order matters: initData creates the presenter, initViews hands it to both adapters,
        // and InitEditMode queries it.
        initData();
        initActionBar();
        initViews();
        InitEditMode();
    }

    private void initData() {
        Intent intent = getIntent();
        // If any extra is missing, finish() is called, and the fields keep their defaults (0 and
        // null) when the presenter is built below.
        if (intent.hasExtra(EXTRA_GROUPID) &&
                intent.hasExtra(EXTRA_CONTENTID) &&
                intent.hasExtra(EXTRA_TITLE) &&
                intent.hasExtra(EXTRA_USERIDX)) {
            groupId = intent.getIntExtra(EXTRA_GROUPID, 0);
            contentId = intent.getLongExtra(EXTRA_CONTENTID, 0);
            title = intent.getStringExtra(EXTRA_TITLE);
            userIdx = intent.getIntExtra(EXTRA_USERIDX, 0);
        } else {
            finish();
        }
        presenter = new TogetherDetailListPresenter(this, this, groupId, contentId);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_extra_search_editmode_layout);
        actionbar.setTitleText(title);
        // The count is set to -1, the same value normal mode sets in updateActionBarNormalMode;
        // edit mode replaces it with the checked count.
        actionbar.setCountText(-1);
        actionbar.hideSearchButton();
        // The action-bar color comes from the group through GroupListManager, and
        // switchToNormalMode applies it again after edit mode.
        int skinColor = GroupListManager.getInstance(this).getActionBarColor(groupId);
        actionbar.setBackgroundColor(skinColor);
    }

    private void initViews() {
        // Binding must happen before any @Bind field is used in the lines below.
        ButterKnife.bind(this);
        // 리스트 초기화
        listRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        listRefreshLayout.setOnRefreshListener(onRefreshListener);
        listRefreshLayout.setEnabled(true);
        gridRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        gridRefreshLayout.setOnRefreshListener(onRefreshListener);
        gridRefreshLayout.setEnabled(true);

        // Each view gets its own header inflated from the same layout, because one View instance
        // cannot be added to two parents.
        listViewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.photo_image_list_header, null);
        togetherListView.addHeaderView(listViewHeader);
        // Both adapters share the same presenter, so the list and the grid show the same items and
        // the same checked state.
        togetherListAdapter = new TogetherDetailListAdapter(this, presenter);
        togetherListView.setAdapter(togetherListAdapter);
        togetherListView.setOnScrollListener(onScrollListenerForActionbar);

        gridViewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.photo_image_list_header, null);
        togetherGridView.addHeaderView(gridViewHeader);
        togetherGridAdapter = new TogetherDetailGridAdapter(this, presenter);
        togetherGridView.setAdapter(togetherGridAdapter);
        togetherGridView.setOnScrollListener(onScrollListenerForActionbar);
        // In edit mode a tap toggles the item's check and refreshes the grid, the title count and
        // the button states. In normal mode the tap opens the photo viewer at the tapped position.
        togetherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (presenter != null) {
                    if (!togetherGridAdapter.getListMode().isNormalMode()) {
                        presenter.toggleChecked(position);
                        togetherGridAdapter.notifyDataSetChanged();
                        updateActionBar();
                        updateEditModeButtons();
                    } else {
                        presenter.startPhotoViewerActivity(position);
                    }
                }
            }
        });

        togetherGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters edit mode and checks the pressed item. Returning true reports
                // the long press as consumed, so no click follows it.
                switchToEditMode();
                presenter.toggleChecked(position);
                togetherGridAdapter.notifyDataSetChanged();
                updateActionBar();
                updateEditModeButtons();
                return true;
            }
        });

        // All four header check boxes share viewModeButtonClickListener, which tells them apart
        // only by id. The scroll and grid boxes therefore behave the same in either header.
        scrollViewButton_in_ScrollView = (CheckBox) listViewHeader.findViewById(R.id.header_scroll_view_button);
        scrollViewButton_in_ScrollView.setOnClickListener(viewModeButtonClickListener);
        gridViewButton_in_ScrollView = (CheckBox) listViewHeader.findViewById(R.id.header_grid_view_button);
        numberingText_in_ScrollView = (TextView)listViewHeader.findViewById(R.id.header_numbering_text);
        gridViewButton_in_ScrollView.setOnClickListener(viewModeButtonClickListener);
        // The list is shown first, so only its scroll button starts checked.
        scrollViewButton_in_ScrollView.setChecked(true);

        scrollViewButton_in_GridView = (CheckBox) gridViewHeader.findViewById(R.id.header_scroll_view_button);
        scrollViewButton_in_GridView.setOnClickListener(viewModeButtonClickListener);
        gridViewButton_in_GridView = (CheckBox) gridViewHeader.findViewById(R.id.header_grid_view_button);
        numberingText_in_GridView = (TextView)gridViewHeader.findViewById(R.id.header_numbering_text);
        gridViewButton_in_GridView.setOnClickListener(viewModeButtonClickListener);
    }

    private void InitEditMode() {
        // When presenter.isShared reports true for the user index (converted to a string), only
        // the save button is made visible. Otherwise the add-to-group and delete buttons are made
        // visible. Send and download are shown in both cases, and every button starts disabled
        // until updateEditModeButtons sees a checked item.
        if(presenter.isShared(userIdx+"")) {
            ndriveButton.setEnabled(false);
            ndriveButton.setVisibility(View.VISIBLE);
        } else {
            togetherButton.setEnabled(false);
            togetherButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            deleteButton.setVisibility(View.VISIBLE);
        }
        sendButton.setEnabled(false);
        sendButton.setVisibility(View.VISIBLE);
        downButton.setEnabled(false);
        downButton.setVisibility(View.VISIBLE);
    }

    @OnClick({ R.id.edit_mode_send_button })
    void sendButtonClick() {
        AceHelper.nClick(getClass().getSimpleName(), "togphd", "send", null);
        // hasShared becomes true at the first checked item whose owner index differs from the
        // signed-in user's index, and the loop stops there. For example, if the user is "7" and
        // the items are owned by 7 and then 12, the second item sets the flag and only the
        // other-apps path is offered.
        boolean hasShared = false;
        String userIdx = UserPreferences.getInstance(this).getUserIdx();
        // items is declared final so the dialog's click handler below can send the same selection.
        final SparseArray<TogetherDetailContent> items = presenter.getCheckedItems();
        for (int i = 0 ; i < items.size(); i++) {
            TogetherDetailContent item = items.get(items.keyAt(i));
            String ownerIdx = Long.toString(item.getUserIdx());
            if(! StringUtils.equals(userIdx, ownerIdx)) {
                hasShared = true;
                break;
            }
        }

        if(hasShared) { // 다른 사용자가 올린 항목이 있으면 다른 앱으로만 보낸다
            SendHelper.sendToOtherApps(TogetherDetailListActivity.this,
                    ModelConverter.togetherDetailContentToPropStats(items));
            AceHelper.nClick(PhotoViewerActivity.class.getSimpleName(), "snd", "2apps", null);
        } else {
            // Rows are matched to send targets by index 0 to 4 in the handler below, so the order
            // of R.array.send_to_list must match those cases.
            String[] list = getResources().getStringArray(R.array.send_to_list);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, list);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.send_to_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                        case 0: // 카페로 보내기
                            SendHelper.sendToCafeApp(TogetherDetailListActivity.this,
                                    ModelConverter.togetherDetailContentToPropStats(items));
                            AceHelper.nClick(TAG, "snd", "2cafe", null);
                            break;
                        case 1: // 블로그로 보내기
                            SendHelper.sendToBlogApp(TogetherDetailListActivity.this,
                                    ModelConverter.togetherDetailContentToPropStats(items));
                            AceHelper.nClick(TAG, "snd", "2blog", null);
                            break;
                        case 2: // 메일로 보내기
                            SendHelper.sendToMailApp(TogetherDetailListActivity.this,
                                    ModelConverter.togetherDetailContentToPropStats(items));
                            AceHelper.nClick(TAG, "snd", "2mail", null);
                            break;
                        case 3: // 폴라로 보내기
                            SendHelper.sendToPholarApp(TogetherDetailListActivity.this,
                                    ModelConverter.togetherDetailContentToPropStats(items));
                            AceHelper.nClick(TAG, "snd", "2pholar", null);
                            break;
                        case 4: // 앱선택으로 보내기
                            SendHelper.sendToOtherApps(TogetherDetailListActivity.this,
                                    ModelConverter.togetherDetailContentToPropStats(items));
                            AceHelper.nClick(TAG, "snd", "2apps", null);
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @OnClick({ R.id.edit_mode_together_button })
    void togetherButtonClick() {
        AceHelper.nClick(getClass().getSimpleName(), "togph", "together", null);
        // The presenter decides which items to add; this handler only logs the tap and forwards
        // it.
        presenter.addTogetherPhoto();
    }

    @OnClick({ R.id.edit_mode_down_button })
    void downButtonClick() {
        AceHelper.nClick(getClass().getSimpleName(), "togph", "phonedown", null);
        presenter.download();
    }

    @OnClick(R.id.edit_mode_delete_button)
    void deleteButtonClick() {
        AceHelper.nClick(getClass().getSimpleName(), "togph", "del", null);
        // Deletion runs only after a yes/no confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_together_delete_select));

        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // presenter.delete runs before switchToNormalMode, which clears the checked items,
                // so the delete is issued while the selection still exists.
                presenter.delete();
                switchToNormalMode();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void switchToNormalMode() {
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_extra_search_editmode_layout);
        actionbar.setListMode(ListMode.NORMAL);
        actionbar.setTitleText(title);
        actionbar.hideSearchButton();
        if(presenter != null) {
            presenter.clearCheckedItems();
        }
        if (togetherGridAdapter.getListMode().isEditMode()) {
            togetherGridAdapter.setListMode(ListMode.NORMAL);
            togetherGridAdapter.notifyDataSetChanged();
            editModeLayout.setVisibility(View.GONE);
        }
        updateActionBar();
        updateViewType();
        updateEditModeButtons();

        // Setting a new custom view replaces the edit-mode bar, so the group color is applied
        // again here.
        int skinColor = GroupListManager.getInstance(this).getActionBarColor(groupId);
        actionbar.setBackgroundColor(skinColor);
    }

    @Override
    public void switchToEditMode() {
        actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
        actionbar.setListMode(ListMode.EDIT);
        actionbar.hideSortButton();
        if (togetherGridAdapter.getListMode().isNormalMode()) {
            if (isListView)
                switchToGridView();
            togetherGridAdapter.setListMode(ListMode.EDIT);
            editModeLayout.setVisibility(View.VISIBLE);
        }
        updateActionBar();
        updateViewType();
        updateEditModeButtons();
        togetherGridAdapter.notifyDataSetChanged();
        // The status bar takes the edit color here; switchToNormalMode does not set the status
        // bar.
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A single listener serves both action-bar layouts and dispatches by view id: back,
            // close of edit mode, enter edit mode, and check-all.
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            } else if (v.getId() == R.id.actionbar_close_button) {
                switchToNormalMode();
            } else if (v.getId() == R.id.actionbar_editmode_button) {
                switchToEditMode();
            } else if (v.getId() == R.id.actionbar_checkall_button) {
                // The action bar's check-all state is passed as the desired state, so true selects
                // everything and false clears the selection.
                setCheckAll(actionbar.isAllChecked());
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refetch();
        }
    };

    private View.OnClickListener viewModeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.header_scroll_view_button) {
                AceHelper.nClick(getClass().getSimpleName(), "togph", "list", null);
                switchToScrollView();
            } else if (v.getId() == R.id.header_grid_view_button) {
                AceHelper.nClick(getClass().getSimpleName(), "togph", "thum", null);
                switchToGridView();
            }
        }

    };

    /**
     * When the list is already shown, a tap on its check box has just toggled the box off, so it
     * is checked again to keep the current mode marked. Otherwise the list is scrolled to the top
     * before updateViewType swaps which view is visible.
     */
    private void switchToScrollView() {
        if (!isListView) {
            isListView = true;
            togetherListView.setSelection(0);
            updateViewType();
        } else {
            scrollViewButton_in_ScrollView.setChecked(true);
        }
    }

    /**
     * This mirrors switchToScrollView for the grid. It is also called from switchToEditMode, which
     * relies on it to set isListView to false.
     */
    private void switchToGridView() {
        if (isListView) {
            isListView = false;
            togetherGridView.setSelection(0);
            updateViewType();
        } else {
            gridViewButton_in_GridView.setChecked(true);
        }
    }

    /**
     * All five buttons follow one rule: they are enabled when at least one item is checked and
     * disabled at zero. Visibility is set only in InitEditMode and is not changed here.
     */
    public void updateEditModeButtons() {
        if (presenter != null) {
            int checkedCount = presenter.getCheckedCount();
            if (checkedCount > 0) {
                togetherButton.setEnabled(true);
                ndriveButton.setEnabled(true);
                sendButton.setEnabled(true);
                downButton.setEnabled(true);
                deleteButton.setEnabled(true);
            } else {
                togetherButton.setEnabled(false);
                ndriveButton.setEnabled(false);
                sendButton.setEnabled(false);
                downButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * In edit mode, isActiveActionbarScroll (a field of the base class) is turned off; normal mode
     * turns it back on. The choice follows the grid adapter's mode, not the action bar's.
     */
    public void updateActionBar() {
        if (presenter != null) {
            if (!togetherGridAdapter.getListMode().isNormalMode()) {
                updateActionBarEditMode();
                isActiveActionbarScroll = false;
            } else {
                updateActionBarNormalMode();
                isActiveActionbarScroll = true;
            }
        }
    }

    private void updateActionBarNormalMode() {
        actionbar.setTitleText(title);
        actionbar.setCountText(-1);
    }

    /**
     * The title string depends on the checked count. For example, 0 checked uses
     * photo_gnb_edit_title with count 0, while 3 checked uses photo_gnb_edit_title_with_count with
     * count 3. The check-all box follows presenter.isAllChecked.
     */
    private void updateActionBarEditMode() {
        int checkedCount = presenter.getCheckedCount();
        String title;
        if (checkedCount == 0) {
            title = getString(R.string.photo_gnb_edit_title);
        } else {
            title = getString(R.string.photo_gnb_edit_title_with_count);
        }
        actionbar.setTitleText(title);
        actionbar.setCountText(checkedCount);
        actionbar.setAllCheck(presenter.isAllChecked());
    }

    private void updateViewType() {
        // Visibility is swapped only when the other layout is currently visible, so repeated calls
        // do not toggle anything. The check boxes are updated on every call.
        if (isListView && gridRefreshLayout.getVisibility() == View.VISIBLE) {
            listRefreshLayout.setVisibility(View.VISIBLE);
            gridRefreshLayout.setVisibility(View.GONE);
        }

        if (!isListView && listRefreshLayout.getVisibility() == View.VISIBLE) {
            gridRefreshLayout.setVisibility(View.VISIBLE);
            listRefreshLayout.setVisibility(View.GONE);
        }

        if (isListView) {
            scrollViewButton_in_ScrollView.setChecked(true);
            gridViewButton_in_ScrollView.setChecked(false);
        } else {
            scrollViewButton_in_GridView.setChecked(false);
            gridViewButton_in_GridView.setChecked(true);
            // In the grid, the header with the view-mode boxes shows only in normal mode and is
            // hidden while editing.
            if (togetherGridAdapter.getListMode().isNormalMode()) {
                gridViewHeader.setVisibility(View.VISIBLE);
            } else {
                gridViewHeader.setVisibility(View.GONE);
            }
            togetherGridAdapter.notifyDataSetChanged();
        }
    }

    public void setCheckAll(boolean checked) {
        AceHelper.nClick(getClass().getSimpleName(), "togphd", "selectall", null);
        // Checking all goes through presenter.fetchAll with this activity passed in. Unchecking
        // clears the presenter's set. In both cases the grid, the action bar and the buttons are
        // refreshed right away.
        if (checked) {
            presenter.fetchAll(this);
        } else {
            presenter.clearCheckedItems();
        }
        togetherGridAdapter.notifyDataSetChanged();
        updateActionBar();
        updateEditModeButtons();
    }

    @Override
    public void showProgressView() {
        // The full-screen progress is skipped while a pull-to-refresh spinner is running, so only
        // one indicator shows at a time.
        if (!(gridRefreshLayout.isRefreshing() || listRefreshLayout.isRefreshing())) {
            showProgress();
        }
    }

    @Override
    public void hideProgressView() {
        // Both spinners are stopped as well, since either layout may have started the refresh.
        hideProgress();
        listRefreshLayout.setRefreshing(false);
        gridRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showErrorDialogView(int errorCode, String message) {
        // Errors from the presenter are always shown with the NPHOTO server type.
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorCode, message);
    }

    @Override
    public void notifyListView() {
        togetherListAdapter.notifyDataSetChanged();
        togetherGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateTitle(String title) {
        // The title is stored for normal mode. In edit mode updateActionBar shows the edit title
        // instead, and the stored title appears on returning to normal mode.
        this.title = title;
        updateActionBar();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and only a second back leaves the screen.
        if (togetherGridAdapter.getListMode().isEditMode()) {
            switchToNormalMode();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({ R.id.edit_mode_save_to_ndrive_button })
    void ndriveButtonClick() {
        AceHelper.nClick(getClass().getSimpleName(), "togphd", "naverdown", null);
        showNdriveSaveDialog();
    }

    /**
     * Both texts come from string resources containing HTML, rendered with Html.fromHtml. The add
     * button calls SpaceUtils.openUpgradeSpaceUrl and then closes the dialog; the close icon only
     * dismisses it.
     */
    @Override
    public void showSpaceShortageDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.space_shortage_dialog, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        // The dialog is shown before its views are looked up; those views come from the inflated
        // layout object either way.
        alertDialog.show();

        Button spaceAddBtn = (Button)layout.findViewById(R.id.space_add_btn);
        ImageView closeBtn = (ImageView)layout.findViewById(R.id.popup_close_btn);
        TextView spaceShortageText = (TextView)layout.findViewById(R.id.space_shortage_text);
        TextView oneTBAddText = (TextView)layout.findViewById(R.id.one_tb_add_description);
        spaceShortageText.setText(Html.fromHtml(getString(R.string.together_space_add_description)));
        oneTBAddText.setText(Html.fromHtml(getString(R.string.together_space_add_description2)));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        spaceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaceUtils.openUpgradeSpaceUrl(getApplicationContext());
                AceHelper.nClick(TAG, "togst", "downbuy", null);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void showShortToastView(int resId) {
        showShortToast(resId);
    }

    // 1tb 사용자
    @Override
    public void showSpaceShortageDialogFor1TBUser() {
        // Uses a separate layout with a single description text. Here the add button, like the
        // close icon, only dismisses the dialog.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.space_shortage_dialog_for_1tb_user, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button spaceAddBtn = (Button)layout.findViewById(R.id.space_add_btn);
        ImageView closeBtn = (ImageView)layout.findViewById(R.id.popup_close_btn);
        TextView spaceShortageText = (TextView)layout.findViewById(R.id.space_shortage_text);
        spaceShortageText.setText(Html.fromHtml(getString(R.string.together_space_add_description)));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        spaceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 선택한 항목을 저장할 폴더를 고르는 다이얼로그
     */
    public void showNdriveSaveDialog() {
        // 초기화
        itemType = null;
        // The destination is reset every time the dialog opens, so a folder picked for an earlier
        // save is not reused; each save starts at the root "/" of the user's own cloud.
        savePath = "/";
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ndrive_save_dialog, (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        RelativeLayout folderChangeBtn = (RelativeLayout) layout.findViewById(R.id.icon_change_layout);
        ImageView closeBtn = (ImageView)layout.findViewById(R.id.popup_close_btn);
        Button saveConfirm = (Button)layout.findViewById(R.id.save_confirm);
        // folderPosition is kept in a field so folderChangeResult can update the label after the
        // picker returns.
        folderPosition = (TextView) layout.findViewById(R.id.folder_position);
        folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(), ""));

        saveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no share picked, the copy goes to savePath in the user's own cloud.
                // Otherwise the share number and owner fields from the picker are passed too. The
                // two trailing nulls are the arguments that onDialogClick later fills with "Y" or
                // "P" when a duplicate name is reported.
                if(itemType == null) // 내 클라우드
                    presenter.requestCopyMyCloud(savePath, null, null);
                else // 같이쓰는
                    presenter.requestCopyMyCloud(savePath, shareNo, ownerId, ownerIdx, null , null);
                // Edit mode is left as soon as the copy request is sent, without waiting for its
                // result.
                switchToNormalMode();
                alertDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        folderChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFolderChange();
            }
        });

    }

    private void doFolderChange() {
        // The picker's result arrives in onActivityResult under REQUEST_CODE_FIND_FOLDER.
        Intent intent = new Intent(this, FindFolderActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }

    private void folderChangeResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one with no data, leaves the previous destination unchanged.
        if (resultCode == RESULT_OK && data != null) {
            itemType = (ItemFetchManager.ItemType) data.getSerializableExtra("item_type");
            savePath = data.getStringExtra("fetch_path");
            String shareName = data.getStringExtra("share_name");
            shareNo = data.getLongExtra("share_no", 0L);
            ownerId = data.getStringExtra("owner_id");
            ownerIdx = data.getStringExtra("owner_idx");
            // The label depends on where the folder is. A MY_ONLY_FOLDER pick at any path, or a
            // share at a sub-path such as "/a/b", shows getLastPath(savePath). A share picked at
            // "/" shows the share name instead.
            if (itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER) {
                folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(), savePath));
            } else if ("/".equals(savePath)) {
                folderPosition.setText(shareName);
            } else {
                folderPosition.setText(NFileUtils.getLastPath(getApplicationContext(), savePath));
            }

            // A share number of 0 or a null owner index sends later copies down the own-cloud
            // branch, even when the picker returned a share type.
            if(shareNo == 0 || ownerIdx == null )
                itemType = null;
        }
    }

    @Override
    public void updateCount(int count) {
        // Both headers get the count, so the one that becomes visible later already shows it.
        numberingText_in_GridView.setText(Integer.toString(count));
        numberingText_in_ScrollView.setText(Integer.toString(count));
    }

    @Override
    public void finish() {
        // Every finish (from back, from finishActivity or elsewhere) returns RESULT_OK with the
        // presenter's count. The exception is the finish called from initData, which runs before
        // the presenter exists, so that path sets no result.
        if(presenter != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IMAGE_COUNT, presenter.getCount());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        // Handles the duplicate-name error from a copy. Overwrite resends the same copy with
        // "Y","Y" and skip resends it with "P","P", using the destination still held in the
        // fields. Any other button id does nothing, and all other dialog types go to the base
        // class.
        switch (type) {
            case TogetherCopyErrorDuplicatedFileName:
                if (id == R.string.dialog_button_single_overwrite_confirm_possitive) {
                    if(itemType == null) // 내 클라우드
                        presenter.requestCopyMyCloud(savePath, "Y","Y");
                    else
                        presenter.requestCopyMyCloud(savePath, shareNo, ownerId, ownerIdx, "Y","Y");
                }
                else if (id == R.string.dialog_button_skip)
                {
                    if(itemType == null) // 내 클라우드
                        presenter.requestCopyMyCloud(savePath, "P","P");
                    else
                        presenter.requestCopyMyCloud(savePath, shareNo, ownerId, ownerIdx, "P","P");
                }
                break;
            default:
                super.onDialogClick(type, id);
                break;
        }
    }
}
