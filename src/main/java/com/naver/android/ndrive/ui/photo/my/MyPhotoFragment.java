/*
 * Shows the user's photos in one of two grids, one ordered by shooting date with sticky headers
 * and pinch zoom between timeline densities, and one ordered by upload date. Both grids share one
 * MyPhotoAdapter and one MyPhotoItemFetcher. The visibility of the two swipe-refresh layouts is
 * the state that decides which fetcher, cached in ItemFetchManager, initItemFetcher binds. Fetch
 * callbacks drive the progress and refresh indicators, the empty view and the action bar title. In
 * edit or photo-add mode, taps toggle checked items in the fetcher, and the edit-menu buttons act
 * on those checked items.
 */
package com.naver.android.ndrive.ui.photo.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.MyPhotoItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteImageActionHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.photo.album.AlbumAddImageActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.transfer.UploadGateActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersGridView;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersGridViewWithPreviewThumb;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Also serves as the OnAddTogetherPhoto callback, so onAddTogetherAction can be reached from the
 * together-add screen with a group id as well as from the edit menu, which passes 0.
 */
public class MyPhotoFragment extends PhotoBaseFragment implements TogetherPhotoAddActivity.OnAddTogetherPhoto {

    /**
     * Passed as the screen key to every AceHelper.nClick stats call in this class.
     */
    private static final String TAG = MyPhotoFragment.class.getSimpleName();

    /**
     * Milliseconds the banner check waits after checkSpaceBanner posts it.
     */
    private static final int HANDLER_DELAY = 2000;
    /**
     * Used as the duration in milliseconds of both the banner slide-down animation and the
     * slide-up animation started by the close button.
     */
    private static final int BANNER_UP_DELAY = 500;

    /**
     * The sort popup and changeViewModeFromPhotoAdd always make one of these VISIBLE and the other
     * GONE, and initItemFetcher reads shootingDatesRefreshLayout's visibility to choose a fetcher.
     */
    private CustomSwipeRefreshLayout shootingDatesRefreshLayout;
    private CustomSwipeRefreshLayout updateDatesRefreshLayout;

    private GridView gridViewUpdateDates;
    private StickyGridHeadersGridViewWithPreviewThumb gridViewShootingDates;

    private LinearLayout emptyLayout;
    private TextView emptyDescText;
    private Button emptyButton;

    private ViewGroup bannerEntire;
    private TextView bannerBarUppereText;
    private TextView bannerBarLowerText;
    private ViewGroup bannerXButton;

    /**
     * One adapter backs both grids; itemFetcher is whichever cached fetcher is bound now and holds
     * both the items and the checked set.
     */
    private MyPhotoAdapter myPhotoAdapter;
    private MyPhotoItemFetcher itemFetcher;

    /**
     * With no injector the fragment runs as a normal tab, and the banner check is allowed to run.
     */
    public static MyPhotoFragment newInstance() {
        MyPhotoFragment fragment = new MyPhotoFragment();
        return fragment;
    }

    /**
     * Setting an injector puts the fragment in photo-add mode: onCreateView switches the adapter
     * to PHOTO_ADD, the banner check is skipped, cached checks are cleared on rebinding, and
     * onCountChanged can veto count updates.
     */
    public static MyPhotoFragment newInstance(PhotoFragmentInjector photoFragmentInjecor) {
        MyPhotoFragment fragment = new MyPhotoFragment();
        fragment.photoFragmentInjecor = photoFragmentInjecor;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before base work is done these steps wait, and onBaseWorkDone runs the same three calls
        // once it finishes.
        if (isBaseWorkDone()) {
            initItemFetcher();
            checkSpaceBanner();
            NotificationUtils.cancelNotification(getActivity(), NotificationUtils.NotificationGroupID.TOGETHER_VIEW);
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
        checkSpaceBanner();
        NotificationUtils.cancelNotification(getActivity(), NotificationUtils.NotificationGroupID.TOGETHER_VIEW);
    }

    /**
     * Removing a pending message 0 before posting a new one means repeated calls, such as from
     * onResume and onBaseWorkDone, collapse into a single check 2000 ms after the last call.
     */
    private void checkSpaceBanner() {
        if (photoFragmentInjecor == null) {

            if(checkSpaceHandler.hasMessages(0)){
                checkSpaceHandler.removeMessages(0);
            }

            Message msg = checkSpaceHandler.obtainMessage();
            msg.what = 0;
            checkSpaceHandler.sendMessageDelayed(msg, HANDLER_DELAY);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs on that thread.
     */
    protected Handler checkSpaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message fires two seconds after posting, by which time the fragment may be
            // detached, so a null activity skips the whole check.
            Activity activity = getActivity();
            if (activity != null) {
                Context context = activity.getApplicationContext();
                boolean showBanner = SettingsPreferences.getInstance(context).getShow1TbBanner();
                if (showBanner) {
                    if (SpaceUtils.isShowQuantityBanner(context)) {

                        // Animates translationY back to 0 from the offset set in onCreateView;
                        // clearing the listener stops a listener left by the close-button
                        // animation from setting the banner GONE when this animation ends.
                        bannerEntire.animate()
                                .translationY(0)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(BANNER_UP_DELAY)
                                .setListener(null);
                        bannerEntire.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds both grids, the edit-menu buttons, the empty view and the banner, and applies
        // photo-add mode when an injector was given.
        View view = inflater.inflate(R.layout.photo_my_photo_fragment, container, false);
        initBaseView(view);

        shootingDatesRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.shooting_dates_swipe_refresh_layout);
        shootingDatesRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        shootingDatesRefreshLayout.setOnRefreshListener(onRefreshListener);
        shootingDatesRefreshLayout.setEnabled(true);

        updateDatesRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.update_dates_swipe_refresh_layout);
        updateDatesRefreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        updateDatesRefreshLayout.setOnRefreshListener(onRefreshListener);
        updateDatesRefreshLayout.setEnabled(true);

        // Registering this fragment as the group button listener routes header check buttons to
        // onGroupCheckButtonClick.
        myPhotoAdapter = new MyPhotoAdapter((BaseActivity) getActivity());
        myPhotoAdapter.setOnGroupButtonClickListener(this);

        gridViewShootingDates = (StickyGridHeadersGridViewWithPreviewThumb) view.findViewById(R.id.my_photo_gridview_shooting_dates);
        gridViewShootingDates.setScrollThumb(view.findViewById(R.id.fast_scroll_preview_thumb));
        gridViewShootingDates.setAdapter(myPhotoAdapter);
        gridViewShootingDates.setOnItemClickListener(onItemClickListener);
        gridViewShootingDates.setOnScaleChangedListener(onScaleChangedListener);
        gridViewShootingDates.setOnItemLongClickListener(onItemLongClickListener);
        // Pull-to-refresh is enabled only when the grid is at its very top, so a downward swipe
        // while scrolled does not reload; for example, with row 0 scrolled 10 px under the
        // padding, its top is padding minus 10 and refresh stays disabled.
        gridViewShootingDates.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getCount() > 0) {
                    boolean isFirstItemVisible = view.getFirstVisiblePosition() == 0;
                    // Defaults to true while no child is laid out yet, so an empty first layout
                    // does not disable refresh.
                    boolean isTopOfFirstItem = true;
                    if (view.getChildAt(0) != null) {
                        isTopOfFirstItem = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }
                    if (shootingDatesRefreshLayout != null) {
                        shootingDatesRefreshLayout.setEnabled(isFirstItemVisible && isTopOfFirstItem);
                    }
                }
            }
        });

        // The upload-date grid has no scale listener, so timeline zooming exists only on the
        // shooting-date grid; its refresh rule matches the one above.
        gridViewUpdateDates = (GridView) view.findViewById(R.id.my_photo_gridview_update_dates);
        gridViewUpdateDates.setAdapter(myPhotoAdapter);
        gridViewUpdateDates.setOnItemClickListener(onItemClickListener);
        gridViewUpdateDates.setOnItemLongClickListener(onItemLongClickListener);
        gridViewUpdateDates.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getCount() > 0) {
                    boolean isFirstItemVisible = view.getFirstVisiblePosition() == 0;
                    boolean isTopOfFirstItem = true;
                    if (view.getChildAt(0) != null) {
                        isTopOfFirstItem = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }
                    if (updateDatesRefreshLayout != null) {
                        updateDatesRefreshLayout.setEnabled(isFirstItemVisible && isTopOfFirstItem);
                    }
                }
            }
        });

        // All five edit buttons are shown here; whether they can be pressed is decided by
        // setEnableEditModeButton from the checked count.
        togetherButton.setVisibility(View.VISIBLE);
        togetherButton.setOnClickListener(onClickListener);
        addToAlbumButton.setVisibility(View.VISIBLE);
        addToAlbumButton.setOnClickListener(onClickListener);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(onClickListener);
        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(onClickListener);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(onClickListener);

        emptyLayout = (LinearLayout) view.findViewById(R.id.photo_empty_layout);
        emptyDescText = (TextView) view.findViewById(R.id.photo_empty_desc_text);
        emptyDescText.setText(Html.fromHtml(getString(R.string.photo_my_empty_title)));
        emptyButton = (Button) view.findViewById(R.id.photo_empty_button);
        emptyButton.setOnClickListener(onClickListener);

        // The banner starts shifted up by the upload-mode layout height; the handler later
        // animates it back to translation 0, and the close button animates it back to minus this
        // same height.
        int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
        bannerEntire = (ViewGroup) view.findViewById(R.id.promotion_banner);
        bannerEntire.setY(-uploadLayoutHideY);
        // getActionBar can return null, in which case the banner's top is set to 0.
        if(getActivity().getActionBar() != null) {
            bannerEntire.setTop(getActivity().getActionBar().getHeight());
        } else {
            bannerEntire.setTop(0);
        }
        bannerEntire.setOnClickListener(onClickListener);
        bannerBarUppereText = (TextView) view.findViewById(R.id.upper_textview);
        bannerBarUppereText.setText(Html.fromHtml(getString(R.string.banner_upper_message)));
        bannerBarLowerText = (TextView) view.findViewById(R.id.lower_textview);
        bannerBarLowerText.setText(Html.fromHtml(getString(R.string.banner_lower_message)));
        bannerXButton = (ViewGroup) view.findViewById(R.id.banner_btn_x);
        bannerXButton.setOnClickListener(onClickListener);
        // Photo-add mode: items are checked for adding instead of edited, fast scroll is off and
        // the view's padding is removed.
        if (photoFragmentInjecor != null) {
            myPhotoAdapter.setListMode(ListMode.PHOTO_ADD);
            gridViewShootingDates.setFastScrollEnabled(false);
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    /**
     * Restores a hidden action bar before reloading so the list header area is visible again while
     * the reload runs.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (getActivity().getActionBar() != null && getActivity().getActionBar().isShowing() == false) {
                setVisibleActionbar(true);
            }
            refresh();
        }
    };

    /**
     * In PHOTO_ADD or EDIT mode a tap toggles the item at the position, updates its header's check
     * count, redraws, and updates the title and buttons; in every other mode it opens the photo
     * viewer at that position.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (myPhotoAdapter.getListMode()) {
                case PHOTO_ADD:
                case EDIT:
                    itemFetcher.toggleChecked(position);
                    myPhotoAdapter.setHeaderCheckCount(position);
                    myPhotoAdapter.notifyDataSetChanged();
                    setActionBarTitle();
                    setEnableEditModeButton();
                    break;
                case NORMAL:
                default:
                    startPhotoViewerActivity(itemFetcher, position);
                    break;
            }
        }
    };


    /**
     * Always returns true so the long press is consumed, including when nothing happens; a long
     * press in normal mode outside the year view enters edit mode with the pressed item checked.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (photoListener == null) {
                return true;
            }

            // timeline type 2 is the year view, where selection is not offered
            if (myPhotoAdapter.getListMode().isNormalMode() && myPhotoAdapter.getTimelineType() != 2) {
                // The mode change comes before the toggle because onModeChange in this class
                // clears all checked items.
                photoListener.onModeChange(ListMode.EDIT);
                itemFetcher.toggleChecked(position);
                myPhotoAdapter.setHeaderCheckCount(position);
                myPhotoAdapter.notifyDataSetChanged();
                setActionBarTitle();
                setEnableEditModeButton();
            }
            return true;
        }
    };

    /**
     * Dispatches by view id for the edit-menu buttons, the empty-view upload button and the banner
     * with its close button; every branch except the empty-view button logs a stats event first.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_mode_together_button) {
                AceHelper.nClick(TAG, "phe", "together", null);
                // Group id 0 is passed when the together action starts from the edit menu.
                onAddTogetherAction(0);
            } else if (v.getId() == R.id.edit_mode_add_to_album_button) {
                AceHelper.nClick(TAG, "phe", "album", null);
                addToAlbum();
            } else if (v.getId() == R.id.edit_mode_send_button) {
                AceHelper.nClick(TAG, "phe", "send", null);
                doSend();
            } else if (v.getId() == R.id.edit_mode_down_button) {
                AceHelper.nClick(TAG, "phe", "down", null);
                // Download first checks the network setting, which may ask the user before
                // downloading.
                checkMobileNetwork();
            } else if (v.getId() == R.id.edit_mode_delete_button) {
                AceHelper.nClick(TAG, "phe", "del", null);
                showDeleteConfirmDialog();
            } else if (v.getId() == R.id.photo_empty_button) {
                Intent intent = new Intent(getActivity(), UploadGateActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.banner_btn_x) {
                // Saving false means later handler runs skip the banner; the slide-up animation
                // then sets it GONE in onAnimationEnd.
                SettingsPreferences.getInstance(getActivity().getApplicationContext()).setShow1TbBanner(false);

                int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
                bannerEntire.animate()
                        .translationY(-uploadLayoutHideY)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(BANNER_UP_DELAY)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                bannerEntire.setVisibility(View.GONE);
                            }
                        });
            } else if (v.getId() == R.id.promotion_banner) {
                // Tapping the banner body opens the upgrade-space page.
                AceHelper.nClick(TAG, "evt", "upgrade_top", null);
                SpaceUtils.openUpgradeSpaceUrl(getActivity());
            }
        }
    };

    /**
     * Records the scale and item at gesture start and compares at the end: a smaller end scale,
     * for example from 1.0 to 0.6, calls pinchAction; a larger one calls zoomAction; equal scales
     * do nothing.
     */
    private StickyGridHeadersGridView.OnScaleChangedListener onScaleChangedListener = new StickyGridHeadersGridView.OnScaleChangedListener() {
        float startScale = 0.0f;
        int selectedItemPosition = 0;

        @Override
        public void onScaleBegin(float startScale, int selectedItemPosition) {
            this.startScale = startScale;
            this.selectedItemPosition = selectedItemPosition;
        }

        @Override
        public void onScaleEnd(float endScale) {
            // Zoom gestures are ignored in edit and add-together modes, so the column count never
            // changes while items are checked.
            if (myPhotoAdapter != null && !myPhotoAdapter.getListMode().isEditMode() && !myPhotoAdapter.getListMode().isAddTogetherPhotoMode()) {
                if (startScale > endScale) {
                    pinchAction(selectedItemPosition);
                } else if (startScale < endScale) {
                    zoomAction(selectedItemPosition);
                }
            }
        }
    };

    /**
     * Steps one level toward denser views: day to month with 5 columns, month to year with 8
     * columns, and year stays unchanged; a negative position, meaning no item under the gesture,
     * falls back to the first visible item.
     */
    private void pinchAction(int selectedItemPosition) {
        if (selectedItemPosition < 0) {
            selectedItemPosition = gridViewShootingDates.getFirstVisiblePosition();
        }

        // timeline types: 0 = day, 1 = month, 2 = year
        switch (myPhotoAdapter.getTimelineType()) {
            case 0:
                gridViewShootingDates.setNumColumns(5);
                gridViewShootingDates.setSelection(selectedItemPosition);
                gridViewShootingDates.setAdapter(myPhotoAdapter);
                if (photoListener != null) {
                    photoListener.onActionBarEnabledRightButton(true);
                    photoListener.onActionBarVisibleRightButton(View.VISIBLE);
                }
                myPhotoAdapter.setTimelineType(1);
                AceHelper.nClick(TAG, "pho", "month", null);
                break;
            case 1:
                gridViewShootingDates.setNumColumns(8);
                gridViewShootingDates.setSelection(selectedItemPosition);
                gridViewShootingDates.setAdapter(myPhotoAdapter);
                if (photoListener != null) {
                    photoListener.onActionBarEnabledRightButton(false);
                    // In the year view the right action bar button is disabled and hidden,
                    // matching the long-press rule that offers no selection there.
                    photoListener.onActionBarVisibleRightButton(View.GONE);
                }
                myPhotoAdapter.setTimelineType(2);
                AceHelper.nClick(TAG, "pho", "year", null);
                break;
            default:
                break;
        }
    }

    /**
     * Steps one level toward larger thumbnails: month to day with 3 columns, year to month with 5
     * columns, and day stays; for example, a zoom in the 8-column year view goes to 5 columns and
     * type 1.
     */
    private void zoomAction(int selectedItemPosition) {
        if (selectedItemPosition < 0) {
            selectedItemPosition = gridViewShootingDates.getFirstVisiblePosition();
        }

        switch (myPhotoAdapter.getTimelineType()) {
            case 1:
                gridViewShootingDates.setNumColumns(3);
                gridViewShootingDates.setSelection(selectedItemPosition);
                gridViewShootingDates.setAdapter(myPhotoAdapter);
                if (photoListener != null) {
                    photoListener.onActionBarEnabledRightButton(true);
                    photoListener.onActionBarVisibleRightButton(View.VISIBLE);
                }
                myPhotoAdapter.setTimelineType(0);
                AceHelper.nClick(TAG, "pho", "day", null);
                break;
            case 2:
                gridViewShootingDates.setNumColumns(5);
                gridViewShootingDates.setSelection(selectedItemPosition);
                gridViewShootingDates.setAdapter(myPhotoAdapter);
                if (photoListener != null) {
                    photoListener.onActionBarEnabledRightButton(true);
                    photoListener.onActionBarVisibleRightButton(View.VISIBLE);
                }
                myPhotoAdapter.setTimelineType(1);
                AceHelper.nClick(TAG, "pho", "month", null);
                break;
            default:
                break;
        }
    }

    /**
     * Every mode change clears all checks, so the new mode starts with nothing selected;
     * setEnableEditModeButton at the end therefore sees a count of 0 and disables all five edit
     * buttons.
     */
    @Override
    public void onModeChange(ListMode mode) {

        super.onModeChange(mode);

        if (itemFetcher != null) {
            itemFetcher.clearCheckedItems();
        }
        if (myPhotoAdapter != null) {
            myPhotoAdapter.setListMode(mode);
            myPhotoAdapter.notifyDataSetChanged();
        }

        if (mode.isNormalMode()) {
            hideEditMenu();
        } else {
            showEditMenu();
        }

        // The height change for the edit menu is applied only to the grid whose layout is visible.
        if (shootingDatesRefreshLayout.getVisibility() == View.VISIBLE) {
            toggleHeightForEditMenu(gridViewShootingDates);
        }
        if (updateDatesRefreshLayout.getVisibility() == View.VISIBLE) {
            toggleHeightForEditMenu(gridViewUpdateDates);
        }
        setEnableEditModeButton();
    }

    /**
     * The visible layout decides the binding: shooting-date order when its layout is VISIBLE,
     * upload-date order in every other case.
     */
    private void initItemFetcher() {
        if (shootingDatesRefreshLayout.getVisibility() == View.VISIBLE) {
            initItemFetcherShootingDate();
        } else {
            initItemFetcherUpdateDate();
        }
    }

    /**
     * Reuses the fetcher cached under PHOTO_ULOAD_DATE so the loaded items and checks survive
     * resumes; a new fetcher is created and registered only when none is cached.
     */
    private void initItemFetcherUpdateDate() {
        ItemFetchManager manager = ItemFetchManager.getInstance();

        if (manager.hasFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE)) {
            itemFetcher = (MyPhotoItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE);
            setActionBarEnabledRightButton();

            // In photo-add mode a reused fetcher's old checks are cleared so earlier selections do
            // not carry into a new add.
            if (photoFragmentInjecor != null) {
                itemFetcher.clearCheckedItems();
            }
        } else {
            itemFetcher = new MyPhotoItemFetcher();
            manager.addFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE, itemFetcher);
        }

        if (itemFetcher != null) {
            // The callback is set again on every bind so that a cached fetcher reports to this
            // fragment instance.
            itemFetcher.setCallback(onFetchCallback);

            // The progress spinner is shown only for an empty list with no swipe indicator
            // running, so two loading indicators never appear together.
            if (itemFetcher.getItemCount() <= 0 && shootingDatesRefreshLayout.isRefreshing() == false && updateDatesRefreshLayout.isRefreshing() == false) {
                showProgress(true);
            }
            // false selects upload-date ordering; initItemFetcherShootingDate passes true, and
            // apart from that and the cache key the two methods match.
            itemFetcher.setFetchOrder(false);
        }
        if (myPhotoAdapter != null) {
            myPhotoAdapter.setItemFetcher(itemFetcher);
        }
    }

    /**
     * Same binding steps as the upload-date version, using the PHOTO_SHOOTING_DATE cache key and
     * fetch order true.
     */
    private void initItemFetcherShootingDate() {
        ItemFetchManager manager = ItemFetchManager.getInstance();

        if (manager.hasFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE)) {
            itemFetcher = (MyPhotoItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE);
            setActionBarEnabledRightButton();

            if (photoFragmentInjecor != null) {
                itemFetcher.clearCheckedItems();
            }
        } else {
            itemFetcher = new MyPhotoItemFetcher();
            manager.addFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE, itemFetcher);
        }

        if (itemFetcher != null) {
            itemFetcher.setCallback(onFetchCallback);

            if (itemFetcher.getItemCount() <= 0 && shootingDatesRefreshLayout.isRefreshing() == false && updateDatesRefreshLayout.isRefreshing() == false) {
                showProgress(true);
            }
            itemFetcher.setFetchOrder(true);
        }

        if (myPhotoAdapter != null) {
            myPhotoAdapter.setItemFetcher(itemFetcher);
        }
    }

    /**
     * Routes fetcher results into the UI; every path except onFetchAllComplete hides the progress
     * spinner.
     */
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {

        @Override
        public void onCountChange(int count) {
            hideProgress();
            // When an injector returns false from onCountChanged, only the refresh indicators stop
            // and the title and empty view are left unchanged.
            if (photoFragmentInjecor != null && photoFragmentInjecor.onCountChanged(count) == false) {
                shootingDatesRefreshLayout.setRefreshing(false);
                updateDatesRefreshLayout.setRefreshing(false);
            } else {
                // A count of 0 stops the indicators here; non-zero counts leave them running until
                // onFetchComplete or onFetchError.
                if (count == 0) {
                    shootingDatesRefreshLayout.setRefreshing(false);
                    updateDatesRefreshLayout.setRefreshing(false);
                }

                if (photoListener != null) {
                    photoListener.onSetActionBarTitle();
                }
                setEmptyView();
            }
        }

        @Override
        public void onFetchComplete() {
            hideProgress();
            shootingDatesRefreshLayout.setRefreshing(false);
            updateDatesRefreshLayout.setRefreshing(false);

            if (photoListener != null) {
                photoListener.onSetActionBarTitle();
            }
            if (myPhotoAdapter != null) {
                // In edit mode the title is set again so the checked count shown matches the newly
                // loaded items.
                if (myPhotoAdapter.getListMode().isEditMode()) {
                    setActionBarTitle();
                }
                myPhotoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFetchAllComplete() {
        }

        @Override
        public void onFetchError(int errorCode, String message) {
            hideProgress();
            shootingDatesRefreshLayout.setRefreshing(false);
            updateDatesRefreshLayout.setRefreshing(false);

            // Errors are reported against the NPHOTO server type with the fetcher's message and
            // code.
            showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, message, errorCode);
        }
    };

    /**
     * Called only from onCountChange, after a fetcher has been bound; it shows the empty layout
     * exactly when the fetcher holds zero items.
     */
    private void setEmptyView() {
        if (itemFetcher.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        setActionBarEnabledRightButton();
    }

    @Override
    public void onGroupCheckButtonClick(View v) {
        super.onGroupCheckButtonClick(v);
        AceHelper.nClick(TAG, "phe", "groupall", null);
        setActionBarTitle();
        setEnableEditModeButton();
    }

    /**
     * Changes the title only in edit mode with a listener and fetcher present; for example, 3
     * checked items give the count title with count 3, and 0 gives the plain edit title with count
     * 0.
     */
    private void setActionBarTitle() {
        if (myPhotoAdapter != null
            && myPhotoAdapter.getListMode().isEditMode()
            && photoListener != null
            && itemFetcher != null) {
            String title = getString(R.string.photo_gnb_edit_title);

            int itemCount = itemFetcher.getCheckedCount();
            if (itemCount > 0) {
                title = getString(R.string.photo_gnb_edit_title_with_count);
            }
            photoListener.onActionBarChangeTitle(title);
            photoListener.onActionBarChangeTitleCount(itemCount);
        }
    }

    /**
     * All five edit buttons are enabled together when at least one item is checked and disabled
     * together otherwise, including when no fetcher is bound.
     */
    private void setEnableEditModeButton(){
        if (itemFetcher != null && itemFetcher.getCheckedCount() > 0) {
            togetherButton.setEnabled(true);
            addToAlbumButton.setEnabled(true);
            sendButton.setEnabled(true);
            downButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            togetherButton.setEnabled(false);
            addToAlbumButton.setEnabled(false);
            sendButton.setEnabled(false);
            downButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    private void checkMobileNetwork() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        // When the network setting allows transfers the download starts at once; otherwise it
        // starts only from the mobile network dialog's click callback.
        if (isTransferNetworkAvailable) {
            doDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            });
        }
    }

    /**
     * Shows a popup with two sort choices whose check marks reflect which layout is visible;
     * choosing the current order only dismisses, while choosing the other one swaps layouts,
     * rebinds the fetcher, tells the listener which tab is active and reloads.
     */
    public void onSortButton() {
        final View sortPopupLayout = getActivity().getLayoutInflater().inflate(R.layout.photo_my_photo_sort_popup_layout, null);
        final PopupWindow sortPopupWindow = new PopupWindow(sortPopupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        final View shootingDateCheck = sortPopupLayout.findViewById(R.id.my_photo_sort_shooting_date_check);
        final View uploadDateCheck = sortPopupLayout.findViewById(R.id.my_photo_sort_upload_date_check);

        shootingDateCheck.setActivated(shootingDatesRefreshLayout.getVisibility() != View.GONE);
        uploadDateCheck.setActivated(updateDatesRefreshLayout.getVisibility() != View.GONE);

        View shootingDateLayout = sortPopupLayout.findViewById(R.id.my_photo_sort_shooting_date_layout);
        shootingDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (shootingDateCheck.isActivated() == false) {
                    updateDatesRefreshLayout.setVisibility(View.GONE);
                    shootingDatesRefreshLayout.setVisibility(View.VISIBLE);
                    setActionBarEnabledRightButton();
                    initItemFetcher();
                    if (photoListener != null) {
                        // true marks the shooting-date tab and false, below, the upload-date tab.
                        photoListener.onSetCheckTab(true);
                        photoListener.onSetActionBarTitle();
                    }
                    refresh();
                }
                sortPopupWindow.dismiss();
            }
        });

        View uploadDateLayout = sortPopupLayout.findViewById(R.id.my_photo_sort_upload_date_layout);
        uploadDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (uploadDateCheck.isActivated() == false) {
                    updateDatesRefreshLayout.setVisibility(View.VISIBLE);
                    shootingDatesRefreshLayout.setVisibility(View.GONE);
                    setActionBarEnabledRightButton();
                    initItemFetcher();
                    if (photoListener != null) {
                        photoListener.onSetCheckTab(false);
                        photoListener.onSetActionBarTitle();
                    }
                    refresh();
                }
                sortPopupWindow.dismiss();
            }
        });

        // Places the popup 8 dp from the right and 8 dp below the top of the action bar's custom
        // view; at density 2.0, 8 * 2 + 0.5 = 16.5 truncates to 16 px, so y is 16 plus that view's
        // screen y.
        int[] pos = new int[2];
        getActivity().getActionBar().getCustomView().getLocationOnScreen(pos);
        float scale = getResources().getDisplayMetrics().density;
        int x = (int) (8 * scale + 0.5f);
        int y = (int) (8 * scale + 0.5f) + pos[1];
        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sortPopupWindow.showAtLocation(getActivity().getActionBar().getCustomView(), Gravity.TOP | Gravity.RIGHT, x, y);
    }

    /**
     * Runs a download worker over the bound fetcher; on completion it returns to normal mode and
     * opens the download list, unless the activity is gone or finishing.
     */
    private void doDownload() {
        showProgress(true);

        final DownloadWorker<MyPhoto> downloadWorker = new DownloadWorker<>(getActivity(), itemFetcher);
        downloadWorker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (photoListener != null) {
                    photoListener.onModeChange(ListMode.NORMAL);
                }

                hideProgress();
                Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                startActivity(intent);
            }
        });

        WorkerManager.getInstance().executeWorker(downloadWorker);
    }

    /**
     * Shows the checked count in the confirmation; the user's answer comes back through
     * onDialogClick.
     */
    private void showDeleteConfirmDialog() {
        CommonDialog commonDialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(itemFetcher.getCheckedCount()));
        commonDialog.show(getFragmentManager(), CommonDialog.TAG);
    }

    /**
     * Only a yes on the delete confirmation starts the delete; every other dialog type is passed
     * to the base class.
     */
    @Override
    public void onDialogClick(DialogType type, int id) {
        switch (type) {
            case ServerFileDeleteConfirm:
                if (id == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            default:
                super.onDialogClick(type, id);
                break;
        }
    }

    /**
     * Deletes the checked items: each success removes the item from the list and its header group,
     * each failure shows a toast, and onComplete then clears checks and redraws; for example, 5
     * checked with 1 failure gives one failure toast and then a completion toast for 4.
     */
    private void doDelete() {
        showProgress(true);

        DeleteImageActionHelper helper = new DeleteImageActionHelper((BaseActivity) getActivity());
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<MyPhoto>() {
            @Override
            public void onComplete(int successCount, int errorCount) {
                if (getActivity() == null) {
                    return;
                }

                hideProgress();
                if (successCount > 0) {
                    showShortToast(getString(R.string.dialog_message_delete_complete, successCount));
                }

                itemFetcher.clearCheckedItems();
                myPhotoAdapter.notifyDataSetChanged();
                setActionBarTitle();
                setEnableEditModeButton();
            }

            @Override
            public void onSuccess(MyPhoto item) {
                itemFetcher.removeItem(item);
                itemFetcher.removeItemFromHeader(item);
            }

            @Override
            public void onError(MyPhoto item, int errorCode) {
                if (getActivity() == null) {
                    return;
                }

                // The failure toast names the file by the last path segment of its href, together
                // with the error code.
                String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getHref()), errorCode);
                showShortToast(message);
            }
        });
        //noinspection unchecked
        helper.performActions(itemFetcher.getCheckedItems());
    }

    /**
     * Only records the select-all stats event.
     */
    @Override
    public void onCheckAll(boolean checked) {
        AceHelper.nClick(TAG, "phe", "selectall", null);
    }

    /**
     * Lists the send targets from R.array.send_to_list; each target receives the checked items
     * converted to PropStats, and nothing happens unless the host activity is an
     * NDriveBaseActivity.
     */
    private void doSend() {
        final String[] list = this.getResources().getStringArray(R.array.send_to_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.send_to_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                if (activity instanceof NDriveBaseActivity) {
                    // positions follow the order of R.array.send_to_list
                    switch (which) {
                        case 0:
                            SendHelper.sendToCafeApp((NDriveBaseActivity) activity,ModelConverter.toPropStats(itemFetcher.getCheckedItems()));
                            AceHelper.nClick(TAG, "snd", "2cafe", null);
                            break;
                        case 1:
                            SendHelper.sendToBlogApp((NDriveBaseActivity) activity,ModelConverter.toPropStats(itemFetcher.getCheckedItems()));
                            AceHelper.nClick(TAG, "snd", "2blog", null);
                            break;
                        case 2:
                            SendHelper.sendToMailApp((NDriveBaseActivity) activity,ModelConverter.toPropStats(itemFetcher.getCheckedItems()));
                            AceHelper.nClick(TAG, "snd", "2mail", null);
                            break;
                        case 3:
                            SendHelper.sendToPholarApp((NDriveBaseActivity) activity,ModelConverter.toPropStats(itemFetcher.getCheckedItems()));
                            AceHelper.nClick(TAG, "snd", "2pholar", null);
                            break;
                        case 4:
                            SendHelper.sendToOtherApps((NDriveBaseActivity) activity,ModelConverter.toPropStats(itemFetcher.getCheckedItems()));
                            AceHelper.nClick(TAG, "snd", "2apps", null);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public int getTimelineType() {
        // Falls back to 0, the day view, when no adapter exists yet.
        return myPhotoAdapter != null ? myPhotoAdapter.getTimelineType() : 0;
    }

    @Override
    public int getItemCount() {
        // Returns -1 when no fetcher is bound, which separates an unbound list from an empty one
        // with 0 items.
        return itemFetcher != null ? itemFetcher.getItemCount() : -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request always re-binds the fetcher. A full reload follows only when the result is
        // OK and the "refresh" extra is true.
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_VIEWER:
                // Rebinding first points the callback and adapter at the cached fetcher again
                // before any reload.
                initItemFetcher();

                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean isRefresh = data.getBooleanExtra("refresh", false);

                    if (isRefresh) {
                        refresh();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reloads the bound fetcher from the start; it does nothing without a fetcher or an attached
     * activity.
     */
    private void refresh() {
        if (itemFetcher == null || getActivity() == null) {
            return;
        }

        // The spinner is skipped while a swipe indicator is already showing.
        if (shootingDatesRefreshLayout.isRefreshing() == false && updateDatesRefreshLayout.isRefreshing() == false) {
            showProgress(true);
        }

        // Checks are cleared before reloading, and the grid redrawn, so no checked set outlives
        // the items it refers to.
        if (itemFetcher.getCheckedCount() > 0) {
            itemFetcher.clearCheckedItems();
            if (myPhotoAdapter != null) {
                myPhotoAdapter.notifyDataSetChanged();
            }
        }
        // Fetch history is cleared first so forceFetchCount from index 0 fetches again instead of
        // reusing pages already loaded.
        itemFetcher.clearFetchHistory();
        itemFetcher.forceFetchCount((BaseActivity) getActivity(), 0);
        setActionBarTitle();
    }

    /**
     * Needs at least one checked item; it collects their image ids and sends them to the photo-add
     * screen for the given group, using the selected header title as the default title when it is
     * not empty.
     */
    @Override
    public void onAddTogetherAction(int groupId) {
        if (itemFetcher.getCheckedCount() >= 1) {
            SparseArray<MyPhoto> items = itemFetcher.getCheckedItems();
            ArrayList<Long> imageList = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                MyPhoto item = items.valueAt(i);
                imageList.add(item.getImageId());
            }

            String headerTitle = myPhotoAdapter.getSelectedHeaderTitle();

            // More than 2000 ids shows the max-count dialog instead; 2000 is still allowed and
            // 2001 is refused.
            if (imageList.size() > 2000) {
                showDialog(DialogType.TogetherAddImageMaxCount);
            } else {
                PhotoAddManager.getInstance().setPhotoAddParam(groupId, "", null, imageList, null, null);
                if (!StringUtils.isEmpty(headerTitle)) {
                    PhotoAddManager.getInstance().setDefalutTitle(headerTitle);
                }
                PhotoAddManager.startPhotoAddActivity(getActivity());

            }
        }
    }

    /**
     * Passes the checked image ids as strings to the album-add screen; with nothing checked it
     * does nothing.
     */
    private void addToAlbum() {
        if (itemFetcher.getCheckedCount() > 0) {
            SparseArray<MyPhoto> items = itemFetcher.getCheckedItems();
            ArrayList<String> imageList = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                MyPhoto item = items.valueAt(i);
                imageList.add(Long.toString(item.getImageId()));
            }

            int itentFlag = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            AlbumAddImageActivity.startActivityForResult(getActivity(), itentFlag, imageList, AlbumAddImageActivity.REQUEST_CODE_ADD_ALBUM);
        }
    }

    /**
     * Type 0 selects shooting-date order and any other value selects upload-date order; unlike the
     * sort popup, the listener is not told about the tab change.
     */
    public void changeViewModeFromPhotoAdd(int type) {
        if (type == 0) {
            updateDatesRefreshLayout.setVisibility(View.GONE);
            shootingDatesRefreshLayout.setVisibility(View.VISIBLE);
            initItemFetcher();
            refresh();
        } else {
            updateDatesRefreshLayout.setVisibility(View.VISIBLE);
            shootingDatesRefreshLayout.setVisibility(View.GONE);
            initItemFetcher();
            refresh();
        }
    }
}
