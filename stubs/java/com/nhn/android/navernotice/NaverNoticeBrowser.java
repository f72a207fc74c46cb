package com.nhn.android.navernotice;

import com.nhn.android.minibrowser.MiniWebBrowser;

/**
 * Stand-in for the notice library's notice page: the browser screen, with the user agent tag given to the notice
 * manager.
 */
public class NaverNoticeBrowser extends MiniWebBrowser {

    @Override
    protected String getUserAgentTag() {
        return NaverNoticeManager.getInstance().getWebViewUserAgentTag();
    }
}
