/*
 * View contract for an invite-users screen. It schedules searches, with or without a delay, and
 * shows contact lists and adapter data. It also updates the invite button and shows a URL,
 * progress, error dialogs and toasts. A caller can finish the view or check whether it is already
 * finishing.
 */
package com.naver.android.ndrive.ui.together;

import com.naver.android.ndrive.data.model.contact.SimpleContactItem;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import java.util.List;

public interface ITogetherInviteUser {

    void sendSearchHandler(int type);

    void sendSearchHandler(int type, long delayTime);

    void updateInviteButtonView();

    void setContactsView(List<SimpleContactItem> items);

    void setAdapter(List<SimpleContactItem> list, int itemCount);

    void showProgressView();

    void hideProgressView();

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object title);

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object title, int code);

    void setUrlView(String url);

    void showShortToastView(String message);

    void finishView();

    boolean isFinishingView();
}
