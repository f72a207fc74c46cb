/*
 * Builds and starts the HTTP requests that fetch video listings, both as a full list and as a
 * date-grouped list, each with its own count query. Every method follows the same pattern. It
 * creates a worker, seeds it with the default API parameters for the activity and points it at one
 * endpoint. It then attaches the caller's listener and an XML processor that parses the body into
 * the matching model class, and hands the worker to the activity to run. The worker is returned
 * either way, so a caller that passes a null activity gets a configured but unstarted request.
 */
package com.naver.android.ndrive.data.bo.video;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.video.VideoDateList;
import com.naver.android.ndrive.data.model.video.VideoDateListCount;
import com.naver.android.ndrive.data.model.video.VideoTotalList;
import com.naver.android.ndrive.data.model.video.VideoTotalListCount;

import java.util.HashMap;

public class VideoBO {

    /**
     * Count query for the full video list; it takes no caller parameters and sends only the
     * defaults.
     */
    public static HttpWorker requestMovieTotalListCount(BaseActivity activity, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.setUrl(UrlConstants.getUrl("/GetMovieListAllCount.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<VideoTotalListCount>(VideoTotalListCount.class));
        // Skipped for a null activity; the caller then has to start the returned worker itself.
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestMovieTotalList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        // The caller's map is added only after the default set is in place; the matching count
        // request takes no such map.
        worker.addParams(params);
        worker.setUrl(UrlConstants.getUrl("/GetMovieListAll.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<VideoTotalList>(VideoTotalList.class));
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestMovieDateListCount(BaseActivity activity, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.setUrl(UrlConstants.getUrl("/GetMovieDateListCount.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<VideoDateListCount>(VideoDateListCount.class));
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestMovieDateList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        // Same ordering as the full list: defaults first, then the caller's paging or filter
        // entries.
        worker.addParams(params);
        worker.setUrl(UrlConstants.getUrl("/GetMovieDateList.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<VideoDateList>(VideoDateList.class));
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

}
