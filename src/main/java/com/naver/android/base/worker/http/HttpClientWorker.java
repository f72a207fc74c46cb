/*
 * Performs one HTTP GET or POST in a Worker, using a single static Apache HttpClient shared by all
 * instances. doWork validates the request, then loops while the RetryPolicy has retries left. Each
 * pass builds the request, writes headers, executes it and follows at most one redirect as a GET.
 * A 200 or 206 body goes to the success path, gunzipped, cached or sized for a file download as
 * needed; any other status goes to the error path. Exceptions lead to a sleep and another try, and
 * cancelWork aborts the in-flight request from another thread.
 */
package com.naver.android.base.worker.http;

import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.multipart.FilePart;
import com.naver.android.base.worker.http.multipart.MultipartEntity;
import com.naver.android.base.worker.http.multipart.Part;
import com.naver.android.base.worker.http.multipart.StringPart;
import com.naver.android.base.worker.http.policy.RetryPolicy;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.base.worker.http.processor.NoResponseProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpClientWorker extends HttpWorker {
	private static final String TAG = "HttpClientWorker";
	private static HttpClient client;
	private HttpRequestBase requestBase;
	/**
	 * totalFileSize sums the attachment sizes and totalSentFileSize counts bytes sent across all
	 * of them; writeFields resets both for each POST.
	 */
	private long totalFileSize, totalSentFileSize;
	/**
	 * Bytes of the current file as last reported, used to turn the cumulative sentSize of each
	 * progress call into a delta.
	 */
	private long singleFileSentSize;
	private long singleFileSize;

	private final FilePart.FilePartProgressListener listener = new FilePart.FilePartProgressListener() {
		@Override
		public void onProgress(long id, long sentSize, long totalSize) {
			// Example with files of 100 and 300 bytes, total 400: reports of 50 and then 100 for
			// the first file add 50 each, giving 12% and then 25% overall. After the reset, a
			// report of 150 for the second file adds 150, giving 62% overall and 50% for that
			// file.
			totalSentFileSize = totalSentFileSize + (sentSize - singleFileSentSize);
			singleFileSentSize = sentSize;
			singleFileSize = totalSize;
			notifyProgress(id, totalSentFileSize * 100 / totalFileSize, singleFileSentSize * 100 / singleFileSize);

			// Resetting once a file reaches its size lets the next file's first report count from
			// zero.
			if (singleFileSentSize >= singleFileSize) {
				singleFileSentSize = 0;
			}
		}
	};

	public HttpClientWorker(Handler handler) {
		super(handler);
	}

	@Override
	protected void cancelWork() {
		// Runs on the canceling thread, so it stops the response processor and aborts requestBase
		// to break a blocking execute or read in doWork.
		if (responseProcessor != null) {
			responseProcessor.cancel();
		}
		if (requestBase != null) {
			try {
				requestBase.abort();
			} catch (Exception e) {
				NLog.e(TAG, e, "cancelwork()");
			}
		}
		notifyCancelAndrRemoveListeners();
	}

	@Override
	protected void doWork() {
		// A random number from 0 to 99, used only to tag this request's log lines.
		Random r = new Random();
		int tempId = r.nextInt(100);
		long requestTime;

		// Network and empty-URL failures are reported once, as -2000 and -1000, without retrying.
		if (!isNetworkAvailable()) {
			notifyErrorAndRemoveListeners(-2000, null);
			return;
		}

		if (StringUtils.isEmpty(url)) {
			notifyErrorAndRemoveListeners(-1000, null);
			return;
		}

		// Collected once and reused by every attempt for the URI, the POST body and doCache.
		List<NameValuePair> allParams = getAllParams();

		doPreload(allParams);

		if (retryPolicy == null) {
			retryPolicy = RetryPolicy.getDefault();
		}

		if (responseProcessor == null) {
			responseProcessor = new NoResponseProcessor();
		}

		HttpMethods requestMethod = method;
		while (retryPolicy.getRemainRetryCount() > 0) {
			if (isCanceled()) {
				return;
			}
			// A redirect switches method to GET, so each attempt restores the method the caller
			// asked for.
			method = requestMethod;

			InputStream in = null;
			InputStream gzipInputStream = null;
			InputStream originInStream = null;
			HttpEntity entitiy = null;

			Uri uri = buildUriWithParams(url, allParams);
			NLog.d(TAG, "[%s] %s", tempId, uri.toString());
			requestTime = System.currentTimeMillis();

			try {
				switch (method) {
				case POST:
					requestBase = new HttpPost(url);
					AbstractHttpEntity writeFields = writeFields(allParams);
					((HttpPost) requestBase).setEntity(writeFields);
					break;

				default: // GET
					requestBase = new HttpGet(uri.toString());
					break;

				}
				writeHeaders(requestBase);
				printRequestHeaders(requestBase);

				HttpClient httpClient = getHttpClient();
				HttpResponse response = httpClient.execute(requestBase);
				NLog.d(TAG, "[%s] EXECUTE : %sms", tempId, (System.currentTimeMillis() - requestTime));

				int responseCode = response.getStatusLine().getStatusCode();
				NLog.d(TAG, "[%s] RESPONSE CODE(%s), MESSAGE(%s)", tempId, responseCode, response.getStatusLine()
						.getReasonPhrase());

				// Only one redirect hop is followed. Its body is consumed first so the connection
				// is released, and a second redirect status falls to the error branch.
				if (isRedirect(responseCode)) {
					Header locationHeader = response.getLastHeader("location");
					if (locationHeader != null) {
						String location = locationHeader.getValue();
						if (StringUtils.isNotEmpty(location)) {
							HttpEntity redirectEntity = response.getEntity();
							if (redirectEntity != null) {
								redirectEntity.consumeContent();
							}
							Uri redirectUri = Uri.parse(location);
							method = HttpMethods.GET;
							requestBase = new HttpGet(redirectUri.toString());
							writeHeaders(requestBase);
							printRequestHeaders(requestBase);
							httpClient = getHttpClient();
							response = httpClient.execute(requestBase);
							NLog.d(TAG, "[%s] EXECUTE : %sms", tempId, (System.currentTimeMillis() - requestTime));
							responseCode = response.getStatusLine().getStatusCode();
							NLog.d(TAG, "[%s] RESPONSE CODE(%s), MESSAGE(%s)", tempId, responseCode, response
									.getStatusLine().getReasonPhrase());
						}
					}
				}

				// responseCode 200 또는 206이면 정상으로 처리
				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
					readHeaders(response);
					if (shouldUpdateNewCookie) {
						setResponsedCookie(response);
					}

					printResponseHeaders(response);

					entitiy = response.getEntity();
					in = entitiy.getContent();
					originInStream = in;
					
					// Gzip bodies, requested through Accept-Encoding in writeHeaders, are
					// unwrapped here; originInStream keeps the raw stream so finally can close it.
					Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
					if (contentEncoding != null
							&& (contentEncoding.getValue().equalsIgnoreCase("gzip") || contentEncoding.getValue()
									.equalsIgnoreCase("x-gzip"))) {
						gzipInputStream = new GZIPInputStream(in);
						in = gzipInputStream;
					}

					// A file download takes its size from Content-Length. A cached response is
					// read into a String once so it can be both cached and replayed as a new
					// stream.
					if (responseProcessor instanceof FileResponseProcessor) {
						setFileResponseProcessorDataIfNeeded(entitiy.getContentLength());
					} else if (useLocalCache) {
						String data = IOUtils.toString(in);
						doCache(url, allParams, data);
						in = IOUtils.toInputStream(data);
					}
					requestTime = System.currentTimeMillis();
					notifySuccessAndRemoveListener(in);
					NLog.d(TAG, "[%s] PROCESS RESPONSE : %sms", tempId, (System.currentTimeMillis() - requestTime));
				} else {
					entitiy = response.getEntity();
					if (entitiy != null) {
						in = entitiy.getContent();
						originInStream = in;
					}
					notifyErrorAndRemoveListeners(responseCode, in);
				}

				// Any response, success or error, ends the loop; only an exception leads to a
				// retry.
				return;
			} catch (SocketTimeoutException e) {
				NLog.e(TAG, e, "doWork()");
			} catch (SocketException e) {
				NLog.e(TAG, e, "doWork()");
			} catch (Exception e) {
				NLog.e(TAG, e, "doWork()");
			} finally {
				// Runs for every attempt, including the return paths, so streams are closed and
				// the entity consumed before the next try. Clearing requestBase keeps a later
				// cancelWork from aborting a finished request.
				IOUtils.closeQuietly(gzipInputStream);
				IOUtils.closeQuietly(originInStream);
				if (entitiy != null) {
					try {
						entitiy.consumeContent();
					} catch (IOException e) {
					}
				}
				if (requestBase != null) {
					requestBase = null;
				}
			}
			// An interrupt during the wait is swallowed and retried is skipped, so that pass does
			// not use up a retry.
			try {
				Thread.sleep(retryPolicy.getRetryInterval());
				retryPolicy.retried();
			} catch (InterruptedException e) {
			}
		}
		// Reached once the retry count runs out without any response having been received.
		notifyErrorAndRemoveListeners(-3000, null);
	}

	@Override
	protected boolean isRedirect(int responseCode) {
		// Counts 301, 302, 303 and 307 as redirects.
		return responseCode == HttpURLConnection.HTTP_MOVED_TEMP
				|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
				|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
				|| responseCode == 307;
	}

	/**
	 * Returns a {@link HttpClient} which only one instance should exist.
	 */
	public static synchronized HttpClient getHttpClient() {
		// Builds the shared client lazily under the class lock so concurrent workers get the same
		// instance.
		if (client == null) {
			client = createHttpClient();
		}
		return client;
	}

	/**
	 * Stores each Set-Cookie header in the WebView CookieManager under the request url, syncing
	 * after every cookie.
	 */
	protected void setResponsedCookie(HttpResponse response) {
		Header[] headers = response.getHeaders("set-cookie");
		if (headers != null && headers.length > 0) {
			CookieManager cookieManager = CookieManager.getInstance();
			for (Header cookie : headers) {
				cookieManager.setCookie(url, cookie.getValue());
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * HttpClient 생성기.
	 */
	public static HttpClient createHttpClient() {
		// Sets HTTP/1.1, up to 200 pooled connections, the connectionTimeout and soTimeout values,
		// no stale-connection check and TCP_NODELAY.
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		ConnManagerParams.setMaxTotalConnections(params, 200);
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		// Disable Naggle's Algorithm
		HttpConnectionParams.setTcpNoDelay(params, true);

		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The thread-safe connection manager lets the one client serve many worker threads at
			// once; if setup throws, a default client without these params is used instead.
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		// Assigns the static field as well as returning it, so a direct call replaces the shared
		// client.
		return client;
	}

	/**
	 * expired 된 connection과 idle 중인 connection을 close.
	 * 
	 * @param shutdown
	 *            httpClient를 완전히 shutdown할지 flag.
	 */
	public static void closeHttpClient(boolean shutdown) {
		HttpClient httpClient = getHttpClient();
		if (httpClient != null) {
			ClientConnectionManager mgr = httpClient.getConnectionManager();
			mgr.closeExpiredConnections();
			mgr.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			if (shutdown) {
				mgr.shutdown();
				// The field is cleared only if it still holds this client, so a client created by
				// another thread in the meantime is kept. Clearing it lets the next getHttpClient
				// build a fresh one.
				synchronized (HttpClientWorker.class) {
					if (client == httpClient) {
						client = null;
					}
				}
			}
		}
	}

	/**
	 * Writes the headers of POST or GET.
	 * 
	 * @param requestBase
	 *            the {@link HttpRequestBase}
	 */
	private void writeHeaders(HttpRequestBase requestBase) {
		requestBase.setHeader("Accept-Encoding", "gzip");

		requestBase.setHeader("Connection", "Keep-Alive");

		// User-Agent and Cookie defaults are skipped when the caller supplied their own. Caller
		// headers are set last, so setHeader lets them replace anything set here.
		if (!hasHeader("User-Agent")) {
			requestBase.setHeader("User-Agent", userAgent);
		}

		/**
		 * Prepare Cookie.
		 */
		if (shouldSetCookieManually && !hasHeader("Cookie")) {
			String sCookie = getCookie(url);

			if (StringUtils.isNotEmpty(sCookie)) {
				requestBase.setHeader("Cookie", sCookie);
			}
		}

		// 유저 정의 헤더 전송.
		if (hasHeader()) {
			for (String key : requestHeaders.keySet()) {
				String value = requestHeaders.get(key);
				requestBase.setHeader(key, value);
			}
		}
	}

	/**
	 * POST 파라미터를 쓴다.
	 * 
	 * @param allParams
	 *            stored parameters.
	 */
	private AbstractHttpEntity writeFields(List<NameValuePair> allParams) {
		AbstractHttpEntity entity = null;

		ArrayList<Part> partArray = new ArrayList<Part>();

		// The timeouts are written into the shared client's params, so they apply to every request
		// that client runs afterward, not just this one.
		HttpClient httpClient = getHttpClient();
		HttpParams httpParams = httpClient.getParams();

		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);

		// Uploads get a 10 second connect timeout and a 60 second read timeout in place of the
		// configured values.
		if (hasAttachments()) {
			httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			if (allParams != null && allParams.size() > 0) {
				for (NameValuePair pair : allParams) {
					partArray.add(new StringPart(pair.getName(), pair.getValue(), HTTP.UTF_8));
				}
			}

			totalFileSize = 0;
			totalSentFileSize = 0;
			singleFileSentSize = 0;

			// A single attachment uses fileKey as its part name and 0 as its progress id. Several
			// attachments append their index to fileKey and use that index as the id.
			if (isSingleAttach()) {
				try {
					Attachment a = attachments.get(0);
					File file = a.file;
					totalFileSize = a.size;
					FilePart filePart = new FilePart(fileKey, file, a.offset);
					filePart.setListener(0, listener);
					partArray.add(filePart);
				} catch (FileNotFoundException e) {
					NLog.e(TAG, e, "writeFields()");
				}
			} else {
				for (Attachment a : attachments) {
					File file = a.file;
					totalFileSize += a.size;
					try {
						FilePart filePart = new FilePart(fileKey + a.index, file, a.offset);
						filePart.setListener(a.index, listener);
						partArray.add(filePart);
					} catch (FileNotFoundException e) {
						NLog.e(TAG, e, "writeFields()");
					}
				}
			}

			int count = partArray.size();
			Part[] parts = new Part[count];
			for (int i = 0; i < count; i++) {
				parts[i] = partArray.get(i);
			}
			entity = new MultipartEntity(parts);
		} else {

			try {
				// Without attachments the params go out as a UTF-8 form body; if the encoding
				// fails, null is returned and the POST has no entity.
				entity = new UrlEncodedFormEntity(allParams, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				NLog.e(TAG, e, "writeFields()");
			}

		}
		return entity;
	}

	/**
	 * Reads the response headers into responseHeaders.
	 * 
	 * @param response
	 *            the {@link HttpResponse}.
	 */
	private void readHeaders(HttpResponse response) {
		// Headers from every successful response are merged into one map; for a repeated name, the
		// last value wins.
		if (responseHeaders == null) {
			responseHeaders = new HashMap<String, String>();
		}
		Header[] buf = response.getAllHeaders();
		for (Header h : buf) {
			responseHeaders.put(h.getName(), h.getValue());
		}
	}

	private void setFileResponseProcessorDataIfNeeded(long length) {
		FileResponseProcessor processor = (FileResponseProcessor) responseProcessor;
		// Content-Length fills in the file size only when the processor has none yet; HttpEntity
		// reports a negative length when the size is unknown.
		if (processor.getFileSiez() <= 0) {
			processor.setFileSize(length);
		}
		if (!listenerList.isEmpty()) {
			processor.setListeners(handler, listenerList);
		}
	}

	private void printRequestHeaders(HttpRequestBase httpRequest) {
		// Logged only when DEBUG is set, and Cookie values are replaced with *** so they never
		// reach the log.
		if (DEBUG) {
			Header[] buf = httpRequest.getAllHeaders();
			if (buf != null && buf.length > 0) {
				NLog.i(TAG, "========== Request Headers %s ==========", Uri.parse(url).getPath());
				for (Header h : buf) {
					// 쿠키 값은 로그에 남기지 않는다.
					String value = "Cookie".equalsIgnoreCase(h.getName()) ? "***" : h.getValue();
					NLog.i(TAG, "%s: %s", h.getName(), value);
				}
				NLog.i(TAG, "---------- Request Headers %s ----------", Uri.parse(url).getPath());
			}
		}
	}

	private void printResponseHeaders(HttpResponse response) {
		// Same dump as for the request, masking Set-Cookie values.
		if (DEBUG) {
			Header[] buf = response.getAllHeaders();
			if (buf != null && buf.length > 0) {
				NLog.i(TAG, "========== Response %s ==========", Uri.parse(url).getPath());
				for (Header h : buf) {
					// 쿠키 값은 로그에 남기지 않는다.
					String value = "Set-Cookie".equalsIgnoreCase(h.getName()) ? "***" : h.getValue();
					NLog.i(TAG, "%s: %s", h.getName(), value);
				}
				NLog.i(TAG, "---------- Response %s ----------", Uri.parse(url).getPath());
			}
		}
	}
}
