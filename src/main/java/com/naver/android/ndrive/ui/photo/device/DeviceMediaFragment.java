/*
 * Shows the device's own photos and videos in a sticky-header grid and lets the user open, delete
 * or upload them to the drive while watching upload progress. Loading runs through
 * loadDeviceMedia, which checks storage permission and starts a DeviceMediaLoader whose completion
 * listener hands the list to setAdapter, which creates or refills DeviceMediaAdapter and attaches
 * it to the grid. Edit mode is driven through photoListener and onModeChange; checked items
 * gathered by getCheckedItem feed either LocalFileDeleteWorker or UploadWorker. The upload
 * destination fields are reset when the upload panel opens and overwritten by the
 * FindFolderActivity result before a panel upload reads them. The transfer receiver is registered
 * while the fragment is visible and unregistered when it is hidden or destroyed.
 */
package com.naver.android.ndrive.ui.photo.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.Loader.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager.ItemType;
import com.naver.android.ndrive.data.fetcher.photo.DeviceMediaItemFetcher;
import com.naver.android.ndrive.data.loader.DeviceMediaLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.BadgePreferences;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.photo.PhotoBaseFragment;
import com.naver.android.ndrive.ui.setting.SettingPhonePhotoActivity;
import com.naver.android.ndrive.ui.setting.SettingUploadSizeActivity;
import com.naver.android.ndrive.ui.storage.LocalFileDeleteWorker;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.stickygridheader.StickyGridHeadersGridView;
import com.naver.android.ndrive.utils.NDrivePermissionCheckUtil;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.ndrive.ui.appwidget.GalleryWidgetUtils;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Pinch gestures step the grid between timeline types 0, 1 and 2, which the click logs tag as day,
 * month and year; long-press edit mode is refused in type 2.
 */
public class DeviceMediaFragment extends PhotoBaseFragment {
    private static final String TAG = DeviceMediaFragment.class.getSimpleName();

    /**
     * Request code for FindFolderActivity, matched in onActivityResult next to the inherited
     * REQUEST_CODE_PHOTO_VIEWER.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;

    // Layout
    private ViewGroup uploadModeLayout;
    private TextView uploadFolderNameText;
    private Button uploadChangeFolderButton;
    private ImageButton uploadSubmitButton;
    private LinearLayout emptyLayout;
    private LinearLayout disableLayout;
    private Button settingButton;
    
    private CustomSwipeRefreshLayout refreshLayout;
    private StickyGridHeadersGridView gridView;
    /**
     * Stays null until the first load completes, so every handler and callback checks it before
     * use.
     */
    private DeviceMediaAdapter deviceMediaAdapter;

    // 파일 업로드폴더 설정
    private String fetchPath;
    /**
     * Together with fetchPath, shareName and the owner fields, this holds the upload destination:
     * showUploadModeLayout resets it to the preference folder with no share (shareNo 0),
     * onActivityResult fills it from the folder picker, and doUpload passes it to UploadWorker
     * only for uploads started from the panel.
     */
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;
    private String shareName;

    /**
     * Shared through the ItemFetchManager singleton under DEVICE_MEDIA; clicks read hrefs and
     * items from it by grid position, and setEmptyView reads its count.
     */
    private DeviceMediaItemFetcher itemFetcher;
    /**
     * Null means no folder was picked since the upload panel last opened; startFindFolderActivity
     * then browses MY_ONLY_FOLDER.
     */
    private ItemType itemType;

    /**
     * Each load builds a new DeviceMediaLoader and registers this same listener instance, so the
     * listener detaches itself from the finished loader before stopping both the progress spinner
     * and the pull-to-refresh indicator.
     */
    private OnLoadCompleteListener<List<MediaData>> loadCompleteListener = new OnLoadCompleteListener<List<MediaData>>() {
        @Override
        public void onLoadComplete(Loader<List<MediaData>> loader, List<MediaData> data) {
            loader.unregisterListener(this);

            hideProgress();
            refreshLayout.setRefreshing(false);

            setAdapter(data);

            if(photoListener != null){
                photoListener.onSetActionBarTitle();
            }
        }
    };

    /**
     * In EDIT mode a tap toggles the item and refreshes the title, the edit buttons and the
     * select-all state. Otherwise the extension taken from the item's href picks the path: for an
     * href ending in ".mp4" the extension "mp4" is tested, and supported images open in the photo
     * viewer with the shared fetcher and position, while anything else goes to FileOpenHelper.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (deviceMediaAdapter != null) {
                switch (deviceMediaAdapter.getListMode()) {
                    case EDIT:
                        deviceMediaAdapter.toggleItemChecked(position);
                        setActionBarTitle();
                        setEnableEditModeButton();
                        setActionBarChecked();
                        break;
                    case NORMAL:
                    default:
                        String extension = FilenameUtils.getExtension(itemFetcher.getHref(position));
                        if (NFileUtils.isNPhotoSupportedImage(extension)) {
                            startPhotoViewerActivity(itemFetcher, position);
                        } else {
                            FileOpenHelper.open((NDriveBaseActivity) getActivity(), itemFetcher.getItem(position));
                        }
                        break;
                }
            }
        }
    };

    /**
     * A long press requests edit mode only from normal mode and outside timeline type 2. Returning
     * false leaves the press unconsumed by the grid; true is returned only when the listener or
     * adapter is missing.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (photoListener != null && deviceMediaAdapter != null) {
                if (deviceMediaAdapter.getListMode().isNormalMode() && deviceMediaAdapter.getTimelineType() != 2) {
                    photoListener.onModeChange(ListMode.EDIT);
                }
                return false;
            }
            return true;
        }
    };

    /**
     * The scale and item position captured at gesture start are compared with the end scale:
     * starting at 1.0 and ending at 0.6 calls pinchAction (coarser grid), ending at 1.4 calls
     * zoomAction (finer grid), and an equal scale does nothing. Gestures are ignored in edit mode.
     */
    private StickyGridHeadersGridView.OnScaleChangedListener onScaleChangedListener = new StickyGridHeadersGridView.OnScaleChangedListener() {
        float startScale = 0;
        int selectedItemPosition = 0;

        @Override
        public void onScaleBegin(float scale, int selectedItemPosition) {
            this.startScale = scale;
            this.selectedItemPosition = selectedItemPosition;
        }

        @Override
        public void onScaleEnd(float scale) {
            if (deviceMediaAdapter != null && !deviceMediaAdapter.getListMode().isEditMode()) {
                if (startScale > scale) {
                    pinchAction(selectedItemPosition);
                } else if (startScale < scale) {
                    zoomAction(selectedItemPosition);
                }
            }
        }
    };

    /**
     * Dispatches by view id for the edit-menu buttons, the upload panel buttons and the
     * disabled-state settings button.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_mode_up_button) {
                AceHelper.nClick(TAG, "pde", "up", null);
                // 편집모드 업로드 버튼
                showUploadModeLayout();
            } else if (v.getId() == R.id.edit_mode_delete_button) {
                AceHelper.nClick(TAG, "pde", "del", null);
                // 편집모드 삭제 버튼
                showFileDeleteConfirmDialog();

            } else if (v.getId() == R.id.storage_upload_mode_folder_change_button) {
                // 업로드 폴더 변경 버튼
                startFindFolderActivity();

            } else if (v.getId() == R.id.storage_upload_mode_submit_button) {
                // The panel's submit button uploads to the folder chosen in the panel, hence not a
                // quick upload.
                checkMobileNetwork(false);

            } else if (v.getId() == R.id.photo_disabled_button) {
            	// The button on the disabled layout opens the phone photo setting screen.
            	startSettingPhonePhotoActivity();
            }
        }
    };

    /**
     * Checks are cleared before reloading because the refreshed list can shift positions; the
     * title and select-all state are updated to match the cleared selection.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 데이터를 모두 체크해제 한다.
            if (deviceMediaAdapter != null) {
                deviceMediaAdapter.setAllChecked(false);
                deviceMediaAdapter.notifyDataSetChanged();
            }
            setActionBarTitle();
            setActionBarChecked();

            loadDeviceMedia();
        }
    };

    // 전송 브로드캐스트
    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The transfer id defaults to 0 when the extra is absent; each recognised action is
            // forwarded to the adapter keyed by that id.
            long id = intent.getLongExtra("com.naver.android.ndrive._ID", 0);
            if (deviceMediaAdapter != null) {
                if ("com.naver.android.ndrive.ACTION_TRANSFER_START".equals(intent.getAction()))
                    deviceMediaAdapter.notifyStart(id);
                else if ("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS".equals(intent.getAction()))
                    deviceMediaAdapter.notifySuccess(id);
                else if ("com.naver.android.ndrive.ACTION_TRANSFER_ERROR".equals(intent.getAction())) {
                    // The error code defaults to 0 when the broadcast carries none.
                    int errorCode = intent.getIntExtra("com.naver.android.ndrive.ERROR_CODE", 0);
                    deviceMediaAdapter.notifyError(id, errorCode);
                } else if ("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL".equals(intent.getAction()))
                    deviceMediaAdapter.notifyCanceled(id);
                else if ("com.naver.android.ndrive.ACTION_TRANSFER_DONE".equals(intent.getAction()))
                    deviceMediaAdapter.notifyDataSetChanged();
                else if ("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS".equals(intent.getAction())) {
                    // Both progress values are passed to the adapter unchanged, each defaulting to
                    // 0.
                    long progress = intent.getLongExtra("com.naver.android.ndrive.PROGRESS", 0);
                    long secondaryProgress = intent.getLongExtra("com.naver.android.ndrive.SECONDARY_PROGRESS", 0);
                    deviceMediaAdapter.notifyProgress(id, progress, secondaryProgress);
                }
            }
        }
    };

    /**
     * Binding the fetcher in the constructor makes itemFetcher non-null before any view or click
     * handler runs.
     */
    public DeviceMediaFragment() {
        initItemFetcher();
    }

    /**
     * Reuses the DEVICE_MEDIA fetcher already registered with ItemFetchManager, or registers a new
     * one, so all instances of this fragment read the same fetcher. Only count changes are acted
     * on; fetch completion and errors are ignored here.
     */
    private void initItemFetcher(){
        ItemFetchManager fetchManager = ItemFetchManager.getInstance();

        if (fetchManager.hasFetcher(ItemType.DEVICE_MEDIA)) {
            itemFetcher = (DeviceMediaItemFetcher) fetchManager.getFetcher(ItemType.DEVICE_MEDIA);
        } else {
            itemFetcher = new DeviceMediaItemFetcher();
            fetchManager.addFetcher(ItemType.DEVICE_MEDIA, itemFetcher);
        }

        itemFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
            @Override
            public void onFetchComplete() {
            }

            @Override
            public void onFetchAllComplete() {
            }

            @Override
            public void onFetchError(int status, String message) {
            }

            @Override
            public void onCountChange(int totalCount) {
                // Posted to the main looper so notifyDataSetChanged runs on the UI thread whatever
                // thread reports the count.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceMediaAdapter != null) {
                            deviceMediaAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Factory with no arguments; all setup happens in the constructor.
     */
    public static DeviceMediaFragment newInstance() {
        DeviceMediaFragment fragment = new DeviceMediaFragment();
        return fragment;
    }

    /**
     * Becoming visible counts as having seen new media: the badge count is set to 0, the search
     * date is stamped with the current time and the gallery widget is asked to update. The
     * transfer receiver then starts listening and the one-time guide may appear. When hidden, the
     * receiver is unregistered only if an activity is attached, since the hint can arrive before
     * attach.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
        	
            // 앱 표시 카운트 리셋
            BadgePreferences.getInstance(getActivity()).setNewDeviceMediaCount(0);
            BadgePreferences.getInstance(getActivity()).setNewDeviceMediaSearchDate(System.currentTimeMillis());
        	GalleryWidgetUtils.sendBroadcastAppWidgetUpdate(getActivity());
        		
            setTransferReceiver();
            showDeviceMediaGuideDialog();
        } else if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the grid, the pull-to-refresh wrapper, the edit-menu buttons, the upload panel
        // and the empty and disabled layouts, wiring each to the listener fields above.
        View view = inflater.inflate(R.layout.photo_device_media_fragment, container, false);
        initBaseView(view);

        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Refresh starts enabled; the scroll listener below narrows it to the top-of-list case.
        refreshLayout.setEnabled(true);

        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.device_photo_gridview);
        gridView.setOnScaleChangedListener(onScaleChangedListener);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when position 0 is first visible and its top
                // sits exactly at the grid's top padding. Scrolled 10 px into the first row, its
                // top is padding minus 10, so refresh is disabled. An empty grid (no children)
                // leaves the current state untouched.
                if (view != null && view.getChildCount() > 0) {
                    boolean firstItem = view.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItem = true;
                    if (view.getChildAt(0) != null) {
                        topOfFirstItem = view.getChildAt(0).getTop() == view.getPaddingTop();
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(firstItem && topOfFirstItem);
                    }
                }
            }
        });

        // These inherited edit-menu buttons are made visible and routed to the shared click
        // dispatcher.
        upButton.setVisibility(View.VISIBLE);
        upButton.setOnClickListener(onClickListener);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(onClickListener);

        // The upload panel starts pushed down by its own height, fully off-screen, and
        // showUploadModeLayout slides it back to 0.
        int defaultY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);

        uploadModeLayout = (ViewGroup) view.findViewById(R.id.storage_upload_mode_layout);
        uploadModeLayout.setY(defaultY);

        uploadFolderNameText = (TextView) view.findViewById(R.id.storage_upload_mode_folder_name_txt);
        uploadChangeFolderButton = (Button) view.findViewById(R.id.storage_upload_mode_folder_change_button);
        uploadChangeFolderButton.setOnClickListener(onClickListener);
        uploadSubmitButton = (ImageButton) view.findViewById(R.id.storage_upload_mode_submit_button);
        uploadSubmitButton.setOnClickListener(onClickListener);

        emptyLayout = (LinearLayout) view.findViewById(R.id.photo_empty_layout);

        disableLayout = (LinearLayout) view.findViewById(R.id.photo_disabled_layout);
        settingButton = (Button) view.findViewById(R.id.photo_disabled_button);
        settingButton.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * The phone photo preference gates the whole screen. When enabled, an adapter that already
     * holds items is only reattached and the empty state rechecked; otherwise a spinner is shown
     * and a load starts. When disabled, the adapter's items are cleared, refresh is turned off and
     * the disabled layout with its settings button is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean enabledDevicePhoto = GalleryPreferences.getInstance(getActivity()).getPhotoPhoneEnable();
        if (enabledDevicePhoto) {
            refreshLayout.setEnabled(true);
            disableLayout.setVisibility(View.GONE);

            if (deviceMediaAdapter != null && deviceMediaAdapter.getCount() > 0) {
                setGridView();
                setEmptyView();
            } else {
                showProgress(true);
                loadDeviceMedia();
            }
        } else {
            if (deviceMediaAdapter != null) {
                deviceMediaAdapter.setItems(null);
            }
            refreshLayout.setEnabled(false);
            disableLayout.setVisibility(View.VISIBLE);
            setActionBarEnabledRightButton();
            if (photoListener != null) {
                photoListener.onSetActionBarTitle();
            }
        }
    }

    /**
     * Unregisters the transfer receiver on destroy as well, in case the fragment is destroyed
     * while still visible.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferReceiver);
        }
        super.onDestroy();
    }

    // 디바이스 미디어 파일 목록을 가져옴
    private void loadDeviceMedia() {
    	// A load started after detach is dropped here, since the loader needs the activity
    	// context.
    	Activity activity = getActivity();
    	if(activity == null) return;
    	
        // 외부저장소 조회 권한 체크
        NDrivePermissionCheckUtil nDrivePermissionCheckUtil = NDrivePermissionCheckUtil.getInstance();
        // Without storage permission the spinner shown by the caller is hidden and no load starts;
        // the grid keeps whatever it had.
        if(!nDrivePermissionCheckUtil.checkStoragePermission(activity)) {
            hideProgress();
            return;
        }

        // A fresh loader per call; listener id 0 and forceLoad start the query immediately, with
        // results arriving in loadCompleteListener.
        DeviceMediaLoader loader = new DeviceMediaLoader(getActivity());
        loader.registerListener(0, loadCompleteListener);
        loader.forceLoad();
    }

    /**
     * Ignored after detach. The first call creates the adapter with this fragment as group-click
     * listener and a per-item upload callback; later calls only swap the adapter's items. Both
     * paths then attach the grid and update the empty view.
     */
    private void setAdapter(List<MediaData> data) {
        if (getActivity() != null) {
            if (deviceMediaAdapter == null) {
                deviceMediaAdapter = new DeviceMediaAdapter(getActivity(), data);
                deviceMediaAdapter.setOnGroupClickListener(this);
                deviceMediaAdapter.setOnDeviceMediaAdapterListener(new DeviceMediaAdapter.OnDeviceMediaAdapterListener() {
                    @Override
                    public void onUploadButtonClick(View v, int position) {
                        // On a Naver build, the first per-item upload tap only shows the
                        // upload-size notice and marks it shown; the upload itself is not started
                        // on that tap.
                        if (NDriveConfig.isNaver() && AppFirstRunPreferences.getInstance(getActivity()).shouldShowUploadSizeChanged()) {
                            AppFirstRunPreferences.getInstance(getActivity()).setUploadSizeChangedIsShown();
                            showDialog(DialogType.UploadSizeChanged);
                        } else {
                            // Marks the tapped item, then starts a quick upload, which sends to
                            // the preference folder rather than the panel's choice.
                            deviceMediaAdapter.setChecked(position, true); // 해당 아이템만 선택
                            checkMobileNetwork(true);
                            AceHelper.nClick(TAG, "pdp", "up", null);
                        }
                    }
                });
            } else {
                deviceMediaAdapter.setItems(data);
            }
            setGridView();
            setEmptyView();
        }
    }

    /**
     * Attaches the adapter only when the grid has none; pinchAction and zoomAction set it again
     * themselves after a column change.
     */
    private void setGridView() {
        if (gridView != null && gridView.getAdapter() == null) {
            gridView.setAdapter(deviceMediaAdapter);
        }
    }

    /**
     * Emptiness comes from the fetcher's item count, not the adapter's, and the action bar's right
     * button is refreshed after.
     */
    private void setEmptyView() {
        if (itemFetcher != null && itemFetcher.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        setActionBarEnabledRightButton();
    }

    /**
     * Steps to a coarser layout: type 0 goes to type 1 with 5 columns, type 1 goes to type 2 with
     * 8 columns and the right action-bar button disabled and hidden; type 2 stays. A negative
     * position, meaning no item lay under the gesture, falls back to the first visible item. The
     * adapter is set again after the column change and the remembered position reselected.
     */
    private void pinchAction(int selectedItemPosition) {
        if (deviceMediaAdapter != null) {
            if (selectedItemPosition < 0) {
                selectedItemPosition = gridView.getFirstVisiblePosition();
            }
            switch (deviceMediaAdapter.getTimelineType()) {
                case 0:
                    gridView.setNumColumns(5);
                    gridView.setAdapter(deviceMediaAdapter);
                    gridView.setSelection(selectedItemPosition);
                    photoListener.onActionBarEnabledRightButton(true);
                    photoListener.onActionBarVisibleRightButton(View.VISIBLE);
                    deviceMediaAdapter.setTimelineType(1);
                    AceHelper.nClick(TAG, "pdp", "month", null);
                    break;
                case 1:
                    gridView.setNumColumns(8);
                    gridView.setAdapter(deviceMediaAdapter);
                    gridView.setSelection(selectedItemPosition);
                    photoListener.onActionBarEnabledRightButton(false);
                    photoListener.onActionBarVisibleRightButton(View.GONE);
                    deviceMediaAdapter.setTimelineType(2);
                    AceHelper.nClick(TAG, "pdp", "year", null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Steps to a finer layout: type 1 goes to type 0 with 3 columns, type 2 goes back to type 1
     * with 5 columns and the right button restored; type 0 stays. Position fallback and
     * reselection work as in pinchAction.
     */
    private void zoomAction(int selectedItemPosition) {
        if (deviceMediaAdapter != null) {
            if (selectedItemPosition < 0) {
                selectedItemPosition = gridView.getFirstVisiblePosition();
            }
            switch (deviceMediaAdapter.getTimelineType()) {
                case 1:
                    gridView.setNumColumns(3);
                    gridView.setAdapter(deviceMediaAdapter);
                    gridView.setSelection(selectedItemPosition);
                    photoListener.onActionBarEnabledRightButton(true);
                    photoListener.onActionBarVisibleRightButton(View.VISIBLE);
                    deviceMediaAdapter.setTimelineType(0);
                    AceHelper.nClick(TAG, "pdp", "day", null);
                    break;
                case 2:
                    gridView.setNumColumns(5);
                    gridView.setAdapter(deviceMediaAdapter);
                    gridView.setSelection(selectedItemPosition);
                    photoListener.onActionBarEnabledRightButton(true);
                    photoListener.onActionBarVisibleRightButton(View.VISIBLE);
                    deviceMediaAdapter.setTimelineType(1);
                    AceHelper.nClick(TAG, "pdp", "month", null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every mode change clears all checks. Normal mode hides the edit menu and the upload panel
     * and restores fast scroll; edit mode shows the menu and turns fast scroll off. Grid height is
     * adjusted for the menu in both directions.
     */
    @Override
    public void onModeChange(ListMode listMode) {
        super.onModeChange(listMode);

        if (deviceMediaAdapter != null) {
            deviceMediaAdapter.setListMode(listMode);
            deviceMediaAdapter.setAllChecked(false);
            deviceMediaAdapter.notifyDataSetChanged();

            if (listMode.isNormalMode()) {
                hideEditMenu();
                hideUploadModeLayout();
                toggleHeightForEditMenu(gridView);
                gridView.setFastScrollEnabled(true);
            } else {
                showEditMenu();
                toggleHeightForEditMenu(gridView);
                gridView.setFastScrollEnabled(false);
            }

            setEnableEditModeButton();
        }
    }

    /**
     * Only acts in edit mode: the plain edit title is used with no checks, the count-bearing title
     * with one or more, and the count is passed separately.
     */
    private void setActionBarTitle() {
        if (deviceMediaAdapter != null && deviceMediaAdapter.getListMode().isEditMode() && photoListener != null) {
            String title = getString(R.string.photo_gnb_edit_title);
            if (deviceMediaAdapter.getCheckedCount() > 0) {
                title = getString(R.string.photo_gnb_edit_title_with_count);
            }
            photoListener.onActionBarChangeTitle(title);
            photoListener.onActionBarChangeTitleCount(deviceMediaAdapter.getCheckedCount());
        }
    }

    /**
     * Upload and delete are enabled only while at least one item is checked.
     */
    private void setEnableEditModeButton() {
        if (deviceMediaAdapter != null && deviceMediaAdapter.getCheckedCount() > 0) {
            upButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            upButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Resets the destination to the preference upload folder and clears any earlier picked share,
     * so a previous pick never carries over. setListener(null) removes the hide listener, so a
     * hide animation still ending cannot set the panel to GONE after it is shown. The panel slides
     * in over 300 ms and the edit menu is hidden beneath it.
     */
    private void showUploadModeLayout() {
        // 업로드 폴더로 설정한 경로를 표시
        fetchPath = GalleryPreferences.getInstance(getActivity()).getUploadFolderPath();
        itemType = null;
        shareNo = 0;
        ownerId = null;
        ownerIdx = null;
        ownerIdc = null;
        shareName = null;
        uploadFolderNameText.setText(NFileUtils.getLastPath(getActivity(), fetchPath));

        uploadModeLayout.animate().translationY(0).setDuration(300).setListener(null);
        uploadModeLayout.setVisibility(View.VISIBLE);

        hideEditMenu();
    }

    /**
     * Slides the panel down by its height over 300 ms and sets it GONE only when the animation
     * ends.
     */
    private void hideUploadModeLayout() {
        int defaultY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
        uploadModeLayout.animate().translationY(defaultY).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                uploadModeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps the current destination type to a browse type: null, MY_FOLDER, SHARING_ROOT_FOLDER and
     * any other type browse MY_ONLY_FOLDER, SHARED_ROOT_FOLDER stays as is, and SHARED_FOLDER
     * browses SHARED_ONLY_FOLDER. The current destination fields are passed along so the picker
     * starts from them.
     */
    private void startFindFolderActivity() {
        Intent intent = new Intent(getActivity(), FindFolderActivity.class);

        ItemType type;
        if (itemType == null) {
            type = ItemType.MY_ONLY_FOLDER;
        } else {
            switch (itemType) {
                case MY_FOLDER:
                case SHARING_ROOT_FOLDER:
                    type = ItemType.MY_ONLY_FOLDER;
                    break;
                case SHARED_ROOT_FOLDER:
                    type = ItemType.SHARED_ROOT_FOLDER;
                    break;
                case SHARED_FOLDER:
                    type = ItemType.SHARED_ONLY_FOLDER;
                    break;
                default:
                    type = ItemType.MY_ONLY_FOLDER;
                    break;
            }
        }

        intent.putExtra("item_type", type);
        intent.putExtra("fetch_path", fetchPath);
        intent.putExtra("share_no", shareNo);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("owner_idx", ownerIdx);
        intent.putExtra("owner_idc", ownerIdc);
        intent.putExtra("share_name", shareName);
        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }

    /**
     * A folder pick overwrites every destination field from the result. For MY_ONLY_FOLDER the
     * label is the last path segment; for other types the root path "/" is labelled with the share
     * name, so fetchPath "/" with shareName "Team" shows "Team". A photo-viewer result with
     * refresh set reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    itemType = (ItemType) data.getSerializableExtra("item_type");
                    fetchPath = data.getStringExtra("fetch_path");
                    shareNo = data.getLongExtra("share_no", 0);
                    ownerId = data.getStringExtra("owner_id");
                    ownerIdx = data.getStringExtra("owner_idx");
                    ownerIdc = data.getStringExtra("owner_idc");
                    shareName = data.getStringExtra("share_name");

                    if (itemType == ItemType.MY_ONLY_FOLDER) {
                        uploadFolderNameText.setText(NFileUtils.getLastPath(getActivity(), fetchPath));
                    } else {
                        if ("/".equals(fetchPath)) {
                            uploadFolderNameText.setText(shareName);
                        } else {
                            uploadFolderNameText.setText(NFileUtils.getLastPath(getActivity(), fetchPath));
                        }
                    }
                }
                break;
            }
            case REQUEST_CODE_PHOTO_VIEWER: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh) {
                        showProgress(true);
                        loadDeviceMedia();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The base class applies the group check; this only logs it and refreshes the title, edit
     * buttons and select-all state.
     */
    @Override
    public void onGroupCheckButtonClick(View v) {
        super.onGroupCheckButtonClick(v);

        AceHelper.nClick(TAG, "pde", "groupall", null);
        setActionBarTitle();
        setEnableEditModeButton();
        setActionBarChecked();
    }

	/**
	 * Select-all is reported when the checked count equals the item count, so an empty adapter
	 * with 0 checked also reports true; without an adapter it reports false.
	 */
	private void setActionBarChecked() {
        boolean isAllChecked = false;
        if (deviceMediaAdapter != null) {
            if (deviceMediaAdapter.getCount() == deviceMediaAdapter.getCheckedCount()) {
                isAllChecked = true;
            }
        }

        if (photoListener != null) {
            photoListener.onActionBarAllChecked(isAllChecked);
        }
    }

    /**
     * Checks every position of the group, then starts a quick upload to the preference folder.
     */
    @Override
    public void onGroupUploadButtonClick(View v, ArrayList<Integer> selectedItems) {
        super.onGroupUploadButtonClick(v, selectedItems);
        if (deviceMediaAdapter != null) {
            AceHelper.nClick(TAG, "pdp", "gup", null);
            for (int position : selectedItems) {
                deviceMediaAdapter.setChecked(position, true); // 해당 아이템만 선택
            }

            checkMobileNetwork(true);
        }
    }

    /**
     * The upload-size dialog's change-settings button opens the upload size screen; either delete
     * confirmation runs doDelete only on yes. Other dialog types fall through to the base class.
     */
    @Override
    public void onDialogClick(DialogType dialogType, int buttonType) {
        NLog.d(TAG, "onDialogClick DialogType == " + dialogType + ", id == " + buttonType);
        switch (dialogType) {
            case UploadSizeChanged:
                if (buttonType == R.string.dialog_button_change_settings) {
                    SettingUploadSizeActivity.startActivity(getActivity());
                    AceHelper.nClick(TAG, "uploadsize", "changesettings", null);
                } else {
                    AceHelper.nClick(TAG, "uploadsize", "close", null);
                }
                break;
            case DeviceFileDeleteConfirm:
            case DevicePhotoFileDeleteConfirm:
                if (buttonType == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            default:
                super.onDialogClick(dialogType, buttonType);
                break;
        }
    }

    // 파일 삭제(디바이스 폰 파일)
    private void showFileDeleteConfirmDialog() {
        // The dialog receives the checked count as text for its message.
        if (deviceMediaAdapter != null) {
            CommonDialog dialog = CommonDialog.newInstance(DialogType.DevicePhotoFileDeleteConfirm, Integer.toString(deviceMediaAdapter.getCheckedCount()));
            dialog.show(getFragmentManager(), CommonDialog.TAG);
        }
    }

    /**
     * Deletes the checked files on a worker. On completion the spinner is reshown because
     * loadDeviceMedia hides it only when its own load finishes; checks are then cleared and the
     * title and buttons refreshed.
     */
    private void doDelete() {
        showProgress(true);
        LocalFileDeleteWorker deviceFileWorker = new LocalFileDeleteWorker(getActivity(), getCheckedItem());
        deviceFileWorker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                hideProgress();
                showProgress(true);
                loadDeviceMedia();
                if (deviceMediaAdapter != null) {
                    deviceMediaAdapter.setAllChecked(false);
                }
                setActionBarTitle();
                setEnableEditModeButton();
            }
        });
        WorkerManager.getInstance().executeWorker(deviceFileWorker);
    }

    /**
     * When SettingsUtils.isNetworkAvailable returns true the upload runs at once; otherwise a
     * dialog asks first, its first listener uploading anyway and its second clearing the checks
     * without uploading.
     */
    private void checkMobileNetwork(final boolean isQuickUpload) {
        boolean isTransferNetwork = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (isTransferNetwork) {
            doUpload(isQuickUpload);
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doUpload(isQuickUpload);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (deviceMediaAdapter != null) {
                        deviceMediaAdapter.setAllChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Quick uploads go to the preference folder, with "/" when it is empty; panel uploads use the
     * picked path and share details. Only panel uploads, on completion and while the activity is
     * still alive, return to normal mode and open the upload list. Checks are cleared right after
     * queuing, the checked list having been gathered before.
     */
    private void doUpload(final boolean isQuickUpload) {
        // 체크된 항목추출
        ArrayList<MediaData> items = getCheckedItem();
        if (items != null && items.size() > 0) {
            UploadWorker uploadWorker = new UploadWorker(getActivity(), items);
            uploadWorker.setMode(2);
            if (isQuickUpload) {
                // 환경설정 업로드폴더를 가져오도록 함
                String dstResource = GalleryPreferences.getInstance(getActivity()).getUploadFolderPath();
                if (StringUtils.isEmpty(dstResource)) {
                    dstResource = "/";
                }
                uploadWorker.setDstResource(dstResource);
            } else {
                uploadWorker.setDstResource(fetchPath);
                uploadWorker.setShareInfo(fetchPath, shareNo, ownerId, ownerIdx, ownerIdc, shareName);
            }
            uploadWorker.setListener(new BaseWorkerListener() {
                @Override
                public void onCompleted() {
                    if (getActivity() != null && !getActivity().isFinishing() && !isQuickUpload) {
                        if(photoListener != null) {
                            photoListener.onModeChange(ListMode.NORMAL);
                        }

                        Intent intent = new Intent(getActivity(), UploadListActivity.class);
                        startActivity(intent);
                    }
                }
            });
            WorkerManager.getInstance().executeWorker(uploadWorker);
        }

        if (deviceMediaAdapter != null) {
            deviceMediaAdapter.setAllChecked(false);
        }
    }

    /**
     * Walks the adapter's SparseArray by index, skips null entries and marks each item checked
     * before adding it. Returns an empty list, never null, when there is no adapter or nothing is
     * checked.
     */
    public ArrayList<MediaData> getCheckedItem() {
        ArrayList<MediaData> returnItems = new ArrayList<>();
        if (deviceMediaAdapter != null) {
            SparseArray<MediaData> items = deviceMediaAdapter.getCheckedItems();
            for (int i = 0; items.size() > i; i++) {
                MediaData item = items.valueAt(i);
                if (item != null) {
                    item.setChecked(true);
                    returnItems.add(item);
                }
            }
        }
        return returnItems;
    }

    /**
     * Uses the local broadcast manager, so only broadcasts sent inside this app reach the
     * receiver; all seven transfer actions share the one receiver.
     */
    private void setTransferReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_STATUS");
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_START");
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS");
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_ERROR");
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL");
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS");
        intentFilter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_DONE");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(transferReceiver, intentFilter);
    }
    
    /**
     * Opens the phone photo setting screen.
     */
    private void startSettingPhonePhotoActivity() {
        Intent intent = new Intent(getActivity(), SettingPhonePhotoActivity.class);
        startActivity(intent);
    }

	/**
	 * Shows the setting guide once: the preference flag is cleared right after showing, so later
	 * visits skip it. The dialog cannot be cancelled, leaving its two buttons as the only way out.
	 */
	private void showDeviceMediaGuideDialog() {

		if(getActivity() == null) return;
		
		boolean isShowGuideDialog = GalleryPreferences.getInstance(getActivity()).isShowPhotoPhoneGuide();
		
		if(isShowGuideDialog) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

			alertDialogBuilder.setMessage(Html.fromHtml(getActivity().getString(R.string.photo_device_setting_guide_desc)));
			
			alertDialogBuilder.setCancelable(false);
	
			alertDialogBuilder.setPositiveButton(R.string.photo_device_setting_guide_positive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startSettingPhonePhotoActivity();
						}
					});
			alertDialogBuilder.setNegativeButton(R.string.photo_device_setting_guide_negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			alertDialogBuilder.show();
			
			GalleryPreferences.getInstance(getActivity()).setShowPhotoPhoneGuide(false);
		}
		
	}
	
    /**
     * Applies select-all or select-none to every item, then refreshes the title and edit buttons.
     */
    @Override
    public void onCheckAll(boolean isChecked) {
        if (deviceMediaAdapter != null) {
            AceHelper.nClick(TAG, "pde", "selectall", null);
            deviceMediaAdapter.setAllChecked(isChecked);
            deviceMediaAdapter.notifyDataSetChanged();
            setActionBarTitle();
            setEnableEditModeButton();
        }
    }

    /**
     * Falls back to type 0 before the adapter exists.
     */
    @Override
    public int getTimelineType() {
        if (deviceMediaAdapter != null) {
            return deviceMediaAdapter.getTimelineType();
        } else {
            return 0;
        }
    }

    /**
     * Reports 0 until the first load has created the adapter.
     */
    @Override
    public int getItemCount() {
        return deviceMediaAdapter != null ? deviceMediaAdapter.getCount() : 0;
    }
}
