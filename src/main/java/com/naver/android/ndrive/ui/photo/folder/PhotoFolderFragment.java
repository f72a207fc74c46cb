/*
 * Shows the photo and video items of one folder as a grid and lets the user browse into
 * subfolders, select items and act on them. The list data lives in a PhotoFolderItemFetcher kept
 * in the shared ItemFetchManager registry under the folder path. onCreate reads that path,
 * onCreateView builds the grid, the edit buttons and the banner, and initItemFetcher runs once
 * base work is done to reuse or register the fetcher and attach onFetchCallback. Moving between
 * folders swaps itemFetcher and fetcherPath together inside this fragment and does not create a
 * new one. Selection state sits in the fetcher, and the title and edit buttons are recomputed
 * after each change.
 */
package com.naver.android.ndrive.ui.photo.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.PhotoFolderItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoFolderInfo;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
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
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * 
 * 사진/동영상의 폴더 별 묶음 화면.
 *
 */
public class PhotoFolderFragment extends PhotoBaseFragment implements TogetherPhotoAddActivity.OnAddTogetherPhoto {

    /**
     * Used as the log tag and as the screen key in every AceHelper.nClick statistics call in this
     * class.
     */
    private static final String TAG = PhotoFolderFragment.class.getSimpleName();

    /**
     * Duration in milliseconds of the banner's slide-up animation after its X button is tapped.
     */
    private static final int BANNER_UP_DELAY = 500;

    private GridView gridView;
    private PhotoFolderAdapter photoFolderAdapter;
    private PhotoFolderItemFetcher itemFetcher;
    /**
     * Pull-to-refresh container; the grid's scroll listener enables it only while the grid is
     * scrolled fully to the top.
     */
    private CustomSwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    // banner items
    private ViewGroup bannerEntire;
    private ViewGroup bannerXButton;
    private TextView bannerBarUpperText;
    private TextView bannerBarLowerText;

    /**
     * Changes on every folder move, because it is reassigned from the new fetcher's getPath(). It
     * is also the source of the title and of the parent path used on back press.
     */
    private String fetcherPath; // ItemFetcher에 key로 쓰일 path.

    /**
     * Leaves photoFragmentInjecor null, so the fragment runs in plain browsing mode and never
     * switches to PHOTO_ADD on its own.
     */
    public static PhotoFolderFragment newInstance(Bundle arguments) {
        PhotoFolderFragment fragment = new PhotoFolderFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * With an injector the adapter starts in PHOTO_ADD mode, a reused fetcher has its checks
     * cleared, and check-all and count changes are reported back through the injector.
     */
    public static PhotoFolderFragment newInstance(Bundle arguments, PhotoFragmentInjector injector) {
        PhotoFolderFragment fragment = new PhotoFolderFragment();
        fragment.setArguments(arguments);
        fragment.photoFragmentInjecor = injector;
        return fragment;
    }

    /**
     * initItemFetcher runs here only if base work has already finished; otherwise onBaseWorkDone
     * calls it later. Running it on each resume reattaches onFetchCallback to whichever fetcher is
     * registered for the current path.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isBaseWorkDone()) {
            initItemFetcher();
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
    }

    /**
     * Arguments are mandatory: a missing bundle throws IllegalArgumentException. The "path" entry
     * becomes the registry key for the fetcher.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if(b == null)
            throw new IllegalArgumentException();
        this.fetcherPath = b.getString("path");
    }

    /**
     * String.split drops trailing empty strings, so "/trip/beach/" gives ["", "trip", "beach"] and
     * returns "beach". "/" gives an empty array and is returned unchanged, which is how callers
     * detect the root. "abc" gives one element and is also returned as is.
     */
    public static String getFolderName(String path) {
        String[] value = path.split("/");

        if (value.length > 1) {
            return value[value.length - 1];
        } else {
            return path;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_folder_fragment, container, false);
        initBaseView(view);

        // The refresh listener starts a full reload through refresh(); the scroll listener below
        // decides when a pull is allowed.
        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        // Enabled at first; onScroll disables it whenever the first item is scrolled off its top
        // position, so a downward swipe scrolls the grid instead of refreshing.
        refreshLayout.setEnabled(true);

        photoFolderAdapter = new PhotoFolderAdapter((BaseActivity)getActivity());

        gridView = (GridView) view.findViewById(R.id.photo_folder_item_list);
        gridView.setAdapter(photoFolderAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no items the listener returns early and leaves the refresh layout in
                // whatever enabled state it already had.
                if (view == null || view.getCount() <= 0) {
                    return;
                }

                // Refresh is allowed only when position 0 is the first visible item and its top
                // edge sits exactly at the grid's top padding, meaning the grid is not partly
                // scrolled.
                boolean isFirstVisibleItem = (view.getFirstVisiblePosition() == 0);
                boolean isTopOfFirstItem = true; // default to true, to allow for empty list

                if (null != view.getChildAt(0)) {
                    isTopOfFirstItem = (view.getChildAt(0).getTop() == view.getPaddingTop());
                }

                if (refreshLayout != null) {
                    refreshLayout.setEnabled(isFirstVisibleItem && isTopOfFirstItem);
                }
            }
        });

        // Converts 24dp to pixels, rounding to nearest; at density 2.0 that gives 48.5, cast to
        // 48px, which is added to the grid's existing top padding.
        int itemHeight = (int) (24.0f * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        int paddingTop = gridView.getPaddingTop() + itemHeight;
        gridView.setPadding(gridView.getPaddingLeft(), paddingTop, gridView.getPaddingRight(), gridView.getPaddingBottom());

        // All five edit-mode buttons share one click listener that dispatches on view id; their
        // enabled state is set later by setEnableEditModeButton.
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

        // banner start
        final int bannerLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);

        this.bannerEntire = (ViewGroup) view.findViewById(R.id.promotion_banner);
        this.bannerEntire.setY(-bannerLayoutHideY);
        this.bannerEntire.setOnClickListener(onClickListener);

        this.bannerBarUpperText = (TextView) view.findViewById(R.id.upper_textview);
        // The banner strings are passed through Html.fromHtml, so markup in those resources is
        // rendered rather than shown as text.
        this.bannerBarUpperText.setText(Html.fromHtml(getString(R.string.banner_upper_message)));

        this.bannerBarLowerText = (TextView) view.findViewById(R.id.lower_textview);
        this.bannerBarLowerText.setText(Html.fromHtml(getString(R.string.banner_lower_message)));

        this.bannerXButton = (ViewGroup) view.findViewById(R.id.banner_btn_x);
        this.bannerXButton.setOnClickListener(onClickListener);
        // banner end
        emptyText = (TextView) view.findViewById(R.id.photo_folder_empty_text);

        // together interface 사용시
        if ( photoFragmentInjecor != null )
        {
            // In together (photo add) mode the grid uses the PHOTO_ADD list mode, disables fast
            // scroll and drops the root view's padding.
            photoFolderAdapter.setListMode(ListMode.PHOTO_ADD);
            gridView.setFastScrollEnabled(false);
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    @Override
    public void onModeChange(ListMode listMode) {
        // Clears the fetcher's checks on every mode change so no selection carries over between
        // modes. It then redraws the grid, switches the title and edit menu and fast scroll, and
        // recomputes the buttons; with no checks left, every edit button ends up disabled.
        super.onModeChange(listMode);

        if ( this.itemFetcher != null )
            this.itemFetcher.clearCheckedItems();

        if ( this.photoFolderAdapter != null ) {
            this.photoFolderAdapter.setListMode(listMode);
            this.photoFolderAdapter.notifyDataSetChanged();
        }

        if (listMode.isNormalMode()) {
            setActionBarTitle();
            hideEditMenu();
            gridView.setFastScrollEnabled(true);
        } else {
            showEditMenu();
            gridView.setFastScrollEnabled(false);
        }

        toggleHeightForEditMenu(gridView);

        setEnableEditModeButton();
    }

    /**
     * Reuses the fetcher already registered for fetcherPath, or creates one and registers it with
     * 0L as its third argument, the same value createNewFetcher passes. A reused fetcher keeps its
     * loaded items, so returning to a folder does not refetch.
     */
    private void initItemFetcher() {
        ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();
        if(itemFetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, fetcherPath)) {
            itemFetcher = (PhotoFolderItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, fetcherPath);
            setActionBarEnabledRightButton();

            // In photo-add mode a reused fetcher could still hold checks from an earlier visit, so
            // they are cleared to start with an empty selection.
            if(photoFragmentInjecor!=null)
                itemFetcher.clearCheckedItems();
        } else {
            itemFetcher = new PhotoFolderItemFetcher(fetcherPath);
            itemFetchManager.addFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, fetcherPath, 0L, itemFetcher);
        }

        if(itemFetcher != null) {
            itemFetcher.setCallback(onFetchCallback);

            // A negative count means the count is not known yet: the spinner is shown (unless the
            // pull indicator is already running) and onFetchCallback later hides it. A count of 0
            // or more means the data is already there, so the indicators stop at once and the
            // empty text is updated.
            if(itemFetcher.getItemCount() < 0) {
                if(refreshLayout.isRefreshing() == false)
                    showProgress(true);
            } else {
                hideProgress();
                refreshLayout.setRefreshing(false);

                setEmptyView();
            }
        }

        if(photoFolderAdapter != null) {
            photoFolderAdapter.setItemFetcher(itemFetcher);
        }

        setActionBarEnabledRightButton();
    }

    @Override
    public void onGroupCheckButtonClick(View v) {
        super.onGroupCheckButtonClick(v);

        setActionBarTitle();
        setEnableEditModeButton();
    }
    
    /**
     * In edit mode with checks, the folder title and the picture title are each chosen only when
     * their count is above zero. A count of -1 is sent when nothing is counted. In normal mode the
     * title is the folder name, or the tab name at the root. The counts and the left button are
     * updated even when the fragment is not added; the left button is set to true only for "/".
     */
    private void setActionBarTitle() {
        if (photoListener != null) {
            String title = null;
            String title2 = null;
            int checkedCount = -1;
            int checkedPictureCount = -1;

            if (isAdded() && photoFolderAdapter != null) {
                if (photoFolderAdapter.getListMode().isEditMode()) {
                    if (itemFetcher == null) {
                        title = getString(R.string.folder_gnb_edit_title);
                    } else if (itemFetcher.getCheckedCount() == 0) {
                        title = getString(R.string.folder_gnb_edit_title);
                    } else {
                        checkedCount = itemFetcher.getCheckedFolderCount();
                        checkedPictureCount = itemFetcher.getCheckedPictureCount();
                        if (checkedCount > 0) {
                            title = getString(R.string.photo_gnb_edit_folder_title_with_count);
                        }

                        if (checkedPictureCount > 0) {
                            title2 = getString(R.string.photo_gnb_edit_picture_title_with_count);
                        }
                    }
                } else {
                    // getFolderName("/") returns "/", so this comparison is true for every folder
                    // except the root.
                    if (!StringUtils.equals(getFolderName(fetcherPath), "/")) { // 루트 폴더가 아닌 경우 폴더 이름 타이틀
                        title = getFolderName(fetcherPath);
                    } else { // 루트 폴더일 경우 탭 명과 같게
                        title = getString(R.string.gnb_child_photo_folder);
                    }
                }
                photoListener.onActionBarChangeTitle(title, title2);
            }

            photoListener.onActionBarChangeTitleCount(checkedCount, checkedPictureCount);

            if (StringUtils.equals(fetcherPath, "/")) {
                photoListener.onActionbarChangeLeftButton(true);
            } else {
                photoListener.onActionbarChangeLeftButton(false);
            }
        }
    }

    /**
     * Same choice as setActionBarTitle, except that edit mode with any checks always gives the
     * folder-count string. Returns null when the fragment is not added or the adapter does not
     * exist yet.
     */
    public String getTitleMessage()
    {
        String title = null;
        if (isAdded() && photoFolderAdapter != null) {
            if (photoFolderAdapter.getListMode().isEditMode()) {
                if (itemFetcher == null) {
                    title = getString(R.string.folder_gnb_edit_title);
                } else if (itemFetcher.getCheckedCount() == 0) {
                    title = getString(R.string.folder_gnb_edit_title);
                } else {
                        title = getString(R.string.photo_gnb_edit_folder_title_with_count);
                }
            } else {
                if (!StringUtils.equals(getFolderName(fetcherPath), "/")) { // 루트 폴더가 아닌 경우 폴더 이름 타이틀
                    title = getFolderName(fetcherPath);
                } else { // 루트 폴더일 경우 탭 명과 같게
                    title = getString(R.string.gnb_child_photo_folder);
                }
            }
        }

        return title;
    }

    private void setActionBarChecked() {
        boolean isAllChecked = false;
        // isAllFilesChecked decides the action bar's select-all state; with no fetcher it is
        // reported as unchecked.
        if(itemFetcher != null && itemFetcher.isAllFilesChecked()) {
            isAllChecked = true;
        }
        if(photoListener != null) {
            photoListener.onActionBarAllChecked(isAllChecked);
        }
    }

    /**
     * If there are any checks, every button is enabled and then together, album, send and delete
     * are disabled if any checked item is a folder; download stays enabled. For example, one
     * folder and three photos checked leave only download enabled. With no checks, all five
     * buttons are disabled. Each checked value is cast to PhotoFolderInfo.
     */
    private void setEnableEditModeButton() {

        if (itemFetcher != null && itemFetcher.getCheckedCount() > 0) {
            // 현재 선택된 아이템이 폴더인 경우 현재 지원하지 않는 기능임을 표시한다.
            SparseArray<PropStat> checkedList = itemFetcher.getCheckedItems();

            togetherButton.setEnabled(true);
            addToAlbumButton.setEnabled(true);
            sendButton.setEnabled(true);
            deleteButton.setEnabled(true);

            for (int i = 0; i < checkedList.size(); i++) {
                PhotoFolderInfo info = (PhotoFolderInfo) checkedList.valueAt(i);
                if (info.isFolder()) {
                    togetherButton.setEnabled(false);
                    addToAlbumButton.setEnabled(false);
                    sendButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            }

            downButton.setEnabled(true);
        } else {
            togetherButton.setEnabled(false);
            addToAlbumButton.setEnabled(false);
            sendButton.setEnabled(false);
            downButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    private void doDownloadCheck() {
        // Without a usable transfer network the mobile-network dialog is shown, and the download
        // starts only from that dialog's click callback.
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (isTransferNetworkAvailable) {
            doDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity)getActivity(), false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            });
        }
    }

    private void doDownload() {
        // The worker is built from the current fetcher with the folder path as its base folder;
        // the spinner shown here is hidden only in onCompleted.
        showProgress(true);

        DownloadWorker<PropStat> worker = new DownloadWorker<PropStat>(getActivity(), itemFetcher);
        worker.setBaseFolder(itemFetcher.getPath());
        worker.setListener(new BaseWorkerListener() {
            public void onCompleted() {
                // Completion can arrive after the screen is gone, so nothing touches the UI when
                // the activity is null or finishing.
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }

                if ( photoListener != null ) {
                    // The listener switches back to NORMAL mode before the download list is
                    // opened.
                    photoListener.onModeChange(ListMode.NORMAL);
                }

                hideProgress();

                Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                startActivity(intent);
            }
        });
        WorkerManager.getInstance().executeWorker(worker);
    }

    private void showDeleteConfirmDialog() {
        // The checked count goes into the dialog as a string; the user's answer comes back through
        // onDialogClick.
        CommonDialog dialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(itemFetcher.getCheckedCount()));
        dialog.show(getFragmentManager(), CommonDialog.TAG);
    }

    @Override
    public void onDialogClick(DialogType dialogType, int buttonId) {
        // Only the yes button of the delete confirmation starts doDelete; every other dialog type
        // is passed on to the superclass.
        switch (dialogType) {
            case ServerFileDeleteConfirm:
                if (buttonId == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;

            default:
                super.onDialogClick(dialogType, buttonId);
        }
    }

    private void doDelete() {
        // The helper reports each file through onSuccess or onError and then calls onComplete once
        // with both totals; the spinner shown here is hidden in onComplete.
        showProgress(true);

        DeleteFileActionHelper actionHelper = new DeleteFileActionHelper((BaseActivity)getActivity());
        actionHelper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat file) {

                // A deleted folder also loses its own registered fetcher, keyed by its href and
                // share number, so opening a folder at that path later builds a fresh list.
                if (file != null && file.isFolder()) {
                    // 폴더 삭제시, 해당 폴더에 대한 폴더 itemfetcher를 삭제한다.
                    ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();

                    itemFetchManager.removeFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, file.getHref(), file.getShareNo());
                }

                // Each deleted file is removed from the current list as it succeeds, before
                // onComplete redraws the grid.
                itemFetcher.removeItem(file);
            }

            @Override
            public void onError(PropStat file, int errorCode) {

                // showErrorToast returns the dialog type it used; any type other than UnknownError
                // means the error was already shown, so the generic toast with file name and code
                // is used only for unknown errors.
                if ((getActivity() == null) ||
                    (showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode) != DialogType.UnknownError)) {
                    return;
                }

                String message = getString(R.string.dialog_message_delete_fail, file.getName(), errorCode);
                showShortToast(message);
            }

            @Override
            public void onComplete(int success, int error) {

                if (getActivity() == null) {
                    return;
                }

                hideProgress();

                // The completion toast appears only when at least one file was deleted; failures
                // were already reported per file in onError.
                if (success > 0) {
                    showShortToast(getString(R.string.dialog_message_delete_complete, success));
                }

                // Checks are cleared after the whole batch so the title and buttons computed just
                // below reflect the emptied selection.
                itemFetcher.clearCheckedItems();

                ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();
                itemFetchManager.clearFetcherHistory(ItemFetchManager.ItemType.PHOTO_FOLDER);

                photoFolderAdapter.notifyDataSetChanged();

                setActionBarTitle();
                setEnableEditModeButton();
            }
        });

        // The checked items are handed to the helper; results come back through the callback set
        // above.
        actionHelper.performActions(itemFetcher.getCheckedItems());
    }

    @Override
    public void onCheckAll(boolean isChecked) {
        // Checking all requires the whole folder to be loaded, so fetchAll runs first and the
        // checks are placed in its completion callback. Unchecking clears the checks at once.
        // Nothing happens if the adapter does not exist yet.
        AceHelper.nClick(TAG, "pfol", "selectall", null);
        if (photoFolderAdapter != null) {
            if (isChecked) {
                showProgress(true);

                itemFetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                    @Override
                    public void onFetchAllComplete() {
                        // The callback removes itself before placing checks, so a later fetchAll
                        // completion does not check everything again.
                        itemFetcher.setFetchAllCallback(null);
                        itemFetcher.putCheckOnFiles(true);

                        photoFolderAdapter.notifyDataSetChanged();

                        hideProgress();

                        setActionBarTitle();
                        setEnableEditModeButton();
                    }
                });

                itemFetcher.fetchAll((BaseActivity)getActivity());
            } else {
                itemFetcher.clearCheckedItems();
                photoFolderAdapter.notifyDataSetChanged();

                setActionBarTitle();
                setEnableEditModeButton();
            }
        }
    }

    private void doSend() {
        // The position chosen in the dialog follows the order of the send_to_list array; the
        // switch below maps positions 0 to 4 to the helper calls.
        String[] sendToList = getResources().getStringArray(R.array.send_to_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, sendToList);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.send_to_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                // Each send helper needs an NDriveBaseActivity, so with any other host the choice
                // is ignored.
                if (!(activity instanceof NDriveBaseActivity)) {
                    return;
                }

                // 선택된 항목 순서: 카페, 블로그, 메일, 폴라, 기타 앱
                switch (which) {
                    case 0:
                        SendHelper.sendToCafeApp((NDriveBaseActivity) activity, itemFetcher.getCheckedItems());
                        AceHelper.nClick(TAG, "snd", "2cafe", null);
                        break;
                    case 1:
                        SendHelper.sendToBlogApp((NDriveBaseActivity) activity, itemFetcher.getCheckedItems());
                        AceHelper.nClick(TAG, "snd", "2blog", null);
                        break;
                    case 2:
                        SendHelper.sendToMailApp((NDriveBaseActivity) activity, itemFetcher.getCheckedItems());
                        AceHelper.nClick(TAG, "snd", "2mail", null);
                        break;
                    case 3:
                        SendHelper.sendToPholarApp((NDriveBaseActivity) activity, itemFetcher.getCheckedItems());
                        AceHelper.nClick(TAG, "snd", "2pholar", null);
                        break;
                    case 4:
                        SendHelper.sendToOtherApps((NDriveBaseActivity) activity, itemFetcher.getCheckedItems());
                        AceHelper.nClick(TAG, "snd", "2apps", null);
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (getActivity().getActionBar() != null) {
                if (!getActivity().getActionBar().isShowing()) {
                    setVisibleActionbar(true);
                }
            }
            refresh();
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (photoFolderAdapter.getListMode()) {
                case EDIT:
                    itemFetcher.toggleChecked(position);
                    photoFolderAdapter.notifyDataSetChanged();
                    setActionBarTitle();
                    setEnableEditModeButton();
                    setActionBarChecked();
                    break;
                case PHOTO_ADD:
                    PhotoFolderInfo photoFolderInfo = (PhotoFolderInfo) itemFetcher.getItem(position);
                    if(photoFolderInfo != null)
                    {
                        if(photoFolderInfo.isFolder()) {
                            // Records the grid's position in the current fetcher;
                            // chageItemFetcherForMovingFolder reads it back through
                            // getFirstVisiblePosition when this folder's fetcher is reused.
                            itemFetcher.setFirstVisibleView(gridView);

                            String path = photoFolderInfo.getFolderPath();
                            chageItemFetcherForMovingFolder(path);
                        }
                        else
                        {
                            itemFetcher.toggleChecked(position);
                            photoFolderAdapter.notifyDataSetChanged();
                            setEnableEditModeButton();

                            boolean isAllChecked = false;
                            if ( itemFetcher != null && itemFetcher.isAllFilesChecked() ) {
                                isAllChecked = true;
                            }

                            if ( photoFragmentInjecor != null )
                                photoFragmentInjecor.onCheckAll(isAllChecked);
                        }
                    }
                    break;
                default:
                    // The title is redrawn only while this page is visible to the user, so an
                    // off-screen page does not overwrite the action bar.
                    if ( getUserVisibleHint() )
                        setActionBarTitle();

                    PhotoFolderInfo info = (PhotoFolderInfo) itemFetcher.getItem(position);
                    if (info == null) {
                        return;
                    }

                    if (info.isFolder()) { // 폴더인 경우
                        itemFetcher.setFirstVisibleView(gridView);

                        String path = info.getFolderPath();
                        chageItemFetcherForMovingFolder(path);
                    } else { // 파일 인 경우
                        startPhotoViewerActivity(itemFetcher, position);
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (photoListener == null) {
                return false;
            }

            if (photoFolderAdapter.getListMode().isNormalMode()) {
                photoListener.onModeChange(ListMode.EDIT);
                itemFetcher.toggleChecked(position);
                photoFolderAdapter.notifyDataSetChanged();

                setActionBarTitle();
                setEnableEditModeButton();

            } else {
                setActionBarTitle();
            }
            return true;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_mode_together_button) {
                AceHelper.nClick(TAG, "pfol", "together", null);
                onAddTogetherAction(0);
            } else if (v.getId() == R.id.edit_mode_add_to_album_button) {
                AceHelper.nClick(TAG, "pfol", "album", null);
                addToAlbum();
            } else if (v.getId() == R.id.edit_mode_send_button) {
                AceHelper.nClick(TAG, "pfol", "send", null);
                doSend();
            } else if (v.getId() == R.id.edit_mode_down_button) {
                AceHelper.nClick(TAG, "pfol", "down", null);
                doDownloadCheck();
            } else if (v.getId() == R.id.edit_mode_delete_button) {
                AceHelper.nClick(TAG, "pfol", "del", null);
                showDeleteConfirmDialog();
            }
            else if (v.getId() == R.id.photo_empty_button) {
                Intent intent = new Intent(getActivity(), UploadGateActivity.class);
                startActivity(intent);
            } else if(v.getId() == R.id.banner_btn_x) {
                // x 버튼
                SettingsPreferences.getInstance(getActivity().getApplicationContext()).setShow1TbBanner(false);
                final int bannerLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
                PhotoFolderFragment.this.bannerEntire.animate().translationY(-bannerLayoutHideY).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(BANNER_UP_DELAY)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            PhotoFolderFragment.this.bannerEntire.setVisibility(View.GONE);
                        }
                    });
            } else if (v.getId() == R.id.promotion_banner) {
                // Tapping the banner body opens the storage upgrade page.
                AceHelper.nClick(TAG, "evt", "upgrade_top", null);
                SpaceUtils.openUpgradeSpaceUrl(getActivity());
            }

        }
    };

    /**
     * Receives fetch results for whichever fetcher is current; every fetcher switch calls
     * setCallback with this same instance.
     */
    private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {

        @Override
        public void onFetchComplete() {
            // Both the spinner and the pull indicator are stopped, because either one may have
            // started this fetch.
            hideProgress();
            refreshLayout.setRefreshing(false);
            if ( photoListener != null ) {
                photoListener.onSetActionBarTitle();
            }

            if (photoFolderAdapter != null) {
                if ( getUserVisibleHint() )
                    setActionBarTitle();
                photoFolderAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFetchError(int errorCode, String errorMessage) {
            hideProgress();
            refreshLayout.setRefreshing(false);

            // Fetch errors are reported as NPHOTO server errors, while delete errors use the
            // NDRIVE server type.
            showErrorDialog(ErrorDialogHelper.ServerType.NPHOTO, errorMessage, errorCode);
        }

        @Override
        public void onFetchAllComplete() {
        }

        @Override
        public void onCountChange(int count) {
            // If an injector is present and its onCountChanged returns false, only the indicators
            // are stopped; the title and empty view are not updated.
            if ( photoFragmentInjecor != null && photoFragmentInjecor.onCountChanged(count) == false ) {
                hideProgress();
                refreshLayout.setRefreshing(false);
            }
            else {
                // A zero count stops the indicators here; with a nonzero count they keep running
                // until onFetchComplete.
                if (count == 0) {
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                }

                if ( photoListener != null ) {
                    photoListener.onSetActionBarTitle();
                }

                setEmptyView();
            }
        }
    };

    // 선택된 사진을 함께 등록할 항목으로 넘긴다. 선택된 항목이 2000개를 넘으면 안내 다이얼로그를 띄운다.
    @Override
    public void onAddTogetherAction(int type) {

        // Does nothing with fewer than one check. Otherwise it collects each checked item's
        // resource number and either shows the max-count dialog or hands the list to
        // PhotoAddManager and opens the add screen.
        if ( this.itemFetcher.getCheckedCount() < 1 ) {
            return;
        }

        // 현재 선택되어 있는 사진 리스트를 구성한다.
        SparseArray<PropStat> sparseArray = this.itemFetcher.getCheckedItems();
        ArrayList<Long> selectList = new ArrayList<Long>();
        for ( int i = 0; i < sparseArray.size() ; i++ )
        {
            long imageId = sparseArray.valueAt(i).getResourceNo();
            selectList.add(imageId);
        }

        // The limit is inclusive: 2000 items proceed, 2001 show the TogetherAddImageMaxCount
        // dialog.
        if (selectList.size() > 2000)
        {
            showDialog(DialogType.TogetherAddImageMaxCount);
        } else
        {

            // At the root title stays null, so no default title is passed and the add screen keeps
            // its own.
            String title = null;
            if (!StringUtils.equals(getFolderName(fetcherPath), "/")) { // 루트 폴더가 아닌 경우 폴더 이름 타이틀
                title = getFolderName(fetcherPath);
            }

            PhotoAddManager.getInstance().setPhotoAddParam(type, "", null, selectList, null, null);
            if ( StringUtils.isEmpty(title) == false )
                PhotoAddManager.getInstance().setDefalutTitle(title);
            PhotoAddManager.startPhotoAddActivity(getActivity());
        }
    }

    @Override
    public int getTimelineType() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // -1 stands for "no fetcher yet", matching the negative "count unknown" value that
        // initItemFetcher tests.
        return (itemFetcher != null) ? itemFetcher.getItemCount() : -1;
    }

    public boolean handleBackPressed() {
        // Returns true when the fragment moved up a folder itself; at the root it returns false so
        // the caller handles back.
        return gotoParentFolder();
    }

    public boolean gotoParentFolder() {
        boolean fMove = false;
        if(itemFetcher != null) {
            String path = fetcherPath;
            if(StringUtils.equals("/", path) == false) {
                // Strips the last segment and its trailing slash: "/trip/beach/" becomes "/trip/"
                // and "/trip/" becomes "/". A path without a trailing slash does not match and
                // comes back unchanged.
                String parentPath = StringUtils.removePattern(path, "[^/]+/$");
                NLog.d(TAG, "Move folder %s >>>>> %s", path, parentPath);

                chageItemFetcherForMovingFolder(parentPath);
                fMove = true;
            }
        }

        return fMove;
    }

    private void setEmptyView() {
        if(emptyText != null) {
            // The empty text appears only for a count of exactly 0; an unknown count (-1) keeps it
            // hidden.
            if (itemFetcher != null && itemFetcher.getItemCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
            else {
                emptyText.setVisibility(View.GONE);
            }

            setActionBarEnabledRightButton();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CODE_PHOTO_VIEWER:
                // The fetcher is looked up and its callback attached again when the viewer
                // returns. A full reload happens only for RESULT_OK with a true "refresh" extra.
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

    private void refresh() {
        // Needs both a fetcher and an activity. The spinner is skipped when the pull indicator
        // already shows progress.
        if(itemFetcher == null || getActivity() == null)
            return;

        if(refreshLayout.isRefreshing() == false)
            showProgress(true);

        if (itemFetcher.getCheckedCount() > 0) {
            itemFetcher.clearCheckedItems();
            if (photoFolderAdapter != null) {
                photoFolderAdapter.notifyDataSetChanged();
            }
        }

        // Items are dropped and the count is fetched again from 0; results arrive through
        // onFetchCallback, which updates the grid and hides the indicators.
        itemFetcher.removeAll();
        itemFetcher.forceFetchCount((BaseActivity)getActivity(), 0);
        setActionBarTitle();
        setActionBarChecked();
    }

    private void chageItemFetcherForMovingFolder(String newPath) {
        // Called with no fetcher or activity, it first runs initItemFetcher so the registry holds
        // an entry for the current path.
        if(itemFetcher == null || getActivity() == null) {
            initItemFetcher();
        }

        ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();
        if (itemFetchManager.hasFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, newPath)) {
            BaseItemFetcher fetcher = itemFetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, newPath);
            // A registry entry of any other fetcher type under this path is removed and replaced
            // with a new PhotoFolderItemFetcher.
            if (fetcher instanceof PhotoFolderItemFetcher) {
                itemFetcher = (PhotoFolderItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, newPath);
                // fetcherPath is taken from the fetcher's own path so the title and back
                // navigation follow the folder now shown.
                fetcherPath = itemFetcher.getPath();
                itemFetcher.setCallback(onFetchCallback);
                setActionBarEnabledRightButton();
                setActionBarTitle();
            } else {
                itemFetchManager.removeFetcher(fetcher.getType(), newPath);
                createNewFetcher(itemFetchManager, newPath);
            }
        } else {
            createNewFetcher(itemFetchManager, newPath);
        }

        if (photoFolderAdapter != null) {
            photoFolderAdapter.setItemFetcher(itemFetcher);
        }

        if (gridView != null) {
            // Setting the adapter again resets the grid's scroll, so the position saved in the
            // fetcher is restored, or the top is used when none was saved.
            gridView.setAdapter(photoFolderAdapter);
            if (itemFetcher.getFirstVisiblePosition() >= 0) {
                gridView.setSelection(itemFetcher.getFirstVisiblePosition());
            } else {
                gridView.setSelection(0);
            }
        }
    }

    private void createNewFetcher(ItemFetchManager itemFetchManager, String newPath) {
        // The new fetcher is registered under newPath with 0L and gets the shared callback; the
        // spinner stays until onFetchCallback reports.
        itemFetcher = new PhotoFolderItemFetcher(newPath);
        itemFetchManager.addFetcher(ItemFetchManager.ItemType.PHOTO_FOLDER, newPath, 0L, itemFetcher);
        fetcherPath = itemFetcher.getPath();
        itemFetcher.setCallback(onFetchCallback);

        showProgress(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Title updates elsewhere are skipped while the page is hidden, so the title is redrawn as
        // soon as it becomes visible.
        if ( isVisibleToUser )
            setActionBarTitle();
    }

    private void addToAlbum() {
        // Only runs with checks. Resource numbers are passed as strings, and the result returns
        // under REQUEST_CODE_ADD_ALBUM.
        if (itemFetcher.getCheckedCount() > 0) {
            SparseArray<PropStat> items = itemFetcher.getCheckedItems();
            ArrayList<String> resourceNos = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                PropStat item = items.valueAt(i);
                resourceNos.add(Long.toString(item.getResourceNo()));
            }

            int itentFlag = Intent.FLAG_ACTIVITY_NO_ANIMATION;
            itentFlag |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
            AlbumAddImageActivity.startActivityForResult(getActivity(), itentFlag, resourceNos, AlbumAddImageActivity.REQUEST_CODE_ADD_ALBUM);
        }
    }

    public String getFolderPath() {
        // Returns the folder currently shown, which changes as the user moves between folders
        // inside this fragment.
        return fetcherPath;
    }
}
