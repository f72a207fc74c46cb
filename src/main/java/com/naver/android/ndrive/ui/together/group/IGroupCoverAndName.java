/*
 * View contract for a group cover and name screen: its presenter hands it an HTTP worker to run
 * for the image upload, sets the upload url and asks for the image to load, drives the push
 * setting, dialogs and progress, and asks it to move on to the next screen.
 */
package com.naver.android.ndrive.ui.together.group;

import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface IGroupCoverAndName {
    void executeWorkerView(HttpWorker imageUploadWorker);

    void showDialogView(DialogType dialogType);

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int resultCode, String message);

    void showProgressView();

    void hideProgressView();

    void setUploadUrl(String uploadUrl);

    void imageLoad();

    void showPushDialog();

    void setPushUIChecked(boolean checked);

    void nextStartActivity();

}
