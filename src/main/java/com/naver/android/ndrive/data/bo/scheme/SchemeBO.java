/*
 * Builds HTTP workers for two upload-related calls: a file upload request whose JSON reply is
 * parsed as BaseNDriveResult, and an access-token request parsed as G2NGetAuthTokenResult. Each
 * method sets the URL, parameters, listener and Gson processor. It runs the worker through the
 * given activity when that activity is non-null and returns the worker either way.
 */
package com.naver.android.ndrive.data.bo.scheme;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.scheme.G2NGetAuthTokenResult;
import com.naver.android.ndrive.prefs.UserPreferences;

import java.util.HashMap;

public class SchemeBO {
	public static HttpWorker requestUploadFiles(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		HttpWorker worker = HttpWorker.createWorker();
		// The default parameters are set first and the caller's map is added after them.
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addParams(params);
		worker.setUrl(UrlConstants.getUrl("/api/files/uploadfiles.nhn"));
		worker.addListener(httpListener);
		worker.setResponseProcessor(new GsonResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
		
		// With a null activity the worker is returned fully configured but never started.
		if (baseActivity != null)
		{
			baseActivity.executeWorker(worker);
		}
		return worker;
	}
	
	public static HttpWorker getAPIAuthToken(NDriveBaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		// Writes userId and userIdx into the caller's own map, so that map is changed after the
		// call. Unlike the upload request, no default parameters are added to this one.
		params.put("userId", UserPreferences.getInstance(baseActivity).getUserId());
		params.put("userIdx", UserPreferences.getInstance(baseActivity).getUserIdx());
		
		HttpWorker worker = HttpWorker.createWorker();
		worker.setParams(params);
		worker.setUrl(UrlConstants.getUrl("/upload/getAccessToken.json"));
		worker.addListener(httpListener);
		worker.setResponseProcessor(new GsonResponseProcessor<G2NGetAuthTokenResult>(G2NGetAuthTokenResult.class));
		
		if (baseActivity != null)
		{
			baseActivity.executeWorker(worker);
		}
		return worker;
	}
}
