/*
 * Requests the user's address-book data and parses each JSON response with Gson into a contact
 * model. The three calls differ in parameters and in who runs the worker. The personal-info call
 * sends no parameters, and the main-list call sends the defaults plus the caller's list. The
 * search call sends only the caller's map.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.contact.MainContact;
import com.naver.android.ndrive.data.model.contact.MyContactInfo;
import com.naver.android.ndrive.data.model.contact.SearchContact;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class ContactBO {

	/**
	 * 내 주소록 정보를 가져옴.
	 */
	public static HttpWorker requestMyContactInfo(BaseActivity baseActivity, HttpListener httpListener) {
		if (baseActivity == null) {
			return null;
		}

		HttpWorker httpWorker = HttpWorker.createWorker();
		// The m=myContactInfo selector is part of the URL string itself, since no parameters are
		// set.
		httpWorker.setUrl(UrlConstants.getUrl("/mobile/contact.nhn?m=myContactInfo"));
		httpWorker.setResponseProcessor(new GsonResponseProcessor<MyContactInfo>(MyContactInfo.class));
		httpWorker.addListener(httpListener);
		baseActivity.executeWorker(httpWorker);

		return httpWorker;
	}

	/**
	 * 메인 주소록 목록을 가져옴.
	 */
	public static HttpWorker requestMainContact(BaseActivity baseActivity, List<NameValuePair> params, final HttpListener httpListener, boolean shouldCancel) {
		if (baseActivity == null) {
			return null;
		}

		HttpWorker httpWorker = HttpWorker.createWorker();
		httpWorker.setUrl(UrlConstants.getUrl("/mobile/mainContact.nhn"));
		httpWorker.setParams(ApiHelper.getDefaultParams(baseActivity));
		// The caller's parameters are added after the defaults, so both go with the request.
		httpWorker.addParams(params);
		httpWorker.setResponseProcessor(new GsonResponseProcessor<MainContact>(MainContact.class));
		httpWorker.addListener(httpListener);

		// The flag only chooses the executor: true runs the worker through the activity, like the
		// other calls here, and false runs it through the shared WorkerManager.
		if (shouldCancel) {
			baseActivity.executeWorker(httpWorker);
		} else {
			WorkerManager.getInstance().executeWorker(httpWorker);
		}

		return httpWorker;
	}

	/**
	 * Search Contact.
	 */
	public static HttpWorker requestSearchContact(BaseActivity baseActivity, HashMap<String, Object> params, HttpListener httpListener) {
		if (baseActivity == null) {
			return null;
		}

		HttpWorker httpWorker = HttpWorker.createWorker();
		httpWorker.setUrl(UrlConstants.getUrl("/mobile/searchContact.nhn"));
		// No default parameters are set here, so the caller's map must carry everything the search
		// needs.
		httpWorker.addParams(params);
		httpWorker.setResponseProcessor(new GsonResponseProcessor<SearchContact>(SearchContact.class));
		httpWorker.addListener(httpListener);
		baseActivity.executeWorker(httpWorker);

		return httpWorker;
	}

}
