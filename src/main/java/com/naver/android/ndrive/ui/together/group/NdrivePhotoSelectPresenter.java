/*
 * Feeds the photo-select screen from the shared shooting-date photo fetcher and turns fetch events
 * into calls on the INdrivePhotoSelect view. initItemFetcherShootingDate must run first. It sets
 * the fetcher that getItem, getCount and refresh read, and installs the callback below as that
 * fetcher's callback.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.photo.MyPhotoItemFetcher;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public class NdrivePhotoSelectPresenter {

    private static final String TAG = NdrivePhotoSelectPresenter.class.getSimpleName();
    
    private MyPhotoItemFetcher itemFetcher;
    
    INdrivePhotoSelect ndriveSelectUI;
    
    Context context;

    public MyPhoto getItem(int position) {
        return itemFetcher.getItem(position);
    }

    public int getCount() {
        return itemFetcher.getItemCount();
    }

    public NdrivePhotoSelectPresenter(final Context context, INdrivePhotoSelect ndriveSelectUI){
    	this.ndriveSelectUI = ndriveSelectUI;
    	this.context = context;
    }    
	
	public void initItemFetcherShootingDate() {
        ItemFetchManager manager = ItemFetchManager.getInstance();
        
        // The fetcher is kept in the ItemFetchManager singleton under PHOTO_SHOOTING_DATE, so an
        // existing one is reused with its loaded items. Its callback is replaced by this
        // presenter's.
        if (manager.hasFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE)) {
            itemFetcher = (MyPhotoItemFetcher)manager.getFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE);
        } else {
            itemFetcher = new MyPhotoItemFetcher();
            manager.addFetcher(ItemFetchManager.ItemType.PHOTO_SHOOTING_DATE, itemFetcher);
        }
        
        if(itemFetcher != null){
        	itemFetcher.setCallback(onFetchCallback);

            // Progress is shown only when nothing is loaded yet; a reused fetcher that already has
            // items displays them at once.
            if (itemFetcher.getItemCount() <= 0){
                ndriveSelectUI.showProgressView();
			}

            itemFetcher.setFetchOrder(true);
        }
        
        ndriveSelectUI.setFetcherForAdapter(itemFetcher);
    }
	
	public void refresh() {
        if (itemFetcher == null) {
            ndriveSelectUI.hideProgressView();
            ndriveSelectUI.setRefeshComplete();
            return;
        }
        // Checked marks are cleared before refetching, and the adapter is redrawn only when some
        // were set. The fetch history is then cleared and forceFetchCount is called with 0. The
        // context is cast to BaseActivity, so it must be one.
        if (itemFetcher.getCheckedCount() > 0) {
            itemFetcher.clearCheckedItems();
            ndriveSelectUI.notifydataSetChanged();                        
        }
        itemFetcher.clearFetchHistory();
        itemFetcher.forceFetchCount((BaseActivity) context, 0);
    }
	
	private BaseItemFetcher.OnFetchCallback onFetchCallback = new BaseItemFetcher.OnFetchCallback() {
		
		@Override
		public void onCountChange(int count) {
			// With zero items the progress is hidden here, and the empty view is rechecked on
			// every count change.
			if(count == 0){
				ndriveSelectUI.hideProgressView();
				ndriveSelectUI.setRefeshComplete();
			}
			ndriveSelectUI.setEmptyView();
		}
		
		@Override
		public void onFetchComplete() {
			ndriveSelectUI.hideProgressView();
			ndriveSelectUI.setRefeshComplete();
			ndriveSelectUI.notifydataSetChanged();
		}
	
		@Override
		public void onFetchAllComplete() {
			ndriveSelectUI.hideProgressView();
		}
	
		@Override
		public void onFetchError(int errorCode, String message) {
			ndriveSelectUI.hideProgressView();
			ndriveSelectUI.setRefeshComplete();
			// The message is passed as the response object and the error code as the HTTP status
			// code.
			ndriveSelectUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, message, errorCode);
		}
	};
	

}
