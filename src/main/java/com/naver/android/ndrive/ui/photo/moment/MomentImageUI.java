/*
 * Lists every call MomentImagePresenter makes on its screen, so the presenter reaches views and
 * the activity only through it. getBaseActivity supplies the context for fetching, launching the
 * viewer and running workers. The doDefault methods hand control back to the activity's own
 * finish, back and result handling.
 */
package com.naver.android.ndrive.ui.photo.moment;

import android.content.Intent;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;

public interface MomentImageUI {
	
	String getIntentExtraString(String key);
    void setTitleText(String albumName);
    void showProgressUI();
    void switchToEditMode();

    /**
     * Receives the fetcher, which may be null, each time the presenter builds one.
     */
    void setItemFetcher(PhotoMomentImageItemFetcher fetcher);
    void switchToNormalMode();

    void hideProgressUI();
    void updateActionBar();
    void updateEditModeButtons();
    void updateCount(int itemCount);

    void onDataSetChanged();
    void showSendToList();

    void showMobileNetworkDialog();

    void doDefaultFinish();
    void doDefaultBackPressed();
    void doDefaultActivityResult(int requestCode, int resultCode, Intent data);

    void showErrorMessage(int errorCode, String errorObject);

    NDriveBaseActivity getBaseActivity();
	
}
