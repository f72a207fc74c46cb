/*
 * Requests disk space, the waste list count and waste info as XML, and pay user info as JSON. Each
 * method builds the worker from the default parameters before it looks at the activity, and each
 * returns that worker. Only the disk space request still runs when the activity is null, through
 * the WorkerManager singleton. The others are then returned without being executed.
 */
package com.naver.android.ndrive.data.bo.settings;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.home.GetPayUserInfo;
import com.naver.android.ndrive.data.model.setting.WasteInfo;
import com.naver.android.ndrive.data.model.setting.WasteListCount;
import com.naver.android.ndrive.data.model.settings.DiskSpace;

import java.util.HashMap;

public class SpaceBO {
	/**
	 * Takes no caller parameters, so the request carries only the defaults from ApiHelper.
	 */
	public static HttpWorker requestGetDiskSpace(BaseActivity baseActivity, HttpListener httpListener) {
		HttpWorker worker = HttpWorker.createWorker();
		worker.setUrl(UrlConstants.getUrl("/GetDiskSpace.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<DiskSpace>(DiskSpace.class));
		
		if (baseActivity != null)
		{
			baseActivity.executeWorker(worker);
		}
		else
		{
			// This fallback means a null activity still gets the disk space request sent, unlike
			// the other three methods here.
			WorkerManager.getInstance().executeWorker(worker);
		}
		
		return worker;
	}
	
	public static HttpWorker requestGetWasteListCount(NDriveBaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		HttpWorker worker = HttpWorker.createWorker();
		worker.setUrl(UrlConstants.getUrl("/GetWasteListCount.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		// The caller's map is optional here; passing null sends only the defaults.
		if (params != null)
		{
			worker.addParams(params);
		}
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<WasteListCount>(WasteListCount.class));
		
		// A null activity leaves the worker built but unsent, so the listener never gets a
		// callback.
		if (baseActivity != null)
		{
			baseActivity.executeWorker(worker);
		}
		
		return worker;
	}
	
	public static HttpWorker requestGetWasteInfo(NDriveBaseActivity baseActivity, HttpListener httpListener) {
		HttpWorker worker = HttpWorker.createWorker();
		worker.setUrl(UrlConstants.getUrl("/GetWasteInfo.ndrive"));
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.addListener(httpListener);
		worker.setResponseProcessor(new SimpleXmlResponseProcessor<WasteInfo>(WasteInfo.class));
		
		if (baseActivity != null)
		{
			baseActivity.executeWorker(worker);
		}
		
		return worker;
	}
	
	/**
	 * This is the only JSON request in this class: the listener receives a GetPayUserInfo parsed
	 * by Gson. Like the waste requests, it is not sent when the activity is null.
	 */
	public static HttpWorker requestGetPayUserInfo(BaseActivity baseActivity, HttpListener listener) {
		HttpWorker worker = HttpWorker.createWorker();
		worker.setUrl(UrlConstants.getUrl("/api/pay/getPayUserInfo.nhn"));
		worker.addListener(listener);
		worker.setParams(ApiHelper.getDefaultParams(baseActivity));
		worker.setResponseProcessor(new GsonResponseProcessor<GetPayUserInfo>(GetPayUserInfo.class));
		
		if (baseActivity != null)
		{
			baseActivity.executeWorker(worker);
		}
		
		return worker;
	}
}
