package com.nhn.android.inappwebview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the in-app web view library's web view: an android.webkit.WebView that keeps the pages it opens in
 * itself, runs their scripts, and adds the app's tag to the user agent.
 */
public class InAppBaseWebView extends WebView {

    /** Filters scrolling (the app names the type in com.nhn.webkit.WebView only). */
    public interface InAppBaseWebViewScrollFilter {
    }

    /** Filters drawing (the app names the type in com.nhn.webkit.WebView only). */
    public interface InAppBaseWebViewDrawFilter {
    }

    public InAppBaseWebView(Context context, String userAgentTag) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        if (userAgentTag != null && !userAgentTag.isEmpty()) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgentTag);
        }
        setWebViewClient(new WebViewClient());
    }
}
