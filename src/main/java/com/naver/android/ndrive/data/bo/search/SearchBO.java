package com.naver.android.ndrive.data.bo.search;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.HttpWorker.HttpMethods;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.folder.DoSearch;
import com.naver.android.ndrive.data.model.folder.DoSearchCount;
import com.naver.android.ndrive.data.model.search.PhotoDeviceResult;
import com.naver.android.ndrive.data.model.search.PhotoImageListResult;
import com.naver.android.ndrive.data.model.search.PhotoSearchCount;
import com.naver.api.security.client.MACManager;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Search requests: the drive's file search (DoSearch, DoSearchCount) and the photo search of the
 * NPhoto server, built like PhotoBO's (POST with the NPhoto headers to a URL signed by MACManager).
 */
public class SearchBO {

    private static final String TAG = SearchBO.class.getSimpleName();

    /**
     * One page of the files and folders that match the params (filename, filetype, startnum,
     * pagingrow...).
     * @param cancelable true runs it through the activity (it ends with the screen), false on the shared WorkerManager
     */
    public static HttpWorker requestDoSearch(BaseActivity activity, Map<String, Object> params, HttpListener httpListener, boolean cancelable) {
        return requestNDrive(activity, "/DoSearch.ndrive", params, new SimpleXmlResponseProcessor<DoSearch>(DoSearch.class),
                httpListener, cancelable);
    }

    /**
     * The number of files and folders that match the params.
     */
    public static HttpWorker requestDoSearchCount(BaseActivity activity, Map<String, Object> params, HttpListener httpListener, boolean cancelable) {
        return requestNDrive(activity, "/DoSearchCount.ndrive", params, new SimpleXmlResponseProcessor<DoSearchCount>(DoSearchCount.class),
                httpListener, cancelable);
    }

    /**
     * The photo search's date range and cameras.
     */
    public static HttpWorker requestSearchConfig(BaseActivity activity, HttpListener httpListener) {
        return requestNPhoto(activity, "/ndrivemobileapps/nphoto/search_getConfig.xml", null,
                new SimpleXmlResponseProcessor<PhotoDeviceResult>(PhotoDeviceResult.class), httpListener);
    }

    /**
     * The number of photos that match the filters (names may repeat).
     */
    public static HttpWorker requestSearchCount(BaseActivity activity, List<NameValuePair> params, HttpListener httpListener) {
        return requestNPhoto(activity, "/ndrivemobileapps/nphoto/search_getTotalImageCount.xml", params,
                new SimpleXmlResponseProcessor<PhotoSearchCount>(PhotoSearchCount.class), httpListener);
    }

    /**
     * One page (startIndex, displayCount) of the photos that match the filters.
     */
    public static HttpWorker requestSearchImageList(BaseActivity activity, List<NameValuePair> params, HttpListener httpListener) {
        return requestNPhoto(activity, "/ndrivemobileapps/nphoto/search_getImageList.xml", params,
                new SimpleXmlResponseProcessor<PhotoImageListResult>(PhotoImageListResult.class), httpListener);
    }

    private static HttpWorker requestNDrive(BaseActivity activity, String path, Map<String, Object> params,
            SimpleXmlResponseProcessor<?> processor, HttpListener httpListener, boolean cancelable) {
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

        if (cancelable) {
            activity.executeWorker(worker);
        } else {
            WorkerManager.getInstance().executeWorker(worker);
        }
        return worker;
    }

    private static HttpWorker requestNPhoto(BaseActivity activity, String path, List<NameValuePair> params,
            SimpleXmlResponseProcessor<?> processor, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setHeaders(ApiHelper.getNPhotoHeaders());
        worker.setParams(params);
        worker.setMethod(HttpMethods.POST);
        try {
            worker.setUrl(MACManager.getEncryptUrl(UrlConstants.getUrl(path)));
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
        worker.setResponseProcessor(processor);
        worker.addListener(httpListener);

        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }
}
