package com.naver.android.ndrive.data.bo.settings;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.EMSAPIs;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import java.util.HashMap;

/**
 * Content (document body) search index of the user's folders: registers the folders of totalpathlist for indexing
 * (useYn 1) or drops them (useYn 0). The works build has its own path. Answers in JSON.
 */
public class UseDocIndexBO {

    public static HttpWorker requestSetUseDocIndex(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
        if (baseActivity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(NDriveConfig.isNaverWorks() ? EMSAPIs.WORKS_SET_USE_DOC_INDEX : EMSAPIs.SET_USE_DOC_INDEX));
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        worker.addParams(params);
        worker.setResponseProcessor(new GsonResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        worker.addListener(httpListener);
        baseActivity.executeWorker(worker);

        return worker;
    }
}
