/*
 * Starts the account and configuration requests, each through one static method. Every method
 * follows one pattern: it returns null when the activity is missing. Otherwise it builds an
 * HttpWorker with a URL from UrlConstants, request parameters, an XML parser bound to the matching
 * model class and the caller's listener. It then turns on result printing and runs the worker
 * through the shared WorkerManager rather than the activity. The same worker is returned, so the
 * caller keeps a handle on the request.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.TraceUtils;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.GetDomainConfig;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.GetUserInfo;
import com.naver.android.ndrive.data.model.NPhotoMemberGetInitData;
import com.naver.android.ndrive.data.model.SetRegisterUserInfo;
import com.naver.android.ndrive.login.LoginManager;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class BaseWorkBO {
    private static final String TAG = BaseWorkBO.class.getSimpleName();

    /**
     * Sends the user's login id and service type with auth set to 0; the activity is only needed
     * to look up the service type.
     */
    public static HttpWorker requestSetRegisterUserInfo(BaseActivity baseActivity, HttpListener httpListener) {
        if(baseActivity == null) {
            return null;
        }

        // A new map is built on each call, so separate requests do not share a parameter object.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("auth", "0");
        params.put("svctype", NDriveConstants.getServiceType(baseActivity));
        // The user id is read at call time from the LoginManager singleton, not from the activity.
        params.put("userid", LoginManager.getInstance().getLoginId());


        HttpWorker httpWorker = HttpWorker.createWorker();
        httpWorker.setUrl(UrlConstants.getUrl("/SetRegisterUserInfo.ndrive"));
        httpWorker.setParams(params);
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<SetRegisterUserInfo>(SetRegisterUserInfo.class));
        httpWorker.addListener(httpListener);
        httpWorker.setPrintResult(true);
        WorkerManager.getInstance().executeWorker(httpWorker);

        // This is the same object handed to the manager, so a caller can hold on to it while the
        // request runs.
        return httpWorker;
    }

    public static HttpWorker requestGetRegisterUserInfo(BaseActivity baseActivity, HttpListener httpListener) {
        // The log line comes before the null check, so a call with no activity still records who
        // made it.
        NLog.d(TAG, "requestGetRegisterUserInfo() from %s\n%s", baseActivity, TraceUtils.getCaller(2));

        if(baseActivity == null) {
            return null;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("auth", "0");
        params.put("svctype", NDriveConstants.getServiceType(baseActivity));
        params.put("userid", LoginManager.getInstance().getLoginId());
        // Uses the same parameters as the register call plus the device's default locale in Java's
        // string form, for example ko_KR for Korean in Korea.
        params.put("locale", Locale.getDefault().toString());


        HttpWorker httpWorker = HttpWorker.createWorker();
        httpWorker.setUrl(UrlConstants.getUrl("/GetRegisterUserInfo.ndrive"));
        httpWorker.setParams(params);
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<GetRegisterUserInfo>(GetRegisterUserInfo.class));
        httpWorker.addListener(httpListener);
        httpWorker.setPrintResult(true);
        WorkerManager.getInstance().executeWorker(httpWorker);

        return httpWorker;
    }

    public static HttpWorker requestGetDomainConfig(BaseActivity baseActivity, HttpListener httpListener) {
        NLog.d(TAG, "requestGetDomainConfig() from %s\n%s", baseActivity, TraceUtils.getCaller(2));

        if(baseActivity == null) {
            return null;
        }

        HttpWorker httpWorker = HttpWorker.createWorker();
        httpWorker.setUrl(UrlConstants.getUrl("/GetDomainConfig.ndrive"));
        // Only the shared default parameters from ApiHelper are sent.
        httpWorker.setParams(ApiHelper.getDefaultParams(baseActivity));
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<GetDomainConfig>(GetDomainConfig.class));
        httpWorker.addListener(httpListener);
        httpWorker.setPrintResult(true);
        WorkerManager.getInstance().executeWorker(httpWorker);

        return httpWorker;
    }

    public static HttpWorker requestNPhotoMemberGetInitData(BaseActivity baseActivity, HttpListener httpListener) {
        if(baseActivity == null) {
            return null;
        }

        HttpWorker httpWorker = HttpWorker.createWorker();
        httpWorker.setUrl(UrlConstants.getUrl("/mobileapps/nphoto/member_getInitData.xml"));
        // Unlike the other calls here, this one sets POST and the NPhoto headers explicitly. It
        // also adds the default parameters with addParams instead of setParams.
        httpWorker.setMethod(HttpWorker.HttpMethods.POST);
        httpWorker.setHeaders(ApiHelper.getNPhotoHeaders());
        httpWorker.addParams(ApiHelper.getDefaultParams(baseActivity));
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<NPhotoMemberGetInitData>(NPhotoMemberGetInitData.class));
        httpWorker.addListener(httpListener);
        httpWorker.setPrintResult(true);
        WorkerManager.getInstance().executeWorker(httpWorker);

        return httpWorker;
    }

    public static HttpWorker requestGetUserInfo(BaseActivity baseActivity, HttpListener httpListener) {
        NLog.d(TAG, "requestGetUserInfo() from %s\n%s", baseActivity, TraceUtils.getCaller(2));


        if(baseActivity == null) {
            return null;
        }

        HttpWorker httpWorker = HttpWorker.createWorker();
        httpWorker.setUrl(UrlConstants.getUrl("/GetUserInfo.ndrive"));
        httpWorker.setParams(ApiHelper.getDefaultParams(baseActivity));
        // The checkuser and authinfo values are added after the default parameters are set, so the
        // request carries both.
        httpWorker.addParam(new BasicNameValuePair("checkuser", "4"));
        httpWorker.addParam(new BasicNameValuePair("authinfo", "on"));
        httpWorker.setResponseProcessor(new SimpleXmlResponseProcessor<GetUserInfo>(GetUserInfo.class));
        httpWorker.addListener(httpListener);
        httpWorker.setPrintResult(true);
        WorkerManager.getInstance().executeWorker(httpWorker);

        return httpWorker;
    }
}
