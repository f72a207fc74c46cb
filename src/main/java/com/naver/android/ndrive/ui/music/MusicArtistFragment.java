/*
 * Lists music items from a MusicItemFetcher in a swipe-to-refresh ListView, with an empty-state
 * layout and edit-mode download and delete buttons. The fetcher is shared through ItemFetchManager
 * under the MUSIC_ARTIST key, so its items and check marks outlive this fragment's views. Once
 * base work is done, in onResume or onBaseWorkDone, initItemFetcher wires the fetcher's callbacks
 * and attaches it to the adapter, and a fetch from offset 0 runs only while the fetcher is empty.
 * Fetch callbacks then drive the adapter, the empty view and the progress and refresh indicators.
 * A local broadcast receiver is registered in onResume and removed in onPause to redraw rows on
 * playback updates.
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

public class MusicArtistFragment extends MusicBaseFragment {
	private static final String TAG = MusicArtistFragment.class.getSimpleName();
	
	/**
	 * Visible only while the fetcher holds zero items; see setEmptyView.
	 */
	private LinearLayout emptyLayout;
	
	private ListView listView;
	private Button emptyButton;
	
	/**
	 * Pull-to-refresh container, enabled only while the list is scrolled fully to the top.
	 */
	private CustomSwipeRefreshLayout refreshLayout;
	
	public MusicArtistFragment() {
		super();
	}
	
	public static MusicArtistFragment newInstance() {
		MusicArtistFragment fragment = new MusicArtistFragment();
		return fragment;
	}
 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnMusicItemClickListener only gets a log entry, and
		// listener is left as it was, so the long-press mode switch relies on the host
		// implementing it.
		try {
			listener = (OnMusicItemClickListener) activity;
		} catch (ClassCastException e) {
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
		
		refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
		refreshLayout.setOnRefreshListener(onRefreshListener);
		// Starts enabled; the scroll listener below then turns it on or off as the list moves.
		refreshLayout.setEnabled(true);
		
		// The adapter has no data source yet; initItemFetcher attaches the fetcher later through
		// setFetcher.
		adapter = new MusicListAdapter((BaseActivity) getActivity(), 1);
		
		listView = (ListView) view.findViewById(R.id.music_total_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In EDIT mode a tap toggles that row's check, then refreshes the buttons and
				// title so they match the new checked count; in any other mode the position goes
				// to setSelectFile.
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
				// A long press only switches into edit mode from normal mode, and the host decides
				// how the mode changes.
				if (adapter.getListMode().isNormalMode()) {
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
				// With an empty list the refresh layout keeps whatever enabled state it last had.
				if (view != null && view.getCount() > 0) {
					boolean firstChildVisible = view.getFirstVisiblePosition() == 0;
					boolean firstChildTopDistance;

					if (view.getChildAt(0) != null) {
						// The first row sits at the top only if its top equals the list's top
						// padding; for example, with padding 8 a top of 8 allows refresh, while a
						// top of -20 means the row is partly scrolled off.
						firstChildTopDistance = view.getChildAt(0).getTop() == view.getPaddingTop();
					} else {
						// No laid-out child yet is treated as being at the top.
						firstChildTopDistance = true;
					}
					
					// pull-to-refresh is only allowed when the list is scrolled to the very top
					if (refreshLayout != null) {
						refreshLayout.setEnabled(firstChildVisible && firstChildTopDistance);
					}
				}
			}
		});
		
		emptyLayout = (LinearLayout) view.findViewById(R.id.music_empty_layout);
		
		emptyButton = (Button) view.findViewById(R.id.music_empty_button);
		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-state button opens the upload screen.
				Intent intent = new Intent(getActivity(), UploadGateActivity.class);
				startActivity(intent);
			}
		});
		
		downButton.setVisibility(View.VISIBLE);
		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Downloads always go through the network check first.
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
		// The dialog gets the checked count as text, for example "3" for three checked items; the
		// answer arrives in onDialogClick.
		CommonDialog d = CommonDialog.newInstance(DialogType.ServerFileDeleteConfirm, Integer.toString(musicFetcher.getCheckedCount()));
		d.show(getFragmentManager(), CommonDialog.TAG);
	}
	
	@Override
	public void onDialogClick(DialogType dialogType, int buttonId) {
		switch (dialogType) {
		case ServerFileDeleteConfirm:
			// Only the yes button deletes; other buttons just close the dialog, and other dialog
			// types are passed to the base class.
			if (buttonId == R.string.dialog_button_yes) {
				doDelete();
			}
			break;
		default:
			super.onDialogClick(dialogType, buttonId);
			break;
		}
	}
	
	private void setEmptyView() {
		if (musicFetcher.getItemCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initItemFetcher() {
		ItemFetchManager fetchManager = ItemFetchManager.getInstance();

		// Reusing the registered fetcher keeps loaded items across fragment re-creation; on first
		// use a new one is created and registered.
		if (fetchManager.hasFetcher(ItemFetchManager.ItemType.MUSIC_ARTIST)) {
			musicFetcher = (MusicItemFetcher) fetchManager.getFetcher(ItemFetchManager.ItemType.MUSIC_ARTIST);
		} else {
			musicFetcher = new MusicItemFetcher();
			fetchManager.addFetcher(ItemFetchManager.ItemType.MUSIC_ARTIST, musicFetcher);
		}

		if (musicFetcher != null) {
			// The spinner shows only for an empty list when no pull-to-refresh is running, so two
			// loading indicators never appear together.
			if (musicFetcher.getItemCount() <= 0 && !refreshLayout.isRefreshing()) {
				showProgress(true);
			}
			musicFetcher.setSort(1);
			musicFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
				@Override
				public void onCountChange(int count) {
					// Only a count of zero updates the UI here; nonzero counts wait for
					// onFetchComplete to redraw the list.
					if (count == 0) {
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
				public void onFetchError(int errorCode, String msg) {
					// Errors only stop the indicators and leave the list and empty view as they
					// were.
					hideProgress();
					refreshLayout.setRefreshing(false);
				}
			});

			// Binding the fetcher lets the adapter read its rows and check states directly from
			// it.
			if(adapter != null) {
				adapter.setFetcher(musicFetcher);
			}
		}
	}
	
	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two of the five registered actions redraw the list; the others are received but
			// ignored.
			if ("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC".equals(intent.getAction()) ||
					"com.nhn.android.ndrive.ACTION_COMPLETION".equals(intent.getAction())) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private void initMusicReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_PROGRESS");
		filter.addAction("com.nhn.android.ndrive.ACTION_UPDATE_MUSIC");
		filter.addAction("com.nhn.android.ndrive.ACTION_COMPLETION");
		filter.addAction("com.nhn.android.ndrive.ACTION_PAUSE");
		filter.addAction("com.nhn.android.ndrive.ACTION_GET_MUSIC_INFO");

		// Registered on every onResume, so the unregister in onPause must stay paired with it to
		// avoid duplicate registrations.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(musicReceiver, filter);
	}
	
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
		
		// Redraws rows to pick up changes made while the fragment was paused.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		initMusicReceiver();

		// Before base work is done this step is skipped, and onBaseWorkDone runs the same setup
		// later; fetching only while empty keeps already loaded items when the user returns.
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
	public void onCheckAll(boolean isCheckAll) {
		if (adapter != null) {
			if (isCheckAll) {
				// Select-all goes through fetchAllList, while deselect clears the checks directly.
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
	public void onModeChange(ListMode mode) {
		// Any mode switch drops existing checks, so each edit session starts with nothing
		// selected.
		if (musicFetcher != null) {
			musicFetcher.clearCheckedItems();
		}
		
		if (adapter != null) {
			adapter.setListMode(mode);
			adapter.notifyDataSetChanged();
		}

		if (mode.isNormalMode()) {
			hideEditMenu();
		} else {
			showEditMenu();
		}
		
		setEnableEditModeButton();
	}
	
	private void checkMobileNetwork() {
		// With a network the download starts at once; otherwise it starts from the mobile network
		// dialog's click listener.
		boolean isNetworkAvailable = SettingsUtils.isNetworkAvailable(getActivity().getApplicationContext());
		
		if (isNetworkAvailable) {
			doDownload();
		} else {
			BaseActivity activity = (BaseActivity) getActivity();
			SettingsUtils.showMobileNetworkDialog(activity, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doDownload();
				}
			});
		}
	}

	/**
	 * A swipe-down gesture triggers the base class's refresh.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refresh();
		}
	};
}
