/*
 * Downloads every image of a photo album. A fetcher first loads the album's image list; then all
 * entries are checked and handed to a DownloadWorker that saves them into a folder named after the
 * album. Success is reported once the worker has been handed to WorkerManager, without waiting for
 * the files.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.photo.AlbumImageItemFetcher;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.transfer.DownloadWorker;
import com.nhn.android.works.drive.R;

import java.io.File;

public class DownloadAlbumActionHelper extends BaseFileActionHelper<PhotoAlbum> {
    public DownloadAlbumActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        return activity == null ? null : activity.getString(R.string.progress_dialog_title_download);
    }

    @Override
    protected void performActionInternal(final PhotoAlbum item) {
        if (item == null) {
            notifyError(item, -1);
            return;
        }

        requestFetchAll(item);
    }

    /**
     * The callback is registered before fetchAll is called, so a completion raised during that
     * call still reaches it.
     */
    private void requestFetchAll(final PhotoAlbum item) {
        final AlbumImageItemFetcher fetcher = AlbumImageItemFetcher.createInstance(item, false);
        fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
            @Override
            public void onFetchAllComplete() {
                // Detaching the callback first leaves the fetcher without a reference back to this
                // helper. checkAll is then called on the fetcher before the worker is built from
                // it.
                fetcher.setFetchAllCallback(null);
                fetcher.checkAll();

                DownloadWorker<PhotoAlbumImage> downloadWorker = new DownloadWorker<PhotoAlbumImage>(activity, fetcher);
                // The target is the storage root plus the album name and a separator; for example,
                // album Trip gives the root followed by Trip/.
                downloadWorker.setDownloadPath(NDriveConstants.getFileStorageRootPath() + item.getAlbumName() + File.separator);
                WorkerManager.getInstance().executeWorker(downloadWorker);

                notifySuccess(item);
            }
        });
        fetcher.fetchAll(activity);
    }
}
