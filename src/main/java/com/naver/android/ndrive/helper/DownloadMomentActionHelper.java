/*
 * Downloads all images of a photo moment. The item must be a PhotoMomentInfo, whose album id and
 * catalog type set up a fetcher that loads the images; a DownloadWorker is then started from that
 * fetcher. Files go straight into the storage root with no per-moment folder. Success is reported
 * once the worker is handed to WorkerManager.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.PhotoMomentImageItemFetcher;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.photo.PhotoMomentImage;
import com.naver.android.ndrive.data.model.photo.PhotoMomentInfo;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.nhn.android.works.drive.R;

public class DownloadMomentActionHelper extends BaseFileActionHelper<PropStat> {

    public DownloadMomentActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        return activity == null ? null : activity.getString(R.string.progress_dialog_title_download);
    }

    @Override
    protected void performActionInternal(final PropStat item) {
        if (item == null) {
            notifyError(item, -1);
            return;
        }

        requestFetchAll(item);
    }

    private void requestFetchAll(final PropStat item) {
        // The helper is typed on PropStat but works only on moments, so any other subtype fails
        // with -1, just like a null item.
        if (!(item instanceof PhotoMomentInfo)) {
            notifyError(item, -1);
            return;
        }
        final PhotoMomentImageItemFetcher fetcher = PhotoMomentImageItemFetcher.createInstance(((PhotoMomentInfo) item).getAlbumId(), ((PhotoMomentInfo) item).getCatalogType(), false);
        // The fetcher is given the root path before fetchAll runs, and the callback is attached
        // before fetching starts so its completion is not missed.
        fetcher.setPath("/");
        fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                // Detaching the callback first leaves the fetcher without a reference to this
                // helper; checkAll is then called before the worker is built from the same
                // fetcher.
                fetcher.setFetchAllCallback(null);
                fetcher.checkAll();

                DownloadWorker<PhotoMomentImage> downloadWorker = new DownloadWorker<PhotoMomentImage>(activity, fetcher);
                downloadWorker.setDownloadPath(NDriveConstants.getFileStorageRootPath());
                WorkerManager.getInstance().executeWorker(downloadWorker);

                notifySuccess(item);
            }
        });
        fetcher.fetchAll(activity);
    }
}
