/*
 * Shows a browsable list of files on the device's local storage and lets the user open, delete, or
 * upload them to a drive folder. A StorageFilesLoader holds the current folder path and sort type.
 * Each load result reaches onLoadCompleteListener, which fills StorageAdapter for the list and the
 * shared STORAGE fetcher that item clicks read hrefs from. The loader listener is registered in
 * onResume and removed in onPause, and folder taps, back, sort, refresh and new intents all work
 * by changing the loader's path or sort and loading again. The list has a normal browsing mode and
 * an edit mode with checkboxes, a bottom action bar and an upload bar; the upload destination
 * comes from the folder picker's result and is handed to an UploadWorker.
 */
package com.naver.android.ndrive.ui.storage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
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

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.core.NDriveSlideMenuActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.storage.StorageItemFetcher;
import com.naver.android.ndrive.data.loader.StorageFilesLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.SortPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.common.SortOptionsPopupWindow;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.music.player.MusicPlayerActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.search.FileSearchActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.ui.widget.CustomSwipeRefreshLayout;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Builds on the slide-menu base activity, driving its inherited actionbar, progress, dialog,
 * drawer and edit-menu-height helpers.
 */
public class StorageActivity extends NDriveSlideMenuActivity {
	
	private static final String TAG = StorageActivity.class.getSimpleName();

    /**
     * Request codes told apart in onActivityResult: the folder picker for the upload destination,
     * and the photo viewer, which can ask for a reload.
     */
    private static final int REQUEST_CODE_FIND_FOLDER = 100;
	private static final int REQUEST_CODE_PHOTO_VIEWER = 3020;

	/**
	 * Reassigned on every load completion from ItemFetchManager's STORAGE slot, so it is null
	 * until the first load finishes. Item clicks read hrefs from it by list position, which lines
	 * up with the adapter because both are filled from the same result list.
	 */
	private StorageItemFetcher itemFetcher;
	
	private CustomSwipeRefreshLayout refreshLayout;
	
	private ListView storageListView;
	private StorageAdapter storageAdapter;
	private LinearLayout emptyLayout;
	private View listFooterView;
	
	private LinearLayout gotoDownListLayout;
	private LinearLayout backLayout;
	private TextView directoryNameText;
	
	/**
	 * Edit and upload bars sit off screen until shown; they slide by animating translationY
	 * between 0 and their layout height.
	 */
	private ViewGroup editModeLayout;
	private ImageButton deleteButton;
    private ImageButton upButton;
	
	private ViewGroup uploadModeLayout;
	private TextView uploadFolderNameText;
	private Button uploadChangeFolderButton;
	private ImageButton uploadSubmitButton;
	
	/**
	 * Owns the current folder path and sort type. It is created once in initFilesLoader, and every
	 * navigation handler drives it through setSearchPath, reset, startLoading or forceLoad.
	 */
	private StorageFilesLoader loader;

	/**
	 * Replaced in initFilesLoader by the saved local sort when one exists.
	 */
	private FetchConstants.SortType sortType = FetchConstants.SortType.DateDesc;	// default sort type

    /**
     * Upload destination from the folder picker. These fields stay null, with shareNo at 0, until
     * REQUEST_CODE_FIND_FOLDER returns OK; startFindFolderActivity passes them back to the picker,
     * and doUpload uses them as the target.
     */
    private ItemFetchManager.ItemType itemType;
    private String fetchPath;
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;
    private String shareName;
	
	/**
	 * Pull-to-refresh reloads the current path without resetting the loader; the spinner is
	 * stopped in onLoadComplete.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (loader != null) {
				loader.startLoading();				
			}
		}
	};
	
	private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Until the first load creates the adapter, every action bar button, including the
			// menu toggle, is ignored.
			if (storageAdapter == null) {
				return;
			}
			if (view.getId() == R.id.actionbar_menu_button) {
				toggleSliderMenu();
				AceHelper.nClick(TAG, "com", "menu", null);
			} else if (view.getId() == R.id.actionbar_checkall_button) {
				// allItemChecked applies whatever check state the action bar's select-all control
				// now holds.
				allItemChecked();
				if (NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "cae", "selectall", null);
				} else {
					AceHelper.nClick(TAG, "mfe", "selectall", null);
				}
			} else if (view.getId() == R.id.actionbar_editmode_button) {
				setEditMode();
				AceHelper.nClick(TAG, "cae", "edit", null);
			} else if (view.getId() == R.id.actionbar_search_button) {
				Intent intent = new Intent(StorageActivity.this, FileSearchActivity.class);
				startActivity(intent);
				AceHelper.nClick(TAG, "gnb", "searchfile", null);
			} else if (view.getId() == R.id.actionbar_sort_button) {
				doSort();
            } else if(view.getId() == R.id.actionbar_close_button) {
                onBackPressed();
            }
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The up button opens the upload bar, and showUploadModeLayout hides the edit bar in
			// the same step.
			if (view.getId() == R.id.edit_mode_up_button) {
				showUploadModeLayout();
				if (NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "cae", "up", null);
				} else {
					AceHelper.nClick(TAG, "mfe", "up", null);
				}
			} else if (view.getId() == R.id.edit_mode_delete_button) {
				showFileDeleteConfirmDialog();
				if (NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "cae", "del", null);
				} else {
					AceHelper.nClick(TAG, "mfe", "del", null);
				}
			} else if (view.getId() == R.id.storage_goto_down_list_button) {
				
				Intent intent = new Intent(StorageActivity.this, DownloadListActivity.class);
				startActivity(intent);
				
				AceHelper.nClick(TAG, "cab", "downlist", null);
				
			} else if (view.getId() == R.id.storage_back_button) {
				
				moveToParent();
				
				if (!NDriveConfig.isNaver()) {
					AceHelper.nClick(TAG, "flt", "up", null);
				}
			} else if (view.getId() == R.id.storage_upload_mode_folder_change_button) {

                startFindFolderActivity();

			} else if (view.getId() == R.id.storage_upload_mode_submit_button) {

                // Upload goes through the network check, which either uploads at once or asks via
                // a dialog first.
                checkMobileNetwork();
				
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A click whose item is null does nothing.
			final MediaData item = storageAdapter.getItem(position);
			if (item != null) {
				switch (storageAdapter.getListMode()) {
				case NORMAL:
					
					if (item.isDirectory()) {
						// 하위 폴더로 이동
						showProgress(true);
						loader.reset();
						loader.setSearchPath(item.getData());
						loader.startLoading();
						setCurrentFolderName();
						
						if (!NDriveConfig.isNaver()) {
							AceHelper.nClick(TAG, "flt", "fselect", null);
						}
					} else {

                        // The file's extension picks the handler: type code 3 goes to the music
                        // playlist (the same test setMusicDataAndPlay uses), images the photo
                        // viewer supports open there, and anything else goes to FileOpenHelper.
                        String href = itemFetcher.getHref(position);
                        String ext = FilenameUtils.getExtension(href);
                        int fileType = NFileUtils.getFileType(ext);
                        switch (fileType){
                            case 3:
                                setMusicDataAndPlay(position);
                                break;
							default:
								if(NFileUtils.isNPhotoSupportedImage(ext)) {
									startPhotoViewerActivity(itemFetcher, position);
                                } else {
									FileOpenHelper.open(StorageActivity.this, itemFetcher.getItem(position));
								}
								break;
                        }
						
						if (!NDriveConfig.isNaver()) {
							AceHelper.nClick(TAG, "flt", "select", null);
						}
					}
					break;
				case EDIT:
					
					// In edit mode a tap only toggles the check, then refreshes the delete/up
					// buttons, the title count and the select-all state to match.
					storageAdapter.toggleItemChecked(position);
					setEnableEditModeButton();
					setActionBarTitle();
					setActionBarChecked();
					
					if (!NDriveConfig.isNaver()) {
						AceHelper.nClick(TAG, "mfe", "select", null);
					}

					break;
				}
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press in normal mode switches to edit mode; returning false leaves the event
			// unconsumed.
			if (storageAdapter.getListMode().isNormalMode()) {
				setEditMode();
			}
			return false;
		}
	};
	
	private Loader.OnLoadCompleteListener<ArrayList<MediaData>> onLoadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaData>>() {
		@Override
		public void onLoadComplete(Loader<ArrayList<MediaData>> loader, ArrayList<MediaData> fileList) {

			// Each load result ends the progress and refresh spinners, resizes the footer, refills
			// the adapter and the shared fetcher, and resets checks.
			hideProgress();
			refreshLayout.setRefreshing(false);

			// The footer is decided from the item count; CollectionUtils.size gives 0 for a null
			// list.
			showFooterViewIfNeeded(CollectionUtils.size(fileList));

			// The adapter is created lazily on the first result and only refilled afterwards.
			if (storageAdapter == null) {
				storageAdapter = new StorageAdapter(getApplicationContext(), fileList);
				if (storageListView != null) {
					storageListView.setAdapter(storageAdapter);
				}
			} else {
				storageAdapter.setItems(fileList);
			}

			// The fetcher is kept in the ItemFetchManager singleton under STORAGE, so an existing
			// one is reused, and a new one is registered there for others that look it up.
			ItemFetchManager fetchManager = ItemFetchManager.getInstance();
			if(fetchManager.hasFetcher(ItemFetchManager.ItemType.STORAGE)){
				itemFetcher = (StorageItemFetcher)fetchManager.getFetcher(ItemFetchManager.ItemType.STORAGE);
			} else {
				itemFetcher = new StorageItemFetcher();
				fetchManager.addFetcher(ItemFetchManager.ItemType.STORAGE, itemFetcher);
			}
			// Items are written from offset 0, matching adapter positions one to one.
			itemFetcher.addFetchedItems(0, fileList);

			// An empty folder shows the empty layout and disables the edit-mode button, since
			// there is nothing to select.
			if (storageAdapter.getCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				actionbar.enableEditModeButton(false);
			} else {
				emptyLayout.setVisibility(View.GONE);
				actionbar.enableEditModeButton(true);
			}

			// Every reload, including those after a sort, delete or refresh, starts with nothing
			// checked.
			storageAdapter.allItemChecked(false);
			setActionBarTitle();
			setActionBarChecked();
		}
	};
	@Override
	public void onBaseWorkDone() {
		super.onBaseWorkDone();
		if (loader != null) {
			showProgress(true);
			loader.startLoading();
		}
	}
	
	@Override
	public void onBaseWorkFailed() {
		if (loader != null) {
			showProgress(true);
			loader.startLoading();
		}
	}
	
	private void showDownloadPauseMessageIfNeed() {
		// The pause notice exists only in the Naver configuration and follows the transfer
		// preference's pause-download flag.
		if (NDriveConfig.isNaver()) {
			TextView uploadMessage = (TextView)findViewById(R.id.upload_pause_message);

			if (TransferPreference.getInstance(this).isPauseDownload()) {
				uploadMessage.setVisibility(View.VISIBLE);
			} else {
				uploadMessage.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.storage_activity);
		
		initViews();
		initActionBar();
		initFilesLoader();
		
		isRootActivity = true;
		
		onChangePosition(4, 0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uses the same rule as initFilesLoader: a missing or empty init_dir falls back to the
		// file storage root, then the loader is reset and pointed there.
		String initPath = intent.getStringExtra("init_dir");
		if (StringUtils.isEmpty(initPath)) {
			initPath = NDriveConstants.getFileStorageRootPath();
		}

		if (loader != null) {
			loader.reset();
			loader.setSearchPath(initPath);
			loader.startLoading();
			setCurrentFolderName();
		}
		
	}
	
	private void initViews() {
		
		refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.refresh_layout_color);
		refreshLayout.setOnRefreshListener(onRefreshListener);
		refreshLayout.setEnabled(true);
		
		gotoDownListLayout = (LinearLayout) findViewById(R.id.storage_goto_down_list_button);
		gotoDownListLayout.setOnClickListener(onClickListener);
		
		backLayout = (LinearLayout) findViewById(R.id.storage_back_button);
		backLayout.setOnClickListener(onClickListener);
		
		directoryNameText = (TextView) findViewById(R.id.storage_directory_name_text);
		
		storageListView = (ListView) findViewById(R.id.storage_listview);
		
		// The footer is added only in the Naver configuration, so listFooterView stays null
		// elsewhere and showFooterViewIfNeeded then does nothing.
		if (NDriveConfig.isNaver()) {
			View footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
			listFooterView = footer.findViewById(R.id.footer);
			storageListView.addFooterView(footer);
		}
		
		storageListView.setOnItemClickListener(onItemClickListener);
		storageListView.setOnItemLongClickListener(onItemLongClickListener);
		storageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Swipe-to-refresh is enabled only when position 0 is the first visible row and
				// its top edge sits at the list's top padding. For example, scrolled 5px into the
				// first row, the tops differ and refresh is disabled. An empty list skips this and
				// keeps the last setting.
				if (view != null && view.getCount() > 0) {
					boolean enable = false;
					if (view.getFirstVisiblePosition() == 0) {
						enable = true;
					}

					boolean isTopOfFirstItem = true;
					if (view.getChildAt(0) != null) {
						isTopOfFirstItem = ((view.getChildAt(0).getTop() == view.getPaddingTop()));
					}
					
					if (refreshLayout != null) {
						refreshLayout.setEnabled(enable && isTopOfFirstItem);
					}
				}
			}
		});
		
		// Both bars start pushed down by their own height, so they are hidden until animated to
		// translationY 0.
		int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
		editModeLayout = (ViewGroup) findViewById(R.id.storage_edit_mode_layout);
		editModeLayout.setY(editLayoutHideY);
		// The up button exists only in the Naver configuration; elsewhere upButton stays null,
		// which is why setEnableEditModeButton checks it.
		if (NDriveConfig.isNaver()) {
			upButton = (ImageButton) findViewById(R.id.edit_mode_up_button);
			upButton.setOnClickListener(onClickListener);
			upButton.setVisibility(View.VISIBLE);
            upButton.setEnabled(false);
		}
		deleteButton = (ImageButton) findViewById(R.id.edit_mode_delete_button);
		deleteButton.setOnClickListener(onClickListener);
		deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
		
		int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
		uploadModeLayout = (ViewGroup) findViewById(R.id.storage_upload_mode_layout);
		uploadModeLayout.setY(uploadLayoutHideY);
		
		uploadFolderNameText = (TextView) findViewById(R.id.storage_upload_mode_folder_name_txt);
		
		uploadChangeFolderButton = (Button) findViewById(R.id.storage_upload_mode_folder_change_button);
		uploadChangeFolderButton.setOnClickListener(onClickListener);
		
		uploadSubmitButton = (ImageButton) findViewById(R.id.storage_upload_mode_submit_button);
		uploadSubmitButton.setOnClickListener(onClickListener);

		emptyLayout = (LinearLayout) findViewById(R.id.storage_empty_layout);
	}
	
	private void initActionBar() {
		actionbar.initialize(this, actionBarClickListener);
		setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
		setNormalMode();
	}
	
	private void initFilesLoader() {

		// The stored value is the enum name written by onSortChanged, turned back with valueOf.
		String sort = SortPreferences.getInstance(this).getLocalSort();
		if (StringUtils.isNotEmpty(sort)) {
			sortType = FetchConstants.SortType.valueOf(sort);
		}
		String initPath = getIntent().getStringExtra("init_dir");
		if(StringUtils.isEmpty(initPath)) {
            initPath = NDriveConstants.getFileStorageRootPath();
        }
		
		// Loader id 0 matches the id used in registerListener in onResume.
		loader = new StorageFilesLoader(getApplicationContext(), 0, initPath);
		loader.setSortType(sortType);
		
		setCurrentFolderName();
	}
	
	
	@Override
	protected void onResume() {
		// The listener is registered and watching starts before the superclass resumes; onPause
		// undoes both after the superclass pauses.
		if (loader != null) {
			loader.registerListener(0, onLoadCompleteListener);
			loader.startWatching();
		}
		super.onResume();
		
		showDownloadPauseMessageIfNeed();
	}

    @Override
    protected void onResumeForeground() {
        NLog.i(TAG, "%s.onResumeForeground()", getClass().getSimpleName());
        // skipBaseWorkDone is inherited; unless it is set, returning to the foreground reloads
        // through onBaseWorkDone.
        if (!skipBaseWorkDone) {
            onBaseWorkDone();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		if (loader != null) {
			loader.stopWatching();
			loader.unregisterListener(onLoadCompleteListener);
		}
	}
	
	private void showFooterViewIfNeeded(int count) {
		if (storageListView != null && listFooterView != null) {
			// Integer division gives how many rows fit. For example, a 1200px list with 120px rows
			// fits 10: 7 items hide the footer, and 12 show it. Before layout the height is 0, so
			// the footer is shown.
			int listHeight = storageListView.getHeight();
			int itemHeight = getResources().getDimensionPixelSize(R.dimen.folder_item_height);
			if (count < (listHeight / itemHeight)) {
				listFooterView.setVisibility(View.GONE);
			} else {
				listFooterView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setNormalMode() {
		actionbar.setCustomView(R.layout.actionbar_white_with_menu_title_extra_sort_search_editmode_layout);
		actionbar.setWhiteLayout(true);
		actionbar.setListMode(ListMode.NORMAL);
		// Outside the Naver configuration the edit-mode button is hidden, leaving long press as
		// the way into edit mode.
		if (!NDriveConfig.isNaver()) {
			actionbar.hideEditModeButton();
		}
		if (storageAdapter != null) {
			storageAdapter.setListMode(ListMode.NORMAL);
			storageAdapter.allItemChecked(false);
			storageAdapter.notifyDataSetChanged();
		}
		setActionBarTitle();
		hideEditModeLayout();
		hideUploadModeLayout();
		setVisiblityOpenTaskMenuButton(View.VISIBLE);
		// toggleHeightForEditMenu flips the reserved space. Normal mode toggles only when space is
		// held (editMenuHeight > 0), and setEditMode only when it is not, so repeated calls never
		// double-toggle.
		if (editMenuHeight > 0) {
			toggleHeightForEditMenu(storageListView);
		}
		setEnableDrawerLayout(true);
		// The download-list shortcut appears only at the storage root, where there is no parent to
		// go back to.
		if (!canBack()) {
			gotoDownListLayout.setVisibility(View.VISIBLE);
		}
		setStatusBarColor(getResources().getColor(R.color.actionbar_background_white));
	}
	
	private void setEditMode() {
		actionbar.setCustomView(R.layout.actionbar_editmode_with_close_title_extra_sort_checkall_layout);
		actionbar.setWhiteLayout(false);
		actionbar.setListMode(ListMode.EDIT);
		if (storageAdapter != null) {
			storageAdapter.setListMode(ListMode.EDIT);
			storageAdapter.notifyDataSetChanged();
		}
		setActionBarTitle();
		showEditModeLayout();
		setVisiblityOpenTaskMenuButton(View.GONE);
		if (editMenuHeight == 0) {
			toggleHeightForEditMenu(storageListView);
		}
		setEnableDrawerLayout(false);
		gotoDownListLayout.setVisibility(View.GONE);
		setStatusBarColor(getResources().getColor(R.color.actionbar_background_edit));
	}
	
	private void allItemChecked() {
		
		if (storageAdapter != null) {
			// Checks or clears every item to match the action bar's select-all state, then updates
			// the title count and the button enablement.
			storageAdapter.allItemChecked(actionbar.isAllChecked());
			storageAdapter.notifyDataSetChanged();
			setActionBarTitle();
			setEnableEditModeButton();
		}
	}
	
	private void setActionBarTitle() {
		if (storageAdapter != null) {
			String title;
			// The count stays -1 in normal mode. In edit mode, 0 checked uses the plain edit
			// title, and any other count uses the title variant meant to show the count.
			int count = -1;
			if (storageAdapter.getListMode().isEditMode()) {
				count = storageAdapter.getCheckedCount();
				if (count == 0) {
					title = getString(R.string.storage_gnb_edit_title);
				} else {
					title = getString(R.string.storage_gnb_edit_title_with_count);
				}
			} else {
				title = getString(R.string.gnb_group_storage);
			}
			actionbar.setTitleText(title);
			actionbar.setCountText(count);
		}
	}
	
	private void setActionBarChecked() {
		// An empty list compares 0 to 0, so select-all is shown as checked.
		if(storageAdapter.getCheckedCount() == storageAdapter.getCount()) {
			actionbar.setAllCheck(true);
		} else {
			actionbar.setAllCheck(false);
		}
	}
	
	private void showEditModeLayout() {
		// The view's animator keeps its listener between animations; clearing it stops the earlier
		// hide listener from setting the bar GONE when this show animation ends.
		editModeLayout.animate().translationY(0).setDuration(300).setListener(null);
		editModeLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideEditModeLayout() {
		int editLayoutHideY = getResources().getDimensionPixelSize(R.dimen.edit_mode_layout_height);
		editModeLayout.animate().translationY(editLayoutHideY).setDuration(300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				editModeLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void showUploadModeLayout() {
		uploadModeLayout.animate().translationY(0).setDuration(300).setListener(null);
		uploadModeLayout.setVisibility(View.VISIBLE);
		// The upload bar replaces the edit bar on screen while the adapter stays in edit mode, so
		// back still returns to normal mode.
		hideEditModeLayout();
	}
	
	private void hideUploadModeLayout() {
		int uploadLayoutHideY = getResources().getDimensionPixelSize(R.dimen.upload_mode_layout_height);
		uploadModeLayout.animate().translationY(uploadLayoutHideY).setDuration(300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				uploadModeLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void setFolderName(String folderPath) {
		// The storage root and empty paths show no name.
		if (StringUtils.isEmpty(folderPath) || isNDriveRootPath(folderPath)) {
			directoryNameText.setText("");
		} else {
			// The last path segment becomes the label: "/sdcard/Music/Pop" gives "Pop". A path
			// with no separator splits into one part and shows an empty label.
			String values[] = folderPath.split(File.separator);
			if (values != null && values.length > 1) {
				String folderName = values[values.length - 1];
				directoryNameText.setText(folderName);
			} else {
				directoryNameText.setText("");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back steps down one level at a time: edit mode first returns to normal mode, then each
		// press climbs one folder, and only at the root does the activity handle back normally.
		if (storageAdapter != null && storageAdapter.getListMode().isEditMode()) {
			setNormalMode();
		} else {
			if (canBack()) {
				moveToParent();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	private boolean canBack() {
		boolean canBack = false;
		if (loader != null) {
			// A path with no parent gives null, which isEmpty treats as empty, so back is refused
			// at the filesystem root as well as at the storage root.
			String parent = new File(loader.getSearchPath()).getParent();
			if (StringUtils.isEmpty(parent) || isNDriveRootPath(loader.getSearchPath())) {
				canBack = false;
			} else {
				canBack = true;
			}
		}
		return canBack;
	}
	
	private boolean isNDriveRootPath(String folderPath) {
		// Every separator is stripped from both paths and the rest is compared ignoring case, so
		// "/a/B/" and "/A/b" count as the same folder.
		String ndrivePath = NDriveConstants.getFileStorageRootPath().replaceAll(File.separator, "");
		if (ndrivePath.equalsIgnoreCase(folderPath.replaceAll(File.separator, ""))) {
			return true;
		}
		return false;
	}
	
	private void moveToParent() {
		// Only reached when canBack is true, so the parent is never null here; forceLoad reloads
		// without resetting the loader.
		String parent = new File(loader.getSearchPath()).getParent();
		loader.setSearchPath(parent);
		loader.forceLoad();
		setCurrentFolderName();
	}
	
	private void setCurrentFolderName() {
		// Below the root the folder name and back button show in place of the download-list
		// shortcut. At the root the shortcut returns only in normal mode, and only once the
		// adapter exists.
		if (canBack()) {
			setFolderName(loader.getSearchPath());
			backLayout.setVisibility(View.VISIBLE);
			gotoDownListLayout.setVisibility(View.GONE);
		} else {
			backLayout.setVisibility(View.GONE);
			if (storageAdapter != null) {
                if(storageAdapter.getListMode().isNormalMode()){
                    gotoDownListLayout.setVisibility(View.VISIBLE);
                }
			}
		}
	}
	
	private void setEnableEditModeButton() {
		// Delete, and up where it exists, are enabled only while at least one item is checked.
		if (storageAdapter != null && storageAdapter.getCheckedCount() > 0) {
			deleteButton.setEnabled(true);
			if (upButton != null) {
                upButton.setEnabled(true);
            }
		} else {
			deleteButton.setEnabled(false);
			if (upButton != null) {
                upButton.setEnabled(false);
            }
		}
	}
	
	@Override
	public void onDialogClick(DialogType dialogType, int which) {
		switch (dialogType) {
		case DeviceFileDeleteConfirm:
			// Only the yes button of the delete confirmation deletes; every other dialog falls
			// through to the superclass.
			if (which == R.string.dialog_button_yes) {
				deleteFile();
			}
			break;
		default:
			super.onDialogClick(dialogType, which);
            break;
		}
	}
	
	private void showFileDeleteConfirmDialog() {
		// The checked count goes to the confirmation dialog as text.
		CommonDialog dialog = CommonDialog.newInstance(DialogType.DeviceFileDeleteConfirm, Integer.toString(storageAdapter.getCheckedCount()));
		dialog.show(getSupportFragmentManager(), CommonDialog.TAG);
	}
	
	private void deleteFile() {
		showProgress(true);
		// The worker receives the adapter's item list. On completion, checks are cleared and the
		// folder reloads so deleted files disappear.
		LocalFileDeleteWorker worker = new LocalFileDeleteWorker(this, storageAdapter.getItems());
		worker.setListener(new BaseWorkerListener(){
			@Override
			public void onCompleted() {
				hideProgress();
				storageAdapter.allItemChecked(false);
				storageAdapter.notifyDataSetChanged();
				setActionBarTitle();
				setEnableEditModeButton();
				
				if (loader != null) {				
					loader.startLoading();
				}
			}
		});
		WorkerManager.getInstance().executeWorker(worker);
	}

	@Override
	public void onCancelProgressDialog(String tag) {
		NLog.d(TAG, "onCancelProgressDialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FIND_FOLDER:
                // A cancelled or empty result leaves the previous destination untouched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    itemType = (ItemFetchManager.ItemType)data.getSerializableExtra("item_type");
                    fetchPath = data.getStringExtra("fetch_path");
                    shareNo = data.getLongExtra("share_no", 0);
                    ownerId = data.getStringExtra("owner_id");
                    ownerIdx = data.getStringExtra("owner_idx");
                    ownerIdc = data.getStringExtra("owner_idc");
                    shareName = data.getStringExtra("share_name");

                    // The label shows the last path segment, except at "/" of a non-MY_ONLY_FOLDER
                    // destination, where the share name is shown instead.
                    if(itemType == ItemFetchManager.ItemType.MY_ONLY_FOLDER) {
                        uploadFolderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
                    } else {
                        if("/".equals(fetchPath)) {
                            uploadFolderNameText.setText(shareName);
                        } else {
                            uploadFolderNameText.setText(NFileUtils.getLastPath(getApplicationContext(), fetchPath));
                        }
                    }
                }
                break;
			case REQUEST_CODE_PHOTO_VIEWER:
				if (resultCode == Activity.RESULT_OK && data != null) {
					// The viewer can ask for a reload through the refresh extra.
					boolean isRefresh = data.getBooleanExtra("refresh", false);
					if (isRefresh && loader != null) {
						showProgress(true);
						loader.startLoading();
					}
				}
				break;
        }
	}

    private void startFindFolderActivity() {
        Intent intent = new Intent(this, FindFolderActivity.class);
        ItemFetchManager.ItemType parentItemType;
        // The last chosen destination type decides the picker's starting type. With no earlier
        // choice, or any type not listed, it starts at MY_ONLY_FOLDER, and fetchPath and the owner
        // fields are sent as null.
        if(itemType == null) {
            parentItemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
        } else {
            switch (itemType) {
                case SHARING_ROOT_FOLDER:
                case MY_FOLDER:
                    parentItemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
                    break;
                case SHARED_ROOT_FOLDER:
                    parentItemType = ItemFetchManager.ItemType.SHARED_ROOT_FOLDER;
                    break;
                case SHARED_FOLDER:
                    parentItemType = ItemFetchManager.ItemType.SHARED_ONLY_FOLDER;
                    break;
                default:
                    parentItemType = ItemFetchManager.ItemType.MY_ONLY_FOLDER;
            }
        }

        intent.putExtra("item_type", parentItemType);
        intent.putExtra("fetch_path", fetchPath);
        intent.putExtra("share_no", shareNo);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("owner_idx", ownerIdx);
        intent.putExtra("owner_idc", ownerIdc);
        startActivityForResult(intent, REQUEST_CODE_FIND_FOLDER);
    }

    /**
     * 모바일망 확인후 업로드
     */
    private void checkMobileNetwork() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(this.getApplicationContext());
        // With a usable network the upload starts at once; otherwise the listener passed to the
        // mobile-network dialog starts it.
        if (isTransferNetworkAvailable) {
            doUpload();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doUpload();
                }
            });
        }
    }

	/**
	 * 업로드 동작 실행
	 */
	private void doUpload() {
		showProgress();

		ArrayList<MediaData> checkedItems = getCheckedItem();

		// If nothing is checked, no worker is created.
		if (checkedItems != null && checkedItems.size() > 0) {
			UploadWorker uploadWorker = new UploadWorker(this, checkedItems);
			uploadWorker.setMode(2);

			// Without a picked destination the files go to "/" with no share info. Otherwise
			// fetchPath is the target, and the share details from the picker go along with it.
			if(itemType == null) {
                uploadWorker.setDstResource("/");
            } else {
                uploadWorker.setDstResource(fetchPath);
                uploadWorker.setShareInfo(fetchPath, shareNo, ownerId, ownerIdx, ownerIdc, shareName);
            }

			uploadWorker.setListener(new BaseWorkerListener(){
				@Override
				public void onCompleted() {
					hideProgress();
					// When the upload worker finishes, the screen returns to normal mode and opens
					// the upload list.
					setNormalMode();

					Intent intent = new Intent(StorageActivity.this, UploadListActivity.class);
					startActivity(intent);
				}
			});

			WorkerManager.getInstance().executeWorker(uploadWorker);
		}
	}

	/**
	 * 선택된 파일 목록을 반환한다.
	 *
	 * @return 체크된 파일 목록.
	 */
	public ArrayList<MediaData> getCheckedItem() {
		// Scans every adapter position and returns a new list of the checked items; it is empty,
		// never null, when none are checked.
		ArrayList<MediaData> allItem = new ArrayList<MediaData>();
		for (int i = 0; storageAdapter.getCount() > i; i++) {
			MediaData item = storageAdapter.getItem(i);
			if(item != null && item.isChecked()){
				allItem.add(item);
			}
		}

		return allItem;
	}
	
	private void doSort() {
		SortOptionsPopupWindow popup = new SortOptionsPopupWindow();
		SortOptionsPopupWindow.OnSortSelected listener = new SortOptionsPopupWindow.OnSortSelected() {

			@Override
			public void onSortTypeSelected(FetchConstants.SortType type) {
				// Applies the choice at once; the switch after it only logs a click code for each
				// sort type.
				sortType = type;
				onSortChanged();

				switch (type){
					case NameAsc:
						AceHelper.nClick(TAG, "srt", "nameasc", null);
						break;
					case NameDesc:
						AceHelper.nClick(TAG, "srt", "namedsc", null);
						break;
					case TypeAsc:
						AceHelper.nClick(TAG, "srt", "type", null);
						break;
					case SizeDesc:
						AceHelper.nClick(TAG, "srt", "sizedsc", null);
						break;
					case SizeAsc:
						AceHelper.nClick(TAG, "srt", "sizeasc", null);
						break;
					case DateDesc:
						AceHelper.nClick(TAG, "srt", "datedsc", null);
						break;
					case DateAsc:
						AceHelper.nClick(TAG, "srt", "dateasc", null);
						break;
				}
			}
		};

		popup.showPopup(this, sortType, listener, false);
	}
	
	private void onSortChanged() {
		showProgress(true);
		// The enum name saved here is read back by initFilesLoader on the next start. The sort
		// type is set before reset and startLoading so the reload uses it.
		SortPreferences.getInstance(getApplicationContext()).setLocalSort(sortType.toString());
		loader.setSortType(sortType);
		loader.reset();
		loader.startLoading();
	}

    /**
     * @param selectPosition 현재 선택된 파일 포지션
     *
     * 내부에 있는 음악 파일을 모두 플레이 리스트에 추가한다.
     */
    private void setMusicDataAndPlay(int selectPosition){

        // Rebuilds the playlist from every music-type item in fetcher order, pointing the play
        // index at the tapped file. For example, with [a.jpg, b.mp3, c.mp3] and position 2 tapped,
        // b is added (count 1) and c is added (count 2), so the play index is 1.
        MusicPlayListManager playListManager = MusicPlayListManager.getInstance(this);
        playListManager.clearItems();

        for(MediaData item : itemFetcher.getItems()){
            String href = item.getData();
            String ext = FilenameUtils.getExtension(href);
            if(NFileUtils.getFileType(ext) == 3){
                MusicData musicData = new MusicData();
                musicData.setMusicUri(Uri.fromFile(new File(item.getData())).toString());
                musicData.setSize(item.getFileSize());
                playListManager.addItem(musicData);

                if(item.getData().equals(itemFetcher.getHref(selectPosition))) {    // 현재 선택된 아이템인지 비교하여 인덱스를 결정
                    playListManager.setPlayIndex(playListManager.getItemCount() - 1);
                }
            }
        }

        MusicPlayService.startMusic(this);
        MusicPlayerActivity.startActivity(this);
    }

	private void startPhotoViewerActivity(BaseItemFetcher<?> fetcher, int selectedPosition) {
		// The position is stored on the fetcher itself, because the viewer receives only the
		// fetcher's type and path.
		fetcher.setPhotoPosition(selectedPosition);	// 이미지뷰어를 열기 위해 기억

		Intent intent = new Intent(this, PhotoViewerActivity.class);
		intent.putExtra("item_type", fetcher.getType());
		intent.putExtra("path", fetcher.getPath());
		startActivityForResult(intent, REQUEST_CODE_PHOTO_VIEWER);
	}
}
