/*
 * View contract for a list screen that can refresh as a list or a grid. It shows progress, error
 * dialogs (optionally for a given server type) and toasts. It covers a per-position option menu,
 * the end of a refresh, member count, cover info, a gift page and storage-shortage dialogs.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;

import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface ITogetherList {
    void notifyListView();

    void notifyGridView();

    void showProgressView();

    void hideProgressView();

    void showErrorDialogView(int errCode, String extraMsg);

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int errCode, String extraMsg);

    void showShotToastView(int resId);

    void showOptionMenu(View adapterView, int position);

    void hideTaskMenu();

    void refreshComplete();

    void setMemberCount(int memberCount);

    void requestCoverInfo(String cover, String coverUrl);

    void setSlideTogetherUI();

    void showSendGift(String url);

    void showSpaceShortageDialog();

    void showSpaceShortageDialogFor1TBUser();
}
