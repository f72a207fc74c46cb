/*
 * Builds the office-document bookmark and recent-page requests in two steps. createWorker makes a
 * worker with the URL, the activity's default params, the listener and a Gson parser for the
 * answer class; each public method then adds its own params and runs the worker through the
 * activity. The set and reset calls take NameValuePair lists rather than maps, because a map can't
 * hold the same key twice.
 */
package com.naver.android.ndrive.data.bo.scheme;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.scheme.OfficeBookmark;
import com.naver.android.ndrive.data.model.scheme.OfficeRecentPage;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Bookmarks and the last shown page of office documents (EMS, JSON), by resourceno, plus ownerid, owneridx and
 * shareno for a file of another user's share. Each request runs through the activity; a null activity sends
 * nothing and gives null.
 */
public class BookmarkBO {

    /**
     * The worker is null exactly when the activity is null, so this check also keeps executeWorker
     * from being called on a null activity.
     */
    public static HttpWorker requestGetBookmarkList(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        HttpWorker worker = createWorker(activity, "/api/bookmark/getBookmarkList.nhn", OfficeBookmark.class, listener);
        if (worker != null) {
            // The caller's params are added after the defaults that createWorker already set.
            worker.addParams(params);
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * Sets (isSet=true) or removes (false) the bookmarks of the repeated "pageno" pairs.
     */
    public static HttpWorker requestSetBookmarkList(BaseActivity activity, List<NameValuePair> params, HttpListener listener) {
        // The answer is read back only as BaseNDriveResult; the list overload of addParams keeps
        // repeated names.
        HttpWorker worker = createWorker(activity, "/api/bookmark/setBookmark.nhn", BaseNDriveResult.class, listener);
        if (worker != null) {
            worker.addParams(params);
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * Replaces the document's bookmarks by the "pageno" pairs (none: all removed).
     */
    public static HttpWorker requestResetBookmark(BaseActivity activity, List<NameValuePair> params, HttpListener listener) {
        HttpWorker worker = createWorker(activity, "/api/bookmark/resetBookmark.nhn", BaseNDriveResult.class, listener);
        if (worker != null) {
            worker.addParams(params);
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * Gson parses the answer into OfficeRecentPage.
     */
    public static HttpWorker requestGetRecentPage(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        HttpWorker worker = createWorker(activity, "/api/bookmark/getRecentPage.nhn", OfficeRecentPage.class, listener);
        if (worker != null) {
            worker.addParams(params);
            activity.executeWorker(worker);
        }
        return worker;
    }

    public static HttpWorker requestSetRecentPage(BaseActivity activity, Map<String, Object> params, HttpListener listener) {
        // The answer is read back only as BaseNDriveResult.
        HttpWorker worker = createWorker(activity, "/api/bookmark/setRecentPage.nhn", BaseNDriveResult.class, listener);
        if (worker != null) {
            worker.addParams(params);
            activity.executeWorker(worker);
        }
        return worker;
    }

    /**
     * T ties the Gson parser to the answer class. The worker is returned without being run, so the
     * caller can add its params before executing it.
     */
    private static <T> HttpWorker createWorker(BaseActivity activity, String api, Class<T> answer, HttpListener listener) {
        // Returns null before the default params would be read from the activity.
        if (activity == null) {
            return null;
        }
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(UrlConstants.getUrl(api));
        worker.setParams(ApiHelper.getDefaultParams(activity));
        worker.addListener(listener);
        worker.setResponseProcessor(new GsonResponseProcessor<T>(answer));
        return worker;
    }
}
