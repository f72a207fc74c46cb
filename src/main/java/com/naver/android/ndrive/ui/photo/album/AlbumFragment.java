/*
 * Shows the user's photo albums in a pull-to-refresh list. The data comes from an AlbumItemFetcher
 * that is shared through ItemFetchManager under PHOTO_MY_ALBUM. onCreateView builds the views and
 * the presenter, onBaseWorkDone and onResume attach the fetcher and set its callback, and
 * onFetchCallback then drives the progress indicators, the empty text and adapter refreshes. What
 * a tap does depends on the adapter's list mode: normal mode opens an album or the create dialog,
 * edit mode toggles checks, and photo-add mode hands the album to the injector. The edit buttons
 * act on the checked albums through download and delete action helpers or PhotoAddManager, while
 * album creation goes through PhotoAlbumPresenter, which reports back via the PhotoAlbumUI
 * methods.
 */
package com.naver.android.ndrive.ui.photo.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.math.NumberUtils;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.fetcher.photo.AlbumItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.helper.BaseFileActionHelper.OnActionCallback;
import com.naver.android.ndrive.helper.DeleteAlbumActionHelper;
import com.naver.android.ndrive.helper.DownloadAlbumActionHelper;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * 앨범 Fragment
 *
 */
public class AlbumFragment extends PhotoBaseFragment implements TogetherPhotoAddActivity.OnAddTogetherPhoto, PhotoAlbumUI {
    /**
     * Used both as the log tag and as the screen name passed to AceHelper.nClick for click
     * statistics.
     */
    private static final String TAG = AlbumFragment.class.getSimpleName();

    /**
     * Intent extra key read in onCreateView from the hosting activity's intent; when the extra is
     * absent the value falls back to TAB_MY.
     */
    public static final String EXTRA_INIT_TAB = "init_tab";

    /**
     * Index values carried by EXTRA_INIT_TAB.
     */
    public static final int TAB_MY = 0;
    public static final int TAB_SHARE = 1;

    public static final int DEFAULT_DISPLAY_COUNT = 100;

    private TextView emptyText;          //데이터가 없을때 표시하는 텍스트

    /**
     * Holds the album items and their checked state; it is kept in ItemFetchManager, so a later
     * instance of this fragment can pick up the same fetcher and its cached items.
     */
    private AlbumItemFetcher albumFetcher;
    private AlbumAdapter albumAdapter;
    private CustomSwipeRefreshLayout refreshLayout;
    private ListView albumlistView;
    /**
     * Created only when null in onCreateView, so it survives view recreation; it performs album
     * creation and answers through the PhotoAlbumUI callbacks below.
     */
    private PhotoAlbumPresenter albumPresenter;

    /**
     * Pull-to-refresh first re-shows a hidden action bar so the title and buttons are reachable
     * again, then clears and refetches the list.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (getActivity().getActionBar() != null && !getActivity().getActionBar().isShowing()) {
                setVisibleActionbar(true);
            }

            refreshAlbumList();
        }
    };
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NLog.d(TAG, "AlbumFragmentClicked");

            // Behaviour of a tap is chosen by the adapter's list mode, which onModeChange and
            // onCreateView keep in sync.
            switch (albumAdapter.getListMode()) {
                case EDIT:
                    // In EDIT mode a tap flips the checked state; the title and button enablement
                    // are recomputed from the new checked count, e.g. checking a second album
                    // shows the count title with 2.
                    albumFetcher.toggleChecked(position);
                    albumAdapter.notifyDataSetChanged();

                    setActionBarTitle();

                    setEnableEditModeButton();
                    break;
                case PHOTO_ADD:
                    // PHOTO_ADD mode is set only when an injector was supplied, so the chosen
                    // album is handed to it instead of opening a screen.
                    if (photoFragmentInjecor != null) {
                        PhotoAlbum album = albumAdapter.getItem(position);
                        if (album != null) {
                            photoFragmentInjecor.detailAlbum(album);
                        }
                    }
                    break;
                default:
                    PhotoAlbum item = albumAdapter.getItem(position);
                    if (item == null) {
                        break;
                    }

                    // The adapter can contain a special entry that requests a new album; it opens
                    // the create dialog instead of an album screen.
                    if (item.isCreateNewAlbumRequest()) {
                        AceHelper.nClick(TAG, "pal", "crealbum", null);
                        createNewAlbum();
                    } else {
                        startAlbumImageActivity(item);
                    }
                    break;
            }

        }
    };
    /**
     * A long press in normal mode switches to EDIT through the listener and checks the pressed
     * album; returning true consumes the event so no click follows, while other modes return
     * false.
     */
    private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (photoListener != null && albumAdapter.getListMode().isNormalMode()) {
                photoListener.onModeChange(ListMode.EDIT);
                albumFetcher.setChecked(position, true);
                albumAdapter.notifyDataSetChanged();

                setActionBarTitle();

                setEnableEditModeButton();
                return true;
            }
            return false;
        }
    };
    /**
     * Handles the three edit-mode buttons; after any of them the listener is asked to refresh the
     * action bar title.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_mode_together_button) {
                AceHelper.nClick(TAG, "pae", "together", null);
                // Uses group id 0 for the together add flow.
                onAddTogetherAction(0);
            } else if (v.getId() == R.id.edit_mode_down_button) {
                AceHelper.nClick(TAG, "pae", "down", null);
                // Download first goes through the network check, which may ask before downloading.
                checkMobileNetwork();
            } else if (v.getId() == R.id.edit_mode_delete_button) {
                AceHelper.nClick(TAG, "pae", "del", null);
                showDeleteConfirmDialog();
            }

            if (photoListener != null) {
                photoListener.onSetActionBarTitle();
            }
        }
    };

    /**
     * Without an injector the fragment stays in the normal album list behaviour.
     */
    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
        return fragment;
    }

    /**
     * The injector is stored directly on the instance; its presence turns on PHOTO_ADD mode in
     * onCreateView and clears old checks in initMyAlbumItemFetcher.
     */
    public static AlbumFragment newInstance(PhotoFragmentInjector photoFragmentInjecor) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.photoFragmentInjecor = photoFragmentInjecor;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first attach happens in onBaseWorkDone; later resumes re-attach only once that base
        // work has finished.
        if(isBaseWorkDone()) {
            initMyAlbumItemFetcher();
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();

        // Makes sure the delete button is shown and hides any stale empty text before the fetcher
        // reports.
        deleteButton.setVisibility(View.VISIBLE);

        emptyText.setVisibility(View.GONE);
        initMyAlbumItemFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_album_fragment, container, false);
        initBaseView(view);

        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        albumAdapter = new AlbumAdapter((BaseActivity) getActivity());
        albumlistView = (ListView) view.findViewById(R.id.album_listView);
        albumlistView.setAdapter(albumAdapter);
        albumlistView.setOnItemClickListener(onItemClickListener);
        albumlistView.setOnItemLongClickListener(onItemLongClickListener);
        // Pull-to-refresh is enabled only when the list is at its very top, so a downward swipe in
        // the middle of the list scrolls it instead of refreshing.
        albumlistView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getCount() > 0) {
                    // Both conditions are needed: with position 0 first but scrolled 10px into it,
                    // the child's top no longer equals the top padding and refresh stays disabled.
                    boolean first_item_visible = view.getFirstVisiblePosition() == 0;
                    boolean top_of_first_item = true;
                    if (view.getChildAt(0) != null) {
                        // With no child view yet, the list is treated as being at the top.
                        top_of_first_item = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(first_item_visible && top_of_first_item);
                    }
                }
            }
        });

        togetherButton.setVisibility(View.VISIBLE);
        togetherButton.setOnClickListener(onClickListener);
        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(onClickListener);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(onClickListener);

        emptyText = (TextView) view.findViewById(R.id.photo_album_empty_text);

        // Falls back to TAB_MY when the launching intent has no EXTRA_INIT_TAB.
        int initTab = getActivity().getIntent().getIntExtra(EXTRA_INIT_TAB, TAB_MY);

        // In picker mode fast scroll is turned off and the padding is removed.
        if (photoFragmentInjecor != null) {
            albumAdapter.setListMode(ListMode.PHOTO_ADD);
            albumlistView.setFastScrollEnabled(false);
            view.setPadding(0, 0, 0, 0);
        }
        if (albumPresenter == null) {
            albumPresenter = new PhotoAlbumPresenter(this);
        }
        return view;
    }

    /**
     * 나의 앨범 Fetcher가 이미 있으면 재사용하고, 없으면 새로 만들어 등록한다.
     */
    private void initMyAlbumItemFetcher() {
        // Reuses the shared fetcher if one is registered, so cached albums show at once without a
        // new spinner.
        ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();
        if (itemFetchManager.hasFetcher(ItemType.PHOTO_MY_ALBUM)) {
            albumFetcher = (AlbumItemFetcher) itemFetchManager.getFetcher(ItemType.PHOTO_MY_ALBUM);
            // In picker mode, checks left over from an earlier selection are cleared so the picker
            // starts with nothing selected.
            if(photoFragmentInjecor != null) {
                albumFetcher.clearCheckedItems();  // checked item 초기화
            }
        } else {
            albumFetcher = new AlbumItemFetcher(0);
            itemFetchManager.addFetcher(ItemFetchManager.ItemType.PHOTO_MY_ALBUM, albumFetcher);
        }

        if (albumFetcher != null) {
            // The callback is re-pointed on every attach so results from the shared fetcher reach
            // this instance rather than an older one.
            albumFetcher.setCallback(onFetchCallback);

            // The full-screen progress is shown only when nothing is cached and the swipe spinner
            // is not already running, so the two indicators never appear together.
            if (albumFetcher.getItemCount() <= 0 && !refreshLayout.isRefreshing()) {
                showProgress(true);
            }
        }

        if (albumAdapter != null) {
            albumAdapter.setItemFetcher(albumFetcher);
        }

        setActionBarEnabledRightButton();   // 결과에 따른 right button enable/disable
    }

    private void setEmptyView() {
        // A zero or negative count shows the empty message for my albums.
        if (albumFetcher.getItemCount() <= 0) {
            emptyText.setText(R.string.photo_album_empty_my_desc);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        setActionBarEnabledRightButton();   // 결과에 따른 right button enable/disable
    }

    private void setActionBarTitle() {
        // The title is changed only in edit mode; with zero checked the plain edit title is used,
        // otherwise the count variant, and the count is passed either way.
        if (albumAdapter == null || !albumAdapter.getListMode().isEditMode()) {
            return;
        }

        if (photoListener != null && albumFetcher != null) {
            String title = getString(R.string.photo_gnb_edit_album_title);
            int selectedCount = albumFetcher.getCheckedCount();
            if (selectedCount > 0) {
                title = getString(R.string.photo_gnb_edit_album_title_with_count);
            }
            photoListener.onActionBarChangeTitle(title);
            photoListener.onActionBarChangeTitleCount(selectedCount);
        }
    }

    @Override
    public void onModeChange(ListMode mode) {
        super.onModeChange(mode);
        if (albumFetcher != null) {
            // Any mode other than edit drops the checked items, so re-entering edit mode starts
            // with nothing selected.
            if (!mode.isEditMode()) {
                albumFetcher.clearCheckedItems();
            }
        }
        if (albumAdapter != null) {
            albumAdapter.setListMode(mode);
            albumAdapter.notifyDataSetChanged();
        }

        // Normal mode hides the edit menu and re-enables fast scroll; every other mode, including
        // PHOTO_ADD, shows the edit menu with fast scroll off.
        if(mode.isNormalMode()) {
            hideEditMenu();
            albumlistView.setFastScrollEnabled(true);
        } else {
            showEditMenu();
            albumlistView.setFastScrollEnabled(false);
        }

        setEnableEditModeButton();
    }

    private void setEnableEditModeButton() {
        // All four edit buttons are enabled together only when at least one album is checked; a
        // missing fetcher disables them.
        if (albumFetcher != null && albumFetcher.getCheckedCount() > 0) {
            togetherButton.setEnabled(true);
            sendButton.setEnabled(true);
            downButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            togetherButton.setEnabled(false);
            sendButton.setEnabled(false);
            downButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    private void checkMobileNetwork() {
        // Returns when the fragment is detached, because the settings check and dialog need an
        // activity.
        if (getActivity() == null) {
            return;
        }

        // When a network is available the download starts directly; otherwise the settings dialog
        // is shown and its button click starts the download.
        boolean networkEnable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (networkEnable) {
            doAlbumDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doAlbumDownload();
                }
            });
        }
    }

    private void doAlbumDownload() {
        // The progress and helper need an attached activity, and the checked items come from the
        // fetcher.
        if (getActivity() == null || albumFetcher == null) {
            return;
        }

        showProgress(true);
        DownloadAlbumActionHelper helper = new DownloadAlbumActionHelper((BaseActivity)getActivity());
        helper.setOnActionCallback(new OnActionCallback<PhotoAlbum>() {

            @Override
            public void onSuccess(PhotoAlbum item) {
            }

            @Override
            public void onError(PhotoAlbum item, int error) {
                // Each failed album shows a server error dialog with that album's error code.
                showErrorDialog(ServerType.NPHOTO, null, error);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                // The completion can arrive after the fragment is detached, so it does nothing
                // then.
                if (getActivity() == null) {
                    return;
                }

                hideProgress();

                if (photoListener != null) {
                    // Returns the list to normal mode, which clears the checks, before opening the
                    // download list screen.
                    photoListener.onModeChange(ListMode.NORMAL);
                }


                Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                startActivity(intent);
            }
        });
        // The checked albums are passed as the fetcher's SparseArray, keyed by list position.
        helper.performActions(albumFetcher.getCheckedItems());
    }

    private void showDeleteConfirmDialog() {
        // Only asks for confirmation; the answer comes back through onDialogClick.
        CommonDialog commonDialog = CommonDialog.newInstance(DialogType.AlbumDeleteConfirm);
        commonDialog.show(getFragmentManager(), CommonDialog.TAG);
    }

    @Override
    public void onDialogClick(DialogType type, int viewId) {
        switch(type) {
            case AlbumDeleteConfirm:
                // Deletion starts only on the OK button of the album delete dialog; other dialog
                // types go to the base class.
                if(viewId == R.string.dialog_button_ok) {
                    doAlbumDelete();
                }
                break;
            default: super.onDialogClick(type, viewId); break;
        }
    }

    private void doAlbumDelete() {
        showProgress(true);
        DeleteAlbumActionHelper helper = new DeleteAlbumActionHelper((BaseActivity)getActivity());
        helper.setOnActionCallback(new OnActionCallback<PhotoAlbum>() {

            @Override
            public void onSuccess(PhotoAlbum item) {
                // Each album is removed from the fetcher as soon as its deletion succeeds, before
                // the full refresh at the end.
                if(albumFetcher != null) {
                    albumFetcher.removeItem(item);
                }
            }

            @Override
            public void onError(PhotoAlbum item, int error) {
                // FilenameUtils.getName keeps only the part of the album name after the last path
                // separator for the failure toast.
                String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(item.getAlbumName()), error);
                showShortToast(message);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();

                // The completion toast appears only if at least one album was deleted; the list is
                // refetched in every case, which also clears the checks.
                if(successCount > 0) {
                    showShortToast(getString(R.string.dialog_message_delete_complete, successCount));
                }
                refreshAlbumList();
            }
        });

        helper.performActions(albumFetcher.getCheckedItems());
    }

    @Override
    public void onCheckAll(boolean checked) {
        // Select-all only records the click here.
        AceHelper.nClick(TAG, "pae", "selectall", null);
    }

    @Override
    public int getTimelineType() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Returns -1 before any fetcher is attached, so callers can tell that apart from an empty
        // list (0).
        return albumFetcher != null ? albumFetcher.getItemCount() : -1;
    }

    private void startAlbumImageActivity(PhotoAlbum item) {
        if (getActivity() == null) {
            return;
        }

        AlbumImageActivity.startActivity((BaseActivity)getActivity(), item);
    }

    @Override
    public void onAddTogetherAction(int groupId) {
        // Needs at least one checked album; with none nothing happens.
        int checkCnt = albumFetcher.getCheckedCount();
        if (checkCnt >= 1) {
            // With several albums checked, each one must have at least one image; e.g. counts 5, 0
            // and 8 stop at the second album with the zero-image dialog and set no parameters.
            if (checkCnt != 1) {
                SparseArray<PhotoAlbum> items = albumFetcher.getCheckedItems();
                ArrayList<Long> albumList = new ArrayList<>();
                // SparseArray keys are list positions, so iteration goes by index with valueAt.
                for (int i = 0; i < items.size(); i++) {
                    PhotoAlbum photoAlbum = items.valueAt(i);
                    if (photoAlbum.getImageCount() < 1) {
                        showDialog(DialogType.TogetherAddInvalidZero);
                        return;
                    }
                    albumList.add(photoAlbum.getAlbumId());
                }
                // Several albums are passed as a list of album ids with the "album" type.
                PhotoAddManager.getInstance().setPhotoAddParam(groupId, "album", albumList, null, null, null);
            } else {
                PhotoAlbum photoAlbum = albumFetcher.getCheckedItems().valueAt(0);
                // A single album is rejected above 2000 images (2001 triggers the dialog, 2000
                // passes) or with no images; otherwise the album object is passed and its name
                // becomes the default title.
                if (photoAlbum.getImageCount() > 2000) {
                    showDialog(DialogType.TogetherAddImageMaxCount);
                    return;
                }
                if (photoAlbum.getImageCount() < 1) {
                    showDialog(DialogType.TogetherAddInvalidZero);
                    return;
                }
                PhotoAddManager.getInstance().setPhotoAddParam(groupId, "", null, null, photoAlbum, null);
                PhotoAddManager.getInstance().setDefalutTitle(photoAlbum.getAlbumName());
            }
            // The list is reset to normal mode before the add screen opens, so returning to this
            // screen shows no leftover selection.
            setNormalMode();
            PhotoAddManager.getInstance();
            PhotoAddManager.startPhotoAddActivity(getActivity());
        }
    }

    /**
     * Puts the list back in its normal state and resets the checks, fast scroll, edit menu, title
     * and button enablement.
     */
    private void setNormalMode() {
        if (photoListener != null) {
            photoListener.onModeChange(ListMode.NORMAL);
        }

        albumFetcher.clearCheckedItems();
        albumAdapter.notifyDataSetChanged();
        albumlistView.setFastScrollEnabled(true);
        hideEditMenu();
        setActionBarTitle();
        setEnableEditModeButton();
        setActionBarEnabledRightButton();
    }

    /**
     * The fetcher reports here; a count arrives first and the items follow in onFetchComplete.
     */
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
        @Override
        public void onCountChange(int totalCount) {
            // The injector can reject the count by returning false; the indicators are then
            // stopped and the rest of the handling is skipped.
            if (photoFragmentInjecor != null) {
                boolean result = photoFragmentInjecor.onCountChanged(totalCount);
                if (!result) {
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }

            // With a total of zero, the empty view is shown and both indicators are stopped here
            // at the count stage.
            if (totalCount == 0) {
                setEmptyView();
                hideProgress();
                refreshLayout.setRefreshing(false);
            }

            setActionBarEnabledRightButton();   // 결과에 따른 right button enable/disable
        }

        @Override
        public void onFetchAllComplete() {
        }

        @Override
        public void onFetchComplete() {
           // Stops both indicators because a fetch may have started from either the swipe or the
           // full-screen progress.
           hideProgress();

            refreshLayout.setRefreshing(false);
            if(albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            // The title is refreshed only while the fragment is visible to the user, so a hidden
            // tab does not overwrite the shown title.
            if (getUserVisibleHint() && photoListener != null) {
                photoListener.onSetActionBarTitle();
            }

            // Rechecks the empty state against the items that were actually fetched.
            if (albumFetcher.getItemCount() == 0) {
                setEmptyView();
            } else {
                emptyText.setVisibility(View.GONE);
            }

            setActionBarEnabledRightButton();   // 결과에 따른 right button enable/disable
        }

        @Override
        public void onFetchError(int errorCode, String errorMessage) {
            // Stops both indicators before showing the server error dialog.
            hideProgress(); refreshLayout.setRefreshing(false);

            showErrorDialog(ServerType.NPHOTO, errorMessage, errorCode);
        }
    };

    private void refreshAlbumList() {
        // Returns before the fetcher is attached or after the fragment is detached, because the
        // fetch needs the activity.
        if (albumFetcher == null || getActivity() == null) {
            return;
        }

        // The full-screen progress is shown only when the refresh did not come from the swipe
        // gesture.
        if (!refreshLayout.isRefreshing()) {
            showProgress(true);
        }
        // Old checks are cleared and the adapter redrawn before the items are removed, so no stale
        // selection remains.
        if (albumFetcher.getCheckedCount() > 0) {
            albumFetcher.clearCheckedItems();
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        }
        albumFetcher.removeAll();
        // Drops all cached albums and forces a fresh count fetch from 0; the results arrive
        // through onFetchCallback.
        albumFetcher.forceFetchCount((BaseActivity)getActivity(), 0);
        // Runs after the checks are cleared so the title and buttons reflect zero selected.
        setActionBarTitle();
        setEnableEditModeButton();
    }

    public void createNewAlbum() {
        // A plain EditText in an AlertDialog collects the new album name.
        final EditText input = new EditText(getActivity());
        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.photo_album_create_hint_text);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.photo_album_change_title);
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String albumName = input.getText().toString();
                // An empty entry falls back to the hint text, so the album always gets a name.
                if (StringUtils.isEmpty(albumName)) {
                    albumName = input.getHint().toString();
                }
                albumPresenter.createAlbum(albumName);
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // The soft keyboard is requested in the show listener because the input must be on screen
        // before it can receive it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    @Override
    public void showCompleteAddImage(String albumId, String albumName, int totalPhotoCount, int addPhotoCount, String coverFileId, String coverRgbCode) {
    }

    @Override
    public void doCompleteCreateAlbum(String albumId, String albumName) {
        // After creation the list is refetched and scrolled to the top.
        refreshAlbumList();
        albumlistView.setSelection(0);
    }

    @Override
    public Activity getUIActivity() {
        return getActivity();
    }

    @Override
    public void showFailMsg(FailType type, String errorcode) {
        // The error code string is parsed with NumberUtils.toInt; a null or non-numeric value
        // becomes 0, which falls to the default message.
        showFailMsg(type, NumberUtils.toInt(errorcode, 0));
    }

    @Override
    public void showFailMsg(FailType type, int errorcode) {
        // Each failure type has its own mapping from error code to message, with a default for any
        // code not listed.
        String message = null;
        if (type == FailType.FAIL_ADD_IMAGES) {
            switch (errorcode) {
                case 322:
                    message = getString(R.string.photo_album_error_duplicated_name);
                    break;
                case 367:
                    message = getString(R.string.photo_album_error_invalid_target);
                    break;
                case 369:
                    message = getString(R.string.photo_album_error_too_may_selected);
                    break;
                case 410:
                    message = getString(R.string.photo_album_error_already_exist_photos);
                    break;
                case 411:
                    message = getString(R.string.photo_album_error_create_album);
                    break;
                case 412:
                    message = getString(R.string.photo_album_error_nomore_save);
                    break;
                default:
                    message = getString(R.string.photo_album_error_invalid_photos);
                    break;
            }

        } else if (type == FailType.FAIL_CREATE_ALBUM) {
            switch (errorcode) {
                case 322:
                    message = getString(R.string.photo_album_error_duplicated_name);
                    break;
                default:
                    message = getString(R.string.photo_album_error_create_album);
                    break;
            }
        }
        showShortToast(message);
    }


    /**
     * Passes the presenter's errors to the base error dialog.
     */
    @Override
    public void showErrorDialogUI(ServerType type, Object response, int httpStatusCode) {
        this.showErrorDialog(type, response, httpStatusCode);
    }

    @Override
    public void showProgressUI() {
        // Follows the same rule as elsewhere: no full-screen progress while the swipe spinner is
        // running.
        if (!refreshLayout.isRefreshing()) {
            showProgress(true);
        }

    }

    @Override
    public void hideProgressUI() {
        // Clears both indicators since the presenter's request may have started with either one.
        hideProgress();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void notifyDataSetChangedUI() {
        // Redraws the list after the presenter changes its data.
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }
}
