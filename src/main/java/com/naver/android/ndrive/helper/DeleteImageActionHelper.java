/*
 * Deletes photos one at a time by file id through PhotoBO.requestDeleteImage, with queuing and
 * reporting done by the base helper. Each reply becomes notifySuccess or notifyError, which starts
 * the next photo.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.photo.PhotoBO;
import com.naver.android.ndrive.data.model.photo.MyPhoto;
import com.naver.android.ndrive.data.model.photo.PhotoDeleteImageResult;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

public class DeleteImageActionHelper extends BaseFileActionHelper<MyPhoto> {

    private static final String TAG = DeleteImageActionHelper.class.getSimpleName();

    public DeleteImageActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        // A null title keeps the base helper from showing the progress dialog.
        if(this.activity == null) {
            return null;
        }

        return this.activity.getString(R.string.progress_dialog_title_delete);
    }

    @Override
    protected void performActionInternal(final MyPhoto item) {
        // A null photo is reported as -1 without sending a request.
        if (item == null) {
            notifyError(item, -1);
            return;
        }

        requestDeleteImage(item);
    }

    private void requestDeleteImage(final MyPhoto item) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only the file id differs between photos; the other two flags are sent with the same
        // values for every photo.
        params.put("fileId", item.getFileId());
        params.put("skipProtected", "Y");
        params.put("force", "Y");

        PhotoBO.requestDeleteImage(this.activity, params, new HttpListener() {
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
                // -2 separates a cancelled request from HTTP status codes.
                notifyError(item, -2);
            }
        });
    }

    private void handleSuccess(MyPhoto item, Object response) {
        // Success needs a PhotoDeleteImageResult with code 0. Other codes are logged locally and
        // to Nelo and then reported, and an unexpected response type is reported as -1.
        if (response instanceof PhotoDeleteImageResult) {
            int resultCode = ((PhotoDeleteImageResult) response).getCode();

            switch (resultCode) {
                case 0:
                    notifySuccess(item);
                    break;
                default:
                    NLog.d(TAG, "Delete failed. (%s)", resultCode);
                    NeloLog.debug(TAG, String.format("Delete failed. (%s)", resultCode));
                    notifyError(item, resultCode);
                    break;
            }
        } else {
            notifyError(item, -1);
        }

    }
}
