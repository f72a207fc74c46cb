/*
 * Builds and starts HTTP workers for four music endpoints: song info and lyrics, each in a normal
 * and a shared variant. Every method creates an HttpWorker and fills in default API parameters
 * plus the caller's map. It then sets the endpoint URL, attaches the listener and an XML response
 * processor, hands the worker to an executor and returns it as a handle. The info requests fall
 * back to the application instance and the global WorkerManager when no activity is given. The
 * lyrics requests start only through an activity.
 */
package com.naver.android.ndrive.data.bo.music;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.BaseApplication;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.policy.OneRetryPolicy;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.music.MusicInfo;
import com.naver.android.ndrive.data.model.music.MusicLyrics;

import java.util.HashMap;

public class MusicPlayerBO {
    /**
     * 음악 정보 가져오기
     */
    public static HttpWorker requestMusicInfo(BaseActivity activity, HashMap<String, Object> params,
                                              HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        // With a null activity the application instance supplies the context for the default
        // parameters, so the request can still be built outside a screen.
        worker.setParams(ApiHelper.getDefaultParams(activity != null ? activity : BaseApplication.getInstance()));
        // The caller's entries are added after the defaults are set, so they are layered onto the
        // default parameter set.
        worker.addParams(params);
        worker.setUrl(UrlConstants.getUrl("/GetMusicInfo.ndrive"));
        worker.addListener(httpListener);
        // Only the info calls get a OneRetryPolicy; the lyrics calls below set no retry policy.
        worker.setRetryPolicy(new OneRetryPolicy());
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<MusicInfo>(MusicInfo.class));

        // An activity runs the worker itself; otherwise the WorkerManager singleton does, so an
        // info request is started in both cases.
        if (activity != null) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 음악 정보 가져오기(공유)
     */
    public static HttpWorker requestShareMusicInfo(BaseActivity activity, HashMap<String, Object> params,
                                                   HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity != null ? activity : BaseApplication.getInstance()));
        worker.addParams(params);
        // Same pipeline as requestMusicInfo; only the shared-item path differs, and the reply is
        // still parsed into MusicInfo.
        worker.setUrl(UrlConstants.getUrl("/Share/GetMusicInfo.ndrive"));
        worker.addListener(httpListener);
        worker.setRetryPolicy(new OneRetryPolicy());
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<MusicInfo>(MusicInfo.class));

        if (activity != null) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    /**
     * 음악 가사 가져오기
     */
    public static HttpWorker requestMusicLyrics(BaseActivity activity, HashMap<String, Object> params,
                                                HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        // Unlike the info requests, the activity is passed straight to getDefaultParams with no
        // application fallback.
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addParams(params);
        worker.setUrl(UrlConstants.getUrl("/GetMusicLyric.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<MusicLyrics>(MusicLyrics.class));

        // With a null activity the worker is configured and returned but not started here, leaving
        // the caller to run it.
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * 음악 가사 가져오기(공유)
     */
    public static HttpWorker requestShareMusicLyrics(BaseActivity activity, HashMap<String, Object> params,
                                                     HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addParams(params);
        // Mirrors requestMusicLyrics with the shared-item path, including the same null-activity
        // behaviour.
        worker.setUrl(UrlConstants.getUrl("/Share/GetMusicLyric.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<MusicLyrics>(MusicLyrics.class));

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }
}
