/*
 * Sends the EMS transfer-setting requests through one private helper, execute. It builds a worker
 * from an EMSAPIs path, the context's default params plus any caller params, a Gson parser for the
 * answer class and the listener. Only GetUserForAutoUpload has its own answer class; the other
 * four are read back as BaseNDriveResult.
 */
package com.naver.android.ndrive.data.bo.settings;

import android.content.Context;

import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.EMSAPIs;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetUserForAutoUpload;

import java.util.Map;

/**
 * Transfer settings kept on the server (EMS, JSON): mobile network use, auto upload state. Called from services and
 * receivers, so every request runs on the global WorkerManager; the listener may be null.
 */
public class FileTransferSettingBO {

    public static HttpWorker requestGetUserForAutoUpload(Context context, HttpListener httpListener) {
        // Takes no params map, so only the context's default params are sent.
        return execute(context, EMSAPIs.GET_USER_FOR_AUTO_UPLOAD, null, GetUserForAutoUpload.class, httpListener);
    }

    public static HttpWorker requestSetUserForAutoUpload(Context context, Map<String, Object> params, HttpListener httpListener) {
        return execute(context, EMSAPIs.SET_USER_FOR_AUTO_UPLOAD, params, BaseNDriveResult.class, httpListener);
    }

    public static HttpWorker requestSetAutoUploadStatus(Context context, Map<String, Object> params, HttpListener httpListener) {
        return execute(context, EMSAPIs.SET_AUTO_UPLOAD_STATUS, params, BaseNDriveResult.class, httpListener);
    }

    public static HttpWorker requestSetLastAutoUploadTime(Context context, HttpListener httpListener) {
        // Takes no params map, so only the context's default params are sent.
        return execute(context, EMSAPIs.SET_LAST_AUTO_UPLOAD_TIME, null, BaseNDriveResult.class, httpListener);
    }

    public static HttpWorker requestSetTransferStatus(Context context, Map<String, Object> params, HttpListener httpListener) {
        return execute(context, EMSAPIs.SET_TRANSFER_STATUS, params, BaseNDriveResult.class, httpListener);
    }

    /**
     * Takes a plain Context rather than a BaseActivity, so it can be called without an activity;
     * ApiHelper.getDefaultParams accepts a Context.
     */
    private static <T> HttpWorker execute(Context context, String api, Map<String, Object> params, Class<T> clazz, HttpListener httpListener) {
        // A null context returns null before any worker is built.
        if (context == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(api));
        worker.setParams(ApiHelper.getDefaultParams(context));
        // Getters pass null here and send only the defaults.
        if (params != null) {
            worker.addParams(params);
        }
        worker.setResponseProcessor(new GsonResponseProcessor<T>(clazz));
        worker.addListener(httpListener);
        // Always runs on the WorkerManager singleton, never through an activity, so the returned
        // worker is already queued.
        WorkerManager.getInstance().executeWorker(worker);

        return worker;
    }
}
