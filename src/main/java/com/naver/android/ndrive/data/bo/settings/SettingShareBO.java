/*
 * Builds each of its two requests inline. A new worker gets the GetShareEnv or SetShareEnv URL,
 * the activity's default params, an XML parser and the listener, and is run through the activity.
 * Get reads GetShareEnvResponse; Set adds the caller's params and reads BaseNDriveResult.
 */
package com.naver.android.ndrive.data.bo.settings;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.setting.GetShareEnvResponse;

import java.util.Map;

/**
 * Share environment of the account (whether invitations are accepted at once). Both requests run through the
 * activity; a null activity sends nothing.
 */
public class SettingShareBO {

    public static HttpWorker requestGetShareEnv(BaseActivity baseActivity, HttpListener httpListener) {
        // Checked first, because the default params and the runner both come from the activity.
        if (baseActivity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl("/GetShareEnv.ndrive"));
        // Get sends no params of its own, only the defaults.
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        // The answer is parsed from XML into GetShareEnvResponse.
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetShareEnvResponse>(GetShareEnvResponse.class));
        worker.addListener(httpListener);
        baseActivity.executeWorker(worker);

        return worker;
    }

    public static HttpWorker requestSetShareEnv(BaseActivity baseActivity, Map<String, Object> params, HttpListener httpListener) {
        // Same guard as for Get: a null activity returns null before anything is built.
        if (baseActivity == null) {
            return null;
        }

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl("/SetShareEnv.ndrive"));
        worker.setParams(ApiHelper.getDefaultParams(baseActivity));
        // The caller's params, which carry what Set changes, are added after the defaults.
        worker.addParams(params);
        // Only the common BaseNDriveResult comes back.
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        worker.addListener(httpListener);
        baseActivity.executeWorker(worker);

        return worker;
    }
}
