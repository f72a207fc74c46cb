/*
 * Builds notification requests. Four of them go through request, which checks the activity and
 * sets the URL, the default params with the caller's, a Gson processor and the listener, then runs
 * the worker through the activity. requestAlbumShareInfo is built separately for the NPhoto
 * server: it uses headers from ApiHelper instead of default params, POST, an encrypted URL and an
 * XML processor. Every method returns the worker it sent, or null for a null activity.
 */
package com.naver.android.ndrive.data.bo.alarm;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.HttpWorker.HttpMethods;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.ResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.alarm.AlarmList;
import com.naver.android.ndrive.data.model.alarm.AlarmSimpleResponse;
import com.naver.android.ndrive.data.model.alarm.AlbumInfo;
import com.naver.api.security.client.MACManager;

import java.util.HashMap;

/**
 * Notification requests (EMS, JSON), run through the activity; a null activity sends nothing and
 * returns null.
 */
public class AlarmBO {

    /**
     * Log tag for the URL-encryption failure in requestAlbumShareInfo.
     */
    private static final String TAG = AlarmBO.class.getSimpleName();

    /**
     * One page (pageSize; messageTimeKey and pagingMode "next" for the page after a key).
     */
    public static HttpWorker requestAlarmList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        // The paging keys arrive in params and go out after the default params.
        return request(activity, "/api/noti/appRetrieveIntegratedNoti.nhn", params,
                new GsonResponseProcessor<AlarmList>(AlarmList.class), httpListener);
    }

    /**
     * Marks one notification (serviceId, catId, messageTimeKey) read.
     */
    public static HttpWorker requestAlarmReadSingle(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        return request(activity, "/api/noti/appReadSingleNoti.nhn", params,
                new GsonResponseProcessor<AlarmSimpleResponse>(AlarmSimpleResponse.class), httpListener);
    }

    /**
     * Deletes one notification (serviceId, catId, messageTimeKey).
     */
    public static HttpWorker requestAlarmDeleteSingle(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        return request(activity, "/api/noti/appDeleteSingleNoti.nhn", params,
                new GsonResponseProcessor<AlarmSimpleResponse>(AlarmSimpleResponse.class), httpListener);
    }

    /**
     * Deletes all the user's notifications.
     */
    public static HttpWorker requestAlarmDeleteAll(BaseActivity activity, HttpListener httpListener) {
        // Passes no params: request skips addParams for null, so only the default params are sent.
        return request(activity, "/api/noti/appDeleteAllReadNoti.nhn", null,
                new GsonResponseProcessor<AlarmSimpleResponse>(AlarmSimpleResponse.class), httpListener);
    }

    /**
     * The album (albumId) of an album notification, from the NPhoto server, built like PhotoBO's
     * requests.
     */
    public static HttpWorker requestAlbumShareInfo(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        if (activity == null) {
            return null;
        }
        HttpWorker worker = HttpWorker.createWorker();
        // NPhoto headers take the place of the default params that the other requests use.
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        // The caller's map is set as the whole params, with nothing merged in.
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            // The URL passes through MACManager.getEncryptUrl before it is set; any exception is
            // logged under TAG, and the method goes on to attach the processor and run the worker.
            worker.setUrl(MACManager.getEncryptUrl(UrlConstants.getUrl("/ndrivemobileapps/nphoto/myAlbum_getAlbumShareInfo.xml")));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<AlbumInfo>(AlbumInfo.class));
        worker.addListener(httpListener);
        activity.executeWorker(worker);
        return worker;
    }

    /**
     * Shared path for the EMS calls; the processor passed in decides which model the listener
     * receives.
     */
    private static HttpWorker request(BaseActivity activity, String path, HashMap<String, Object> params,
            ResponseProcessor<?> processor, HttpListener httpListener) {
        if (activity == null) {
            return null;
        }
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(path));
        worker.setParams(ApiHelper.getDefaultParams(activity));
        if (params != null) {
            worker.addParams(params);
        }
        worker.setResponseProcessor(processor);
        worker.addListener(httpListener);
        // Bound to the activity; these requests have no WorkerManager option.
        activity.executeWorker(worker);
        return worker;
    }
}
