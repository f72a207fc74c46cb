/*
 * View contract for a detail list screen: progress and error display, toasts, title and count
 * updates, switching between normal and edit modes, closing, and storage-shortage dialogs.
 */
package com.naver.android.ndrive.ui.together;

public interface ITogetherDetailList {
    void showErrorDialogView(int errCode, String extraMsg);

    void showShortToastView(int resId);

    void notifyListView();

    void updateTitle(String title);

    void updateCount(int count);

    void showProgressView();

    void hideProgressView();

    void switchToNormalMode();

    void switchToEditMode();

    void finishActivity();

    void showSpaceShortageDialog();

    void showSpaceShortageDialogFor1TBUser();
}
