/*
 * Shows the download queue as a sectioned list and lets the user start, pause, cancel, retry and
 * clear downloads. The list is read through a TransferListLoader on resume, on pull-to-refresh and
 * on a list-changed broadcast. When a load completes, the items go into the adapter, and then the
 * status line, the bottom buttons and the empty view are refreshed. Live updates arrive as local
 * broadcasts: the receiver routes per-item events into the adapter and copies queue-wide counters
 * into isPause, totalCount, successCount, cancelCount and remainDownloadCount, which setStatusText
 * and setButtonStatus read. Commands go the other way as startService intents to TransferService,
 * and row edits go through TransferDAO with callbacks that reload the list.
 */
package com.naver.android.ndrive.ui.transfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.database.DatabaseListener;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.transfer.DownloadItemFetcher;
import com.naver.android.ndrive.data.loader.TransferListLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.transfer.helper.TransferItemManager;
import com.naver.android.ndrive.transfer.helper.TransferItemManager.SectionItem;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.folder.EncryptActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * 다운로드 목록 화면
 */
public class DownloadListActivity extends NDriveBaseActivity {

	/**
	 * Serves both as the log tag and as the first argument of every click-statistics call in this
	 * class.
	 */
	private static final String TAG = DownloadListActivity.class.getSimpleName();
	private DownloadListAdapter adapter;
	private CustomSwipeRefreshLayout refreshLayout;
	private PinnedSectionListView listView;
	private Button cancelButton, startStopButton, deleteButton;
	private LinearLayout emptyLayout;
	private ImageView statusMarkImage;
	private TextView statusText, lastDateText;
    /**
     * Set only by the START and STATUS broadcasts; when true it overrides every other message in
     * setStatusText.
     */
    private boolean isPause = false;
	/**
	 * Copy of the service's alive-task count. When it is nonzero, the start/stop button shows the
	 * pause label, its click pauses instead of starting, and setStatusText shows progress.
	 */
	private int remainDownloadCount = 0;
    /**
     * totalCount, successCount and cancelCount are broadcast values, not list counts;
     * setStatusText shows successCount against totalCount minus cancelCount.
     */
    private int totalCount = 0;
    private int successCount = 0;
    private int cancelCount = 0;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, DownloadListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onBaseWorkDone() {
	}

	@Override
	public void onBaseWorkFailed() {

	}

	/**
	 * Only the EncryptActivity result is handled here; the returned ORGRESOURCE href selects the
	 * rows whose encryption error is reset so they can be retried.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case EncryptActivity.REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ORGRESOURCE")) {
					String href = data.getStringExtra("ORGRESOURCE");
					updateEncryptErrorToRetry(href);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, because Android
		// rejects requestFeature once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.download_list_activity);
		initViews();
		initActionBar();
	}

	private void initViews() {
		statusMarkImage = (ImageView) findViewById(R.id.download_list_mark_image);
		statusText = (TextView) findViewById(R.id.download_list_status_text);
		lastDateText = (TextView) findViewById(R.id.download_list_last_date_text);
		refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
		refreshLayout.setOnRefreshListener(onRefreshListener);
		refreshLayout.setEnabled(true);

		listView = (PinnedSectionListView) findViewById(R.id.download_list);
		listView.setShadowVisible(false);
		// Rows are dispatched by SectionItem type: type 0 opens the downloaded file, type 1 opens
		// the storage browser at the item's folder, and other types do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SectionItem sectionItem = adapter.getItem(position);
				if (sectionItem != null) {
					switch(sectionItem.getType()){
						case 0:
							executeItem(position, sectionItem);
							break;
						case 1:
							executeSection(position, sectionItem);
							break;
                        default:
                            break;
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the list sits at its very top, so a
				// downward swipe elsewhere scrolls the list instead of refreshing. For example,
				// first visible position 0 with the first child's top equal to the top padding
				// enables it. On an empty list the enabled state is left as it was.
				if (absListView != null && absListView.getCount() > 0) {
					boolean firstPosition = absListView.getFirstVisiblePosition() == 0;
					boolean firstOnTop = true;
					if (absListView.getChildAt(0) != null) {
						firstOnTop = absListView.getChildAt(0).getTop() == absListView.getPaddingTop();
					}
					if (refreshLayout != null) {
						refreshLayout.setEnabled(firstPosition && firstOnTop);
					}
				}
			}
		});

		cancelButton = (Button) findViewById(R.id.download_list_cancel_button);
		cancelButton.setOnClickListener(onClickListener);
		startStopButton = (Button) findViewById(R.id.download_list_start_stop_button);
		startStopButton.setOnClickListener(onClickListener);
		deleteButton = (Button) findViewById(R.id.download_list_delete_button);
		deleteButton.setOnClickListener(onClickListener);
		emptyLayout = (LinearLayout) findViewById(R.id.download_list_empty_layout);
	}

	private void initActionBar() {
        actionbar.initialize(this, onClickListener);
        actionbar.setCustomView(R.layout.actionbar_white_with_close_title_layout);
        actionbar.setWhiteLayout(true);
		actionbar.setTitleText(R.string.transfer_download);

		setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
	}


	/**
	 * Order matters here: the adapter must exist before loadDownloadList, which does nothing
	 * without it. The receiver is registered before statusDownload, so a STATUS broadcast sent in
	 * reply can be received.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initAdapterIfNeeded();
		loadDownloadList(true);
		setTransferReceiver();
		statusDownload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Registering with the application context and
		// unregistering with this activity both reach the same process-wide LocalBroadcastManager
		// instance.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);
	}

	/**
	 * 어댑터가 없으면 생성
	 */
	private void initAdapterIfNeeded() {
		// Created once and kept across resumes, so later loads reuse the same adapter and its
		// TransferItemManager. The listener routes each row's retry and cancel buttons to the
		// network-checked retry and the per-id cancel.
		if (adapter == null) {
			adapter = new DownloadListAdapter(this);
            adapter.setOnDownloadListAdapterListener(new DownloadListAdapter.OnDownloadListAdapterListener() {
                @Override
                public void onButtonClick(View v, TransferItem transferItem) {
                    if (v.getId() == R.id.download_list_transfer_retry_button) {
                        AceHelper.nClick(TAG, "dwn", "retry", null);
                        checkNetworkForSingleRetry(transferItem);
                    } else if (v.getId() == R.id.download_list_cancel_button) {
                        AceHelper.nClick(TAG, "dwn", "cancel", null);
                        cancelDownload(transferItem._id);
                    }
                }
            });
		}
	}

	/**
	 * 다운로드 목록을 조회
	 */
	private void loadDownloadList(boolean isRefresh) {
		if (adapter != null) {
			// The progress indicator is skipped when the swipe spinner is already showing, so two
			// indicators never appear at once. Broadcast-driven reloads pass false and show
			// neither.
			if (isRefresh && !refreshLayout.isRefreshing())
				showProgress();
			// A fresh loader with mode 1 and the adapter's item manager is built on every call.
			// forceLoad starts it without a LoaderManager, so the completion listener has to
			// detach itself.
			TransferListLoader loader = new TransferListLoader(this, 1, adapter.getItemManager());
			loader.registerListener(0, loadCompleteListener);
			loader.forceLoad();
		}
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadDownloadList(true);
		}
	};

	private Loader.OnLoadCompleteListener<ArrayList<SectionItem>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<SectionItem>>() {
		@Override
		public void onLoadComplete(Loader<ArrayList<SectionItem>> loader, ArrayList<SectionItem> data) {
			// Detaching makes each loader one-shot, so a finished loader keeps no reference to
			// this listener.
			loader.unregisterListener(this);
			hideProgress();
			refreshLayout.setRefreshing(false);
			// The items are set first because the status text, the buttons and the empty view all
			// read counts from the adapter's item manager.
			setAdapter(data);
			setStatusText();
			setButtonStatus();
			setEmptyView();
		}
	};

	/**
	 * 다운로드 상태 리시버 설정
	 *
	 */
	private void setTransferReceiver() {
		// The filter lists exactly the actions that transferReceiver branches on; an action added
		// here also needs its own branch there.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_STATUS");
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_START");
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS");
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_ERROR");
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL");
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS");
		filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_DONE");
		filter.addAction("com.naver.android.ndrive.ACTION_CHANGED_TRANSFER_LIST");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(transferReceiver, filter);
	}

	/**
	 * Asks TransferService for the current queue state; the STATUS branch of the receiver fills
	 * the counter fields from that action's extras.
	 */
	private void statusDownload() {
		Intent intent = new Intent(this, TransferService.class);
		intent.setAction("com.naver.android.ndrive.GET_TRANSFER_STATUS");
		startService(intent);
	}

	/**
	 * 다운로드 상태 리시버
	 */
	private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Falls back to 0 when the extra is absent; only the per-item branches use it.
			long id = intent.getLongExtra("com.naver.android.ndrive._ID", 0);
			// START refreshes all five counters together with the row state, so the status line
			// and the buttons switch to the running state at once.
			if ("com.naver.android.ndrive.ACTION_TRANSFER_START".equals(action)) {
                isPause = intent.getBooleanExtra("com.naver.android.ndrive.IS_PAUSE_DOWNLOAD", false);
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_DOWNLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_DOWNLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_DOWNLOAD", 0);
                remainDownloadCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_DOWNLOAD", 0);
				if (adapter != null)
					adapter.notifyStart(id);
                setStatusText();
                setButtonStatus();
			} else if ("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS".equals(action)) {
				if (adapter != null)
					adapter.notifySuccess(id);
			} else if ("com.naver.android.ndrive.ACTION_TRANSFER_ERROR".equals(action)) {
				if (adapter != null) {
					int errorCode = intent.getIntExtra("com.naver.android.ndrive.ERROR_CODE", 0);
					adapter.notifyError(id, errorCode);
				}
                setStatusText();
			} else if ("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL".equals(action)) {
                if (adapter != null)
                    adapter.notifyCanceled(id);
                setStatusText();
            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS".equals(action)) {
				long progress = intent.getLongExtra("com.naver.android.ndrive.PROGRESS", 0);
				long progressSize = intent.getLongExtra("com.naver.android.ndrive.SECONDARY_PROGRESS", 0);
				if (adapter != null)
					adapter.notifyProgress(id, progress, progressSize);
			} else if ("com.naver.android.ndrive.ACTION_TRANSFER_DONE".equals(action)) {
                // DONE refreshes every counter except isPause and then redraws the whole list.
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_DOWNLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_DOWNLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_DOWNLOAD", 0);
                remainDownloadCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_DOWNLOAD", 0);
                setStatusText();
                setButtonStatus();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			} else if ("com.naver.android.ndrive.ACTION_TRANSFER_STATUS".equals(action)) {
				isPause = intent.getBooleanExtra("com.naver.android.ndrive.IS_PAUSE_DOWNLOAD", false);
				totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_DOWNLOAD", 0);
				successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_DOWNLOAD", 0);
				cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_DOWNLOAD", 0);
				remainDownloadCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_DOWNLOAD", 0);
                setStatusText();
				setButtonStatus();
			} else if ("com.naver.android.ndrive.ACTION_CHANGED_TRANSFER_LIST".equals(action)) {
                // Reloads without the progress indicator, so changes pushed by the service appear
                // quietly.
                loadDownloadList(false);
            }
		}
	};

	/**
	 * 다운로드 목록을 어댑터에 설정
	 *
	 * @param items TransferItem in SectionItem
	 */
	private void setAdapter(ArrayList<SectionItem> items) {
		if (adapter != null) {
			// The adapter is attached to the list on the first completed load, so the list has no
			// adapter until data arrives.
			if (listView != null && listView.getAdapter() == null)
				listView.setAdapter(adapter);
			adapter.setItems(items);
		}
	}

	private void setEmptyView() {
		// Counts every adapter entry, section headers included, so the empty layout appears only
		// when the loader returns nothing at all.
		if (adapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * 데이터망 설정 확인 후 단일 재시도
	 */
	private void checkNetworkForSingleRetry(final TransferItem item) {
        // When transfer is not allowed on the current network, the retry runs only from the
        // dialog's click callback instead of right away.
        boolean isTransferNetwork = SettingsUtils.isNetworkAvailable(getApplicationContext());
        if (isTransferNetwork) {
            singleRetryDownload(item);
        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleRetryDownload(item);
                }
            });
        }
	}

	private void singleRetryDownload(TransferItem item) {
		// 암호화된 항목은 암호 입력 화면을 띄운다
		if (item.error_code == 422) {
			EncryptActivity.startActivity(this, EncryptActivity.DialogMode.SIMPLE, item.full_path);
		} else {
			// Items with any other error code are retried by row id through the service.
			Intent intent = new Intent(this, TransferService.class);
			intent.setAction("com.naver.android.ndrive.RETRY_ID");
			intent.putExtra("com.naver.android.ndrive._ID", item._id);
			startService(intent);
		}
	}

	/**
	 * 다운로드 취소
	 *
	 * @param id 상태가 6이면 취소 상태로 변경하고 그 이외의 상태에서는 삭제 표시
	 */
	private void cancelDownload(final long id) {
		// A row with status 6 is set to status 4 and cancelled in the service. Any other row,
		// including one the manager does not know (null), is marked deleted=1, cancelled, and then
		// the list is reloaded.
		TransferItemManager itemManager = adapter.getItemManager();
		TransferItem item = itemManager.getItem(id);
		if (item != null && item.status == 6) {
			ContentValues values = new ContentValues();
			values.put("status", 4);
			TransferDAO.updateById(getApplicationContext(), id, values, new DatabaseListener() {
				@Override
				public void onUpdateComplete(long result) {
					cancelDownloadById(id);
				}
			});
		} else {
			ContentValues values = new ContentValues();
			values.put("deleted", 1);
			TransferDAO.updateById(getApplicationContext(), id, values, new DatabaseListener() {
				@Override
				public void onUpdateComplete(long result) {
					cancelDownloadById(id);
					loadDownloadList(true);
				}
			});
		}
		// This repaint runs right after the update requests are issued, not from their callbacks.
		adapter.notifyDataSetChanged();
	}

	private void cancelDownloadById(long id) {
		Intent intent = new Intent(this, TransferService.class);
		intent.setAction("com.naver.android.ndrive.CANCEL_ID");
		intent.putExtra("com.naver.android.ndrive._ID", id);
		startService(intent);
	}

	/**
	 * 전체 취소 확인 팝업
	 */
	private void cancelTransferConfirm() {
        if (adapter != null && adapter.getCount() != 0) {
            try {
                TransferItemManager itemManager = adapter.getItemManager();
                // The total includes errored, pending, started and cancelled rows. For example, 2
                // errors, 3 pending, 1 started and 0 cancelled give 6, which goes into the dialog
                // as the string "6". A total of 0 shows no dialog.
                int alertCount = itemManager.getErrorCount() + itemManager.getPendingCount() + itemManager.getStartCount()  + itemManager.getCancelCount();
                if (alertCount != 0) {
                    showDialog(DialogType.CancelTransferConfirm, Integer.toString(alertCount));
                }
            } catch (Exception e) {
                // Any failure while counting is logged and swallowed, so no confirmation dialog
                // appears.
                NLog.e(TAG, e, e.toString());
            }
        }
	}

	/**
	 * 미완료 상태의 데이터를 클리어 하고 임시 디렉토리 파일도 삭제
	 */
	private void removeUncompletedList() {
		// Uses mode 1, the same value the loader uses, so it clears rows of the same kind this
		// screen lists.
		NLog.e(TAG, "removeUncompletedList() mode=%s", 1);
		TransferDAO.removeUncompletedList(this, 1, new DatabaseListener() {
			@Override
			public void onUpdateComplete(long result) {
				NLog.d(TAG, "mode=%s, result=%s", 1, result);
				if (result > 0) {
					// Walks the adapter's items as they were before the reload, so temp files are
					// removed for every listed row. Header entries without a TransferItem are
					// skipped.
					ArrayList<SectionItem> items = adapter.getItems();
					for (SectionItem item : items) {
						TransferItem transferItem = item.getMediaData();
						if (transferItem != null) {
							// The temp path comes from the local target path and the remote full
							// path through TransferHelper.
							File tempFile = TransferHelper.getTempFile(transferItem._data, transferItem.full_path);
							if (tempFile.exists()) {
								tempFile.delete();
							}
						}
					}
					loadDownloadList(true);
				}
			}
		});
	}

	/**
	 * 완료된 데이터를 클리어
	 */
	private void removeCompletedList() {
		NLog.d(TAG, "removeCompletedList() mode=%s", 1);
		TransferDAO.removeCompletedList(getApplicationContext(), 1, new DatabaseListener() {
			@Override
			public void onUpdateComplete(long result) {
				NLog.d(TAG, "mode=%s, result=%s", 1, result);
				if (result > 0) {
					// successCount is reset only when nothing is running, so the completed count
					// stops showing after the clear. The field changes before the reload, so
					// setStatusText sees the new value when the load finishes.
					if (remainDownloadCount == 0) {
						successCount = 0;
					}
					loadDownloadList(true);
				}
			}
		});
	}

	private void updateEncryptErrorToRetry(String href) {
		NLog.d(TAG, "updateEncryptErrorToRetry() mode=%s", 1);
		// A positive result means at least one row was reset, and only then is the list reloaded.
		TransferDAO.updateEncryptErrorToRetry(getApplicationContext(), href, new DatabaseListener() {
			@Override
			public void onUpdateComplete(long result) {
				NLog.d(TAG, "mode=%s, result=%s", 1, result);
				if (result > 0) {
					loadDownloadList(true);
				}
			}
		});
	}

	/**
	 * 다이얼로그 버튼 클릭
	 */
	@Override
	public void onDialogClick(DialogType type, int which) {
		switch (type) {
			case CancelTransferConfirm:
				// The service is told to cancel first, and only then are the incomplete rows and
				// their temp files removed from the database.
				if (which == R.string.dialog_button_yes) {
					cancelDownload();
					removeUncompletedList();
				}
				break;

			default:
				super.onDialogClick(type, which);
                break;
		}
	}

	private void setStatusText() {
        if (adapter != null) {
            TransferItemManager itemManager = adapter.getItemManager();

            // The branches are checked in priority order: pause, insufficient storage, unavailable
            // external storage, active downloads, errors, completed, and standby. For example,
            // with isPause false, storage fine, remainDownloadCount 2, totalCount 10, cancelCount
            // 2 and successCount 3, the text is built from 3 and 8.
            if (isPause ) {
                statusMarkImage.setVisibility(View.VISIBLE);
                statusText.setText(R.string.download_status_user_pause);
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_failed_text_color));
                lastDateText.setVisibility(View.GONE);
            } else if (itemManager.isInsufficientStorage()) {//미디어 용량 부족한 경우
                statusMarkImage.setVisibility(View.VISIBLE);
                statusText.setText(R.string.download_status_insufficient_storage);
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_failed_text_color));
                lastDateText.setVisibility(View.GONE);
            } else if (itemManager.isStorageNotAvailable()) {//SD 카드를 인식할 수 없는 경우
                statusMarkImage.setVisibility(View.VISIBLE);
                statusText.setText(R.string.download_status_external_storage_not_available);
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_failed_text_color));
                lastDateText.setVisibility(View.GONE);
            } else if (remainDownloadCount > 0) {
                //다운로드 진행 중
                statusMarkImage.setVisibility(View.GONE);
                // Cancelled transfers are subtracted from the total, so the shown denominator
                // counts only transfers that can still finish.
                statusText.setText(Html.fromHtml(getString(R.string.download_doing_count, successCount, totalCount - cancelCount)));
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
            } else if (itemManager.getErrorCount() > 0) {
                //다운로드 실패
                statusMarkImage.setVisibility(View.VISIBLE);
                // Uses the item manager's error count, not a broadcast counter, so it reflects the
                // rows currently loaded.
                statusText.setText(Html.fromHtml(getString(R.string.transfer_failed_count, itemManager.getErrorCount())));
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
            } else if (successCount > 0) {
                //다운로드 완료
                statusMarkImage.setVisibility(View.GONE);
                statusText.setText(Html.fromHtml(getString(R.string.download_completed_count, successCount)));
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
            } else {
                //대기
                statusMarkImage.setVisibility(View.GONE);
                // Standby shows the pending count from the item manager, which can be 0 when the
                // list is empty.
                statusText.setText(Html.fromHtml(getString(R.string.transfer_standby_count, itemManager.getPendingCount())));
                statusText.setTextColor(getResources().getColor(R.color.transfer_status_normal_text_color));
            }
        }
	}

	/**
	 * 하단 버튼 상태 설정
	 */
	private void setButtonStatus() {
        if (adapter != null) {
            TransferItemManager itemManager = adapter.getItemManager();
            // These locals shadow the fields of the same names and come from the loaded rows,
            // while the fields come from service broadcasts.
            int errorCount = itemManager.getErrorCount();
            int cancelCount = itemManager.getCancelCount();
            int pendingCount = itemManager.getPendingCount();
            int startCount = itemManager.getStartCount();
            int successCount = itemManager.getSuccessCount();

            // The button's label and icon follow remainDownloadCount, the same value its click
            // handler checks, so the action always matches the label.
            if (remainDownloadCount == 0) {
                startStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_btn_start_selector, 0, 0, 0);
                startStopButton.setText(R.string.transfer_start);
            } else {
                startStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_btn_stop_selector, 0, 0, 0);
                startStopButton.setText(R.string.transfer_pause);
            }
            // Cancel and start/stop are enabled while any row is errored, cancelled, pending or
            // started. Delete depends only on completed rows.
            if ((errorCount + cancelCount + pendingCount + startCount) > 0) {
                cancelButton.setEnabled(true);
                startStopButton.setEnabled(true);
            } else {
                cancelButton.setEnabled(false);
                startStopButton.setEnabled(false);
            }

            if (successCount > 0) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
        }
	}

	/**
	 * 다운로드 취소
	 */
	private void cancelDownload() {
		// Cancel and pause send the same CANCEL_DOWNLOAD action; only the PAUSE extra differs, "F"
		// here and "T" in pauseDownload.
		Intent intent = new Intent(this, TransferService.class);
		intent.setAction("com.naver.android.ndrive.CANCEL_DOWNLOAD");
		intent.putExtra("com.naver.android.ndrive.PAUSE", "F");
		startService(intent);
		// The mobile-network preference and the Wi-Fi state are read only to be written to the
		// debug log.
		boolean useMobileNetwork = SettingsPreferences.getInstance(this).getUseMobileNetwork();
		boolean isWifiConnected = NetworkStateUtils.isWifiConnected(this);
		NeloLog.debug("TRANSFER_SET_PAUSE", String.format("cancelDownload() useMobileNetwork=%s, isWifiConnected=%s", useMobileNetwork, isWifiConnected));
	}

    /**
     * 다운로드 일시정지
     */
    private void pauseDownload() {
        Intent intent = new Intent(this, TransferService.class);
        intent.setAction("com.naver.android.ndrive.CANCEL_DOWNLOAD");
        intent.putExtra("com.naver.android.ndrive.PAUSE", "T");
        startService(intent);
        boolean useMobileNetwork = SettingsPreferences.getInstance(this).getUseMobileNetwork();
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(this);
        NeloLog.debug("TRANSFER_SET_PAUSE", String.format("pauseDownload() useMobileNetwork=%s, isWifiConnected=%s", useMobileNetwork, isWifiConnected));
    }

	/**
	 * 데이터망 설정 확인 후 다운로드 시작
	 */
	private void checkNetworkStatus() {
        // Same gate as the single retry: when the network check fails, the download starts only
        // from the dialog callback.
        boolean isTransferNetwork = SettingsUtils.isNetworkAvailable(getApplicationContext());
        if (isTransferNetwork) {
            startDownload();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
        }
	}

	/**
	 * 다운로드 시작
	 */
	private void startDownload() {
		Intent intent = new Intent(this, TransferService.class);
		intent.setAction("com.naver.android.ndrive.START_DOWNLOAD");
		// Marks the start as coming from the user and clears the pause flag with "F".
		intent.putExtra("com.naver.android.ndrive.IS_USER_TOUCH", true);
		intent.putExtra("com.naver.android.ndrive.PAUSE", "F");
		startService(intent);
		boolean useMobileNetwork = SettingsPreferences.getInstance(this).getUseMobileNetwork();
		boolean isWifiConnected = NetworkStateUtils.isWifiConnected(this);
		NeloLog.debug("TRANSFER_SET_PAUSE", String.format("startDownload() useMobileNetwork=%s, isWifiConnected=%s", useMobileNetwork, isWifiConnected));
	}

	private void executeSection(int position, SectionItem item) {
		TransferItem transferItem = item.getMediaData();

		Intent intent = new Intent(this, StorageActivity.class);
		// NEW_TASK together with CLEAR_TASK clears the current task, so the storage screen
		// replaces this activity's back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// getFullPath keeps the directory with its trailing separator, for example
		// "/sdcard/Download/a.jpg" gives "/sdcard/Download/".
		intent.putExtra("init_dir", FilenameUtils.getFullPath(transferItem._data));
		startActivity(intent);
	}

	private void executeItem(int position, SectionItem item) {
		TransferItem mediaData = item.getMediaData();
		// Only rows with status 1 open. A file missing on disk shows a dialog, supported image
		// extensions go to the photo viewer, and everything else goes to FileOpenHelper.
		if (mediaData != null && mediaData.status == 1) {
			File dataFile = new File(mediaData._data);
			if (!dataFile.exists()) {
				showDialog(DialogType.DeletedOrNotExistFile);
				return;
			}
			String ext = FilenameUtils.getExtension(mediaData._data);
			if (NFileUtils.isNPhotoSupportedImage(ext)) {
				startPhotoViewerActivity(position, mediaData);
			} else {
				MediaData tempData = new MediaData();
				tempData.setData(mediaData._data);
				FileOpenHelper.open(this, tempData);
			}
		}
	}

	/**
	 * 포토 뷰어 activity 시작
	 */
	private void startPhotoViewerActivity(int position, TransferItem mediaData) {
		MediaData tempData = new MediaData();
		tempData.setData(mediaData._data);
		tempData.setFileSize(mediaData._size);

		// The viewer gets a one-item PHONE fetcher positioned at index 0. It is registered in the
		// shared ItemFetchManager, and the viewer looks it up through the item_type and path
		// extras.
		DownloadItemFetcher fetcher = new DownloadItemFetcher();
		fetcher.setType(ItemFetchManager.ItemType.PHONE);
		fetcher.addFetchedItem(0, tempData);
		fetcher.setPhotoPosition(0);

		ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();
		itemFetchManager.addFetcher(ItemFetchManager.ItemType.PHONE, fetcher);

		Intent intent = new Intent(this, PhotoViewerActivity.class);
		intent.putExtra("item_type", fetcher.getType());
		intent.putExtra("path", fetcher.getPath());
		startActivity(intent);
	}

	/**
	 * 버튼 클릭 리스너
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each button also sends a click-statistics event, whose code set depends on the
			// NDriveConfig check.
			if (view.getId() == R.id.download_list_cancel_button) {
				cancelTransferConfirm();
				if (NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "dwn", "stop", null);
				} else {
					AceHelper.nClick(TAG, "udw", "scancel", null);
				}
			} else if (view.getId() == R.id.download_list_start_stop_button) {
			// A nonzero remaining count means downloads are running, so the same button pauses
			// them; otherwise it starts them behind the network check.
			if (remainDownloadCount > 0) {
                    pauseDownload();
                } else {
                    checkNetworkStatus();
                }

				if (NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "dwn", "start", null);
				} else {
					AceHelper.nClick(TAG, "udw", "sstart", null);
				}
			} else if (view.getId() == R.id.download_list_delete_button) {
				// Only completed rows are removed; the statistics call runs right after the
				// request is issued, whether or not any row is removed.
				removeCompletedList();
				if (NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "dwn", "deldone", null);
				} else {
					AceHelper.nClick(TAG, "udw", "deldone", null);
				}
			} else if (view.getId() == R.id.actionbar_close_button) {
                // The action bar's close button also uses this listener, because initActionBar
                // passes it in.
                finish();
            }
		}
	};


}
