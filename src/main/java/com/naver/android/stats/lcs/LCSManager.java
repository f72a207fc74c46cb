/*
 * Reports app sessions to a log server through a process-wide singleton that init configures. Each
 * request, also started by enterForeground, sends an HTTPS GET on a background task carrying the
 * app URL, the last session's length and a hashed device id. Session length comes from start and
 * end times in LCSPrefs: a completed request stores a new start and clears the end, and
 * enterBackground stores the end, so the next request can report the gap. The browser cookie from
 * the first 200 response is saved and sent back with extra cookies, such as the login cookie, from
 * a map shared between threads.
 */
package com.naver.android.stats.lcs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.NaverUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LCSManager {

    private static final String TAG = LCSManager.class.getSimpleName();

    public static final String HOST_REAL = "lcs.example";
    public static final String HOST_ALPHA = "alpha-lcs.example";

    private static final int TIMEOUT = 5000; //5 sec

    private static LCSManager instance = null;

    private Context context;
    private String host;
    private String appUrl;
    private String appName;
    private LCSPrefs prefs;
    /**
     * Set only by init with a non-null context; request and the time savers do nothing while it is
     * false.
     */
    private boolean isInitialized = false;
    /**
     * Name to value pairs appended to the Cookie header, guarded by this instance's lock through
     * the synchronized methods.
     */
    private HashMap<String, String> extraCookies = new HashMap<String, String>();

    private LCSManager() {
    }

    public static LCSManager getInstance() {
        if (instance == null) {
            synchronized (LCSManager.class) {
                if (instance == null) {
                    instance = new LCSManager();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance returns a fresh instance that needs init again, and any extra cookies
     * are lost.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * A null context leaves every field and the initialized flag unchanged; a later call with a
     * context overwrites the earlier settings.
     */
    public void init(Context context, String host, String appUrl, String appName) {
        if (context != null) {
            this.prefs = LCSPrefs.getInstance(context);
            this.context = context;
            this.host = host;
            this.appUrl = appUrl;
            this.appName = appName;
            this.isInitialized = true;
        }
    }

    public void request() {
        if (isInitialized) {
            AsyncTask<Void, Void, Void> requestTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (isInitialized) {
                        String lcsUrl = getLCSUrl();
                        HttpGet request = new HttpGet(lcsUrl);
                        request.setHeader("User-Agent", NaverUtils.getNAppsUserAgent(context, appName));
                        request.setHeader("Cookie", getCookie());
                        NLog.d(TAG,"request() %s", lcsUrl);
                        HttpClient client = null;
                        try {
                            client = createClient();
                            HttpResponse response = client.execute(request);
                            StatusLine sl = response.getStatusLine();
                            if (sl != null) {
                                int statusCode = sl.getStatusCode();
                                if (statusCode == 200) {
                                    // The browser cookie is stored only once; later responses are
                                    // not read while one is kept.
                                    String nnb = prefs.getBCookie();
                                    if(StringUtils.isEmpty(nnb)) {
                                        nnb = getNNB(response.getHeaders("Set-Cookie"));
                                        if(StringUtils.isNotEmpty(nnb)) {
                                            prefs.putBCookie(nnb);
                                        }
                                    }
                                }
                            }
                            // Runs for any status line, not only 200, but is skipped when execute
                            // throws, so a failed request leaves the old start and end times in
                            // place.
                            saveStartTime();
                            resetEndTime();
                        } catch (Exception e) {
                            NLog.w(TAG, e, "request()");
                        } finally {
                            if (client != null) {
                                client.getConnectionManager().shutdown();
                            }
                        }
                    }
                    return null;
                }
            };
            requestTask.execute();
        }
    }

    private String getLCSUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority(host);
        builder.appendPath("m");
        builder.appendQueryParameter("u", appUrl);

        long duration = getDuration();
        if (duration > 0) {
            builder.appendQueryParameter("du", Long.toString(duration));
        }

        String ni = getUniqueDeviceId(context);
        if (StringUtils.isNotEmpty(ni)) {
            builder.appendQueryParameter("ni", ni);
        }
        return builder.build().toString() + "&EOU";
    }

    /**
     * Whole seconds from start to end, e.g. start 1000000 and end 1095500 give 95. Returns 0 when
     * either time is unset or end precedes start, as after a request has reset the end time and
     * before the next enterBackground.
     */
    private long getDuration() {
        long startTime = prefs.getStartTime();
        long endTime = prefs.getEndTime();

        if (startTime == 0 || endTime == 0 || startTime > endTime) {
            return 0;
        } else {
            return (endTime - startTime) / 1000;
        }
    }

    /**
     * Prefers the telephony device id; any exception there, including one from a missing service,
     * falls back to the secure Android id, where two fixed values count as no id. A found id is
     * MD5-hashed and written as unsigned hex without leading zeros; if MD5 is unavailable the raw
     * id is returned.
     */
    private String getUniqueDeviceId(Context c) {
        String imei = null;
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = mTelephonyMgr.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null) {
            imei = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("000000000000000".equals(imei)) {
                imei = null;
            }
            if ("9774d56d682e549c".equals(imei)) {
                imei = null;
            }
        }
        if ( imei != null ) {
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                byte[] data = imei.getBytes();
                m.update(data,0,imei.length());
                BigInteger i = new BigInteger(1,m.digest());
                imei = i.toString(16);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
        return imei;
    }

    /**
     * Joins the stored browser cookie and each extra pair with ";" and no space, e.g.
     * NNB=x;NID_SES=y; the order of extra pairs follows HashMap iteration. Returns an empty string
     * when nothing is stored.
     */
    private synchronized String getCookie() {
        StringBuilder sb = new StringBuilder();
        String nnb = prefs.getBCookie();
        if(StringUtils.isNotEmpty(nnb)) {
            sb.append(nnb);
        }

        if(extraCookies != null && extraCookies.size() > 0) {
            Set<String> keys = extraCookies.keySet();
            for(String key : keys) {
                if(sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(key);
                sb.append("=");
                sb.append(extraCookies.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first Set-Cookie value that begins with NNB=, keeping the whole value with any
     * attributes; a value containing NNB= further in is skipped, and null is returned when none
     * match.
     */
    private String getNNB(Header[] headers) {
        if(headers == null || headers.length <= 0) {
            return null;
        }

        String nnb = null;
        for(Header header : headers) {
            String rawValue = header.getValue();
            int startIndex = StringUtils.indexOf(rawValue, "NNB=");
            if(startIndex == 0) {
                nnb = rawValue;
                break;
            }
        }
        return nnb;
    }

    private HttpClient createClient() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return client;
    }

    private void saveStartTime() {
        if (isInitialized && this.prefs != null) {
            this.prefs.putStartTime(System.currentTimeMillis());
        }
    }

    private void saveEndTime() {
        if (isInitialized && this.prefs != null) {
            this.prefs.putEndTime(System.currentTimeMillis());
        }
    }

    private void resetEndTime() {
        if (isInitialized && this.prefs != null) {
            this.prefs.putEndTime(0);
        }
    }

    public void enterForeground() {
        request();
    }

    public void enterBackground() {
        saveEndTime();
    }

    /**
     * An empty name is ignored and an empty or null value removes the pair.
     */
    public synchronized void addExtraCookie(String name, String value) {
        if(StringUtils.isEmpty(name)) {
            return;
        }

        if(StringUtils.isEmpty(value)) {
            extraCookies.remove(name);
        } else {
            extraCookies.put(name, value);
        }
    }

    /**
     * Extracts the login cookie value from a raw header, e.g. "a=1; NID_SES=abc; b=2" yields abc.
     * The pair must be followed by ";", so a trailing NID_SES=abc is ignored, as is a pair without
     * "=" or with an empty value.
     */
    public void setLoginCookie(String allHeader) {
        if(StringUtils.isEmpty(allHeader)) {
            return;
        }

        int startIndex = allHeader.indexOf("NID_SES");
        if(startIndex < 0) {
            return;
        }

        int endIndex = allHeader.indexOf(";", startIndex);
        if(startIndex >= endIndex) {
            return;
        }

        String loginCookie = allHeader.substring(startIndex, endIndex);
        if(StringUtils.isEmpty(loginCookie)) {
            return;
        }

        if(!loginCookie.contains("=")) {
            return;
        }

        String cookie = loginCookie.substring(loginCookie.indexOf("=") + 1);

        if(StringUtils.isEmpty(cookie)) {
            return;
        }

        addExtraCookie("NID_SES", cookie);
    }

    /**
     * Removes only the login cookie; other extra pairs and the stored browser cookie are kept.
     */
    public synchronized void removeLoginCookie() {
        if(extraCookies.containsKey("NID_SES")) {
            extraCookies.remove("NID_SES");
        }
    }
}
