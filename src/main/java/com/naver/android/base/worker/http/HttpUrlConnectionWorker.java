/*
 * Runs one HTTP GET or POST through HttpURLConnection for the HttpWorker base, with retries, a
 * single manual redirect hop, WebView cookie syncing and multipart file upload with progress.
 * doWork builds the URI and calls createConnection, which sets timeouts, method, content type,
 * fixed-length streaming and custom headers and then connects. doWork then writes the POST body
 * with writeFields, reads the status, collects headers into responseHeaders, and hands the body
 * stream or an error code to the listeners. The live connection, the upload counters and the
 * method field are state shared by these steps, so createConnection must run before writeFields
 * for upload progress to have its totals. Cancel and interrupt checks sit before the writes, so a
 * cancelled job stops quietly.
 */
package com.naver.android.base.worker.http;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MapUtils;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.policy.RetryPolicy;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.base.worker.http.processor.NoResponseProcessor;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;

/**
 * {@link java.net.HttpURLConnection} 동작을 구현한 class
 */
public class HttpUrlConnectionWorker extends HttpWorker {

    /**
     * Size of the buffered stream wrappers and of each chunk read from an attachment; a
     * 100000-byte file goes out in four writes (3 × 32768 + 1696).
     */
    private static final int BUFFER_SIZE = 32768;
    private static final String TAG = "HttpUrlConnectionWorker";

    /**
     * Connection of the attempt in progress; set by createConnection or the redirect branch, and
     * reset to null in doWork's finally so each retry opens a fresh one.
     */
    private HttpURLConnection httpUrlConnection;

    // 업로드 파일 사이즈 체크
    private long totalFileSize;
    /**
     * Bytes of all attachments counted as sent: starts at the sum of their offsets in
     * createConnection and grows by each chunk in writeFileField; divided by totalFileSize to get
     * the overall percent.
     */
    private long totalFileSentSize;
    /**
     * Length of the file now being written, reset per attachment; the per-file percent is
     * singleFileSentSize*100/singleFileSize, e.g. 50000 of 200000 bytes gives 25.
     */
    private long singleFileSize;
    private long singleFileSentSize;

    /**
     * Random tag in 0..99, drawn at each doWork start and printed in log lines to tell requests
     * apart; it is not unique.
     */
    private int tempId;

    /**
     * Passes the handler to HttpWorker and, below Froyo, turns off keep-alive process-wide before
     * any connection is opened.
     */
    public HttpUrlConnectionWorker(Handler handler) {
        super(handler);

        disableConnectionReuseIfNecessary();
    }

    /**
     * Stops the response processor first, then interrupts the running task through
     * future.cancel(true), which makes the isInterrupted checks in doWork and the writers return
     * early, and finally tells listeners about the cancel and drops them.
     */
    @Override
    protected void cancelWork() {
        NLog.d(TAG, "[%s] cancelWork()", tempId);

        if (responseProcessor != null) {
            responseProcessor.cancel();
        }

        if (future != null) {
            future.cancel(true);
        }

        notifyCancelAndrRemoveListeners();
    }

    /**
     * Each pass of the loop is one full attempt; it returns on success, on an HTTP error status or
     * on a null connection, and only thrown exceptions fall through to the sleep and retry.
     */
    @Override
    protected void doWork() {
        tempId = new Random().nextInt(100);

        // Preconditions fail fast with fixed codes, -2000 with no network and -1000 for an empty
        // URL, without using a retry.
        if (!isNetworkAvailable()) {
            notifyErrorAndRemoveListeners(-2000, null);
            return;
        }
        if (StringUtils.isEmpty(url)) {
            notifyErrorAndRemoveListeners(-1000, null);
            return;
        }

        // Parameters are gathered once and the same list is reused by every retry, including pairs
        // the POST branch appends to it.
        List<NameValuePair> params = getAllParams();
        doPreload(params);

        // Defaults are filled in so the loop and the success path never see a null policy or
        // processor.
        if (retryPolicy == null) {
            retryPolicy = RetryPolicy.getDefault();
        }

        if (responseProcessor == null) {
            responseProcessor = new NoResponseProcessor();
        }

        // Keeps the caller's method, because a redirect switches method to GET and the finally
        // block restores it before the next retry.
        HttpMethods requestMethod = method;

        while (retryPolicy.getRemainRetryCount() > 0) {
            if (isCanceled() || Thread.currentThread().isInterrupted()) {
                return;
            }

            // initialize
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;

            // URI with params as its query; GET connects to it, while POST connects to the bare
            // url and sends params in the body.
            Uri uri = buildUriWithParams(url, params);

            NLog.d(TAG, "[%s] %s", tempId, uri.toString());

            long startTime = System.currentTimeMillis();

            try {
                int responseCode;

                switch (method) {
                    case GET:
                        // no-op
                        break;
                    case POST:
                        Map<String, Object> queryParams = getQueryParams(url);

                        if (queryParams != null && !queryParams.isEmpty()) {
                            params.addAll(MapUtils.convertMapToNameValuePairList(queryParams));
                            url = url.substring(0, url.indexOf("?"));
                        }
                }

                // create connection
                httpUrlConnection = createConnection(method == HttpMethods.POST ? url : uri.toString(), params);

                if (httpUrlConnection == null) {
                    // create connection failed.
                    notifyErrorAndRemoveListeners(-1500, null);

                    NeloLog.warn(TAG, String.format("Create connection failed. URL=%s", url));
                    return;
                }

                // The body has to be written before the status is read below, since reading the
                // response ends the request.
                if (method == HttpMethods.POST) {
                    // write post data fields
                    outputStream = new BufferedOutputStream(httpUrlConnection.getOutputStream(), BUFFER_SIZE);
                    writeFields(outputStream, params, false);
                }

                if (isCanceled() || Thread.currentThread().isInterrupted()) {
                    return;
                }

                // read & write (download)
                try {
                    responseCode = httpUrlConnection.getResponseCode();

                } catch (IOException e) {
                    // If the first status read throws IOException it is read once more; a second
                    // failure escapes to the outer catch and leads to a retry.
                    NLog.w(TAG, e, "HttpUrlConnection.getResponseCode()");
                    responseCode = httpUrlConnection.getResponseCode();
                }

                NLog.d(TAG, "[%s] RESPONSE : %sms, CODE=%s, MESSAGE=%s", tempId,
                        (System.currentTimeMillis() - startTime), responseCode,
                        httpUrlConnection.getResponseMessage());

                // Only 301, 302 and 303 are handled, by one extra GET to the Location header; a
                // redirect without Location falls through and is reported below as an error
                // status.
                if (isRedirect(responseCode)) {
                    String newUrl = httpUrlConnection.getHeaderField("Location");
                    if (StringUtils.isNotEmpty(newUrl)) {
                        // redirect url 이 있는 경우 redirect url 로 새로운 요청
                        method = HttpMethods.GET;

                        httpUrlConnection.disconnect();
                        httpUrlConnection = createConnection(newUrl, null);

                        if (httpUrlConnection == null) {
                            // create connection failed.
                            notifyErrorAndRemoveListeners(-1500, null);

                            NeloLog.warn(TAG, String.format("Create connection failed. URL=%s", url));
                            return;
                        }

                        // read & write (download)
                        responseCode = httpUrlConnection.getResponseCode();

                        NLog.d(TAG, "[%s] RESPONSE : %sms, CODE=%s, MESSAGE=%s", tempId,
                                (System.currentTimeMillis() - startTime), responseCode,
                                httpUrlConnection.getResponseMessage());
                    }
                }

                // Must run before printResponseHeaders, which prints from responseHeaders.
                readHeaders();

                if (shouldUpdateNewCookie) {
                    setResponsedCookie();
                }
                printResponseHeaders(httpUrlConnection);

                // Only 200, 206 and 204 count as success; any other code goes to the listeners
                // with the error stream, or null when there is none, and ends the job without a
                // retry.
                if ((responseCode == HttpURLConnection.HTTP_OK) ||
                        (responseCode == HttpURLConnection.HTTP_PARTIAL) ||
                        (responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                    inputStream = new BufferedInputStream(httpUrlConnection.getInputStream(), BUFFER_SIZE);

                } else {
                    InputStream errorStream = httpUrlConnection.getErrorStream();
                    inputStream = errorStream != null ? new BufferedInputStream(errorStream) : null;

                    notifyErrorAndRemoveListeners(responseCode, inputStream);
                    return;
                }

                // A file processor gets the size and listeners to report download progress itself;
                // otherwise, with local cache on, the body is read fully into a string, cached
                // under url and params, and replayed as a new stream, because the connection
                // stream can be read only once.
                if (responseProcessor instanceof FileResponseProcessor) {
                    setFileResponseProcessorDataIfNeeded();

                } else if (useLocalCache) {
                    String result = IOUtils.toString(inputStream);

                    doCache(url, params, result);

                    inputStream = new BufferedInputStream(IOUtils.toInputStream(result));
                }

                // Restarted so the next log line measures only listener processing time.
                startTime = System.currentTimeMillis();

                // Success is reported only when not cancelled; either way the method returns
                // without retrying.
                if (!isCanceled() && !Thread.currentThread().isInterrupted()) {
                    notifySuccessAndRemoveListener(inputStream);
                }

                NLog.d(TAG, "[%s] PROCESS RESPONSE : %sms", tempId, (System.currentTimeMillis() - startTime));
                return;

            } catch (SocketTimeoutException e) {
                // Socket timeouts, other socket errors and every other exception are only logged,
                // so control reaches the retry sleep.
                NLog.e(TAG, e, "[%s] doWork() SocketTimeoutException=%s", tempId, e.toString());

            } catch (SocketException e) {
                NLog.e(TAG, e, "[%s] doWork() SocketException=%s", tempId, e.toString());

            } catch (Exception e) {
                NLog.e(TAG, e, "[%s] doWork() Exception=%s", tempId, e.toString());

            } finally {
                // Runs on every exit, early returns included, so streams are closed, the
                // connection is dropped and method is reset before the next pass.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);

                if (httpUrlConnection != null) {
                    NLog.d(TAG, "[%s] HttpUrlConnection.disconnect()", tempId);
                    httpUrlConnection.disconnect();
                    httpUrlConnection = null;
                }

                method = requestMethod;
            }

            // retry
            try {
                // Waits the policy interval, then counts the attempt; an interrupt skips retried()
                // but restores the flag, so the next pass sees isInterrupted and returns.
                Thread.sleep(retryPolicy.getRetryInterval());
                retryPolicy.retried();
            } catch (InterruptedException e) {
                NLog.d(TAG, "doWork()", e);
                Thread.currentThread().interrupt();
            }
        }

        // Reached only when the retry count runs out, reported as -3000.
        notifyErrorAndRemoveListeners(-3000, null);
    }

    /**
     * 307 and 308 are not treated as redirects here.
     */
    @Override
    protected boolean isRedirect(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER;
    }

    /**
     * Copies each Set-Cookie value into the WebView CookieManager under url, syncing after every
     * cookie, so WebView pages see cookies set by this request.
     */
    protected void setResponsedCookie() {
        List<String> cookies = httpUrlConnection.getHeaderFields().get("set-cookie");
        if (cookies != null && !cookies.isEmpty()) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String c : cookies) {
                cookieManager.setCookie(url, c);
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Disables HTTP keep-alive on versions before Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Opens and connects a connection for url with the method taken from the method field; params
     * are used only to size a multipart body.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private HttpURLConnection createConnection(String url, List<NameValuePair> params) throws IOException {
        if (url == null) {
            return null;
        }

        HttpURLConnection urlConnection;

        URL connectURL = new URL(url);

        if (connectURL.getProtocol().equalsIgnoreCase("https")) {
            // keeps the platform's default hostname verification
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connectURL.openConnection();
            urlConnection = httpsUrlConnection;
        } else {
            urlConnection = (HttpURLConnection) connectURL.openConnection();
        }

        if (hasAttachments()) {
            // Uploads get fixed 10 s connect and 60 s read timeouts; other requests use the
            // configured connectionTimeout and soTimeout.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(60000);

        } else {
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(soTimeout);
        }

        urlConnection.setInstanceFollowRedirects(true);
        // This static call changes the default for every HttpURLConnection in the process, not
        // only this one.
        HttpURLConnection.setFollowRedirects(true);

        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);

        // close the connection after each request
        if (VersionUtils.hasHoneycombMR2()) {
            // From Honeycomb MR2 on, asks the server to close the socket after the response.
            urlConnection.setRequestProperty("Connection", "close");
        }

        switch (method) {
            case GET:
                urlConnection.setRequestMethod("GET");
                break;
            case POST:
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                urlConnection.setRequestMethod("POST");

                if (hasAttachments()) {
                    // Fixed-length streaming needs the exact body size before writing: a dry run
                    // measures boundaries, text parts and file part headers, and each attachment
                    // adds its remaining bytes, e.g. 300 bytes of text plus a 1000-byte file
                    // resumed at offset 400 gives 900.
                    long postDataLength = calculateTextByteLength(params);
                    totalFileSize = 0;
                    totalFileSentSize = 0;
                    for (Attachment attachment : attachments) {
                        postDataLength += attachment.size - attachment.offset;

                        // for monitoring
                        totalFileSize += attachment.size;
                        // Offsets count as already sent, so a resumed upload starts its progress
                        // above zero.
                        totalFileSentSize += attachment.offset;
                    }

                    urlConnection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", "*****b*o*u*n*d*a*r*y*****"));

                    // Before KitKat only the int overload exists, so the length is clamped to
                    // Integer.MAX_VALUE.
                    if (VersionUtils.hasKitkat()) {
                        urlConnection.setFixedLengthStreamingMode(postDataLength);
                    } else {
                        urlConnection.setFixedLengthStreamingMode((int) Math.min(postDataLength, Integer.MAX_VALUE));
                    }

                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }
                break;
        }

        // 전송할 Custom Header 설정
        writeHeaders(urlConnection);

        printRequestHeaders(urlConnection);

        // connect
        urlConnection.connect();

        return urlConnection;
    }

    /**
     * 텍스트만 체크한 post data 사이즈 계산해서 리턴하는 함수
     */
    private long calculateTextByteLength(List<NameValuePair> params) {
        // Runs writeFields into memory with the dry-run flag, so boundaries, text fields and file
        // part headers are written but file contents are not; the size is read after writeFields
        // has flushed the buffer.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);

        writeFields(bos, params, true);

        long streamingSize = baos.size();

        IOUtils.closeQuietly(bos);
        IOUtils.closeQuietly(baos);

        return streamingSize;
    }

    /**
     * User-Agent and the manual Cookie are added only when the caller set none; custom headers are
     * applied last, so the caller's values win.
     */
    private void writeHeaders(HttpURLConnection urlConnection) {
        if (!hasHeader("User-Agent")) {
            urlConnection.setRequestProperty("User-Agent", userAgent);
        }

        if (shouldSetCookieManually && !hasHeader("Cookie")) {
            String cookie = getCookie(url);
            if (StringUtils.isNotEmpty(cookie)) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
        }

        if (hasHeader()) {
            for (String key : requestHeaders.keySet()) {
                String value = requestHeaders.get(key);
                urlConnection.setRequestProperty(key, value);
            }
        }
    }

    /**
     * POST Field 를 기록한다.
     */
    private void writeFields(OutputStream output, List<NameValuePair> params, boolean okToCalculateTextLength) {
        // With attachments, each text param becomes its own part, then come the file parts, named
        // fileKey for one file or fileKey1, fileKey2 and so on for several, and then the closing
        // boundary. Without attachments, the body is the same encoded query string that
        // buildUriWithParams produces for GET.
        if (hasAttachments()) {
            // TextField 를 먼저 넣는다.
            if (params != null && params.size() > 0) {
                for (NameValuePair param : params) {
                    writeFormField(output, param.getName(), param.getValue());
                }
            }

            if (isSingleAttach()) {
                // 단일 첨부일 경우 fileKey 그대로 전달
                writeFileField(output, fileKey, attachments.get(0), null, okToCalculateTextLength);

            } else {
                for (int i = 0; i < attachments.size(); i++) {
                    writeFileField(output, fileKey + (i + 1), attachments.get(i), null, okToCalculateTextLength);
                }
            }

            try {
                writeBytes(output, "--*****b*o*u*n*d*a*r*y*****--\r\n");
            } catch (IOException e) {
                NLog.e(TAG, e, "writeFields()");
            }

        } else {
            Uri uri = buildUriWithParams(url, params);

            String query = uri.getEncodedQuery();

            try {
                writeBytes(output, query);
            } catch (IOException e) {
                NLog.e(TAG, e, "writeFields()");
            }
        }

        // The flush is skipped once cancelled.
        try {
            if (!isCanceled() && !Thread.currentThread().isInterrupted()) {
                output.flush();
            }
        } catch (IOException e) {
            NLog.e(TAG, e, "writeFields()");
        }
    }

    /**
     * Post Field 에 실어 보내야 하는 TextData 를 기록한다.
     *
     * @param output 저장 버퍼
     * @param key    name value 값의 key
     * @param value  실제 text
     */
    private void writeFormField(OutputStream output, String key, String value) {
        // Each text part is the boundary line, a Content-Disposition line with the name, a blank
        // line, the UTF-8 value and a CRLF.
        if (isCanceled() || Thread.currentThread().isInterrupted()) {
            return;
        }

        try {
            writeBytes(output, "--*****b*o*u*n*d*a*r*y*****\r\n");
            writeBytes(output, String.format("Content-Disposition: form-data; name=\"%s\"%s", key, "\r\n"));
            writeBytes(output, "\r\n");
            writeBytes(output, value);
            writeBytes(output, "\r\n");
        } catch (Exception e) {
            NLog.e(TAG, e, "writeFormField()");
        }
    }

    /**
     * In the dry run only the part header and closing CRLF are written. In the real run the file
     * is skipped to attachment.offset and streamed in BUFFER_SIZE chunks, reporting overall and
     * per-file percent after each chunk. Errors are logged and not rethrown.
     */
    private void writeFileField(OutputStream output, String key, Attachment attachment, String contentType, boolean okToCalculateTextLength) {
        if (isCanceled() || Thread.currentThread().isInterrupted()) {
            return;
        }

        BufferedInputStream fis = null;

        try {
            File file = attachment.file;

            fis = new BufferedInputStream(new FileInputStream(file));

            String fileName = file.getName();

            writeBytes(output, "--*****b*o*u*n*d*a*r*y*****\r\n");
            writeBytes(output, String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"%s",
                    key, fileName, "\r\n"));
            writeBytes(output, "Content-Type: " + (TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType) + "\r\n");
            writeBytes(output, "\r\n");

            if (!okToCalculateTextLength) {
                // calculate file upload size
                singleFileSize = file.length();
                singleFileSentSize = 0;

                if (attachment.offset > 0) {
                    singleFileSentSize += attachment.offset;

                    long len = fis.skip(attachment.offset);
                    NLog.d(TAG, "File skip: %d", len);
                }

                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferSize;

                while (!isCanceled() && !Thread.currentThread().isInterrupted()) {
                    bufferSize = fis.read(buffer, 0, BUFFER_SIZE);
                    if (bufferSize > 0) {
                        output.write(buffer, 0, bufferSize);

                        singleFileSentSize += bufferSize;
                        totalFileSentSize += bufferSize;

                        // With two 100000-byte files, after the first file plus 32768 bytes of the
                        // second: 132768*100/200000 = 66.
                        long progress = (totalFileSentSize * 100) / totalFileSize;
                        long singleFileProgress = (singleFileSentSize * 100) / singleFileSize;

                        notifyProgress(attachment.index, progress, singleFileProgress);
                    } else {
                        break;
                    }
                }
            }

            if (!isCanceled() && !Thread.currentThread().isInterrupted()) {
                writeBytes(output, "\r\n");
            }

        } catch (Exception e) {
            NLog.e(TAG, e, "writeFileField() ");
        } finally {
            IOUtils.closeQuietly(fis);

            // When cancelled, the request body stream itself is closed here, cutting off the
            // upload.
            if (isCanceled() || Thread.currentThread().isInterrupted()) {
                IOUtils.closeQuietly(output);
            }
        }
    }

    /**
     * Once cancelled, every write becomes a no-op; null content is skipped and text is encoded as
     * UTF-8.
     */
    private void writeBytes(OutputStream dataStream, String content) throws IOException {
        if (isCanceled() || Thread.currentThread().isInterrupted()) {
            return;
        }

        if (content != null) {
            dataStream.write(content.getBytes("UTF-8"));
        }
    }

    /**
     * Joins multiple values of one header with ";", e.g. two Set-Cookie lines "a=1" and "b=2"
     * become "a=1;b=2"; the map is created once and reused, so keys from an earlier attempt remain
     * unless overwritten.
     */
    private void readHeaders() {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<>();
        }

        Map<String, List<String>> headerMap = httpUrlConnection.getHeaderFields();
        for (String headerKey : headerMap.keySet()) {
            StringBuilder sb = new StringBuilder();
            List<String> headerValueList = headerMap.get(headerKey);

            for (String headerValue : headerValueList) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(headerValue);
            }
            responseHeaders.put(headerKey, sb.toString());
        }
    }

    /**
     * Without a preset size, the size comes from Content-Length, or -1 when the header is missing
     * or not a number.
     */
    private void setFileResponseProcessorDataIfNeeded() {
        FileResponseProcessor frp = (FileResponseProcessor) responseProcessor;

        // 파일 사이즈가 미리 설정되어 있지 않은 경우 Content-Length 로 Progress 설정
        if (frp.getFileSiez() <= 0) {
            long fileSize = -1;
            try {
                fileSize = Long.parseLong(httpUrlConnection.getHeaderField("Content-Length"));
            } catch (Exception e) {
                // no-op
            }
            frp.setFileSize(fileSize);
        }

        if (!listenerList.isEmpty()) {
            frp.setListeners(handler, listenerList);
        }
    }

    /**
     * Called before connect, since request properties can only be read before the connection is
     * made; it prints only in DEBUG builds.
     */
    private void printRequestHeaders(HttpURLConnection httpUrlConnection) {
        if (DEBUG) {
            Map<String, List<String>> props = httpUrlConnection.getRequestProperties();
            if (props != null) {
                Set<String> keys = props.keySet();
                if (keys.size() > 0) {
                    NLog.i(TAG, "========== Request Headers %s ==========", httpUrlConnection.getURL().getPath());
                    for (String key : keys) {
                        NLog.i(TAG, "%s: %s", key, props.get(key).toString());
                    }
                    NLog.i(TAG, "---------- Request Headers %s ----------", httpUrlConnection.getURL().getPath());
                }
            }
        }
    }

    /**
     * Prints the joined values collected by readHeaders, so it must run after it; it prints only
     * in DEBUG builds.
     */
    private void printResponseHeaders(HttpURLConnection httpUrlConnection) {
        if (DEBUG) {
            Set<String> keys = responseHeaders.keySet();
            if (keys.size() > 0) {
                NLog.i(TAG, "========== Response Headers %s ==========", httpUrlConnection.getURL().getPath());
                for (String key : keys) {
                    NLog.i(TAG, "%s: %s", key, responseHeaders.get(key));
                }
                NLog.i(TAG, "---------- Response Headers %s ----------", httpUrlConnection.getURL().getPath());
            }
        }
    }
}
