package com.nhn.android.inappwebview.listeners;

/**
 * Stand-in for the in-app web view library's listener type OnPageLoadingListener (the app names it in com.nhn.webkit.WebView only).
 */
public interface OnPageLoadingListener {
}
