/*
 * Each method hands a fixed server path, the caller's parameters and an XML parser for the answer
 * type to ShareFolderBO.request, with the last flag set to true, and returns the worker that call
 * gives back. The four calls differ only in path and answer class, so a new share call follows the
 * same one-line pattern.
 */
package com.naver.android.ndrive.data.bo.share;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.share.ShareGetProperty;

import java.util.Map;

/**
 * Answers to a share invitation, the share agreement and a shared item's properties. They run
 * through the activity, so they end with it.
 */
public class ShareBO {

    /**
     * The caller's params map goes through as given; the accept, reject and agreement calls read
     * only the result code of BaseNDriveResult.
     */
    public static HttpWorker requestAcceptShare(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/AcceptShare.ndrive", params, ShareFolderBO.xml(BaseNDriveResult.class), listener, true);
    }

    public static HttpWorker requestRejectShare(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/RejectShare.ndrive", params, ShareFolderBO.xml(BaseNDriveResult.class), listener, true);
    }

    /**
     * This is the only call here that decodes a richer answer, ShareGetProperty.
     */
    public static HttpWorker requestShareGetProperty(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/Share/GetProperty.ndrive", params, ShareFolderBO.xml(ShareGetProperty.class), listener, true);
    }

    public static HttpWorker requestSetShareAgreeUserInfo(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return ShareFolderBO.request(activity, "/SetShareAgreeUserInfo.ndrive", params, ShareFolderBO.xml(BaseNDriveResult.class), listener, true);
    }
}
