/*
 * Drives the moment image screen through MomentImageUI. It reads the moment id, name and catalog
 * type from the intent, builds a PhotoMomentImageItemFetcher for them and hands it to the UI, then
 * reacts to fetch callbacks and user events. Checked state lives in the fetcher, and the same
 * fetcher feeds the photo viewer, the download worker, sending, and adding to albums or together.
 * Handlers that change data or checks end with onDataSetChanged, updateActionBar and
 * updateEditModeButtons, so the grid, action bar and edit buttons stay in step. A result from the
 * photo viewer always rebuilds the fetcher before any refresh.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.ListMode;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.ModelConverter;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.naver.android.ndrive.ui.photo.album.AlbumAddImageActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.stats.ace.AceHelper;

import java.util.ArrayList;

public class MomentImagePresenter implements BaseItemFetcher.OnFetchCallback {
	/**
	 * The TAG is taken from MomentImageActivity, so every click statistic below is reported under
	 * that name.
	 */
	private static final String TAG = MomentImageActivity.class.getSimpleName();

	/**
	 * Used by both onItemClick and the static startPhotoViewer; onActivityResult rebuilds the
	 * fetcher when it receives this code.
	 */
	private static final int REQUEST_CODE_PHOTO_VIEWER = 3020;
	
	private MomentImageUI ui;
    private PhotoMomentImageItemFetcher fetcher;
    private String albumId;
    private String albumName;
    private String albumCatalogType;
    
    /**
     * Read once from the PhotoAddManager singleton at construction; addTogetherPhoto uses it to
     * add the whole moment rather than single images.
     */
    private PhotoMomentInfo momentInfo; // together에 사용

    public MomentImagePresenter(MomentImageUI ui) {
        this.ui = ui;
        initialize();
    }
    
    private void initialize() {
        albumId = ui.getIntentExtraString("moment_id");
        albumName = ui.getIntentExtraString("moment_name");
        albumCatalogType = ui.getIntentExtraString("moment_catalog_type");
        
        //add together에 사용할 moment 정보
        momentInfo = PhotoAddManager.getInstance().getMomentInfo();

        ui.setTitleText(albumName);
        InitItemFetcher();
    }

    /**
     * The UI receives the fetcher even when createInstance returns null. Checks are cleared on
     * every call, including after the viewer returns. A negative count means nothing has loaded
     * yet, so progress is shown; otherwise the count is shown at once.
     */
    private void InitItemFetcher() {
    	fetcher = PhotoMomentImageItemFetcher.createInstance(albumId, albumCatalogType, true);
    	if (fetcher != null) {
            fetcher.setCallback(this);
            fetcher.clearCheckedItems();
            if (fetcher.getItemCount() < 0) {
                ui.showProgressUI();
            } else {
                ui.hideProgressUI();
                ui.updateCount(fetcher.getItemCount());
            }
    	}
        ui.setItemFetcher(fetcher);
    }

    /**
     * Checks are cleared only when some exist, so an unchecked screen skips one redraw. The fetch
     * history is cleared before fetching from 0, so the fetch starts from an empty history.
     * Progress stays up until onFetchComplete, onCountChange(0) or onFetchError hides it.
     */
    public void refreshItemList() {
        ui.showProgressUI();
        if (fetcher.getCheckedCount() > 0) {
            fetcher.clearCheckedItems();
            ui.onDataSetChanged();
        }
        fetcher.clearFetchHistory();
        fetcher.fetch(ui.getBaseActivity(), 0);
        
        ui.updateActionBar();
        ui.updateEditModeButtons();
    }

    // implements method
    
    @Override
    public void onCountChange(int count) {
        // A zero count hides progress here; any other count leaves progress for onFetchComplete to
        // hide.
        if (count == 0) {
            ui.hideProgressUI();
        }
    }

    @Override
    public void onFetchComplete() {
    	ui.hideProgressUI();
        ui.onDataSetChanged();
        ui.updateActionBar();
        ui.updateEditModeButtons();
        ui.updateCount(fetcher.getItemCount());
    }

    @Override
    public void onFetchAllComplete() {
    }

    @Override
    public void onFetchError(int errorCode, String errorObject) {
        ui.hideProgressUI();
        ui.showErrorMessage(errorCode, errorObject);
    }
    
    // handle event
    
    public void onItemClick(ListMode mode, int pos) {
        // In normal mode a tap opens the viewer at the tapped position, passing the fetcher's
        // identity fields. In edit mode the tap toggles that item's check.
        if (mode.isNormalMode()) {
            AceHelper.nClick(TAG, "spv", "photo", null);
 
        	fetcher.setPhotoPosition(pos);        
        	PhotoViewerActivity.startActivity(ui.getBaseActivity(), REQUEST_CODE_PHOTO_VIEWER, fetcher.getType(), fetcher.getPath(),
                	fetcher.getShareNo(), fetcher.getOwnerId(), fetcher.getOwnerIdx(), fetcher.getOwnerIdc(), fetcher.getOwnership());
        	
        } else {
        	fetcher.toggleChecked(pos);
            ui.onDataSetChanged();
            ui.updateActionBar();
            ui.updateEditModeButtons();
        }
    }

    /**
     * The pressed position is ignored, so edit mode starts with nothing checked.
     */
    public void onItemLongClick(ListMode mode, int position) {
    	fetcher.clearCheckedItems();
    	ui.switchToEditMode();
    }
    
    public void onClickEditModeButton() {
    	fetcher.clearCheckedItems();
    	ui.switchToEditMode();
    }

    /**
     * Every item has to be loaded before checkAll can mark them all. The callback therefore runs
     * once the fetch-all finishes and detaches itself first. The UI refresh after fetchAll runs
     * straight away, before loading completes.
     */
    public void onClickCheckAllButton() {
    	ui.showProgressUI();
    	fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
			@Override
			public void onFetchAllComplete() {
				ui.hideProgressUI();
				fetcher.setFetchAllCallback(null);
				fetcher.checkAll();
				ui.onDataSetChanged();
				ui.updateActionBar();
				ui.updateEditModeButtons();
			}
		});
    	fetcher.fetchAll(ui.getBaseActivity());
    	
    	ui.onDataSetChanged();
        ui.updateActionBar();
        ui.updateEditModeButtons();        
    }

    public void onClickUncheckAllButton() {
        fetcher.uncheckAll();
        ui.onDataSetChanged();
        ui.updateActionBar();
        ui.updateEditModeButtons();
    }

    public void onClickSendButton() {
        AceHelper.nClick(TAG, "spvd", "send", null);
        ui.showSendToList();
    }

    /**
     * which is the index picked from the send list. Indexes 0 to 4 send the checked images to
     * cafe, blog, mail, pholar or other apps, and any other value does nothing.
     */
    public void onSendTo(int which) {
        switch (which) {
            case 0:
                SendHelper.sendToCafeApp(ui.getBaseActivity(), ModelConverter.momentImageToPropStats(fetcher.getCheckedItems()));
                AceHelper.nClick(TAG, "spvd", "2cafe", null);
                break;
            case 1:
                SendHelper.sendToBlogApp(ui.getBaseActivity(), ModelConverter.momentImageToPropStats(fetcher.getCheckedItems()));
                AceHelper.nClick(TAG, "spvd", "2blog", null);
                break;
            case 2:
                SendHelper.sendToMailApp(ui.getBaseActivity(), ModelConverter.momentImageToPropStats(fetcher.getCheckedItems()));
                AceHelper.nClick(TAG, "spvd", "2mail", null);
                break;
            case 3:
                SendHelper.sendToPholarApp(ui.getBaseActivity(), ModelConverter.momentImageToPropStats(fetcher.getCheckedItems()));
                AceHelper.nClick(TAG, "spvd", "2pholar", null);
                break;
            case 4:
                SendHelper.sendToOtherApps(ui.getBaseActivity(), ModelConverter.momentImageToPropStats(fetcher.getCheckedItems()));
                AceHelper.nClick(TAG, "spvd", "2apps", null);
                break;
            default:
                break;
        }
    }

    public void onClickDownButton() {
        AceHelper.nClick(TAG, "spvd", "down", null);
        
        // When the check fails, the mobile-network dialog is shown instead, and the download waits
        // for onAllowMobileNetwork.
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(ui.getBaseActivity().getApplicationContext());
        if (isTransferNetworkAvailable) {
            doDownload();
        } else {
            ui.showMobileNetworkDialog();
        }
    }

    public void onAllowMobileNetwork() {
        doDownload();
    }

    /**
     * Progress stays up until the worker completes. If the activity is finishing by then, nothing
     * happens. Otherwise the screen returns to normal mode and the download list opens.
     */
    private void doDownload() {
        ui.showProgressUI();
        DownloadWorker<PhotoMomentImage> downloadWorker = new DownloadWorker<PhotoMomentImage>(ui.getBaseActivity(), fetcher);
        downloadWorker.setListener(new BaseWorkerListener() {
            @Override
            public void onCompleted() {
                if (!ui.getBaseActivity().isFinishing()) {
                    ui.hideProgressUI();
                    ui.switchToNormalMode();
                    DownloadListActivity.startActivity(ui.getBaseActivity());
                }
            }
        });
        WorkerManager.getInstance().executeWorker(downloadWorker);
    }

    public void onClickBackButton() {
    	ui.doDefaultFinish();
    }

    public void onClickCloseButton() {
        ui.switchToNormalMode();
    }

    /**
     * In edit mode, back only leaves edit mode; the activity's default back runs only in normal
     * mode.
     */
    public void onBackPressed(ListMode mode) {
        if (mode.isNormalMode()) {
        	ui.doDefaultBackPressed();
        } else {
            ui.switchToNormalMode();
        }
    }

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_PHOTO_VIEWER:
				// The fetcher is rebuilt on every viewer result, which also clears checks. A full
				// refresh follows only when the result is OK and the "refresh" extra is true.
				InitItemFetcher();
				if (resultCode == Activity.RESULT_OK && data != null) {
					boolean isRefresh = data.getBooleanExtra("refresh", false);
					if (isRefresh) {
						refreshItemList();
					}
				}
				break;
			default:
				ui.doDefaultActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	public String getTitle() {
		return albumName;
	}
	
	public int getItemCount() {
		return fetcher.getItemCount();
	}
	
	public boolean isAllChecked() {
		return fetcher.isAllChecked();
	}
	
	public int getCheckedCount() {
		return fetcher.getCheckedCount();	
	}
	
	// momentImage의 put together
	public void addTogetherPhoto() {
		AceHelper.nClick(TAG, "spvd", "together", null);
        
		// The whole moment is added only when every item is checked and momentInfo has a non-empty
		// cover file id. Otherwise the checked images are added one by one by image id.
		if(fetcher.isAllChecked() && momentInfo!=null && !StringUtils.isEmpty(momentInfo.getCoverFileId())) {
			
			//momentImage 전체 선택 후, put together click시, photo moment추가 파라메터를 세팅한다.
			PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, null, null, momentInfo);
			PhotoAddManager.getInstance().setDefalutTitle(getTitle());
			PhotoAddManager.getInstance().startPhotoAddActivity(ui.getBaseActivity());
			
		} else {
			//photoimage 부분 선택 후 put together시, photo로 추가하는 파라메터를 세팅한다.
            SparseArray<PhotoMomentImage> checkedItems = fetcher.getCheckedItems(); 
            ArrayList<Long> imageList = new ArrayList<Long>(); 
            // getCheckedItems is keyed by position, and valueAt walks the keys in ascending order,
            // so ids keep grid order.
            for (int i=0; checkedItems.size()>i; i++) {
            	PhotoMomentImage item = checkedItems.valueAt(i);
            	imageList.add(item.getImageId());
            }
            
			PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, imageList, null, null);
			PhotoAddManager.getInstance().setDefalutTitle(getTitle());
			PhotoAddManager.startPhotoAddActivity(ui.getBaseActivity());
		}
    }
	
	public void addToAlbum() {
		AceHelper.nClick(TAG, "spvd", "album", null);
        
        // The album screen takes the same checked image ids, but as strings.
        SparseArray<PhotoMomentImage> checkedItems = fetcher.getCheckedItems(); 
        ArrayList<String> imageList = new ArrayList<String>(); 
        for (int i=0; checkedItems.size()>i; i++) {
        	PhotoMomentImage item = checkedItems.valueAt(i);
        	imageList.add(Long.toString(item.getImageId()));
        }
        
        int itentFlag = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // REQUEST_CODE_ADD_ALBUM has no case in onActivityResult, so its result goes to
        // doDefaultActivityResult.
        AlbumAddImageActivity.startActivityForResult(ui.getBaseActivity(), 
        		itentFlag, imageList, AlbumAddImageActivity.REQUEST_CODE_ADD_ALBUM);
		    	
	}
	
	/**
	 * Opens the viewer for a moment without this screen's fetcher. It loads every image first,
	 * then starts the viewer at position 0. When createInstance returns null, nothing happens.
	 */
	public static void startPhotoViewer(final BaseActivity activity, final PhotoMomentInfo item) {
		final PhotoMomentImageItemFetcher fetcher = PhotoMomentImageItemFetcher.createInstance(item.getAlbumId(), item.getCatalogType(), true);
		if (fetcher != null) {
			fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
				@Override
				public void onFetchAllComplete() {
			        // momentImage 첫번째 아이템이 Moment 커버이미지이기 때문에 첫번째 아이템부터 FullView 한다.
					fetcher.setPhotoPosition(0);        
					PhotoViewerActivity.startActivity(activity, REQUEST_CODE_PHOTO_VIEWER, fetcher.getType(), fetcher.getPath(),
			                	fetcher.getShareNo(), fetcher.getOwnerId(), fetcher.getOwnerIdx(), fetcher.getOwnerIdc(), fetcher.getOwnership());
				}
			});
			fetcher.fetchAll(activity);
		}
	}
	
}
