/*
 * Removes images from one album. Each item becomes a request carrying the album id given at
 * construction and the image's file id, and the response is turned into success or an error code.
 * Server result code 0 is success; any other code is logged and passed on as the error code.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.photo.AlbumBO;
import com.naver.android.ndrive.data.model.photo.PhotoAlbumImage;
import com.naver.android.ndrive.data.model.photo.PhotoExcludeImageResult;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

public class ExcludeAlbumImageActionHelper extends BaseFileActionHelper<PhotoAlbumImage> {

    private static final String TAG = ExcludeAlbumImageActionHelper.class.getSimpleName();

    /**
     * Fixed per helper, so one instance handles images of a single album.
     */
    private long albumId;

    public ExcludeAlbumImageActionHelper(BaseActivity activity, long albumId) {
        super(activity);
        this.albumId = albumId;
    }

    @Override
    protected String getProgressTitle() {
        return activity == null ? null : activity.getString(R.string.progress_dialog_title_delete);
    }

    @Override
    protected void performActionInternal(final PhotoAlbumImage item) {
        if (item == null) {
            notifyError(item, -1);
        } else {
            requestMyAlbumExcludeImage(item);
        }
    }

    private void requestMyAlbumExcludeImage(final PhotoAlbumImage item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        params.put("fileId", item.getFileId());
        AlbumBO.requestMyAlbumExcludeImage(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object resultData) {
                handleSuccess(item, resultData);
            }

            @Override
            public void onError(int httpStatusCode, InputStream errorStream) {
                notifyError(item, httpStatusCode);
            }

            @Override
            public void onCancel() {
                // Cancellation is reported as error code -2, distinct from the -1 used for null
                // items and unexpected responses.
                notifyError(item, -2);
            }

        });
    }

    private void handleSuccess(PhotoAlbumImage item, Object resultData) {
        // A result of any other type, including null, is reported with -1.
        if (!(resultData instanceof PhotoExcludeImageResult)) {
            notifyError(item, -1);
        } else {
            int result = ((PhotoExcludeImageResult) resultData).getCode();
            switch (result) {
            case 0:
                notifySuccess(item);
                break;
            default:
                // The nonzero server code is written to both logs and then reused unchanged as the
                // error code.
                NLog.d(TAG, "Delete failed. (%s)", result);
                NeloLog.debug(TAG, String.format("Delete failed. (%s)", result));
                notifyError(item, result);
                break;
            }
        }
    }
}
