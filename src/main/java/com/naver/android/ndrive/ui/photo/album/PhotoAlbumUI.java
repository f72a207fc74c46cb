/*
 * Contract the album screen implements for PhotoAlbumPresenter: progress display, list redraws,
 * creation and add-image results, failure and error reporting, and the activity used for API and
 * fetch calls.
 */
package com.naver.android.ndrive.ui.photo.album;

import android.app.Activity;

import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface PhotoAlbumUI {
    void showProgressUI();

    void hideProgressUI();

    void doCompleteCreateAlbum(String albumId, String albumName);

    void showFailMsg(FailType type, String stringMsg);

    void showFailMsg(FailType type, int errorCode);

    void showCompleteAddImage(String albumId, String albumName, int totalCount, int addCount , String coverFileId, String coverRgbCode);

    Activity getUIActivity();

    void notifyDataSetChangedUI();

    void showErrorDialogUI(ErrorDialogHelper.ServerType serverType, Object errorMessage, int errorType);

    /**
     * Tells showFailMsg which operation failed.
     */
    public enum FailType { FAIL_CREATE_ALBUM, FAIL_EXCLUDE_IMAGES, FAIL_ADD_IMAGES }


}
