/*
 * Runs HttpWorker end to end against a local JDK HttpServer under Robolectric. Each test registers
 * a path with serve, builds a worker, attaches a Recorder and runs it through run, which waits for
 * the worker and then drains the main looper so the queued callbacks arrive. The assertions then
 * compare the callbacks with what the handler recorded per path in requests, requestHeaders and
 * hits. JUnit makes a new instance per test, so these maps and the server start empty each time,
 * while HttpWorker's cookies and CookieManager are static and have to be reset by the tests that
 * change them.
 */
package com.naver.android.base.worker.http;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.android.base.BaseApplication;
import com.naver.android.base.image.ImageCache;
import com.naver.android.base.image.ImageCacheManager;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.listener.ProgressHttpListener;
import com.naver.android.base.worker.http.policy.OneRetryPolicy;
import com.naver.android.base.worker.http.processor.FileResponseProcessor;
import com.naver.android.base.worker.http.processor.GsonResponseProcessor;
import com.naver.android.base.worker.http.processor.ImageCacheResponseProcessor;
import com.naver.android.base.worker.http.processor.SimpleXmlResponseProcessor;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HttpWorkerTest.App.class)
public class HttpWorkerTest {
    /**
     * The smallest reply SimpleXmlResponseProcessor turns into a BaseNDriveResult, with result
     * code 0 and message "ok" as the GET test asserts.
     */
    private static final String XML_OK = "<data><result><resultcode>0</resultcode><message>ok</message></result></data>";

    /**
     * The base library's start, as the app's Application runs it.
     */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            // CookieSyncManager.getInstance throws unless createInstance ran first, so it is made
            // at application start, before any worker asks for cookies.
            CookieSyncManager.createInstance(this);
            // the base library's default, which the app's Application of an earlier test may have changed
            HttpWorker.setShouldSetCookieManually(true);
        }
    }

    /**
     * A new server per test, on a port chosen at start; base is its root URL with no trailing
     * slash.
     */
    private HttpServer server;
    private String base;
    /**
     * Per path: the requests seen ("METHOD query\nheaders\nbody").
     */
    private final Map<String, List<String>> requests = new ConcurrentHashMap<String, List<String>>();
    /**
     * Per path, the headers of the most recent request only, with lower-cased names; each hit
     * overwrites them.
     */
    private final Map<String, Map<String, String>> requestHeaders = new ConcurrentHashMap<String, Map<String, String>>();
    /**
     * Per path, the number of requests so far; the handler also uses it to pick which body to
     * answer with.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still running.
        server.stop(0);
    }

    /**
     * Answers path with status and, per hit, the next body of bodies (the last one repeats).
     */
    private void serve(final String path, final int status, final Map<String, String> headers, final byte[]... bodies) {
        // The counter and the request list are set up before the context exists, so the handler
        // never finds them missing.
        hits.put(path, new AtomicInteger());
        requests.put(path, new CopyOnWriteArrayList<String>());
        server.createContext(path, (HttpExchange exchange) -> {
            // getAndIncrement returns the count before this hit, so the first request gets 0 and
            // answers with bodies[0].
            int hit = hits.get(path).getAndIncrement();
            // The whole request body is read before anything is answered.
            byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
            Map<String, String> seen = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                // Names are lower-cased so lookups like "x-test" and "cookie" don't depend on the
                // case sent; repeated values are joined with commas.
                seen.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            requestHeaders.put(path, seen);
            // The entry is the method, the raw query (the text "null" when the URL has none) and
            // the body decoded as ISO-8859-1, which maps each byte to one char so binary uploads
            // survive.
            requests.get(path).add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n"
                    + new String(body, "ISO-8859-1"));
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    exchange.getResponseHeaders().add(h.getKey(), h.getValue());
                }
            }
            // With two bodies, hit 0 gets bodies[0] and hits 1, 2 and on get bodies[1]; with one
            // body every hit gets it.
            byte[] answer = bodies[Math.min(hit, bodies.length - 1)];
            // For HttpExchange a length of 0 means a chunked body and -1 means none, so an empty
            // answer is sent as -1.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            // Closing the response stream ends the exchange.
            out.close();
        });
    }

    /**
     * Listener that logs each callback in order and keeps the last response, error code and error
     * body plus every progress value; onMainThread is ANDed on each callback, so one call off the
     * main looper leaves it false.
     */
    private static class Recorder implements ProgressHttpListener {
        final List<String> calls = new ArrayList<String>();
        Object response;
        String errorBody;
        int errorCode;
        long lastProgress = -1;
        final List<Long> progresses = new ArrayList<Long>();
        boolean onMainThread = true;

        @Override
        public void onSuccess(Object response) {
            record("success");
            this.response = response;
        }

        @Override
        public void onError(int errorCode, InputStream data) {
            record("error");
            this.errorCode = errorCode;
            try {
                // The error stream is read inside the callback; a null stream is recorded as null,
                // and read failures are rethrown unchecked since the method declares no checked
                // exceptions.
                errorBody = data == null ? null : IOUtils.toString(data, "UTF-8");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onCancel() {
            record("cancel");
        }

        @Override
        public void onProgress(long index, long progress, long secondaryProgress) {
            // Progress calls are checked for the main looper too, but are not added to calls, so a
            // call list of ["success"] ignores them.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            lastProgress = progress;
            progresses.add(progress);
        }

        private void record(String call) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            calls.add(call);
        }
    }

    /**
     * Runs the worker as the app does and lets the main thread deliver the callbacks.
     */
    private static void run(HttpWorker worker) throws InterruptedException {
        // The worker runs on WorkerManager's threads, not here; its callbacks are posted to the
        // main looper, which Robolectric only runs when told.
        WorkerManager.getInstance().executeWorker(worker);
        long end = System.currentTimeMillis() + 20000;
        // Polls every 10 ms for up to 20 s; a canceled or timed-out worker leaves the loop too but
        // then fails the assertion below.
        while (!worker.isCompleted() && !worker.isCanceled() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("worker finished", worker.isCompleted());
        // idle runs everything queued on the main looper, which is when the Recorder sees its
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(String text) {
        // Encodes as UTF-8 whatever the platform default is.
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void getSendsParamsHeadersAndCookiesAndParsesXmlOnTheMainThread() throws Exception {
        // The reply sets a cookie and a custom header, to check that the worker keeps response
        // headers and stores cookies.
        Map<String, String> reply = new HashMap<String, String>();
        reply.put("Set-Cookie", "sid=xyz; Path=/");
        reply.put("X-Reply", "r");
        serve("/GetInfo.ndrive", 200, reply, bytes(XML_OK));
        String url = base + "/GetInfo.ndrive?fixed=1";
        // Clears cookies left by earlier tests, so the Cookie header holds exactly the stored and
        // the added one.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setCookie(url, "stored=1");
        // addCookie is static; the finally block sets it to an empty value whether or not the run
        // fails.
        HttpWorker.addCookie("added", "2");

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(url);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", "a b&c");
        worker.setParams(params);
        worker.addParam(new BasicNameValuePair("n", "1"));
        worker.addHeader("X-Test", "v");
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        try {
            run(worker);
        } finally {
            HttpWorker.addCookie("added", "");
        }

        assertEquals(Arrays.asList("success"), recorder.calls);
        assertTrue(recorder.onMainThread);
        BaseNDriveResult result = (BaseNDriveResult) recorder.response;
        assertEquals(0, result.getResultCode());
        assertEquals("ok", result.getResultMessage());

        // The URL's own query comes first, then the params map, then addParam; the space is sent
        // as %20 and & as %26, and a GET has an empty body, so the entry ends at the newline.
        assertEquals("GET fixed=1&name=a%20b%26c&n=1\n", requests.get("/GetInfo.ndrive").get(0));
        Map<String, String> headers = requestHeaders.get("/GetInfo.ndrive");
        assertEquals("v", headers.get("x-test"));
        // The CookieManager cookie for the URL comes first, then the added one, joined by "; ".
        assertEquals("stored=1; added=2", headers.get("cookie"));
        assertNotNull(headers.get("user-agent"));

        String replyHeader = null;
        // The key is compared ignoring case, since the case of a name as received is not fixed
        // here.
        for (Map.Entry<String, String> h : worker.getResponseHeaders().entrySet()) {
            if ("X-Reply".equalsIgnoreCase(h.getKey())) {
                replyHeader = h.getValue();
            }
        }
        assertEquals("r", replyHeader);
        // The Set-Cookie reply was saved into CookieManager for the same URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("sid=xyz"));
    }

    @Test
    public void postSendsTheFormInTheBodyAndParsesJson() throws Exception {
        serve("/Set.ndrive", 200, null, bytes("{\"resultcode\":3,\"message\":\"done\"}"));
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/Set.ndrive?q=1");
        worker.setMethod(HttpWorker.HttpMethods.POST);
        worker.addParam(new BasicNameValuePair("path", "/my folder"));
        worker.setResponseProcessor(new GsonResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);

        assertEquals(Arrays.asList("success"), recorder.calls);
        assertEquals(3, ((BaseNDriveResult) recorder.response).getResultCode());
        // On POST the URL's query moves into the form body after the added param, so the wire
        // query is "null"; "/" is sent as %2F.
        assertEquals("POST null\npath=%2Fmy%20folder&q=1", requests.get("/Set.ndrive").get(0));
        assertTrue(requestHeaders.get("/Set.ndrive").get("content-type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void anHttpErrorIsReportedOnceWithItsBodyAndNotRetried() throws Exception {
        // A 404 with a retry policy set still hits the server once: an HTTP error status goes
        // straight to onError with its body.
        serve("/missing", 404, null, bytes("not here"));
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/missing");
        worker.setRetryPolicy(new OneRetryPolicy());
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);

        assertEquals(Arrays.asList("error"), recorder.calls);
        assertEquals(404, recorder.errorCode);
        assertEquals("not here", recorder.errorBody);
        assertEquals(1, hits.get("/missing").get());
    }

    @Test
    public void aFailedTryIsRetriedUntilThePolicyRunsOut() throws Exception {
        // The first answer is cut-off XML, which fails to parse; the retry gets XML_OK, so the
        // listener sees only success after two hits.
        serve("/flaky", 200, null, bytes("<data><result>"), bytes(XML_OK));
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/flaky");
        worker.setRetryPolicy(new OneRetryPolicy());
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);
        assertEquals(Arrays.asList("success"), recorder.calls);
        assertEquals(2, hits.get("/flaky").get());

        // Here every answer is cut off: the first try and its one retry both fail, after which
        // onError gets -3000 and no more requests are sent.
        serve("/broken", 200, null, bytes("<data><result>"));
        worker = HttpWorker.createWorker();
        worker.setUrl(base + "/broken");
        worker.setRetryPolicy(new OneRetryPolicy());
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);
        assertEquals(Arrays.asList("error"), recorder.calls);
        assertEquals(-3000, recorder.errorCode);
        assertEquals(2, hits.get("/broken").get());
    }

    @Test
    public void multipartUploadSendsFieldsAndTheFileFromItsOffset() throws Exception {
        // The file holds "0123456789" and is attached from offset 4, so the part must carry
        // "456789".
        serve("/upload", 200, null, bytes(XML_OK));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileUtils.writeStringToFile(file, "0123456789", "UTF-8");

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/upload");
        worker.setMethod(HttpWorker.HttpMethods.POST);
        worker.addParam(new BasicNameValuePair("dstresource", "/photos/"));
        worker.setFileKey("Filedata");
        worker.setAttachment(0, file, 4);
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);

        assertEquals(Arrays.asList("success"), recorder.calls);
        assertEquals(100, recorder.lastProgress);
        assertTrue(recorder.onMainThread);
        String contentType = requestHeaders.get("/upload").get("content-type");
        // The boundary is read from the Content-Type header, as the worker picks its own per
        // request.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String body = requests.get("/upload").get(0);
        // Drops the "POST null" line of the recorded entry, leaving only the raw body.
        body = body.substring(body.indexOf('\n') + 1);
        // The text field comes first, then the file part with its filename and a generic binary
        // type, then the closing boundary with its trailing dashes.
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"dstresource\"\r\n\r\n/photos/\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"Filedata\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n456789\r\n"
                + "--" + boundary + "--\r\n", body);
    }

    @Test
    public void aRetriedUploadCountsItsProgressFromTheStartAgain() throws Exception {
        // The first upload's answer fails to parse, so the worker retries and the second answer
        // succeeds.
        serve("/upload", 200, null, bytes("<data><result>"), bytes(XML_OK));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        FileUtils.writeByteArrayToFile(file, new byte[100000]);

        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/upload");
        worker.setMethod(HttpWorker.HttpMethods.POST);
        worker.setFileKey("Filedata");
        worker.setAttachment(0, file, 0);
        worker.setRetryPolicy(new OneRetryPolicy());
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);

        assertEquals(Arrays.asList("success"), recorder.calls);
        // The first try reports 32, 65, 98 and 100 for the 100000 bytes; the retry starts again at
        // 32 instead of staying at 100.
        assertEquals(Arrays.asList(32L, 65L, 98L, 100L, 32L, 65L, 98L, 100L), recorder.progresses);
    }

    @Test
    public void downloadsGoToTheFileAndPhotosToTheImageCache() throws Exception {
        byte[] content = new byte[100000];
        // Bytes 0 to 255 repeating, so a shifted or reordered copy would not compare equal.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        serve("/DoDownload.ndrive", 200, null, content);

        // The target lies in a subdirectory that does not exist before the download.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down/file.bin");
        HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/DoDownload.ndrive");
        worker.setResponseProcessor(new FileResponseProcessor(target));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        run(worker);
        assertEquals(Arrays.asList("success"), recorder.calls);
        // The response is the byte count as a Long; assertEquals with an Object uses Long.equals,
        // so an Integer 100000 would fail.
        assertEquals((long) content.length, recorder.response);
        assertTrue(recorder.lastProgress > 0);
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));

        // The extra query gives a different URL, used as the image cache key for the same body.
        String photoUrl = base + "/DoDownload.ndrive?photo=1";
        ImageCache cache = ImageCacheManager.getInstance().getImageCache();
        worker = HttpWorker.createWorker();
        worker.setUrl(photoUrl);
        // This worker has no listener; only the file in the disk cache is checked.
        worker.setResponseProcessor(new ImageCacheResponseProcessor(cache, photoUrl));
        run(worker);
        assertArrayEquals(content, FileUtils.readFileToByteArray(new File(cache.getFilePathFromDiskCache(photoUrl))));
        // Removing the entry leaves no path for the key, so the next test starts without it.
        ImageCacheManager.getInstance().removeCache(photoUrl);
        assertNull(cache.getFilePathFromDiskCache(photoUrl));
    }

    @Test
    public void aCanceledRequestEndsInOnCancelOnly() throws Exception {
        final Object gate = new Object();
        // A one-element array so the lambda can flip it; it is only read and written while holding
        // gate.
        final boolean[] open = {false};
        hits.put("/slow", new AtomicInteger());
        // The handler counts the hit and then blocks until the test opens the gate, keeping the
        // request in flight while cancel is called.
        server.createContext("/slow", (HttpExchange exchange) -> {
            hits.get("/slow").incrementAndGet();
            synchronized (gate) {
                while (!open[0]) {
                    try {
                        gate.wait();
                    } catch (InterruptedException e) {
                        // An interrupted handler returns without replying.
                        return;
                    }
                }
            }
            byte[] answer = bytes(XML_OK);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });

        final HttpWorker worker = HttpWorker.createWorker();
        worker.setUrl(base + "/slow");
        worker.setResponseProcessor(new SimpleXmlResponseProcessor<BaseNDriveResult>(BaseNDriveResult.class));
        Recorder recorder = new Recorder();
        worker.addListener(recorder);
        // executeSync runs the request on this new thread rather than through WorkerManager, so
        // the test can cancel while it is blocked.
        Thread thread = new Thread(worker::executeSync);
        thread.start();
        // Waits until the server has the request, so cancel hits a request in progress, not one
        // not yet sent.
        while (hits.get("/slow").get() == 0) {
            Thread.sleep(10);
        }
        assertTrue(worker.cancel());
        // Opening the gate lets the server answer and the worker thread finish after the cancel.
        synchronized (gate) {
            open[0] = true;
            gate.notifyAll();
        }
        // Waits up to 10 s for the worker thread, then drains the main looper for any posted
        // callbacks.
        thread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        // Though the server answered XML_OK, a canceled worker reports neither success nor error
        // and does not count as completed.
        assertEquals(Arrays.asList("cancel"), recorder.calls);
        assertFalse(worker.isCompleted());
    }
}
