package com.nhn.webkit;

/**
 * Stand-in for the web view library's download listener: the platform's android.webkit.DownloadListener.
 */
public interface DownloadListener extends android.webkit.DownloadListener {
}
