/*
 * Sends one scheme upload request per item to the server and reports the outcome through the base
 * helper's success and error notifications. Callers set the service type and target folder first
 * through setServiceType and setFolderInfo, because requestUploadFiles reads those fields when it
 * builds each request. performActionInternal hands the item to requestUploadFiles, which fills
 * either shared-folder or own-folder fields depending on isShared and passes an HttpListener to
 * SchemeBO. A parsed result goes to handleSuccess, which records the code and message on the item
 * before notifying.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.scheme.SchemeBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeFileInfo;
import com.naver.android.ndrive.prefs.UserPreferences;

import java.io.InputStream;
import java.util.HashMap;

public class SchemeUploadFileActionHelper extends BaseFileActionHelper<UploadSchemeFileInfo> {
    private static final String TAG = SchemeUploadFileActionHelper.class.getSimpleName();

    /**
     * Sent as servicetype with every request; it stays null until setServiceType is called.
     */
    private String serviceType;
    /**
     * Target folder from setFolderInfo: path goes out as subpath for a shared folder and as
     * destination otherwise, and the owner fields and shareNo are sent only in the shared case.
     */
    private String path;
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    private String ownerIdc;

    public SchemeUploadFileActionHelper(BaseActivity activity) {
        super(activity);
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setFolderInfo(String path, long shareNo, String ownerId, String ownerIdx, String ownerIdc) {
        this.path = path;
        this.shareNo = shareNo;
        this.ownerId = ownerId;
        this.ownerIdx = ownerIdx;
        this.ownerIdc = ownerIdc;
    }

    @Override
    protected void performActionInternal(final UploadSchemeFileInfo item) {
        // A null item is reported with code -1 and no request is sent.
        if (item == null) {
            notifyError(item, -1);
            return;
        }
        requestUploadFiles(item);
    }

    public void requestUploadFiles(final UploadSchemeFileInfo item) {
        HashMap<String, Object> param = new HashMap<String, Object>();

        param.put("servicetype", serviceType);
        param.put("downloadurl", item.getFileUri());
        param.put("filename", item.getFileName());
        param.put("filesize", item.getFileSize());
        param.put("isoverwrite", item.isOverwrite());
        // Computed once so the isshared flag and the chosen set of folder fields always agree.
        boolean isShared = isShared();
        param.put("isshared", isShared);
        if (isShared) {
            param.put("ownerid", ownerId);
            param.put("owneridx", ownerIdx);
            param.put("owneridcnum", ownerIdc);
            param.put("shareno", shareNo);
            param.put("subpath", path);
        } else {
            param.put("destination", path);
        }

        SchemeBO.requestUploadFiles(activity, param, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                handleSuccess(item, response);
            }

            @Override
            public void onError(int httpStatusCode, InputStream responseBody) {
                notifyError(item, httpStatusCode);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as -2, apart from the HTTP status codes passed by onError.
                notifyError(item, -2);
            }

        });
    }

    /**
     * Shared only when ownerIdx is non-empty and differs from the logged-in user's idx in
     * UserPreferences; a null or empty ownerIdx returns false without reading preferences, and an
     * ownerIdx equal to the user's own idx also returns false, so the user's own folders use the
     * destination field.
     */
    public final boolean isShared() {
        boolean result = false;
        if(!StringUtils.isEmpty(ownerIdx)){
            String userIdx = UserPreferences.getInstance(activity).getUserIdx();
            result = !StringUtils.equals(userIdx, ownerIdx);
        }
        return result;
    }

    private void handleSuccess(UploadSchemeFileInfo item, Object result) {
        if (result instanceof BaseNDriveResult) {
            BaseNDriveResult schemeResult = (BaseNDriveResult) result;
            int resultCode = schemeResult.getResultCode();
            item.setErrorCode(resultCode);
            item.setErrorMessage(schemeResult.getResultMessage());
            item.setLastDate(System.currentTimeMillis());

            // A result code of 0 sets status 1 and notifies success; any other code sets status 5
            // and becomes the error code, so a result code of 3 ends as notifyError(item, 3).
            // Code, message and lastDate are recorded on the item in both cases.
            switch (resultCode) {
            case 0:
                item.setStatus(1);
                notifySuccess(item);
                break;
            default:
                item.setStatus(5);
                notifyError(item, resultCode);
                break;
            }
        }
    }
}
