/*
 * View contract for a group list screen: progress, enabling the complete button, refreshing the
 * list, the title text and error dialogs that take a response object and code.
 */
package com.naver.android.ndrive.ui.together.group;

import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface IGroupList {
    void showProgressView();

    void hideProgressView();

    void completeBtnActivate();

    void setNotifyDataChanged();

    void setTitleText(String text);
    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object object, int resultCode);
}
