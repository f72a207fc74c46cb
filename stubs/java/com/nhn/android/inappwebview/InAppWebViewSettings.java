package com.nhn.android.inappwebview;

import com.nhn.webkit.WebViewSettings;

/**
 * Stand-in for the in-app web view library's settings: the user agent tags of com.nhn.webkit.WebViewSettings.
 */
public class InAppWebViewSettings extends WebViewSettings {
}
