/*
 * Deletes photo albums one at a time through the base helper's queue, sending each album's id to
 * AlbumBO.requestDeleteAlbum. Each reply ends in notifySuccess or notifyError, which starts the
 * next album, so results arrive in list order.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.photo.AlbumBO;
import com.naver.android.ndrive.data.model.photo.PhotoAlbum;
import com.naver.android.ndrive.data.model.photo.PhotoDeleteImageResult;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.HashMap;

public class DeleteAlbumActionHelper extends BaseFileActionHelper<PhotoAlbum> {

    private static final String TAG = DeleteAlbumActionHelper.class.getSimpleName();

    public DeleteAlbumActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        // Without an activity no title is returned, so no progress dialog is shown.
        if (this.activity == null) {
            return null;
        }

        return this.activity.getString(R.string.progress_dialog_title_delete);
    }

    @Override
    protected void performActionInternal(final PhotoAlbum item) {
        // A null entry fails with -1 without sending a request, and the queue continues.
        if (item == null) {
            notifyError(item, -1);
            return;
        }

        requestDeleteAlbum(item);
    }

    private void requestDeleteAlbum(final PhotoAlbum item) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("albumId", item.getAlbumId());
        params.put("albumImageDelete", "N");
        params.put("skipProteted", "Y");

        AlbumBO.requestDeleteAlbum(this.activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleSuccess(item, response);
            }

            @Override
            public void onError(int statusCode, InputStream rawData) {
                notifyError(item, statusCode);
            }

            @Override
            public void onCancel() {
                // -2 marks a cancelled request and keeps it apart from HTTP status codes.
                notifyError(item, -2);
            }
        });
    }

    private void handleSuccess(PhotoAlbum item, Object response) {
        // Only a PhotoDeleteImageResult with code 0 counts as success. A nonzero code is reported
        // as it is, and any other response type is reported as -1.
        if (response instanceof PhotoDeleteImageResult) {
            PhotoDeleteImageResult result = (PhotoDeleteImageResult) response;
            if (result.getCode() == 0) {
                notifySuccess(item);
            } else {
                notifyError(item, result.getCode());
            }
        } else {
            notifyError(item, -1);
        }
    }
}
