/*
 * Lists the audio files found under the device's file-storage root and lets the user build a
 * playback list from them, or check them to delete locally or upload to a drive folder.
 * loadDeviceMedia starts a one-shot StorageFilesLoader, and its completion listener fills the
 * adapter, toggles the empty view and reports the count to MusicActivity. In normal mode a tap
 * adds or removes one file in the shared MusicPlayListManager playlist. In edit mode taps toggle
 * checks: the up button slides in an upload panel, whose folder button opens FindFolderActivity
 * and whose submit button runs checkMobileNetwork and then doUpload. A local broadcast receiver is
 * registered in onResume and removed in onPause, and it redraws rows when playback broadcasts
 * arrive.
 */
package com.naver.android.ndrive.ui.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.loader.StorageFilesLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.storage.LocalFileDeleteWorker;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.util.ArrayList;

public class MusicDownloadFragment extends MusicBaseFragment {
    private static final String TAG = MusicDownloadFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the folder picker's result.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;

    private MusicDownloadAdapter adapter;
    private ListView listView;
    /**
     * Host activity cast in onAttach; it stays null if the activity does not implement the
     * interface, which is why several callers check it first.
     */
    private OnMusicItemClickListener listener;
    private LinearLayout emptyLayout;
    private CustomSwipeRefreshLayout refreshLayout;

    private ViewGroup uploadModeLayout;
    private Button uploadChangeFolderButton;
    private ImageButton uploadSubmitButton;
    private TextView uploadFolderNameText;

    /**
     * True from launching the folder picker until its result arrives, so that clearSelectedItems
     * keeps the checked rows the user is about to upload.
     */
    private boolean isSelectFolder = false;

    // 업로드를 위한 path
    private String fetchPath;


    public static MusicDownloadFragment newInstance() {
        MusicDownloadFragment fragment = new MusicDownloadFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is only logged, so the fragment still attaches without a listener.
            listener = (OnMusicItemClickListener) activity;
        } catch (ClassCastException e) {
            NLog.e(TAG, e, e.toString());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadDeviceMedia reads refreshLayout, so it must run after onCreateView has built the
        // views; onActivityCreated comes later in the lifecycle.
        loadDeviceMedia();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_download_fragment, container, false);

        initBaseView(view);

        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Enabled here, but the scroll listener below keeps switching it off whenever the list is
        // not at its very top.
        refreshLayout.setEnabled(true);

        adapter = new MusicDownloadAdapter((BaseActivity) getActivity());
        listView = (ListView) view.findViewById(R.id.music_total_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edit mode toggles the row's check box; any other mode treats the tap as a
                // playlist add or remove through setSelectFile.
                switch (adapter.getListMode()) {
                    case EDIT:
                        MediaData item = adapter.getItem(position);
                        if (item != null) {
                            adapter.toggleItemChecked(position);
                        }
                        // Redraws the check boxes before the buttons and title are recomputed from
                        // the new checked count.
                        adapter.notifyDataSetChanged();

                        setEnableEditModeButton();
                        setActionBarTitle();
                        break;
                    default:
                        setSelectFile(position);
                        break;
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only asks the host to switch to edit mode; the host is expected to
                // call back into onModeChange.
                if (adapter.getListMode().isNormalMode()) {
                    listener.onModeChange(ListMode.EDIT);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null && view.getCount() > 0) {
                    // Pull-to-refresh is allowed only when row 0 is the first visible row and its
                    // top sits exactly at the list's top padding. With a top padding of 8 px and
                    // the first row scrolled up by 5 px, its top is 3 px, so refreshing stays
                    // disabled.
                    boolean enable = view.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItem = view.getChildAt(0) == null ? true : view.getChildAt(0).getTop() == view.getPaddingTop();

                    // 목록 최상단에서만 당겨서 새로고침 허용
                    if (refreshLayout != null)
                        refreshLayout.setEnabled(enable && topOfFirstItem);

                }
            }
        });
        emptyLayout = (LinearLayout) view.findViewById(R.id.music_empty_layout);

        // Edit mode에서 상위 메뉴가 변경되야 함.
        upButton.setVisibility(View.VISIBLE);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadModeLayout();
            }
        });
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeleteConfirmDialog();
            }
        });

        // The upload panel's own height is its hidden offset: translating down by that much moves
        // it just below its resting position.
        int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);

        uploadModeLayout = (ViewGroup) view.findViewById(R.id.document_upload_mode_layout);
        // Starts hidden; showUploadModeLayout animates the translation back to 0.
        uploadModeLayout.setY(uploadLayoutHideY);
        uploadFolderNameText = (TextView) view.findViewById(R.id.storage_upload_mode_folder_name_txt);
        uploadChangeFolderButton = (Button) view.findViewById(R.id.storage_upload_mode_folder_change_button);
        uploadChangeFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindFolderActivity();
            }
        });
        uploadSubmitButton = (ImageButton) view.findViewById(R.id.storage_upload_mode_submit_button);
        uploadSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMobileNetwork();
            }
        });
        return view;
    }

    private void showUploadModeLayout() {
        // Slides up to 0 over 300 ms. Clearing the listener drops any end listener left by
        // hideUploadModeLayout, which would otherwise set the panel GONE when this animation ends.
        uploadModeLayout.animate()
                .translationY(0)
                .setDuration(300)
                .setListener(null);
        uploadModeLayout.setVisibility(View.VISIBLE);

        // The edit menu and the upload panel are not shown together; leaving normal mode through
        // onModeChange hides the panel again.
        hideEditMenu();
    }

    /**
     * 파일을 업로드할 폴더를 선택하는 화면으로 이동
     */
    private void startFindFolderActivity() {
        if (getActivity() != null) {
            // The current fetchPath goes out under "fetch_path", the same key onActivityResult
            // reads the chosen folder from.
            Intent intent = new Intent(getActivity(), FindFolderActivity.class);
            intent.putExtra("folder_type", FindFolderActivity.FolderType.NORMAL);
            intent.putExtra("fetch_path", fetchPath);

            // Set before launching so that clearSelectedItems, if called while the picker is open,
            // leaves the checks in place.
            isSelectFolder = true;
            startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
        }
    }

    /**
     * 삭제 다이얼로그를 보여줄때
     */
    private void showDeleteConfirmDialog() {
        // The dialog receives the number of checked rows as a string; the answer comes back
        // through onDialogClick.
        final CommonDialog commonDialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(adapter.getCheckedCount()));
        commonDialog.show(getFragmentManager(), CommonDialog.TAG);
    }

    /**
     * 삭제 다이얼로그 확인시 처리
     *
     * @param dialogType 　다이얼로그 타입
     * @param res        - res id
     */
    @Override
    public void onDialogClick(DialogType dialogType, int res){
        switch (dialogType){
            case ServerFileDeleteConfirm:
                // Only the "yes" button deletes; any other button just closes the dialog.
                if (res == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            default:
                super.onDialogClick(dialogType, res);
        }
    }

    /**
     * 리스트에서 선택된 파일을 삭제시 삭제 작업을 처리
     */
    @Override
    public void doDelete(){
        // Progress stays up until the delete worker's onCompleted hides it.
        showProgress(true);

        // Device Delete Worker 실행
        LocalFileDeleteWorker worker = new LocalFileDeleteWorker(getActivity(), adapter.getCheckedItem());
        worker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                hideProgress();
                loadDeviceMedia();

                // Checks are cleared after the reload is started, then the buttons and title are
                // recomputed from the new zero count.
                adapter.allItemChecked(false);
                setEnableEditModeButton();
                setActionBarTitle();
                // Music Playlist를 비움
                MusicPlayListManager mManager = MusicPlayListManager.getInstance(getActivity());
                if(mManager.getItemCount() > 0) {
                    mManager.clearItems();
                }

                if(listener != null){
                    // Reports the playlist count (0 after the clear), not all checked, and true as
                    // the play flag.
                    listener.onMusicItemClickComplete(mManager.getItemCount(), false, true);
                }

            }
        });
        WorkerManager.getInstance().executeWorker(worker);

    }

    /**
     * Set Empty View
     */
    private void setEmptyView() {
        // Driven only by the adapter's count, so it is correct only after setItems has run.
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 로컬 음원 리스트를 가져온다.
     */
    private void loadDeviceMedia() {
        // When the swipe gesture started the load, its own spinner is already showing, so the
        // progress view is skipped.
        if (!refreshLayout.isRefreshing()) {
            showProgress(true);
        }

        // Music loader 호출
        String initPath = NDriveConstants.getFileStorageRootPath();
        // A new loader is built on each call; it uses the application context and starts from the
        // storage root path.
        StorageFilesLoader loader = new StorageFilesLoader(getActivity().getApplicationContext(), 1, initPath);
        loader.registerListener(0, onLoadCompleteListener);
        // Results arrive asynchronously in onLoadCompleteListener.
        loader.startLoading();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (adapter != null) {
                // Emptying the adapter first removes stale rows while the reload runs.
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }

            loadDeviceMedia();
        }
    };

    /**
     * Media Scanner 요청없이 로컬 음원 데이타를 로딩 후 처리하는 부분
     */
    private Loader.OnLoadCompleteListener<ArrayList<MediaData>> onLoadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaData>>() {

        @Override
        public void onLoadComplete(Loader<ArrayList<MediaData>> loader, ArrayList<MediaData> fileList) {
            // Each loader delivers one result: it is stopped and detached here, and the next
            // refresh builds a new one.
            loader.stopLoading();
            loader.unregisterListener(this);

            adapter.setItems(fileList);

            // empty View 처리
            setEmptyView();
            hideProgress();
            // Ends the swipe spinner whether the load came from a swipe, a refresh call or a
            // delete.
            refreshLayout.setRefreshing(false);

            // The device file count is pushed only when the host is a MusicActivity; other hosts
            // get neither the count nor the title callback.
            if(getActivity() instanceof MusicActivity) {
                ((MusicActivity)getActivity()).setDeviceCount(fileList.size());
                listener.onSetActionBarTitle();
            }
        }
    };

    /**
     * MusicPlayer Broadcast Receiver 선언
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two of the five registered actions trigger a redraw; the other three are
            // received and ignored.
            if ("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC".equals(intent.getAction()) || "com.nhn.android.ndrive.ACTION_COMPLETION".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Local Broadcast Receiver 생성
     */
    private void initMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS");
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC");
        filter.addAction("com.nhn.android.ndrive.ACTION_COMPLETION");
        filter.addAction("com.nhn.android.ndrive.ACTION_PAUSE");
        filter.addAction("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO");
        // Registered on each onResume and removed in onPause, so the receiver is active only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(musicReceiver, filter);
    }

    /**
     * The unregister call below pairs with initMusicReceiver in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 프래그먼트에서 Local BroadcastReceiver해제
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(musicReceiver);
    }

    @Override
    public void setSelectFile(int pos) {
        // The row position indexes directly into the adapter's current items.
        MediaData mediaData = adapter.getItem(pos);

        // Playlist에 추가
        MusicPlayListManager mManager = MusicPlayListManager.getInstance(getActivity());

        // Download music and other sources do not share a playlist: on first use any existing
        // entries are dropped and the manager is flagged for downloads.
        if (!mManager.getIsDownloadMusic()) {
            if(mManager.getItemCount() > 0) {
                mManager.clearItems();
            }
            mManager.setIsDownloadMusic(true);
        }

        boolean isPlay = false;
        // A tap toggles membership. Removing an entry reports whether it was the one playing;
        // adding one always reports true.
        if (mManager.containMusicList(mediaData)) {
            isPlay = MusicPlayListManager.getInstance(getActivity()).isPlayMusic(mediaData);
            mManager.removeItem(mediaData);
        } else {
            MusicData data = new MusicData();

            // 파일이 존재하는 지 확인 해야 함.
            File file = new File(mediaData.getData());
            // A missing file returns early, with no listener callback and no redraw.
            if (!file.exists()){
                return;
            }

            // The playlist stores a file URI built from the media's data path, along with title,
            // artist and size.
            data.setMusicUri(Uri.fromFile(file).toString());
            data.setTitle(mediaData.getTitle());
            data.setArtist(mediaData.getArtist());
            data.setSize(mediaData.getFileSize());
            mManager.addItem(data);
            isPlay = true;
        }

        if(listener != null) {
            boolean isAllChecked = false;
            // All checked means the playlist and the list have the same size, e.g. 3 entries for 3
            // rows.
            if(mManager.getItemCount() == adapter.getCount()) {
                isAllChecked = true;
            }
            listener.onMusicItemClickComplete(mManager.getItemCount(), isAllChecked, isPlay);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearSelectedItems() {
        if(adapter != null) {
            // Skipped while the folder picker is open so the selection survives until the upload.
            if( !isSelectFolder )  adapter.allItemChecked(false);
        }
    }

    /**
     * 전체 선택시 동작처리
     */
    @Override
    public void fetchAll() {
        if(adapter != null) {
            // Rows are checked first; the playlist is then filled separately below.
            adapter.allItemChecked(true);

            MusicPlayListManager mManager = MusicPlayListManager.getInstance(getActivity());
            if (!mManager.getIsDownloadMusic()) {
                if(mManager.getItemCount() > 0) {
                    mManager.clearItems();
                }
                mManager.setIsDownloadMusic(true);
            }

            // Files already in the playlist and files missing from disk are skipped, so the
            // playlist can end up shorter than the list.
            for (MediaData mediaData : adapter.getItems()) {
                if (!mManager.containMusicList(mediaData)) {
                    MusicData data = new MusicData();

                    File file = new File(mediaData.getData());
                    if (!file.exists()){
                        continue;
                    }

                    data.setMusicUri(Uri.fromFile(file).toString());
                    data.setTitle(mediaData.getTitle());
                    data.setArtist(mediaData.getArtist());
                    data.setSize(mediaData.getFileSize());
                    mManager.addItem(data);
                }
            }

            adapter.notifyDataSetChanged();

            if (listener != null) {
                listener.onFetchAllComplete();
            }
        }
    }

    @Override
    public int getFetcherItemCount() {
        // Reports 0 before onCreateView has built the adapter.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        // Registration happens after the redraw, so broadcasts sent while paused are not delivered
        // and the redraw above catches up instead.
        initMusicReceiver();
    }


    @Override
    public void refresh() {
        // Same path as the swipe refresh, but it does not empty the adapter first.
        loadDeviceMedia();
    }

    @Override
    public void initItemFetcher() {

    }

    @Override
    public void onCheckAll(boolean checked) {
        if (adapter != null) {
            // Recomputes the title and buttons so they match the new checked count.
            adapter.allItemChecked(checked);
            adapter.notifyDataSetChanged();
            setActionBarTitle();
            setEnableEditModeButton();
        }
    }

    @Override
    public void onModeChange(ListMode mode) {
        if (adapter != null) {
            // Every mode change also clears all checks.
            adapter.setListMode(mode);
            adapter.allItemChecked(false);
            adapter.notifyDataSetChanged();
        }

        // Going back to normal mode hides both the edit menu and the upload panel.
        if (mode.isNormalMode()) {
            hideEditMenu();
            hideUploadModeLayout();
        } else {
            showEditMenu();
        }

        setEnableEditModeButton();
    }

    @Override
    public void setEnableEditModeButton() {
        // Upload and delete are enabled only while at least one row is checked, and they are
        // disabled before the adapter exists.
        if(adapter != null && adapter.getCheckedCount() > 0) {
            upButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            upButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void setActionBarTitle() {
        // 편집 모드인 경우
        if (adapter == null || !adapter.getListMode().isEditMode() || listener == null)
            return;

        // With no checks the plain edit title is used; with one or more the counted title is used,
        // and the count is sent separately.
        int count = adapter.getCheckedCount();
        String title = getString(R.string.music_edit_title);
        if (count > 0) {
            title = getString(R.string.music_edit_title_with_count);
        }

        listener.onActionBarChangeTitle(title);
        listener.onActionBarChangeTitleCount(count);
    }

    /**
     * 모바일 네트워크 에서 선택한 파일 업로드시 동작 처리
     */
    private void checkMobileNetwork() {
        // With transfer available the upload starts at once; otherwise doUpload runs from the
        // listener passed to the mobile-network dialog.
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (isTransferNetworkAvailable) {
            doUpload();
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doUpload();
                }
            });
        }
    }


    /**
     * 선택 파일 드라이브 업로드 처리
     */
    private void doUpload(){
        if (getActivity() != null) {
            ArrayList<MediaData> listItem = adapter.getCheckedItem();
            if (listItem != null && listItem.size() > 0) {
                UploadWorker uploadWorker = new UploadWorker(getActivity(), listItem);
                uploadWorker.setMode(2);

                // A null or empty fetchPath, meaning no folder was picked, uploads to the root
                // "/".
                if(StringUtils.isEmpty(fetchPath)){
                    uploadWorker.setDstResource("/");
                }else{
                    uploadWorker.setDstResource(fetchPath);
                }

                uploadWorker.setListener(new BaseWorkerListener() {
                    @Override
                    public void onCompleted() {
                        // When the worker completes, the host returns to normal mode, which hides
                        // the panel, and the upload list screen opens.
                        if(listener != null)
                            listener.onModeChange(ListMode.NORMAL);

                        Intent uploadList = new Intent(getActivity(), UploadListActivity.class);
                        startActivity(uploadList);
                    }
                });
                // Nothing is queued when no rows are checked or the fragment is detached.
                WorkerManager.getInstance().executeWorker(uploadWorker);
            }
        }
    }

    @Override
    public boolean isAllChecked(){

        // Reports false before the adapter exists.
        return adapter == null ? false : adapter.isAllChecked();
    }

    /**
     * 업로드 선택모드 해제
     */
    private void hideUploadModeLayout() {
        // Uses the same offset as onCreateView. The panel becomes GONE only at the end of the
        // animation, and showUploadModeLayout removes this listener if it starts a slide before
        // then.
        int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
        uploadModeLayout.animate()
                .translationY(uploadLayoutHideY)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        uploadModeLayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * 업로드시 폴더 선택
     * 선택된 폴더를 표시
     *
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER:
                // A cancelled pick or missing data keeps the previous fetchPath and folder label.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        fetchPath = data.getStringExtra("fetch_path");
                        // The label shows the last segment of the chosen path, as returned by
                        // NFileUtils.getLastPath.
                        uploadFolderNameText.setText(NFileUtils.getLastPath(getActivity(), fetchPath));
                    }
                }
                // Cleared for any result, including a cancel, so later mode changes clear checks
                // again.
                isSelectFolder = false;
                break;
            default:
                break;
        }
    }
}
