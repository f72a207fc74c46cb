/*
 * Sends device and push-notification setting requests to the server. Requests that take a Context
 * run on the WorkerManager singleton, while the two setters that take a BaseActivity run through
 * that activity. Each request helper returns null without building a worker when its context or
 * activity is null. The share push flag calls read XML into PushFlagResponse, and the notice push
 * flag calls read JSON into NoticePushFlagResponse. The two delete methods build their own
 * parameter map from stored preferences, attach no listener and return nothing, so their outcome
 * never reaches the caller.
 */
package com.naver.android.ndrive.data.bo.settings;

import android.content.Context;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.setting.NoticePushFlagResponse;
import com.naver.android.ndrive.data.model.setting.PushFlagResponse;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;

import java.util.HashMap;
import java.util.Map;

public class PushBO {

    /**
     * Posts device information with the defaults set first and the caller's map added after them,
     * and reads the XML reply as a BaseNDriveResult.
     */
    public static HttpWorker requestUpdateDeviceInfo(Context context, Map<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = null;

        if (context != null) {
            worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/UpdateDeviceInfo.ndrive"));
            worker.setParams(ApiHelper.getDefaultParams(context));
            worker.addParams(params);
            worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
            worker.addListener(httpListener);
            // Executed through the WorkerManager singleton, which needs no activity, so this works
            // from any non-null Context.
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestGetSharePushFlag(Context context, Map<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = null;

        if (context != null) {
            worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/GetPushFlag.ndrive"));
            // Unlike requestUpdateDeviceInfo, the caller's map is set first and the default
            // parameters are added after it; the other three flag requests use the same order.
            worker.setParams(params);
            worker.addParams(ApiHelper.getDefaultParams(context));
            worker.addListener(httpListener);
            worker.setResponseProcessor(new SimpleXmlResponseProcessor<PushFlagResponse>(PushFlagResponse.class));
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestSetSharePushFlag(BaseActivity baseActivity, Map<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = null;

        if (baseActivity != null) {
            worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/SetPushFlag.ndrive"));
            worker.setParams(params);
            worker.addParams(ApiHelper.getDefaultParams(baseActivity));
            worker.addListener(httpListener);
            worker.setResponseProcessor(new SimpleXmlResponseProcessor<PushFlagResponse>(PushFlagResponse.class));
            baseActivity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * Reads the notice push setting from a JSON endpoint; requestSetNoticePushFlag posts to the
     * matching set endpoint and parses the same NoticePushFlagResponse type.
     */
    public static HttpWorker requestGetNoticePushFlag(Context context, Map<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = null;

        if (context != null) {
            worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/api/general/getNoticePush.nhn"));
            worker.setParams(params);
            worker.addParams(ApiHelper.getDefaultParams(context));
            worker.addListener(httpListener);
            worker.setResponseProcessor(new GsonResponseProcessor<NoticePushFlagResponse>(NoticePushFlagResponse.class));
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestSetNoticePushFlag(BaseActivity baseActivity, Map<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = null;

        if (baseActivity != null) {
            worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/api/general/setNoticePush.nhn"));
            worker.setParams(params);
            worker.addParams(ApiHelper.getDefaultParams(baseActivity));
            worker.addListener(httpListener);
            worker.setResponseProcessor(new GsonResponseProcessor<NoticePushFlagResponse>(NoticePushFlagResponse.class));
            baseActivity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * Asks the DeleteDeviceInfo endpoint to drop the record for the stored user and push
     * registration id. Nothing is sent when either id is null or empty, because
     * StringUtils.isEmpty treats both the same way; for example, a userId of "" returns here at
     * once.
     */
    public static void requestDeleteDeviceInfo(Context context) {
        if (context != null) {
            String userId = UserPreferences.getInstance(context).getUserId();
            String deviceId = AppPreferences.getInstance(context).getPushRegistrationId();

            if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(deviceId))
                return;

            // The keys are lowercase and assembled by hand here, and the ApiHelper default
            // parameters are not included.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("svctype", NDriveConstants.getServiceType(context));
            params.put("userid", userId);
            params.put("deviceid", deviceId);
            params.put("devicetype", AppPreferences.getInstance(context).getPushType());
            // Identifies the device by its current unique key; requestPreDeleteDeviceInfo is
            // identical except that it sends the stored previous key instead.
            params.put("uniquekey", AppPreferences.getInstance(context).getDeviceUniqueKey());

            HttpWorker worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/DeleteDeviceInfo.ndrive"));
            worker.setParams(params);
            worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
            // No listener is attached and the worker is not returned, so success or failure is not
            // visible to the caller.
            WorkerManager.getInstance().executeWorker(worker);
        }
    }

    /**
     * Same DeleteDeviceInfo request as requestDeleteDeviceInfo, with the same empty-id guard, but
     * keyed by the previous device unique key.
     */
    public static void requestPreDeleteDeviceInfo(Context context) {
        if (context != null) {
            String userId = UserPreferences.getInstance(context).getUserId();
            String deviceId = AppPreferences.getInstance(context).getPushRegistrationId();

            if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(deviceId))
                return;

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("svctype", NDriveConstants.getServiceType(context));
            params.put("userid", userId);
            params.put("deviceid", deviceId);
            params.put("devicetype", AppPreferences.getInstance(context).getPushType());
            // This is the only difference from requestDeleteDeviceInfo: the previous unique key
            // replaces the current one.
            params.put("uniquekey", AppPreferences.getInstance(context).getPreDeviceUniqueKey());

            HttpWorker worker = HttpWorker.createWorker();
            worker.setUrl(UrlConstants.getUrl("/DeleteDeviceInfo.ndrive"));
            worker.setParams(params);
            worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
            WorkerManager.getInstance().executeWorker(worker);
        }
    }
}
