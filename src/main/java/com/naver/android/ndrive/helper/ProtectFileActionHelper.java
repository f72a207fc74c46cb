/*
 * Sets or clears the protect flag of one PropStat item on the drive server. The caller chooses the
 * state with setProtect. performActionInternal then sends it as "Y" or "N", either through the
 * personal-file API by href or through the shared-folder API by share number, subpath and owner. A
 * result code of 0 updates the item's local protect flag before notifySuccess. Other codes are
 * logged and passed to notifyError, with -1 for a null item and -2 for a cancelled request.
 */
package com.naver.android.ndrive.helper;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.InputStream;
import java.util.HashMap;

public class ProtectFileActionHelper extends BaseFileActionHelper<PropStat> {

    private static final String TAG = ProtectFileActionHelper.class.getSimpleName();

    /**
     * Target state sent with each request. It stays false until setProtect is called.
     */
    private boolean protect;

    public ProtectFileActionHelper(BaseActivity aActivity) {
        super(aActivity);
    }

    public void setProtect(boolean aProtect) {
        protect = aProtect;
    }

    @Override
    protected void performActionInternal(final PropStat aItem) {
        if (aItem == null) {
            notifyError(aItem, -1);
        } else {
            // A shared item is addressed by its share number, subpath and owner rather than by a
            // path in the user's own drive.
            if (aItem.isShared(activity)) {
                requestShareSetProperty(aItem);
            } else {
                requestSetProperty(aItem);
            }
        }
    }

    private void requestSetProperty(final PropStat aItem) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orgresource", aItem.getHref());
        params.put("protect", protect ? "Y" : "N");

        // HTTP errors pass their status code to notifyError, and a cancelled request passes -2.
        FileActionBO.requestSetProperty(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                handleSetPropertySuccess(aItem, jsonResult);
            }

            @Override
            public void onError(int statusCode, InputStream inputStream) {
                notifyError(aItem, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(aItem, -2);
            }
        }, false);
    }

    private void requestShareSetProperty(final PropStat aItem) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("subpath", aItem.getSubPath());
        params.put("shareno", aItem.getShareNo());
        params.put("ownerid", aItem.getOwnerId());
        params.put("owneridx", aItem.getOwnerIdx());
        params.put("protect", protect ? "Y" : "N");

        FileActionBO.requestShareSetProperty(activity, params, new HttpListener() {
            @Override
            public void onSuccess(Object jsonResult) {
                handleSetPropertySuccess(aItem, jsonResult);
            }

            @Override
            public void onError(int statusCode, InputStream inputStream) {
                notifyError(aItem, statusCode);
            }

            @Override
            public void onCancel() {
                notifyError(aItem, -2);
            }
        }, false);
    }

    private void handleSetPropertySuccess(final PropStat aItem, Object jsonResult) {
        // The local flag changes only after the server returns 0, so a failed request leaves the
        // item's protect state as it was.
        int resultCode = ApiHelper.getResultCode(ErrorDialogHelper.ServerType.NDRIVE, jsonResult);

        switch (resultCode) {
            case 0:
                if (resultCode == 0) {
                    aItem.setProtect(protect);
                }

                notifySuccess(aItem);
                break;
            default:
                NLog.d(TAG, "Protect failed. (%s)", resultCode);
                NeloLog.debug(TAG, String.format("Protect failed. (%s)", resultCode));
                notifyError(aItem, resultCode);
                break;
        }
    }
}
