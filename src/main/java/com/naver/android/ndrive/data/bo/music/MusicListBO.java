/*
 * Both music requests go through the private request helper. It builds a worker with the
 * activity's default params plus the caller's, the endpoint URL, an XML parser into the endpoint's
 * model and the listener, then runs it through the activity.
 */
package com.naver.android.ndrive.data.bo.music;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.music.MusicList;
import com.naver.android.ndrive.data.model.music.MusicListCount;

import java.util.HashMap;

/**
 * Static builders for the music list requests, as VideoBO: the count, then pages of the list.
 */
public class MusicListBO {

    /**
     * The answer is parsed into MusicListCount.
     */
    public static HttpWorker requestMusicTotalListCount(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        return request(activity, "/GetMusicListAllCount.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<MusicListCount>(MusicListCount.class));
    }

    /**
     * The answer is parsed into MusicList, one page per call.
     */
    public static HttpWorker requestMusicTotalList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        return request(activity, "/GetMusicListAll.ndrive", params, httpListener,
                new SimpleXmlResponseProcessor<MusicList>(MusicList.class));
    }

    private static HttpWorker request(BaseActivity activity, String api, HashMap<String, Object> params, HttpListener httpListener,
                                      SimpleXmlResponseProcessor<?> processor) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addParams(params);
        worker.setUrl(UrlConstants.getUrl(api));
        worker.addListener(httpListener);
        // The helper accepts only a SimpleXmlResponseProcessor, so every music answer is parsed
        // from XML.
        worker.setResponseProcessor(processor);
        if (activity != null) {
            // Always runs through the activity; unlike ShareFolderBO.request, there is no option
            // to run on the global WorkerManager.
            activity.executeWorker(worker);
        }
        return worker;
    }
}
