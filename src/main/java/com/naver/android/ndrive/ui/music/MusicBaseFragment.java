/*
 * Abstract base for music list pages that subclasses fill with a MusicItemFetcher, a
 * MusicListAdapter and the edit-mode bar found by initBaseView. In normal mode, tapping a row
 * toggles that song in the shared MusicPlayListManager singleton, and fetchAll adds every loaded
 * row to it; each added MusicData carries a stream URI built by getMusicDownloadUri. In edit mode,
 * fetchAllList checks every row, and doDelete and doDownload act on the fetcher's checked items.
 * Results go back to the host through OnMusicItemClickListener. initBaseView must run before
 * showEditMenu, hideEditMenu or setEnableEditModeButton, since they use the views it stores.
 */
package com.naver.android.ndrive.ui.music;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveBaseFragment;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.music.MusicItemFetcher;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteMusicFileActionHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class MusicBaseFragment extends NDriveBaseFragment {

    private static final String TAG = MusicBaseFragment.class.getSimpleName();

    /**
     * Assigned by the subclass in initItemFetcher; getFetcherItemCount, refresh, removeMusicItem,
     * fetchAll, setActionBarTitle and isAllChecked do nothing or return a default while it is
     * null.
     */
    protected MusicItemFetcher musicFetcher;
    protected ViewGroup editModeLayout;
    /**
     * Host callbacks for play-list and edit-mode events; most calls check it for null first.
     */
    protected OnMusicItemClickListener listener;
    protected ImageButton downButton;
    protected ImageButton upButton;
    protected ImageButton deleteButton;

    /**
     * Assigned by the subclass; its rows are read at the same positions as the fetcher's getters,
     * so both must list the same items in the same order.
     */
    protected MusicListAdapter adapter;

    /**
     * The pager marks its first page visible before the page is attached, when the activity can't take the
     * tag yet; the page shown names itself here, so the activity's current fragment ("play all") is found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            ((NDriveBaseActivity) getActivity()).setUserVisibleFragmentTag(getTag());
        }
    }

    /**
     * Stores the edit bar and its three buttons, all starting disabled; setEnableEditModeButton
     * later turns down and delete on when something is checked, and nothing here enables up.
     */
    protected void initBaseView(View view) {
        // 선택 에딧 모드 레이아웃.
        editModeLayout = (ViewGroup) view.findViewById(R.id.music_edit_mode_layout);
        downButton = (ImageButton) view.findViewById(R.id.edit_mode_down_button);
        downButton.setEnabled(false);

        upButton = (ImageButton) view.findViewById(R.id.edit_mode_up_button);
        upButton.setEnabled(false);

        deleteButton = (ImageButton) view.findViewById(R.id.edit_mode_delete_button);
        deleteButton.setEnabled(false);
    }

    // 선택 에딧 모드 메뉴 보인다.
    protected void showEditMenu() {
        editModeLayout.setVisibility(View.VISIBLE);
    }

    // 선택 에딧 모드 메뉴 감춘다.
    protected void hideEditMenu() {
        editModeLayout.setVisibility(View.GONE);
    }

    public abstract void initItemFetcher();

    /**
     * Builds the play URI by adding query parameters to the DoDownload.ndrive endpoint: the item's
     * href goes in as orgresource, auth and ismusic are fixed, and service type, user id and user
     * index come from the context's preferences.
     */
    protected String getMusicDownloadUri(Context context, String url) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("auth", "0"));
        nameValuePairs.add(new BasicNameValuePair("svctype", NDriveConstants.getServiceType(context)));
        nameValuePairs.add(new BasicNameValuePair("userid", UserPreferences.getInstance(context).getUserId()));
        nameValuePairs.add(new BasicNameValuePair("useridx", UserPreferences.getInstance(context).getUserIdx()));
        nameValuePairs.add(new BasicNameValuePair("orgresource", url));
        nameValuePairs.add(new BasicNameValuePair("ismusic", "true"));

        return HttpWorker.buildUriWithParams(UrlConstants.getUrl("/DoDownload.ndrive"), nameValuePairs).toString();
    }

    /**
     * Toggles one row in the play list: a song already listed is removed, otherwise a MusicData
     * built from the fetcher at the same position is appended; then the total-selected state, list
     * and host are updated.
     */
    protected void setSelectFile(int position) {
        final MusicPropStat data = adapter.getItem(position);
        if (data == null) {
            return;
        }

        final MusicPlayListManager mManager = MusicPlayListManager.getInstance(getActivity());
        // 만약에 다운로드 뮤직 음원이라면 모두 삭제
        if (mManager.getIsDownloadMusic()) {
            if(mManager.getItemCount() > 0) {
                mManager.clearItems();
            }
            // Clearing the flag means later taps keep adding to this cloud list rather than
            // triggering another clear.
            mManager.setIsDownloadMusic(false);
        }

        // Passed to the host as rePlay: true when a song was added or when the removed song was
        // the one playing, false when a song that was not playing was removed.
        boolean error = false;

        // 재생 리스트중에 해당파일이 존재하면 플레이 리스트에서 삭제
        if (mManager.containMusicList(data)) {
            boolean isPlayMusic = MusicPlayListManager.getInstance(getActivity()).isPlayMusic(data);
            if (isPlayMusic) {
                error = true;
            }
            mManager.removeItem(data);

        } else {
            // 만약에 아닐경우 플레이 리스트에 추가.
            MusicData musicData = new MusicData();
            // The stream URI comes from the same href that is stored on the MusicData, so the
            // player and the list refer to the same file.
            musicData.setMusicUri(getMusicDownloadUri(getActivity(), musicFetcher.getHref(position)));
            musicData.setThumbnailUrl(musicFetcher.getThumbnailUrl(getActivity(), position, "m1280_1280_2"));
            musicData.setTitle(musicFetcher.getTitle(position));
            musicData.setArtist(musicFetcher.getArtist(position));
            musicData.setHref(musicFetcher.getHref(position));
            musicData.setResourceNo(musicFetcher.getResourceNo(position));
            musicData.setProtect(musicFetcher.getProtect(position));
            musicData.setSize(musicFetcher.getFileSize(position));
            mManager.addItem(musicData);
            error = true;
        }

        // 전체 선택의 상태 결정.
        if (mManager.getItemCount() == musicFetcher.getItemCount()) {
            adapter.setTotalSelected(true);
        } else {
            adapter.setTotalSelected(false);
        }

        adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onMusicItemClickComplete(mManager.getItemCount(), adapter.isTotalSelected(), error);
        }
    }

    /**
     * Loads every page of the fetcher, then queues each loaded row not yet in the play list; the
     * progress shown under the key "FetchAll" is hidden under the same key.
     */
    protected void fetchAll() {
        if(musicFetcher != null) {
            ((NDriveBaseActivity)getActivity()).showProgress("FetchAll", true);
            musicFetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                @Override
                public void onFetchAllComplete() {

                    // Cleared first so a later complete fetch, such as the one fetchAllList
                    // starts, doesn't run this play-list fill again.
                    musicFetcher.setFetchAllCallback(null);

                    // The fragment may have been detached while loading, so the activity is
                    // null-checked before hiding progress.
                    NDriveBaseActivity activity = (NDriveBaseActivity)getActivity();

                    if(activity != null)
                        activity.hideProgress("FetchAll");

                    // 마이 뮤직리스트에서 플레이 선택후 전체 선택 시 playListManger를 제거하지 않으면 재생목록을 짤라먹음.
                    // 다운로드 뮤직목록을 재생하고 전체 선택 버튼을 누를 시 다시 초기화해서 연결되도록 초기화 함.
                    MusicPlayListManager mManager = MusicPlayListManager.getInstance(getActivity());
                    if(mManager.getIsDownloadMusic())
                    {
                        if(mManager.getItemCount() > 0) {
                            mManager.clearItems();
                        }
                        mManager.setIsDownloadMusic(false);
                    }
                    // Walks the adapter's rows and reads the fetcher at the same index; songs
                    // already queued are skipped, so existing order and entries stay.
                    for (int i = 0; i < adapter.getCount(); i++) {

                        final MusicPropStat data = adapter.getItem(i);
                        if (data == null) {
                            continue;
                        }

                        if (!mManager.containMusicList(data)) {
                            MusicData musicData = new MusicData();
                            musicData.setMusicUri(getMusicDownloadUri(getActivity(), musicFetcher.getHref(i)));
                            musicData.setThumbnailUrl(musicFetcher.getThumbnailUrl(getActivity(), i, "m1280_1280_2"));
                            musicData.setTitle(musicFetcher.getTitle(i));
                            musicData.setArtist(musicFetcher.getArtist(i));
                            musicData.setHref(musicFetcher.getHref(i));
                            musicData.setResourceNo(musicFetcher.getResourceNo(i));
                            musicData.setProtect(musicFetcher.getProtect(i));
                            musicData.setSize(musicFetcher.getFileSize(i));
                            mManager.addItem(musicData);

                        }
                    }

                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onFetchAllComplete();
                    }
                }
            });
            // Starts the load; the callback above runs once all pages have arrived.
            musicFetcher.fetchAll((BaseActivity)getActivity());
        }
    }

    public int getFetcherItemCount() {
        return musicFetcher == null ? 0 : musicFetcher.getItemCount();
    }

    public void notifyAdapter()
    {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Empties the fetcher and its title map, redraws the empty list, lets the subclass set up its
     * fetcher again, then loads from position 0 and updates the title.
     */
    public void refresh() {
        if(musicFetcher != null) {
            musicFetcher.removeAll();
            musicFetcher.clearTitleMap();
        }

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        initItemFetcher();

        if(musicFetcher != null) {
            // Whatever fetcher initItemFetcher leaves in place is emptied again, so page 0 loads
            // into an empty list.
            musicFetcher.removeAll();
            musicFetcher.fetch((NDriveBaseActivity)getActivity(),0);
        }

        setActionBarTitle();
    }

    public abstract void clearSelectedItems();

    public void removeMusicItem(MusicPropStat item) {
        if (musicFetcher != null)
            musicFetcher.removeMusicItem(item);
    }

    public void notifyDataSetChangeAdapter() {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }


    public interface OnMusicItemClickListener {
        void onMusicItemClickPrepare();
        void onFetchAllComplete();
        void onFragmentVisible(int nFragmentIndex, boolean bVisible);
        void onModeChange(ListMode mode);
        /**
         * playCount is the play-list size after the change; allChecked mirrors the adapter's
         * total-selected state; rePlay carries setSelectFile's flag, and doDelete always sends
         * true.
         */
        void onMusicItemClickComplete(int playCount, boolean allChecked, boolean rePlay);
        void onActionBarChangeTitle(String title);
        void onActionBarChangeTitleCount(int count);
        void onSetActionBarTitle();
        void onRemoveItem(MusicPropStat item);
        void onRemoveFinish();
    }

    public abstract void onModeChange(ListMode mode);

    public abstract void onCheckAll(boolean isChecked);

    /**
     * Only in edit mode with a listener and fetcher: picks the counted title once at least one
     * item is checked and sends the count separately; e.g. 3 checked gives
     * music_edit_title_with_count and 3, none gives music_edit_title and 0.
     */
    public void setActionBarTitle() {

        if ((adapter != null && adapter.getListMode().isEditMode()) && listener != null && musicFetcher != null) {
            int nSelectedCount = musicFetcher.getCheckedCount();
            String title = getString(R.string.music_edit_title);
            if (nSelectedCount > 0) {
                title = getString(R.string.music_edit_title_with_count);
            }
            listener.onActionBarChangeTitle(title);
            listener.onActionBarChangeTitleCount(nSelectedCount);
        }
    }

    /**
     * Enables download and delete only while at least one item is checked; the up button is left
     * as it is.
     */
    public void setEnableEditModeButton() {
        if (musicFetcher != null && musicFetcher.getCheckedCount() > 0) {
            downButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            downButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * 음악 전체 선택
     */
    public void fetchAllList() {

        // Loads every page before checking, so checkAll also covers items that were not yet paged
        // in; then redraws and updates title and buttons.
        showProgress(true);

        musicFetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                musicFetcher.setFetchAllCallback(null);
                musicFetcher.checkAll();
                adapter.notifyDataSetChanged();
                hideProgress();
                setActionBarTitle();
                setEnableEditModeButton();
            }
        });

        musicFetcher.fetchAll((BaseActivity)getActivity());
    }

    public boolean isAllChecked() {
        return musicFetcher == null ? false : musicFetcher.isAllChecked();
    }

    /**
     * 음악 파일 삭제.
     */
    public void doDelete() {

        // Runs the delete helper on the checked items: onSuccess forwards each removed item to the
        // host, onError shows a toast per failure, and onComplete runs once at the end.
        showProgress(true);

        DeleteMusicFileActionHelper deleteMusicFileActionHelper = new DeleteMusicFileActionHelper((BaseActivity)getActivity());
        deleteMusicFileActionHelper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<MusicPropStat>() {
            @Override
            public void onComplete(int successCount, int errorCount) {
                // getString and toasts need an attached fragment, so nothing happens if the
                // activity has gone by the time the helper finishes.
                if (getActivity() != null) {
                    hideProgress();

                    if(successCount > 0)
                        showShortToast(getString(R.string.dialog_message_delete_complete, successCount));

                    // With no checked items, setActionBarTitle shows the plain title and count 0,
                    // and setEnableEditModeButton disables down and delete.
                    musicFetcher.clearCheckedItems();

                    listener.onRemoveFinish();
                    setActionBarTitle();
                    setEnableEditModeButton();

                    // 삭제 후 재생 목록을 비운다.
                    MusicPlayListManager mManager = MusicPlayListManager.getInstance(getActivity());
                    if(mManager.getItemCount() > 0) {
                        mManager.clearItems();
                    }

                    if (listener != null) {
                        // Reports an empty play list, not all selected and rePlay true after every
                        // delete, even when nothing was deleted.
                        listener.onMusicItemClickComplete(mManager.getItemCount(), false, true);
                    }
                }
            }

            @Override
            public void onSuccess(MusicPropStat item) {
                listener.onRemoveItem(item);
            }

            @Override
            public void onError(MusicPropStat item, int errorCode) {
                if (getActivity() != null) {
                    String error = getString(R.string.dialog_message_delete_fail,
                            FilenameUtils.getName(item.getHref()), errorCode);
                    showShortToast(error);
                }
            }
        });
        deleteMusicFileActionHelper.performActions(musicFetcher.getCheckedItems());
    }

    /**
     * 음악 파일 다운로드.
     */
    public void doDownload() {

        // The worker is given the fetcher as its item source; when it completes and the activity
        // is still alive, the host returns to NORMAL mode and the download list screen opens.
        DownloadWorker<MusicPropStat> worker = new DownloadWorker<MusicPropStat>(getActivity(), musicFetcher);
        worker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (listener != null) {
                        listener.onModeChange(ListMode.NORMAL);
                    }

                    Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Runs the worker through the shared WorkerManager, not on this thread.
        WorkerManager.getInstance().executeWorker(worker);
    }

    public void nofityView() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
