/*
 * Comment-screen view contract implemented by TogetherCommentActivity: progress, error dialogs,
 * list refresh, scrolling and string lookup.
 */
package com.naver.android.ndrive.ui.together;

public interface ITogetherComment {
    void showProgressView();

    void hideProgressView();

    void showErrorDialog(int errCode, String extraMsg);

    void notifyListView();

    void scrollLast();

    void scrollFirst();

    String getStringResource(int resId);
}
