/*
 * Shows the images of one moment in two interchangeable lists, a scroll view and a grid view, each
 * inside its own swipe-refresh layout and each with its own header holding view-mode toggles and
 * the image count. The activity is the passive side of MomentImagePresenter: clicks, refreshes,
 * back presses and activity results are forwarded to the presenter, which calls back through
 * MomentImageUI to set the fetcher, title, progress, dialogs and mode. Both adapters share one
 * item fetcher, while the normal/edit list mode is kept only on the grid adapter and read from
 * there by every mode check. Switching to edit mode forces the grid view and slides the edit
 * toolbar in; switching back slides it out.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class MomentImageActivity extends NDriveBaseActivity implements MomentImageUI,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = MomentImageActivity.class.getSimpleName();

    /** true while the scroll (list) view is shown, false while the grid view is shown */
    private boolean isScrollView = true;

    @Bind(R.id.photo_moment_image_scroll_view)
    HeaderGridView imageScrollView;
    @Bind(R.id.photo_moment_image_grid_view)
    HeaderGridView imageGridView;

    @Bind(R.id.photo_edit_mode_layout)
    ViewGroup editModeLayout;
    @Bind(R.id.edit_mode_add_to_album_button)
    ImageButton addToAlbumButton;
    @Bind(R.id.edit_mode_together_button)
    ImageButton togetherButton;
    @Bind(R.id.edit_mode_send_button)
    ImageButton sendButton;
    @Bind(R.id.edit_mode_down_button)
    ImageButton downButton;
    @Bind(R.id.edit_mode_delete_button)
    ImageButton deleteButton;

    /**
     * Both headers are inflated from the same layout, so each list has its own toggle buttons and
     * count text; the suffixed fields below keep the two copies apart.
     */
    private ViewGroup imageScrollViewHeader;
    private ViewGroup imageGridViewHeader;

    private CheckBox scrollViewButton_in_ScrollView, scrollViewButton_in_GridView;
    private CheckBox gridViewButton_in_ScrollView, gridViewButton_in_GridView;

    private TextView numberingText_in_GridView;
    private TextView numberingText_in_ScrollView;

    private CustomSwipeRefreshLayout scrollRefreshLayout;
    private CustomSwipeRefreshLayout gridRefreshLayout;

    private MomentImageScrollAdapter imageScrollAdapter;
    private MomentImageGridAdapter imageGridAdapter;

    private MomentImagePresenter presenter;

    /**
     * With exactly one image the list is skipped and the photo viewer opens directly; otherwise
     * the moment id, name and catalog type travel as intent extras, and PhotoAddManager is primed
     * with the moment before the activity starts.
     */
    public static void startActivity(BaseActivity context, PhotoMomentInfo info) {
        if (info.getImageCount() == 1) {
            MomentImagePresenter.startPhotoViewer(context, info);
        } else {
            Intent intent = new Intent(context, MomentImageActivity.class);
            intent.putExtra("moment_id", info.getAlbumId());
            intent.putExtra("moment_name", info.getAlbumName());
            intent.putExtra("moment_catalog_type", info.getCatalogType());
            PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, null, null, info);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the one-argument form except for the name: a null or empty album name is replaced by
     * defaultAlbumName, so an info whose name is "" opens under the default name.
     */
    public static void startActivity(BaseActivity context, PhotoMomentInfo info,
            String defaultAlbumName) {
        if (info.getImageCount() == 1) {
            MomentImagePresenter.startPhotoViewer(context, info);
        } else {
            Intent intent = new Intent(context, MomentImageActivity.class);
            intent.putExtra("moment_id", info.getAlbumId());
            if (info.getAlbumName() != null && info.getAlbumName().length() > 0) {
                intent.putExtra("moment_name", info.getAlbumName());
            } else {
                intent.putExtra("moment_name", defaultAlbumName);
            }
            intent.putExtra("moment_catalog_type", info.getCatalogType());
            PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, null, null, info);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, so the window feature is requested
        // first. The theme's actionBarSize is then read into actionbarHeight, falling back to 0 if
        // the attribute is absent, and the TypedArray is recycled.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        TypedArray actionbarSizeTypedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        actionbarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        setContentView(R.layout.photo_moment_image_activity);
        ButterKnife.bind(this);
        initViews();
        initActionBar();
        // Order matters here. initViews creates the adapters that initActionBar's
        // switchToNormalMode reads. The presenter is created last, so updateActionBar and
        // updateEditModeButtons find it null during this setup and skip their presenter work.
        InitEditMode();
        setVisibleActionbar(true);
        presenter = new MomentImagePresenter(this);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        // Sets up the normal-mode actionbar before the presenter exists; onCreate explains why
        // that is tolerated.
        switchToNormalMode();
    }

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    private void initViews() {
        // Both lists get identical refresh setup and report to this activity's onRefresh, so a
        // pull on either one triggers the same reload.
        scrollRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.scroll_swipe_refresh_layout);
        scrollRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        scrollRefreshLayout.setOnRefreshListener(this);
        scrollRefreshLayout.setEnabled(true);

        gridRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.grid_swipe_refresh_layout);
        gridRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        gridRefreshLayout.setOnRefreshListener(this);
        gridRefreshLayout.setEnabled(true);

        imageScrollAdapter = new MomentImageScrollAdapter(this);
        imageScrollViewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.photo_image_list_header, null);

        scrollViewButton_in_ScrollView = (CheckBox) imageScrollViewHeader.findViewById(R.id.header_scroll_view_button);
        scrollViewButton_in_ScrollView.setOnClickListener(viewModeButtonClickListener);

        gridViewButton_in_ScrollView = (CheckBox) imageScrollViewHeader.findViewById(R.id.header_grid_view_button);
        gridViewButton_in_ScrollView.setOnClickListener(viewModeButtonClickListener);

        numberingText_in_ScrollView = (TextView) imageScrollViewHeader.findViewById(R.id.header_numbering_text);

        // Item clicks, long clicks and scroll events from both lists go to the same handlers in
        // this class.
        imageScrollView.setOnItemClickListener(this);
        imageScrollView.setOnItemLongClickListener(this);
        imageScrollView.addHeaderView(imageScrollViewHeader);

        imageScrollView.setAdapter(imageScrollAdapter);
        imageScrollView.setOnScrollListener(onScrollListenerForActionbar);

        imageGridAdapter = new MomentImageGridAdapter(this);
        imageGridViewHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.photo_image_list_header, null);

        scrollViewButton_in_GridView = (CheckBox) imageGridViewHeader.findViewById(R.id.header_scroll_view_button);
        scrollViewButton_in_GridView.setOnClickListener(viewModeButtonClickListener);

        gridViewButton_in_GridView = (CheckBox) imageGridViewHeader.findViewById(R.id.header_grid_view_button);
        gridViewButton_in_GridView.setOnClickListener(viewModeButtonClickListener);

        numberingText_in_GridView = (TextView) imageGridViewHeader.findViewById(R.id.header_numbering_text);

        imageGridView.setOnItemClickListener(this);
        imageGridView.setOnItemLongClickListener(this);
        imageGridView.addHeaderView(imageGridViewHeader);

        imageGridView.setAdapter(imageGridAdapter);
        imageGridView.setOnScrollListener(onScrollListenerForActionbar);
    }

    private void InitEditMode() {
        // Starts the edit toolbar offset by its own height with every action disabled.
        // switchToEditMode later animates translationY to 0, and updateEditModeButtons enables the
        // actions once something is checked.
        int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
        editModeLayout.setY(editLayoutHideY);

        togetherButton.setEnabled(false);
        togetherButton.setVisibility(View.VISIBLE);
        addToAlbumButton.setEnabled(false);
        addToAlbumButton.setVisibility(View.VISIBLE);
        downButton.setEnabled(false);
        downButton.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * SwipeRefresh
     */
    @Override
    public void onRefresh() {
        setVisibleActionbar(true);
        presenter.refreshItemList();
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_back_button) {
                presenter.onClickBackButton();
            } else if (v.getId() == R.id.actionbar_close_button) {
                presenter.onClickCloseButton();
            } else if (v.getId() == R.id.actionbar_editmode_button) {
                presenter.onClickEditModeButton();
            } else if (v.getId() == R.id.actionbar_checkall_button) {
                // isAllChecked is read as the actionbar reports it when the click arrives: true
                // selects every item through the presenter, and false clears the selection.
                AceHelper.nClick(TAG, "spvd", "selectall", null);
                if (actionbar.isAllChecked()) {
                    presenter.onClickCheckAllButton();
                } else {
                    presenter.onClickUncheckAllButton();
                }
            }
        }
    };

    private View.OnClickListener viewModeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.header_scroll_view_button) {
                AceHelper.nClick(TAG, "spv", "list", null);
                switchToScrollView();
            } else if (v.getId() == R.id.header_grid_view_button) {
                AceHelper.nClick(TAG, "spv", "thum", null);
                switchToGridView();
            }
        }
    };

    /**
     * If the scroll view is already active, the click on its CheckBox has just unchecked it, so it
     * is re-checked to keep the toggle matching the current view. Otherwise the list is reset to
     * the top before the views are swapped.
     */
    private void switchToScrollView() {
        if (!isScrollView) {
            isScrollView = true;
            imageScrollView.setSelection(0);
            updateViewType();
        } else {
            scrollViewButton_in_ScrollView.setChecked(true);
        }
    }

    /**
     * Mirror of switchToScrollView for the grid; switchToEditMode also calls it to force the grid
     * layout before editing starts.
     */
    private void switchToGridView() {
        if (isScrollView) {
            isScrollView = false;
            imageGridView.setSelection(0);
            updateViewType();
        } else {
            gridViewButton_in_GridView.setChecked(true);
        }
    }

    /**
     * OnItemClickListener for gridView and scrollView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists report here, and the list mode always comes from the grid adapter, so the
        // presenter gets the same mode whichever list was clicked.
        presenter.onItemClick(imageGridAdapter.getListMode(), position);
    }

    /**
     * OnItemLongClickListener for gridView and scrollView
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemLongClick(imageGridAdapter.getListMode(), position);
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * EditModeLayout OnClickListener
     */
    @OnClick(R.id.edit_mode_together_button)
    public void onAddTogether() {
        presenter.addTogetherPhoto();
    }

    @OnClick(R.id.edit_mode_add_to_album_button)
    public void onAddAlbum() {
        presenter.addToAlbum();
    }

    @OnClick(R.id.edit_mode_send_button)
    public void onEditModeSend(final View v) {
        presenter.onClickSendButton();
    }

    @OnClick(R.id.edit_mode_down_button)
    public void onEditModeDown(final View v) {
        presenter.onClickDownButton();
    }

    @Override
    public void onBackPressed() {
        // The presenter decides what back does from the current list mode; doDefaultBackPressed is
        // its way to reach the inherited back handling that this override otherwise replaces.
        presenter.onBackPressed(imageGridAdapter.getListMode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public NDriveBaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public String getIntentExtraString(String name) {
        Intent intent = getIntent();
        // Returns null when the extra is absent, for example when the activity was started without
        // the extras that startActivity puts in.
        return intent.getStringExtra(name);
    }

    @Override
    public void setTitleText(String titleText) {
        actionbar.setTitleText(titleText);
    }

    @Override
    public void setItemFetcher(PhotoMomentImageItemFetcher itemFetcher) {
        // Both adapters read the same fetcher, so the data is loaded once and serves either view.
        imageScrollAdapter.setItemFetcher(itemFetcher);
        imageGridAdapter.setItemFetcher(itemFetcher);
    }

    @Override
    public void showProgressUI() {
        // A visible swipe spinner already signals loading, so the separate progress indicator is
        // shown only when neither list is refreshing.
        if (!gridRefreshLayout.isRefreshing() && !scrollRefreshLayout.isRefreshing()) {
            showProgress();
        }
    }

    @Override
    public void hideProgressUI() {
        // Clears the main progress and both spinners, because either list may have started the
        // refresh.
        hideProgress();
        scrollRefreshLayout.setRefreshing(false);
        gridRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showSendToList() {
        String[] temp = getResources().getStringArray(R.array.send_to_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, temp);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.send_to_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in the send_to_list string array.
                presenter.onSendTo(which);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showMobileNetworkDialog() {
        SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.onAllowMobileNetwork();
            }
        }, new DialogInterface.OnClickListener() {
            // Declining the mobile network prompt does nothing here.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public void showErrorMessage(int errorCode, String message) {
        showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorCode, message);
    }

    @Override
    public void switchToNormalMode() {
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_extra_search_editmode_layout);
        actionbar.setListMode(ListMode.NORMAL);
        actionbar.hideSearchButton();

        // The exit runs only if the grid adapter was in edit mode. The toolbar slides down by its
        // height over 300 ms and is set GONE only when the animation ends, so it stays visible
        // while it slides.
        if (imageGridAdapter.getListMode().isEditMode()) {
            imageGridAdapter.setListMode(ListMode.NORMAL);
            imageGridAdapter.notifyDataSetChanged();
            // Animation
            int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
            editModeLayout.animate().translationY(editLayoutHideY).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    editModeLayout.setVisibility(View.GONE);
                }
            });
        }

        // Refreshes the title, the visible list, the header and the button states for the new
        // mode; the status bar takes the default actionbar color.
        updateActionBar();
        updateViewType();
        updateEditModeButtons();
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));
    }

    @Override
    public void switchToEditMode() {
        actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
        actionbar.setListMode(ListMode.EDIT);
        actionbar.hideSortButton();

        // Only a change from normal mode switches views and animates. The grid is forced first,
        // and because switchToGridView runs while the mode is still normal, its header is shown;
        // the updateViewType call below then hides it once the mode is EDIT.
        if (imageGridAdapter.getListMode().isNormalMode()) {
            if (isScrollView) {
                switchToGridView();
            }

            imageGridAdapter.setListMode(ListMode.EDIT);
            // Animation
            editModeLayout.animate().translationY(0).setDuration(300).setListener(null);
            editModeLayout.setVisibility(View.VISIBLE);
        }

        updateActionBar();
        updateViewType();
        updateEditModeButtons();
        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    @Override
    public void updateActionBar() {
        // presenter is still null when switchToNormalMode runs from initActionBar during onCreate,
        // so the title update waits until the presenter exists.
        if (presenter != null) {
            if (imageGridAdapter.getListMode().isNormalMode()) {
                updateActionBarNormalMode();
            } else {
                updateActionBarEditMode();
            }
        }
    }

    private void updateActionBarNormalMode() {
        final String title = presenter.getTitle();
        setTitleText(title);
        isActiveActionbarScroll = true;
    }

    private void updateActionBarEditMode() {
        int count = presenter.getCheckedCount();
        isActiveActionbarScroll = false;
        // With a count of 0 the plain edit title is used; with, say, 3 checked, the count variant
        // is used and setCountText(3) shows the number.
        final String title = (count == 0) ?
                getString(R.string.photo_gnb_edit_title) :
                getString(R.string.photo_gnb_edit_title_with_count);
        setTitleText(title);
        actionbar.setCountText(count);
        actionbar.setAllCheck(presenter.isAllChecked());
    }

    private void updateViewType() {
        // Each swap happens only when the other layout is visible, so repeated calls change
        // nothing. The toggles are set only in the header of the list being shown, and the grid
        // header is hidden in edit mode.
        if (isScrollView && gridRefreshLayout.getVisibility() == View.VISIBLE) {
            scrollRefreshLayout.setVisibility(View.VISIBLE);
            gridRefreshLayout.setVisibility(View.GONE);
        }

        if (!isScrollView && scrollRefreshLayout.getVisibility() == View.VISIBLE) {
            gridRefreshLayout.setVisibility(View.VISIBLE);
            scrollRefreshLayout.setVisibility(View.GONE);
        }

        if (isScrollView) {
            scrollViewButton_in_ScrollView.setChecked(true);
            gridViewButton_in_ScrollView.setChecked(false);
        } else {
            scrollViewButton_in_GridView.setChecked(false);
            gridViewButton_in_GridView.setChecked(true);

            if (imageGridAdapter.getListMode().isNormalMode()) {
                imageGridViewHeader.setVisibility(View.VISIBLE);
            } else {
                imageGridViewHeader.setVisibility(View.GONE);
            }
            // Only the grid adapter is refreshed here, because the list mode lives on it.
            imageGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateEditModeButtons() {
        // The actions are enabled exactly when at least one item is checked. While the presenter
        // is null during setup, the buttons keep the disabled state set by InitEditMode.
        if (presenter != null) {
            int count = presenter.getCheckedCount();
            if (count > 0) {
                togetherButton.setEnabled(true);
                addToAlbumButton.setEnabled(true);
                sendButton.setEnabled(true);
                downButton.setEnabled(true);
            } else {
                togetherButton.setEnabled(false);
                addToAlbumButton.setEnabled(false);
                sendButton.setEnabled(false);
                downButton.setEnabled(false);
            }
        }
    }

    @Override
    public void updateCount(int totalCount) {
        // Both headers get the count, so it is right whichever view is shown.
        numberingText_in_GridView.setText(Integer.toString(totalCount));
        numberingText_in_ScrollView.setText(Integer.toString(totalCount));
    }

    @Override
    public void onDataSetChanged() {
        // Both adapters share one fetcher, so both are told of changes even though only one list
        // is visible.
        imageScrollAdapter.notifyDataSetChanged();
        imageGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void doDefaultActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs the inherited result handling, which onActivityResult bypasses by forwarding to the
        // presenter.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doDefaultBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void doDefaultFinish() {
        finish();
    }
}
