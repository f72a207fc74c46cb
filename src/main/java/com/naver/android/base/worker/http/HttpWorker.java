package com.naver.android.base.worker.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MapUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.Worker;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.listener.ProgressHttpListener;
import com.naver.android.base.worker.http.policy.RetryPolicy;
import com.naver.android.base.worker.http.processor.ResponseProcessor;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request, run as a Worker (WorkerManager.executeWorker, BaseActivity.executeWorker or
 * executeSync). Set the url, method, parameters, headers, attachments, a ResponseProcessor and
 * HttpListeners, then run it. Each listener gets exactly one of onSuccess (with the processor's
 * result), onError or onCancel, and then is removed. Listener calls come through the worker's
 * handler: createWorker() uses WorkerManager's (the main thread), createWorker(null) calls them
 * on the worker's own thread.
 *
 * Local error codes: -1000 empty url, -1500 no connection could be made, -2000 no network,
 * -3000 every try of the RetryPolicy failed with an exception.
 */
public abstract class HttpWorker extends Worker {
    private static final String TAG = "HttpWorker";

    public enum HttpMethods {
        GET, POST
    }

    /**
     * Logs request and response headers when true.
     */
    public static boolean DEBUG = false;

    protected static int connectionTimeout = 10000;
    protected static int soTimeout = 30000;
    protected static String userAgent = System.getProperty("http.agent");
    /**
     * When true, each request carries a Cookie header built from the WebView cookie store and
     * the cookies given to addCookie().
     */
    protected static boolean shouldSetCookieManually = true;
    private static final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private static final Map<String, String> localCache = new HashMap<String, String>();

    protected String url;
    protected HttpMethods method = HttpMethods.GET;
    protected final List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected final HashMap<String, String> requestHeaders = new HashMap<String, String>();
    protected Map<String, String> responseHeaders;
    protected RetryPolicy retryPolicy;
    protected ResponseProcessor<?> responseProcessor;
    protected final ArrayList<HttpListener> listenerList = new ArrayList<HttpListener>();
    protected final List<Attachment> attachments = new ArrayList<Attachment>();
    protected String fileKey = "file";
    /**
     * When true, Set-Cookie headers of the response go into the WebView cookie store.
     */
    protected boolean shouldUpdateNewCookie = true;
    protected boolean useLocalCache = false;
    private boolean printResult = false;

    protected HttpWorker(Handler handler) {
        super(handler);
    }

    /**
     * A worker whose listeners are called on the main thread (WorkerManager's handler).
     */
    public static HttpWorker createWorker() {
        WorkerManager manager = WorkerManager.getInstance();
        return createWorker(manager != null ? manager.getHandler() : null);
    }

    /**
     * A worker whose listeners are called through handler, or on the worker's thread when it is
     * null.
     */
    public static HttpWorker createWorker(Handler handler) {
        return new HttpUrlConnectionWorker(handler);
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static void setShouldSetCookieManually(boolean manually) {
        shouldSetCookieManually = manually;
    }

    /**
     * Sent with every later request while cookies are set manually; an empty value removes it.
     */
    public static void addCookie(String name, String value) {
        synchronized (cookies) {
            if (StringUtils.isEmpty(value)) {
                cookies.remove(name);
            } else {
                cookies.put(name, value);
            }
        }
    }

    /**
     * The url with the parameters appended to its query, encoded: ("http://h/p?a=1", b=x y)
     * gives "http://h/p?a=1&b=x%20y". A null value is sent empty.
     */
    public static Uri buildUriWithParams(String url, List<NameValuePair> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (NameValuePair param : params) {
                builder.appendQueryParameter(param.getName(), StringUtils.defaultString(param.getValue()));
            }
        }
        return builder.build();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(HttpMethods method) {
        this.method = method;
    }

    public void setParams(Map<String, ?> params) {
        this.params.clear();
        addParams(params);
    }

    public void setParams(List<NameValuePair> params) {
        this.params.clear();
        addParams(params);
    }

    public void addParams(Map<String, ?> params) {
        addParams(MapUtils.convertMapToNameValuePairList(params));
    }

    public void addParams(List<NameValuePair> params) {
        if (params != null) {
            this.params.addAll(params);
        }
    }

    public void addParam(NameValuePair param) {
        params.add(param);
    }

    public void setHeaders(Map<String, String> headers) {
        requestHeaders.clear();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
    }

    public void setHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /**
     * The response's headers once it has come, several values of one name joined by ";".
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setResponseProcessor(ResponseProcessor<?> responseProcessor) {
        this.responseProcessor = responseProcessor;
    }

    public void addListener(HttpListener listener) {
        if (listener != null) {
            listenerList.add(listener);
        }
    }

    /**
     * The form field of a single attachment; several are sent as fileKey1, fileKey2, ...
     */
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    /**
     * Adds a file to upload (the request then goes as multipart/form-data), sent from offset on.
     */
    public void setAttachment(long index, File file, long offset) {
        attachments.add(new Attachment(index, file, offset));
    }

    public void setShouldUpdateNewCookie(boolean shouldUpdateNewCookie) {
        this.shouldUpdateNewCookie = shouldUpdateNewCookie;
    }

    /**
     * Logs the response body when true.
     */
    public void setPrintResult(boolean printResult) {
        this.printResult = printResult;
    }

    protected abstract boolean isRedirect(int responseCode);

    protected boolean isNetworkAvailable() {
        WorkerManager manager = WorkerManager.getInstance();
        Context context = manager != null ? manager.getContext() : null;
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A copy of the parameters, which the request may add to.
     */
    protected List<NameValuePair> getAllParams() {
        return new ArrayList<NameValuePair>(params);
    }

    /**
     * The decoded query parameters of url, in order.
     */
    protected static Map<String, Object> getQueryParams(String url) {
        Map<String, Object> queryParams = new LinkedHashMap<String, Object>();
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                queryParams.put(name, uri.getQueryParameter(name));
            }
        }
        return queryParams;
    }

    protected boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    protected boolean isSingleAttach() {
        return attachments.size() == 1;
    }

    protected boolean hasHeader() {
        return !requestHeaders.isEmpty();
    }

    protected boolean hasHeader(String name) {
        for (String key : requestHeaders.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The WebView store's cookies for url, then those given to addCookie(), joined by "; ".
     */
    protected static String getCookie(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            String stored = CookieManager.getInstance().getCookie(url);
            if (StringUtils.isNotEmpty(stored)) {
                sb.append(stored);
            }
        } catch (Exception e) {
            NLog.w(TAG, e, "getCookie()");
        }
        synchronized (cookies) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * With the local cache on, hands the last cached body for this request to the listeners
     * before the request is sent; they stay registered for the real answer.
     */
    protected void doPreload(List<NameValuePair> params) {
        if (!useLocalCache) {
            return;
        }
        String cached;
        synchronized (localCache) {
            cached = localCache.get(buildUriWithParams(url, params).toString());
        }
        if (cached != null) {
            try {
                final Object result = responseProcessor != null ? responseProcessor.processResponse(IOUtils.toInputStream(cached, "UTF-8")) : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (HttpListener listener : new ArrayList<HttpListener>(listenerList)) {
                            listener.onSuccess(result);
                        }
                    }
                });
            } catch (Exception e) {
                NLog.w(TAG, e, "doPreload()");
            }
        }
    }

    protected void doCache(String url, List<NameValuePair> params, String result) {
        synchronized (localCache) {
            localCache.put(buildUriWithParams(url, params).toString(), result);
        }
    }

    /**
     * Runs the ResponseProcessor on this thread, then hands its result to the listeners. An
     * exception from the processor is thrown on, so the request is tried again.
     */
    protected void notifySuccessAndRemoveListener(InputStream inputStream) throws Exception {
        InputStream in = inputStream;
        if (printResult && NLog.shouldPrintLog()) {
            String body = IOUtils.toString(in, "UTF-8");
            NLog.d(TAG, "%s RESULT\n%s", url, body);
            in = IOUtils.toInputStream(body, "UTF-8");
        }
        final Object result = responseProcessor != null ? responseProcessor.processResponse(in) : null;
        if (isCanceled()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (HttpListener listener : new ArrayList<HttpListener>(listenerList)) {
                    listener.onSuccess(result);
                }
                listenerList.clear();
            }
        });
    }

    /**
     * The error body is read here, before the connection closes, so listeners can read it later.
     */
    protected void notifyErrorAndRemoveListeners(final int errorCode, InputStream errorStream) {
        byte[] body = null;
        if (errorStream != null) {
            try {
                body = IOUtils.toByteArray(errorStream);
            } catch (IOException e) {
                NLog.w(TAG, e, "notifyErrorAndRemoveListeners()");
            }
        }
        final byte[] data = body;
        post(new Runnable() {
            @Override
            public void run() {
                for (HttpListener listener : new ArrayList<HttpListener>(listenerList)) {
                    listener.onError(errorCode, data != null ? new ByteArrayInputStream(data) : null);
                }
                listenerList.clear();
            }
        });
    }

    protected void notifyCancelAndrRemoveListeners() {
        post(new Runnable() {
            @Override
            public void run() {
                for (HttpListener listener : new ArrayList<HttpListener>(listenerList)) {
                    listener.onCancel();
                }
                listenerList.clear();
            }
        });
    }

    /**
     * Upload progress, to the ProgressHttpListeners among the listeners.
     */
    protected void notifyProgress(final long index, final long progress, final long secondaryProgress) {
        post(new Runnable() {
            @Override
            public void run() {
                for (HttpListener listener : new ArrayList<HttpListener>(listenerList)) {
                    if (listener instanceof ProgressHttpListener) {
                        ((ProgressHttpListener) listener).onProgress(index, progress, secondaryProgress);
                    }
                }
            }
        });
    }

    /**
     * Listener lists are changed only here, so on the handler's thread when there is a handler.
     */
    private void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
