/*
 * Callbacks a group-leave screen receives: progress on and off, errors and the completion of
 * leaving.
 */
package com.naver.android.ndrive.ui.together.group;

import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface IGroupLeaveInfo {
    void completeLeave();

    void showProgressView();

    void hideProgressView();

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int resultCode, String message);
}
