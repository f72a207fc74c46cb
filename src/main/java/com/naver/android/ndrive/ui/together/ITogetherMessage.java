/*
 * Message-screen view contract: progress, error dialogs and closing the activity.
 */
package com.naver.android.ndrive.ui.together;

public interface ITogetherMessage {
    void showErrorDialog(int errCode, String extraMsg);

    void showProgressView();

    void hideProgressView();

    void finishActivity();
}
