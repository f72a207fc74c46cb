/*
 * Shows a music list in a swipe-refreshable ListView backed by a MusicItemFetcher that lives in
 * ItemFetchManager under MUSIC_ALBUM, so loaded items outlive the fragment. The fetcher is set up
 * in onActivityCreated, in onBaseWorkDone and, once base work is done, in onResume; each fetches
 * page 0 only when the fetcher holds no items. Fetch callbacks redraw the adapter, toggle the
 * empty layout, and stop both the progress indicator and the pull-to-refresh spinner. A tap
 * toggles the row's check in edit mode and selects the file otherwise; a long press asks the host
 * activity to switch to edit mode; the delete and download buttons act on the checked items. A
 * local broadcast receiver is registered in onResume and unregistered in onPause, and it redraws
 * rows when the music is updated or completes.
 */
package com.naver.android.ndrive.ui.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.music.MusicItemFetcher;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.transfer.UploadGateActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhn.android.works.drive.R;

public class MusicAlbumFragment extends MusicBaseFragment {

    private static final String TAG = MusicAlbumFragment.class.getSimpleName();

    private Button emptyButton;
    private ListView listView;
    private LinearLayout emptyLayout;
    private CustomSwipeRefreshLayout refreshLayout;

    public static MusicAlbumFragment newInstance() {
        MusicAlbumFragment fragment = new MusicAlbumFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to implement OnMusicItemClickListener; if it doesn't,
            // the failure is only logged and listener is not assigned here.
            listener = (OnMusicItemClickListener) activity;
        } catch (ClassCastException e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initItemFetcher reads refreshLayout, which onCreateView sets; onCreateView runs before
        // onActivityCreated.
        initItemFetcher();
        // Fetching only when empty lets a recreated fragment reuse items the shared fetcher
        // already holds.
        if (musicFetcher != null && musicFetcher.getItemCount() <= 0) {
            musicFetcher.fetch((NDriveBaseActivity) getActivity(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_total_fragment, container, false);
        initBaseView(view);

        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setEnabled(true);

        // 리스트뷰 관련 설정들...
        adapter = new MusicListAdapter((BaseActivity) getActivity(), 2);

        listView = (ListView) view.findViewById(R.id.music_total_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the check on the fetcher, then redraws the list and
                // refreshes the edit buttons and title so they track the checked count.
                switch (adapter.getListMode()) {
                    case EDIT:
                        musicFetcher.toggleChecked(position);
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
                // The switch goes through the host listener rather than onModeChange directly;
                // returning false leaves the long press unconsumed.
                if (adapter.getListMode().isNormalMode()) {
                    listener.onModeChange(ListMode.EDIT);
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing to do
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first item is visible and its top edge
                // sits at the list's top padding, so a downward swipe mid-list scrolls instead of
                // refreshing. A list with no child view counts as being at the top.
                if (view != null && view.getCount() > 0) {
                    boolean enable = false;
                    if (view.getFirstVisiblePosition() == 0) {
                        enable = true;
                    }

                    boolean isTop = false;
                    if (view.getChildAt(0) != null) {
                        if (view.getChildAt(0).getTop() == view.getPaddingTop()) {
                            isTop = true;
                        }
                    } else {
                        isTop = true;
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(enable && isTop);
                    }
                }
            }
        });

        emptyLayout = (LinearLayout) view.findViewById(R.id.music_empty_layout);
        emptyButton = (Button) view.findViewById(R.id.music_empty_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UploadGateActivity.class);
                startActivity(intent);
            }
        });

        downButton.setVisibility(View.VISIBLE);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMobileNetwork();
            }
        });

        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });

        return view;
    }

    private void showDeleteConfirmDialog() {
        // The dialog is given the checked count as a string to show in its message.
        CommonDialog dialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(musicFetcher.getCheckedCount()));
        dialog.show(getFragmentManager(), CommonDialog.TAG);
    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        switch (type) {
            case ServerFileDeleteConfirm:
                // Only the yes button deletes; any other button just closes the dialog.
                if (id == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;
            default:
                super.onDialogClick(type, id);
                break;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private void setEmptyView() {
        // The empty layout shows exactly when the fetcher reports zero items.
        if (musicFetcher.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initItemFetcher() {
        // item fetcher
        ItemFetchManager manager = ItemFetchManager.getInstance();
        // The fetcher is reused from the shared manager when one exists; otherwise a new one is
        // created and registered so later instances find it.
        if (manager.hasFetcher(ItemFetchManager.ItemType.MUSIC_ALBUM)) {
            musicFetcher = (MusicItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.MUSIC_ALBUM);
        } else {
            musicFetcher = new MusicItemFetcher();
            manager.addFetcher(ItemFetchManager.ItemType.MUSIC_ALBUM, musicFetcher);
        }

        if (musicFetcher != null) {
            // The full-screen progress shows only when nothing is loaded and no pull-to-refresh is
            // running, so the two indicators never run together.
            if (musicFetcher.getItemCount() <= 0 && !refreshLayout.isRefreshing()) {
                showProgress(true);
            }
            musicFetcher.setSort(2);
            // The callback is replaced on every initItemFetcher call, so only the most recent
            // caller receives fetch events.
            musicFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                @Override
                public void onCountChange(int itemCnt) {
                    // Only a zero count is handled here, which ends the loading state for an empty
                    // result; non-zero counts wait for onFetchComplete.
                    if (itemCnt == 0) {
                        setEmptyView();

                        hideProgress();
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFetchComplete() {
                    adapter.notifyDataSetChanged();

                    setEmptyView();

                    hideProgress();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFetchAllComplete() {
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFetchError(int errorCode, String message) {
                    hideProgress();
                    refreshLayout.setRefreshing(false);
                }
            });
        }

        if (adapter != null) {
            adapter.setFetcher(musicFetcher);
        }
    }

    /**
     * Paired with the unregister in onPause so each resume registers exactly once. Five actions
     * are registered, but onReceive reacts only to update-music and completion.
     */
    private void initMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS");
        filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC");
        filter.addAction("com.nhn.android.ndrive.ACTION_COMPLETION");
        filter.addAction("com.nhn.android.ndrive.ACTION_PAUSE");
        filter.addAction("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(musicReceiver, filter);
    }

    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC".equals(intent.getAction()) || "com.nhn.android.ndrive.ACTION_COMPLETION".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(musicReceiver);
    }

    @Override
    public void clearSelectedItems() {
        if (musicFetcher != null) {
            musicFetcher.clearCheckedItems();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        initMusicReceiver();
        // Before base work is done, the setup is skipped here; onBaseWorkDone runs the same setup
        // and fetch later.
        if (isBaseWorkDone()) {
            initItemFetcher();
            if (musicFetcher != null && musicFetcher.getItemCount() <= 0) {
                musicFetcher.fetch((NDriveBaseActivity) getActivity(), 0);
            }
        }
    }

    @Override
    public void onBaseWorkDone() {
        super.onBaseWorkDone();
        initItemFetcher();
        if (musicFetcher != null && musicFetcher.getItemCount() <= 0) {
            musicFetcher.fetch((NDriveBaseActivity) getActivity(), 0);
        }
    }

    @Override
    public void onCheckAll(boolean bCheckAll) {
        if (adapter != null) {
            if (bCheckAll) {
                // Check-all goes through fetchAllList, while uncheck clears the fetcher's checks
                // directly; either way the title and edit buttons are refreshed afterwards.
                fetchAllList();
            } else {
                musicFetcher.clearCheckedItems();
            }
            adapter.notifyDataSetChanged();
            setActionBarTitle();
            setEnableEditModeButton();
        }
    }

    @Override
    public void onModeChange(ListMode listMode) {

        // Checks are cleared on every mode change in either direction, so entering or leaving edit
        // mode starts with nothing selected.
        if (musicFetcher != null)
            musicFetcher.clearCheckedItems();

        if (adapter != null) {
            adapter.setListMode(listMode);
            adapter.notifyDataSetChanged();
        }

        // 일반 모드에서는 편집 메뉴를 숨긴다.
        if (listMode.isNormalMode()) {
            hideEditMenu();
        } else {
            showEditMenu();
        }
        setEnableEditModeButton();
    }
    /**
     * Downloads at once when SettingsUtils reports the network available; otherwise it shows the
     * mobile-network dialog and downloads only when that dialog's button is pressed.
     */
    private void checkMobileNetwork() {
        boolean isNetworkOK = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (isNetworkOK) {
            doDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog((BaseActivity) getActivity(), false,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDownload();
                }
            });
        }
    }
}
