/*
 * Bridges java.net cookie handling to the WebView CookieManager. get reads the stored cookie
 * string for the full URI and returns it as a single Cookie header. put writes each Set-Cookie or
 * Set-Cookie2 value for that URI. Nothing is cached here, because each call goes to
 * CookieManager.getInstance().
 */
package com.zalvirix.android.base.net;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A CookieHandler over the WebView cookie store, so that OkHttp requests and web views share
 * cookies.
 */
public class WebkitCookietHandlerProxy extends CookieHandler {

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        String cookie = CookieManager.getInstance().getCookie(uri.toString());
        // With no cookie, an empty map is returned, so no Cookie header is added.
        if (cookie == null || cookie.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names are compared ignoring case, so "set-cookie" also matches; every other
            // header is skipped.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    cookieManager.setCookie(uri.toString(), value);
                }
            }
        }
    }
}
