/*
 * Implemented by GroupSelectedDimmedActivity, which its presenter drives with progress, errors and
 * the result text.
 */
package com.naver.android.ndrive.ui.together.group;

public interface IGroupSelectedDimmed {
    void showProgressView();

    void hideProgressView();

    void showErrorDialogView(int resultCode, String resultMessage);

    void showDesc(String desc);
}
