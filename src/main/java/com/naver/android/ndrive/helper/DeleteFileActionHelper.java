/*
 * Deletes files and folders, given as PropStat entries, one request at a time through the base
 * helper's queue. Shared items go through the share API, addressed by share number, subpath and
 * owner ids, and all other items go through the personal API by href. Every reply calls
 * notifySuccess or notifyError, which moves on to the next item. Protection and share-folder
 * result codes are reported without the extra logging that other failures get.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhn.android.works.drive.R;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 파일 및 폴더 삭제 Helper
 */
public class DeleteFileActionHelper extends BaseFileActionHelper<PropStat> {

    private static final String TAG = DeleteFileActionHelper.class.getSimpleName();

    public DeleteFileActionHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgressTitle() {
        // Returning null here keeps the base helper from showing the progress dialog.
        if(this.activity == null) {
            return null;
        }

        return this.activity.getString(R.string.progress_dialog_title_delete);
    }

    @Override
    protected void performActionInternal(final PropStat item) {
        // A null item is reported as -1 and never reaches the server.
        if(item == null) {
            notifyError(item, -1);
            return;
        }

        // forceDelete is always passed as true from here, so both requests send forcedelete "T".
        if(item.isShared(this.activity)) {
            requestShareDoDelete(item, true);
        } else {
            requestDoDelete(item, true);
        }
    }

    private void requestDoDelete(final PropStat item, boolean forceDelete) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The personal API identifies the target by its href alone.
        params.put("orgresource", item.getHref());
        params.put("deletetype", "normal");
        params.put("forcedelete", forceDelete ? "T" : "F");

        FileActionBO.requestDoDelete(this.activity, params, new HttpListener() {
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
                notifyError(item, -2);
            }
        }, false);
    }

    private void requestShareDoDelete(final PropStat item, boolean forceDelete) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The share API addresses the item by share number and subpath together with the owner's
        // ids. These are taken from the item as they are, with no fallback to the current user.
        params.put("subpath", item.getSubPath());
        params.put("shareno", item.getShareNo());
        params.put("ownerid", item.getOwnerId());
        params.put("owneridx", item.getOwnerIdx());
        params.put("owneridcnum", item.getOwnerIdc());
        params.put("forcedelete", forceDelete ? "T" : "F");

        FileActionBO.requestShareDoDelete(this.activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleSuccess(item, response);
            }

            @Override
            public void onError(int statusCode, InputStream rawData) {
                notifyError(item, statusCode);
            }

            // -2 reports a cancelled request, apart from HTTP status codes.
            @Override
            public void onCancel() {
                notifyError(item, -2);
            }
        }, false);
    }

    private void handleSuccess(PropStat item, Object response) {
        // A response that ApiHelper accepts as a successful BaseNDriveResult completes the item.
        // Anything else is reported with its result code.
        if(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {
            notifySuccess(item);
        } else {
            int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, response);

            switch (resultCode) {
                // Protected-item and share-folder codes are reported as errors without logging,
                // and the callback receives the code unchanged.
                case ApiResultCode.EXIST_PROTECTED_FOLDER:
                case ApiResultCode.EXIST_PROTECTED_FILE:
                case ApiResultCode.EXIST_PROTECTED_ROOT_FOLDER:
                case ApiResultCode.EXIST_PROTECT_FOLDER_OF_FILE:
                case ApiResultCode.SHARE_FOLDER:
                case ApiResultCode.EXIST_PROTECT_SHARE_FOLDER:
                case ApiResultCode.EXIST_PROTECT_SHARE_FILE:
                    notifyError(item, resultCode);
                    break;
                default:
                    // Other codes are logged both locally and to Nelo before they are reported.
                    NLog.d(TAG, "Delete failed. (%s)", resultCode);
                    NeloLog.debug(TAG, String.format("Delete failed. (%s)", resultCode));
                    notifyError(item, resultCode);
                    break;
            }
        }
    }
}
