package com.nhn.webkit;

/**
 * Stand-in for the web view library's view client: the platform's android.webkit.WebViewClient.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
