/*
 * Builds and sends one XML request for a video's streaming URLs. It picks the shared-folder or the
 * user's own path by isShared, parses the reply into GetVideoStreamingUrl and runs the worker
 * through the activity.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.GetVideoStreamingUrl;

import java.util.HashMap;

public class VideoStreamingBO {

    /**
     * Asks for the streaming URLs of a video: the shared-folder API for a shared item, else the
     * user's own. A null activity sends nothing and returns null.
     */
    public static HttpWorker getVideoStreamingUrl(BaseActivity baseActivity, HashMap<String, Object> params,
                                                  HttpListener httpListener, boolean isShared) {
        if (baseActivity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        // Example: isShared true gives /Share/GetVideoStreamingUrl.ndrive and false gives
        // /GetVideoStreamingUrl.ndrive; UrlConstants.getUrl resolves either one.
        worker.setUrl(UrlConstants.getUrl(isShared ? "/Share/GetVideoStreamingUrl.ndrive" : "/GetVideoStreamingUrl.ndrive"));
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        // The caller's params go on top of the default params.
        worker.addParams(params);
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetVideoStreamingUrl>(GetVideoStreamingUrl.class));
        // The worker that was handed to the activity is returned so the caller can keep it.
        baseActivity.executeWorker(worker);

        return worker;
    }
}
