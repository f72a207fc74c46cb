/*
 * Two separate request builders for the home menu's badges. Each one checks the activity and
 * builds an HttpWorker with the default params, the listener and a processor for its response
 * format. It then runs the worker through the activity and returns it, so the caller can keep a
 * handle on it.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.home.GetNewShareCount;
import com.naver.android.ndrive.data.model.home.IntergratedNoti;

/**
 * Badge counts of the home screen's menu. A null activity sends nothing and returns null.
 */
public class HomeBO {

    /**
     * Count of the unread notifications (EMS, JSON).
     */
    public static HttpWorker requestAppCountIntergratedNoti(BaseActivity baseActivity, HttpListener httpListener) {
        if (baseActivity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl("/api/noti/appCountIntegratedNoti.nhn"));
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        worker.addListener(httpListener);
        // This endpoint answers in JSON, so a Gson processor reads the reply into IntergratedNoti.
        worker.setResponseProcessor(new GsonResponseProcessor<IntergratedNoti>(IntergratedNoti.class));
        baseActivity.executeWorker(worker);

        return worker;
    }

    /**
     * Count of the new shares offered to the user (XML).
     */
    public static HttpWorker requestGetNewShareCount(BaseActivity baseActivity, HttpListener httpListener) {
        if (baseActivity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl("/GetNewShareCount.ndrive"));
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        worker.addListener(httpListener);
        // This one answers in XML, which SimpleXml reads into GetNewShareCount; no params beyond
        // the defaults are sent.
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetNewShareCount>(GetNewShareCount.class));
        // Bound to the activity like the notification count, with no WorkerManager option.
        baseActivity.executeWorker(worker);

        return worker;
    }
}
