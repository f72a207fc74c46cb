/*
 * Sends the token request for an activity. One static call builds an HttpWorker with the app's
 * User-Agent, the getToken URL and an XML parser for GetToken. It then attaches the caller's
 * listener and hands the worker to the activity to run.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.utils.NaverUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.GetToken;

public class AppAuthBO {

    public static HttpWorker getToken(NDriveBaseActivity baseActivity, HttpListener httpListener) {
        // Without an activity no request is built and the caller gets null.
        if(baseActivity == null) {
            return null;
        }

        HttpWorker httpWorker = HttpWorker.createWorker();
        httpWorker.setHeader("User-Agent", NaverUtils.getNAppsUserAgent(baseActivity, NDriveConstants.getAppName()));
        httpWorker.setUrl(UrlConstants.getUrl("/getToken.nhn"));
        httpWorker.addListener(httpListener);
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<GetToken>(GetToken.class));
        baseActivity.executeWorker(httpWorker);

        return httpWorker;
    }
}
