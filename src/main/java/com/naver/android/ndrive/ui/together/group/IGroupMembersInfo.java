/*
 * View contract for a group members screen: title, progress, list refresh, short toasts by
 * resource id, error dialogs and showing the member-out view for a clicked view and list position.
 */
package com.naver.android.ndrive.ui.together.group;

import android.view.View;

import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface IGroupMembersInfo {

    void setTitle();

    void showProgressView();

    void hideProgressView();

    void setNotifyDataSetChanged();

    void showShortToastMsg(int resId);

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int resultCode, String message);

    void notifyDataSetChanged();

    void showMemberOutView(View v, int position);
}
