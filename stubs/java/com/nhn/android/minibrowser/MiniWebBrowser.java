package com.nhn.android.minibrowser;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.webkit.WebViewSettings;

/**
 * Stand-in for the mini browser library's screen: opens the Intent's URL (its data) in a web view; the "appID" extra
 * names the app in the user agent. Back goes back in the page history, then closes the screen.
 */
public class MiniWebBrowser extends Activity {
    private InAppBaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new InAppBaseWebView(this, getUserAgentTag());
        setContentView(webView);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (getIntent().getDataString() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    /** The tag that the web view adds to its user agent: the app's, from the "appID" extra, if it has one. */
    protected String getUserAgentTag() {
        String appId = getIntent().getStringExtra("appID");
        return appId == null ? null : WebViewSettings.getNaverUserAgentKey(this, appId, false, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
