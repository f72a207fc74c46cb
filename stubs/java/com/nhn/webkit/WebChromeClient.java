package com.nhn.webkit;

/**
 * Stand-in for the web view library's chrome client: the platform's android.webkit.WebChromeClient.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
