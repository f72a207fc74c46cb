package com.nhn.webkit;

/**
 * Stand-in for the web view library's history list type (the app names it in com.nhn.webkit.WebView only).
 */
public interface WebBackForwardList {
}
