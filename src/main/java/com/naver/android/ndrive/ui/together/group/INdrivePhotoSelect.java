/*
 * View contract for picking photos: the presenter supplies a MyPhotoItemFetcher for the adapter,
 * then signals data changes, refresh completion, an empty state, errors and progress.
 */
package com.naver.android.ndrive.ui.together.group;

import com.naver.android.ndrive.data.fetcher.photo.MyPhotoItemFetcher;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

public interface INdrivePhotoSelect {
    void setFetcherForAdapter(MyPhotoItemFetcher fetcher);

    void notifydataSetChanged();

    void setRefeshComplete();

    void setEmptyView();

    void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object object, int resultCode);

    void showProgressView();

    void hideProgressView();
}
