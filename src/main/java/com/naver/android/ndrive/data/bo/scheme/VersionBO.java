/*
 * Issues four version queries to the server: a count and a list, each in a personal form and in a
 * shared form under the /Share path. All four follow one pattern. Each returns null without
 * building anything when the activity is null. Otherwise it starts from the default parameters,
 * adds the caller's map, attaches the listener and an XML processor, and executes on the activity.
 * Count calls parse into GetVersionListCount and list calls into GetVersionList.
 */
package com.naver.android.ndrive.data.bo.scheme;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.scheme.GetVersionList;
import com.naver.android.ndrive.data.model.scheme.GetVersionListCount;

import java.util.HashMap;

public class VersionBO {
	public static HttpWorker requestGetVersionListCount(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		
		// The check comes before the worker is created, so callers must handle a null return;
		// nothing is built or executed in that case.
		if(baseActivity==null)
			return null;
		
		HttpWorker worker = HttpWorker.createWorker();
		worker.setUrl(UrlConstants.getUrl("/GetVersionListCount.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addParams(params);
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetVersionListCount>(GetVersionListCount.class));		
		baseActivity.executeWorker(worker);
		
		return worker;
	}
	
	public static HttpWorker requestGetVersionList(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		if(baseActivity==null)
			return null;
		
		HttpWorker worker = HttpWorker.createWorker();
		worker.setUrl(UrlConstants.getUrl("/GetVersionList.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addParams(params);
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetVersionList>(GetVersionList.class));
		// Only the two list requests turn on result printing; the count requests leave it at the
		// worker's default.
		worker.setPrintResult(true);
		baseActivity.executeWorker(worker);

		return worker;
	}
	
	//share
	public static HttpWorker requestGetShareVersionListCount(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		
		if(baseActivity==null)
			return null;
		
		HttpWorker worker = HttpWorker.createWorker();
		
		// Same request as requestGetVersionListCount but under the /Share path, parsed into the
		// same GetVersionListCount type.
		worker.setUrl(UrlConstants.getUrl("/Share/GetVersionListCount.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addParams(params);
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetVersionListCount>(GetVersionListCount.class));
		
		baseActivity.executeWorker(worker);
		
		return worker;
	}
	
	public static HttpWorker requestGetShareVersionList(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		
		if(baseActivity==null)
			return null;
		
		HttpWorker worker = HttpWorker.createWorker();
		
		// Shared counterpart of requestGetVersionList, which also prints its result.
		worker.setUrl(UrlConstants.getUrl("/Share/GetVersionList.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addParams(params);
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<GetVersionList>(GetVersionList.class));
		worker.setPrintResult(true);
		
		baseActivity.executeWorker(worker);
		
		return worker;
	}
}
