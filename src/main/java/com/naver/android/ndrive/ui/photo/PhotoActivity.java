/*
 * Runs a five-page photo pager (my photos, albums, photo folders, device media, moments), and the
 * current page index picks the action bar layout, title, count and status bar color in both normal
 * and edit list modes. Page fragments call back through OnPhotoListener to change titles, counts
 * and buttons. Action bar clicks and the back key either toggle the mode or hand off to the
 * current fragment. A local broadcast receiver sets the refresh flag when a transfer of mode 2 or
 * 3 finishes, and the upload gate result later consumes that flag by forcing both my-photo
 * fetchers to refetch. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.naver.android.ndrive.ui.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.MyPhotoItemFetcher;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.ui.photo.album.AlbumAddImageActivity;
import com.naver.android.ndrive.ui.photo.folder.PhotoFolderFragment;
import com.naver.android.ndrive.ui.photo.my.MyPhotoFragment;
import com.naver.android.ndrive.ui.search.PhotoSearchActivity;
import com.naver.android.ndrive.ui.widget.viewpager.NDriveViewPager;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

public class PhotoActivity extends NDriveSlideMenuActivity implements PhotoBaseFragment.OnPhotoListener {
    private static final String TAG = PhotoActivity.class.getSimpleName();

    /**
     * Chooses which fetcher's count setActionBarTitle reads for page 0: shooting date when true,
     * upload date when false. It is changed only by onSetCheckTab while page 0 is showing.
     */
    private boolean myPhotoShootingDateState = true;

    private static final int HIDE_LOCATION_LAYOUT_DELAY = 3000;
    private static final int DEFATUL_POSITION = 200;

    private PhotoPagerAdapter pagerAdapter;

    private NDriveViewPager viewPager;

    /**
     * Cached page fragment, refreshed from getCurrentFragment() by the mode switches, the title
     * code and the click handlers. getCurrentPath and getCurrentPathFetcherItemType read whatever
     * was last stored here and do not query again.
     */
    private PhotoBaseFragment currentFragment;

    /**
     * Set by transferReceiver and cleared when the upload gate result is handled, so the fetchers
     * refetch at most once per batch of finished transfers.
     */
    protected boolean refresh = false;

    @Override
    public void onBaseWorkFailed() {
    }

    /**
     * initViews must run before initActionBar, because setNormalMode reads
     * viewPager.getCurrentItem() and would fail on a null pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity);

        initViews();
        initActionBar();
        showPhotoGuideDialog();

        isRootActivity = true;

        registerTransferLocalBroadcastReceiver();
    }

    /**
     * Moves the existing pager to the page named by the new intent, with animation. setIntent is
     * not called, so getIntent() still returns the launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (viewPager != null) {
            viewPager.setCurrentItem(intent, true);
        }
    }

    private void initViews() {
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (NDriveViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onChangePosition(0, position);

                // Same page-to-layout choice as setNormalMode: page 0 gets the sort button, page 3
                // the white layout, page 2 the folder layout, and pages 1 and 4 the plain layout.
                // Keep both places in step when pages change.
                if (position == 0) {
                    actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_sort_search_editmode_layout);
                    actionbar.setWhiteLayout(false);
                } else if (position == 3) {
                    actionbar.setCustomView(R.layout.actionbar_white_with_menu_title_extra_search_editmode_layout);
                    actionbar.setWhiteLayout(true);
                } else if (position == 2) {
                    actionbar.setCustomView(R.layout.actionbar_normal_for_folder);
                    actionbar.setWhiteLayout(false);
                } else {
                    actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_search_editmode_layout);
                    actionbar.setWhiteLayout(false);
                }

                setActionBarTitle();

                // Only the device media page (3) uses the white status bar, matching its white
                // action bar.
                if (position == 3) {
                    setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
                } else {
                    setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));
                }

                PhotoBaseFragment currentFragment = (PhotoBaseFragment) pagerAdapter.getItem(position);
                currentFragment.setVisibleActionbar(true);
            }
        });
        viewPager.setSwipeButtons(findViewById(R.id.photo_left_swipe_button), findViewById(R.id.photo_right_swipe_button));

        // The id order sets the page index for each indicator: 0 my, 1 album, 2 photo folder, 3
        // device, 4 moment.
        viewPager.setLocationViews(findViewById(R.id.photo_location_layout),
                new int[]{R.id.photo_location_my_image, R.id.photo_location_album_image, R.id.photo_location_photo_folder_image, R.id.photo_location_device_image,
                        R.id.photo_location_moment_image});

        // The first page comes from the launch intent and is shown without animation.
        viewPager.setCurrentItem(getIntent(), false);
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        setNormalMode();
    }

    /**
     * Reached from initActionBar, from onBackPressed while editing, and from onModeChange. The
     * action bar is switched before the fragment is told, so onModeChange in the fragment sees the
     * normal layout already in place.
     */
    private void setNormalMode() {
        actionbar.setListMode(ListMode.NORMAL);
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_sort_search_editmode_layout);
            actionbar.setWhiteLayout(false);
        } else if (position == 3) {
            actionbar.setCustomView(R.layout.actionbar_white_with_menu_title_extra_search_editmode_layout);
            actionbar.setWhiteLayout(true);
        } else if (position == 2) {
            actionbar.setCustomView(R.layout.actionbar_normal_for_folder);
            actionbar.setWhiteLayout(false);
        } else {
            actionbar.setCustomView(R.layout.actionbar_normal_with_menu_title_extra_search_editmode_layout);
            actionbar.setWhiteLayout(false);
        }

        currentFragment = (PhotoBaseFragment) getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onModeChange(ListMode.NORMAL);
        }
        // Edit mode turns swiping off so a selection stays on one page, and this turns it back on.
        viewPager.setSwipe(true);

        setActionBarTitle();
        setVisiblityOpenTaskMenuButton(View.VISIBLE);
        setEnableDrawerLayout(true);

        if (position == 3) {
            setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
        } else {
            setStatusBarColor(getResources().getColor(R.color.actionbar_background_default));
        }
    }

    /**
     * Example: on page 2 the folder edit layout (second title and count) appears with check-all.
     * On page 0 the sort button stays and check-all is hidden. Page 3 shows check-all. Pages 1 and
     * 4 hide both sort and check-all. The drawer and task-menu button are disabled until
     * setNormalMode runs.
     */
    private void setEditMode() {
        int position = viewPager.getCurrentItem();
        if (position == 2) {
            actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_title2_extra2_checkall_layout);
        } else {
            actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
        }
        actionbar.setListMode(ListMode.EDIT);
        if (position != 0) {
            actionbar.hideSortButton();
        }

        if(position == 3 || position == 2) {
            actionbar.showAllCheck();
        } else {
            actionbar.hideAllCheck();
        }

        currentFragment = (PhotoBaseFragment) getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onModeChange(ListMode.EDIT);
        }
        viewPager.setSwipe(false);

        setActionBarTitle();
        setVisiblityOpenTaskMenuButton(View.GONE);
        setEnableDrawerLayout(false);

        setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
    }

    @Override
    public void onSetActionBarTitle() {
        setActionBarTitle();
    }

    /**
     * Works out a title resource and, in normal mode, an item count from the page's fetcher in
     * ItemFetchManager. The count stays -1 when the fetcher does not exist yet. A count is only
     * sent to the action bar outside normal mode, and the edit branch looks up no fetcher, so -1
     * is what it passes there.
     */
    private void setActionBarTitle() {
        // Clears the previous page's count first so a stale number is not left beside the new
        // title.
        actionbar.emptyCountText();
        // A title of 0 means this method sets no title text; page 2 uses it when the folder
        // fragment supplies its own title.
        int title = 0;
        int count = -1;
        int pagePosition = viewPager.getCurrentItem();

        if (actionbar.getListMode().isNormalMode()) {
            switch (pagePosition) {
                case 0:
                    title = R.string.gnb_child_my_photo;
                    if (myPhotoShootingDateState) {
                        if(ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE) != null) {
                            count = (ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE)).getItemCount();
                        }
                    } else {
                        if(ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE) != null) {
                            count = (ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE)).getItemCount();
                        }
                    }
                    break;
                case 1:
                    title = R.string.gnb_child_album;
                    if(ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.PHOTO_MY_ALBUM) != null) {
                        count = (ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.PHOTO_MY_ALBUM)).getItemCount();
                    }
                    break;
                case 3:
                    title = R.string.gnb_child_device_media;
                    // Device media counts are read only when phone photos are enabled in
                    // GalleryPreferences; otherwise the count stays -1.
                    if (GalleryPreferences.getInstance(this).getPhotoPhoneEnable()) {
                        if(ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA) != null) {
                            count = (ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA)).getItemCount();
                        }
                    }
                    break;
                case 4:
                    title = R.string.gnb_child_moment_album;
                    break;
                case 2:
                    title = R.string.gnb_child_photo_folder;
                    // On the folder page the fragment's message replaces the fixed title. The left
                    // button shows the menu at the root path "/" and a back button deeper down. A
                    // null path leaves the left button as it was.
                    currentFragment = (PhotoBaseFragment) getCurrentFragment();
                    if (currentFragment instanceof PhotoFolderFragment) {
                        title = 0;
                        onActionBarChangeTitle(((PhotoFolderFragment) currentFragment).getTitleMessage());
                        if (((PhotoFolderFragment) currentFragment).getFolderPath() != null) {
                            if (StringUtils.equals("/", ((PhotoFolderFragment) currentFragment).getFolderPath())) {
                                onActionbarChangeLeftButton(true);
                            } else {
                                onActionbarChangeLeftButton(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (pagePosition) {
                case 0:
                case 2:
                case 3:
                    title = R.string.photo_gnb_edit_title;
                    break;
                case 1:
                    title = R.string.photo_gnb_edit_album_title;
                    break;
                case 4:
                    title = R.string.photo_gnb_moment_edit_title;
                    break;
                default:
                    break;
            }
        }

        if (title != 0) {
            actionbar.setTitleText(title);

            if (!actionbar.getListMode().isNormalMode()) {
                actionbar.setCountText(count);
            }
        }
    }

    @Override
    public void onActionBarChangeTitle(String path) {
        actionbar.setTitleText(path);
    }

    @Override
    public void onActionBarChangeTitle(String path, String count) {
        actionbar.setTitleText(path, count);
    }

    /**
     * Counts are shown only in edit mode; in normal mode the call is ignored.
     */
    @Override
    public void onActionBarChangeTitleCount(int count) {
        if (!actionbar.getListMode().isNormalMode()) {
            actionbar.setCountText(count);
        }
    }

    @Override
    public void onActionBarChangeTitleCount(int count, int count2) {
        if (!actionbar.getListMode().isNormalMode()) {
            actionbar.setCountText(count);
            actionbar.setCount2Text(count2);
        }
    }

    /**
     * The edit-mode button and check-all are enabled or disabled together.
     */
    @Override
    public void onActionBarEnabledRightButton(boolean enabledButton) {
        actionbar.enableEditModeButton(enabledButton);
        actionbar.enableAllCheck(enabledButton);
    }

    /**
     * Any value other than View.VISIBLE, such as GONE or INVISIBLE, hides both buttons.
     */
    @Override
    public void onActionBarVisibleRightButton(int visible) {
        if (visible == View.VISIBLE) {
            actionbar.showEditModeButton();
            actionbar.showAllCheck();
        } else {
            actionbar.hideEditModeButton();
            actionbar.hideAllCheck();
        }
    }

    @Override
    public void onActionbarChangeLeftButton(boolean isMenuButton) {
        if (isMenuButton) {
            actionbar.setVisibilityMenuButton(View.VISIBLE);
            actionbar.setVisibilityBackButton(View.GONE);
        } else {
            actionbar.setVisibilityMenuButton(View.GONE);
            actionbar.setVisibilityBackButton(View.VISIBLE);
        }
    }

    @Override
    public void onActionBarAllChecked(boolean isChecked) {
        actionbar.setAllCheck(isChecked);
    }

    /**
     * Any mode other than EDIT falls through to normal mode.
     */
    @Override
    public void onModeChange(ListMode mode) {
        switch (mode) {
            case EDIT:
                setEditMode();
                break;
            case NORMAL:
            default:
                setNormalMode();
                break;
        }
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_menu_button) {
                toggleSliderMenu();
                AceHelper.nClick(TAG, "com", "menu", null);
            } else if (v.getId() == R.id.actionbar_editmode_button) {
                setEditMode();
            } else if (v.getId() == R.id.actionbar_checkall_button) {
                // Passes the action bar's current check-all state to the page fragment. The
                // fragment is fetched again here in case the page changed since the last cache.
                currentFragment = (PhotoBaseFragment) getCurrentFragment();
                currentFragment.onCheckAll(actionbar.isAllChecked());
            } else if (v.getId() == R.id.actionbar_search_button) {
                Intent intent = new Intent(PhotoActivity.this, PhotoSearchActivity.class);
                startActivity(intent);
                AceHelper.nClick(TAG, "gnb", "searchph", null);
            } else if (v.getId() == R.id.actionbar_sort_button) {
                // Sorting exists only on the my-photo page; other fragments ignore the click.
                currentFragment = (PhotoBaseFragment) getCurrentFragment();
                if (currentFragment instanceof MyPhotoFragment) {
                    MyPhotoFragment fragment = (MyPhotoFragment) currentFragment;
                    fragment.onSortButton();
                }
            } else if (v.getId() == R.id.actionbar_close_button) {
                // Close and back both go through onBackPressed, so leaving edit mode and walking
                // up folders are handled in one place.
                onBackPressed();
            } else if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    /**
     * Edit mode is left first. On page 2 the folder fragment gets the first chance, and the
     * activity closes only when handleBackPressed returns false. If page 2's fragment is missing
     * or not a folder fragment, the key is consumed and nothing happens. Other pages use the
     * default back behavior.
     */
    @Override
    public void onBackPressed() {
        if (actionbar.getListMode().isEditMode()) {
            setNormalMode();
        } else {
            if (viewPager.getCurrentItem() == 2) {
                currentFragment = (PhotoBaseFragment) getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof PhotoFolderFragment) {
                        if (!((PhotoFolderFragment) currentFragment).handleBackPressed()) {
                            super.onBackPressed();
                        }
                    }
                }
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the page-location indicator when returning, then asks the pager to hide it again.
        viewPager.showLocationLayout();
        viewPager.hideLocationLayout();
    }

    /**
     * Only the my-photo page's tab choice is kept; true selects shooting-date counts. Calls made
     * while another page is current are ignored.
     */
    @Override
    public void onSetCheckTab(boolean select) {
        int pagePosition = viewPager.getCurrentItem();
        if (pagePosition == 0) {
            myPhotoShootingDateState = select;
        }
    }

    private void showPhotoGuideDialog() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After images are added to an album, the back handling runs: it leaves edit mode if
            // active, and otherwise does the usual back step.
            case AlbumAddImageActivity.REQUEST_CODE_ADD_ALBUM:
                onBackPressed();
                break;
            case REQCODE_UPLOAD_GATE_ACTIVITY: {
                if (refresh) {
                    // The flag is cleared before refetching so a later upload gate result without
                    // new transfers skips the work.
                    refresh = false;

                    ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();

                    // Each fetcher is refetched only if it already exists. Both the shooting-date
                    // and upload-date fetchers are refreshed so either sort order shows the new
                    // uploads.
                    if (itemFetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE)) {
                        MyPhotoItemFetcher photoItemFetcher = (MyPhotoItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE);
                        photoItemFetcher.forceFetchCount(this, 0);
                    }

                    if (itemFetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE)) {
                        MyPhotoItemFetcher photoItemFetcher = (MyPhotoItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_ULOAD_DATE);
                        photoItemFetcher.forceFetchCount(this, 0);
                    }
                }
                break;
            }
        }
    }

    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getLongExtra("com.naver.android.ndrive._ID", 0L);
            // Only ACTION_TRANSFER_DONE is acted on. A missing mode reads as 0, so it does not set
            // refresh; only modes 2 and 3 do.
            if ("com.naver.android.ndrive.ACTION_TRANSFER_DONE".equals(intent.getAction())) {
                int mode = intent.getIntExtra("com.naver.android.ndrive._MODE", 0);
                if (mode == 3 || mode == 2) {
                    refresh = true;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterTransferLocalBroadcastReceiver();
    }

    private void registerTransferLocalBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_DONE");
        LocalBroadcastManager.getInstance(this).registerReceiver(transferReceiver, filter);
    }

    private void unregisterTransferLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);
    }

    /**
     * Returns the open folder's path when page 2 is showing and the cached fragment is a folder
     * fragment, and "/" in every other case. The folder path itself may be null.
     */
    @Override
    protected String getCurrentPath() {
        if (viewPager.getCurrentItem() == 2) {
            if (currentFragment instanceof PhotoFolderFragment) {
                return ((PhotoFolderFragment) currentFragment).getFolderPath();
            }
        }
        return "/";
    }

    /**
     * The folder fetcher type applies under the same condition as getCurrentPath; otherwise the
     * base class decides.
     */
    @Override
    protected ItemFetchManager.ItemType getCurrentPathFetcherItemType() {
        if (viewPager.getCurrentItem() == 2) {
            if (currentFragment instanceof PhotoFolderFragment) {
                return ItemFetchManager.ItemType.PHOTO_FOLDER;
            }
        }
        return super.getCurrentPathFetcherItemType();
    }
}
