/*
 * Each method builds its worker in full before looking at the activity. A null activity therefore
 * gives back an unsent worker rather than null, unlike the other request classes. Both replies are
 * XML, parsed into DocumentMyCount or DocumentMyList.
 */
package com.naver.android.ndrive.data.bo.document;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.document.DocumentMyCount;
import com.naver.android.ndrive.data.model.document.DocumentMyList;

import java.util.HashMap;

/**
 * Static builders for the requests of the user's documents, as VideoBO: the count, then pages of the list.
 */
public class DocumentBO {

    /**
     * getDefaultParams is called with the activity before the null check, so it also receives a
     * null activity.
     */
    public static HttpWorker requestDocumentTotalListCount(BaseActivity activity, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.setUrl(UrlConstants.getUrl("/GetDocListAllCount.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<DocumentMyCount>(DocumentMyCount.class));
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestDocumentTotalList(BaseActivity activity, HashMap<String, Object> params, HttpListener httpListener) {
        HttpWorker worker = HttpWorker.createWorker();
        worker.setParams(ApiHelper.getDefaultParams(activity));
        // The caller's params are added after the defaults, and the reply is parsed into
        // DocumentMyList.
        worker.addParams(params);
        worker.setUrl(UrlConstants.getUrl("/GetDocListAll.ndrive"));
        worker.addListener(httpListener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<DocumentMyList>(DocumentMyList.class));
        // The request is sent only when there is an activity; the worker is returned either way.
        if (activity != null) {
            activity.executeWorker(worker);
        }
        return worker;
    }
}
