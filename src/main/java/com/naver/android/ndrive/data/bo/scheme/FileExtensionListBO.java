package com.naver.android.ndrive.data.bo.scheme;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.scheme.FileExtensionCount;
import com.naver.android.ndrive.data.model.scheme.FileExtensionList;

import java.util.Map;

/**
 * A folder's entries filtered by extension, for the attach screen: orgresource (the folder), extension ("filetype|N",
 * "filetype|all", "filetype|E" or a list of extensions), sort, order, startnum, pagingrow; the Share ones add ownerid,
 * owneridx and shareno. A null activity sends nothing and gives null.
 */
public class FileExtensionListBO {

    public static HttpWorker requestGetListExtensionCount(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return request(activity, "/GetListExtensionCount.ndrive", params, FileExtensionCount.class, listener);
    }

    public static HttpWorker requestGetListExtension(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return request(activity, "/GetListExtension.ndrive", params, FileExtensionList.class, listener);
    }

    public static HttpWorker requestGetShareListExtensionCount(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return request(activity, "/Share/GetListExtensionCount.ndrive", params, FileExtensionCount.class, listener);
    }

    public static HttpWorker requestGetShareListExtension(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        return request(activity, "/Share/GetListExtension.ndrive", params, FileExtensionList.class, listener);
    }

    private static <T> HttpWorker request(BaseActivity activity, String api, Map<String, Object> params, Class<T> answer,
            HttpListener listener) {
        if (activity == null) {
            return null;
        }
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(api));
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addParams(params);
        worker.addListener(listener);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<T>(answer));
        activity.executeWorker(worker);
        return worker;
    }
}
