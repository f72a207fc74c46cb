/*
 * Shows the whole music list and handles checking, downloading and deleting its items. Its
 * MusicItemFetcher is kept in ItemFetchManager under MUSIC_TOTAL, so it outlives this fragment;
 * initItemFetcher either reuses it or creates and registers one, hands it to the adapter, and
 * installs callbacks that refresh the list, empty view, progress, pull-to-refresh spinner and
 * action bar title. Fetching starts from onBaseWorkDone, or from onResume once base work is done,
 * and only while no items are loaded. A local broadcast receiver, registered in onResume and
 * removed in onPause, redraws rows when the player reports changes.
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
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.transfer.UploadGateActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhn.android.works.drive.R;

/**
 * 
 * 음악 전체 리스트 fragment
 *
 */
public class MusicTotalFragment extends MusicBaseFragment {
	
	private static final String TAG = MusicTotalFragment.class.getSimpleName();

	private ListView listView;
	private LinearLayout emptyLayout;
	private Button emptyButton;
	private CustomSwipeRefreshLayout refreshLayout;

	public static MusicTotalFragment newInstance() {
		MusicTotalFragment fragment = new MusicTotalFragment();
		return fragment;
	}

	/**
	 * The activity is expected to implement OnMusicItemClickListener; if it doesn't, the cast
	 * error is logged instead of thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			listener = (OnMusicItemClickListener)activity;
		} catch(ClassCastException e) {
			NLog.e(TAG, e, e.toString());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.music_total_fragment, container, false);

		initBaseView(view);

		this.refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		this.refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
		this.refreshLayout.setOnRefreshListener(onRefreshListener);
		this.refreshLayout.setEnabled(true);

		adapter = new MusicListAdapter((BaseActivity) getActivity());

		listView = (ListView) view.findViewById(R.id.music_total_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap toggles the item's check and updates the edit buttons and
				// title for the new checked count; otherwise the tap selects the file through
				// setSelectFile.
				switch(adapter.getListMode()) {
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
				// A long press in normal mode asks the activity to switch into edit mode.
				if(adapter.getListMode().isNormalMode()) {
					listener.onModeChange(ListMode.EDIT);
				}
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Pull-to-refresh is allowed only when the list is scrolled fully to the top: the
				// first visible position is 0 and the first child's top equals the top padding.
				// For example, position 0 with its child at -20 px and no padding disables
				// refresh, so a downward swipe scrolls the list instead. An empty list returns
				// early and leaves the current setting.
				if (view == null || view.getCount() <= 0) return;
				
				boolean enable = false;
				
				boolean fullyVisible = view.getFirstVisiblePosition() == 0;
				
				boolean top = true;
				if (view.getChildAt(0) != null) {
					top = view.getChildAt(0).getTop() == view.getPaddingTop();
				}
				
				enable = fullyVisible && top;
				
				if(refreshLayout != null) {
					refreshLayout.setEnabled(enable);
				}
			}
		});

		emptyLayout = (LinearLayout) view.findViewById(R.id.music_empty_layout);

		emptyButton = (Button) view.findViewById(R.id.music_empty_button);
		// The empty state's button opens the upload screen.
		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UploadGateActivity.class);
				startActivity(intent);
			}
		});

		// Download goes through the network check in checkMobileNetwork.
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

	/**
	 * The confirm dialog receives the checked count as text, e.g. 3 checked items pass "3".
	 */
	private void showDeleteConfirmDialog() {
		CommonDialog dialog = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(musicFetcher.getCheckedCount()));
		dialog.show(getFragmentManager(), CommonDialog.TAG);
	}

	@Override
	public void onDialogClick(DialogType dialogType, int which) {
		switch (dialogType) {
		case ServerFileDeleteConfirm:
			// Only the yes button deletes; other buttons do nothing here, and other dialog types
			// go to the base handler.
			if(which == R.string.dialog_button_yes) {
				doDelete();
			}
		  break;

		default:
			super.onDialogClick(dialogType, which);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws so that play states changed while paused are shown.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// 리시버 등록 
		initMusicReceiver();

		// The fetcher needs base work to be done; before that, onBaseWorkDone does the same setup.
		// Fetching only an empty fetcher means returning to the screen keeps the items already
		// loaded instead of loading them again.
		if(isBaseWorkDone()) {
			initItemFetcher();

			if(musicFetcher != null && musicFetcher.getItemCount() <= 0) {
				// 처음에만 fetch 한다.
				musicFetcher.fetch((NDriveBaseActivity) getActivity(), 0);
			}
		}
	}

	@Override
	public void onBaseWorkDone() {
		super.onBaseWorkDone();

		initItemFetcher();

		if(musicFetcher != null && musicFetcher.getItemCount() <= 0) {
			// 처음에만 fetch 한다.
			musicFetcher.fetch((NDriveBaseActivity) getActivity(), 0);
		}
	}

	@Override
	public void onCheckAll(boolean isChecked) {
		// Checking all needs every item loaded first, so fetchAllList is used; unchecking just
		// clears the fetcher's checks.
		if(adapter != null) {
			// need to fetch all
			if(isChecked) {
				fetchAllList();
			} else {
				musicFetcher.clearCheckedItems();
			}
			adapter.notifyDataSetChanged();
			setEnableEditModeButton();
			setActionBarTitle();
		}
	}

	@Override
	public void onModeChange(ListMode mode) {
		// Checks are cleared on every mode switch, so edit mode starts with nothing checked and
		// the buttons are updated for that.
		if(musicFetcher != null) {
			musicFetcher.clearCheckedItems();
		}
		if(adapter != null) {
			adapter.setListMode(mode);
			adapter.notifyDataSetChanged();
		}
		
		if(mode.isNormalMode()) {
			hideEditMenu();
		} else {
			showEditMenu();
		}
		
		setEnableEditModeButton();
	}

	@Override
	public void clearSelectedItems() {
		if(musicFetcher != null) {
			musicFetcher.clearCheckedItems();
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initItemFetcher() {
		ItemFetchManager manager = ItemFetchManager.getInstance();

		// A stored fetcher already holds data, so the title is refreshed at once; otherwise a new
		// one is created and registered for later reuse.
		if(manager.hasFetcher(ItemFetchManager.ItemType.MUSIC_TOTAL)) {
			musicFetcher = (MusicItemFetcher) manager.getFetcher(ItemFetchManager.ItemType.MUSIC_TOTAL);
			if(listener != null) {
				listener.onSetActionBarTitle();
			}
		} else {
			musicFetcher = new MusicItemFetcher();
			manager.addFetcher(ItemFetchManager.ItemType.MUSIC_TOTAL, musicFetcher);
		}

		if(musicFetcher != null) {
			// The progress indicator appears only for an empty list that isn't already showing the
			// pull-to-refresh spinner, so the two indicators don't show together.
			if(musicFetcher.getItemCount() <= 0 && !refreshLayout.isRefreshing()) {
				showProgress(true);
			}

			// The callback is set again on every call so it refers to this fragment's current
			// views and adapter.
			musicFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
				@Override
				public void onFetchComplete() {
					adapter.notifyDataSetChanged();
					setEmptyView();
					hideProgress();
					refreshLayout.setRefreshing(false);
					if(listener != null) {
						listener.onSetActionBarTitle();
					}
				}

				@Override
				public void onFetchError(int errorCode, String message) {
					hideProgress();
					refreshLayout.setRefreshing(false);
					((NDriveBaseActivity) getActivity()).showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, message);
				}

				@Override
				public void onFetchAllComplete() {

				}

				@Override
				public void onCountChange(int totalCount) {
					// A total of zero means nothing will be loaded, so the empty view shows and
					// both indicators stop at once.
					if(totalCount == 0) {
						setEmptyView();
						hideProgress();
						refreshLayout.setRefreshing(false);
					}
					if(listener != null) {
						listener.onSetActionBarTitle();
					}
				}
			});
		}

		if(adapter != null) {
			adapter.setFetcher(musicFetcher);
		}
	}

	/**
	 * Unregistering here pairs with the registration in onResume, so the receiver isn't registered
	 * twice or left active while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// 리시버 해제 
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(musicReceiver);
	}

	/**
	 * When SettingsUtils.isNetworkAvailable reports false, a dialog is shown first and the
	 * download starts only from its click listener.
	 */
	private void checkMobileNetwork() {
		boolean isAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
		if(isAvailable) {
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
	 * Pull-to-refresh reloads the list through refresh.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refresh();
		}
	};

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Of the registered actions, only update-music and completion redraw the list, picking
			// up new play-list membership, index and playing color.
			if("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC".equals(intent.getAction())) {
				adapter.notifyDataSetChanged();
			} else if("com.nhn.android.ndrive.ACTION_COMPLETION".equals(intent.getAction())) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Registration uses LocalBroadcastManager, so only broadcasts sent within this app arrive.
	 */
	private void initMusicReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS");
		intentFilter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC");
		intentFilter.addAction("com.nhn.android.ndrive.ACTION_COMPLETION");
		intentFilter.addAction("com.nhn.android.ndrive.ACTION_PAUSE");
		intentFilter.addAction("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(musicReceiver, intentFilter);
	}

	/**
	 * Shows the empty layout exactly when the fetcher holds no items.
	 */
	private void setEmptyView() {
			if (musicFetcher.getItemCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
	}
}
