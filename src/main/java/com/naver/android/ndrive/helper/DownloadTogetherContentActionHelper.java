/*
 * Downloads every entry inside a together content item. performActionInternal starts a fetch of
 * all detail items from the root path, and only when that fetch completes does it mark them all
 * and hand the fetcher to a DownloadWorker targeting the app's file storage root, queued on the
 * shared WorkerManager. Success for the item means the download was queued, not that it finished.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.together.TogetherDetailItemFetcher;
import com.naver.android.ndrive.data.model.together.TogetherContent;
import com.naver.android.ndrive.data.model.together.TogetherDetailContent;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.nhn.android.works.drive.R;

public class DownloadTogetherContentActionHelper extends BaseFileActionHelper<TogetherContent> {

    public DownloadTogetherContentActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        return activity == null ? null : activity.getString(R.string.progress_dialog_title_download);
    }

    @Override
    protected void performActionInternal(final TogetherContent item) {
        if (item == null) {
            // A null item gets error code -1 and no fetch.
            notifyError(item, -1);
        } else {
            requestFetchAll(item);
        }
    }

    private void requestFetchAll(final TogetherContent item) {
        TogetherDetailItemFetcher fetcher = new TogetherDetailItemFetcher(item.getGroupId(), item.getContentId());
        fetcher.setPath("/");
        fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                // The callback is cleared first so a later fetch-all completion on this fetcher
                // does not queue a second download.
                fetcher.setFetchAllCallback(null);
                fetcher.checkAll();
                DownloadWorker<TogetherDetailContent> worker = new DownloadWorker<>(activity, fetcher);
                worker.setDownloadPath(NDriveConstants.getFileStorageRootPath());
                WorkerManager.getInstance().executeWorker(worker);
                notifySuccess(item);
            }
        });
        fetcher.fetchAll(activity);
    }

}
