/*
 * Declares what a web view component offers the rest of the app: loading and navigation, history
 * with state save and restore, scrolling, drawing and view-tree calls, and setters for listener
 * types from com.nhn.android.inappwebview.listeners. Many methods share names and signatures with
 * android.view.View and android.webkit.WebView, so an Android view subclass can satisfy them by
 * inheritance. The methods suffixed Ex return this package's own WebBackForwardList, WebSettings
 * and HitTestResult types instead. Scroll and draw filters are typed by nested classes of
 * InAppBaseWebView, which ties every implementation to that class.
 */
package com.nhn.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.listeners.OnFormSubmssionListener;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnRendererCrashListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;

import java.util.Map;

public interface WebView {
	/**
	 * A reduced hit-test result holding only an int type code and one extra string;
	 * getHitTestResultEx returns it in place of the platform class.
	 */
	public interface HitTestResult {
		public abstract String getExtra();

		public abstract int getType();
	}

	/**
	 * This String tag is separate from the Object tags of getTag and setTag further down; the two
	 * do not share storage through this interface.
	 */
	public String getWebViewTag();

	public void setWebViewTag(String webViewTag);

	public boolean isCustomJSAlert();

	/**
	 * A boolean flag, read by isFromAddView and written by setFromAddView, that the caller sets
	 * and reads back.
	 */
	public boolean isFromAddView();

	public void setFromAddView(boolean addView);

	/**
	 * Both filter types are nested in InAppBaseWebView, so any caller passing one must depend on
	 * that class.
	 */
	public abstract void setScrollFilter(
			InAppBaseWebView.InAppBaseWebViewScrollFilter inappbasewebviewscrollfilter);

	public abstract void setDrawFilter(
			InAppBaseWebView.InAppBaseWebViewDrawFilter inappbasewebviewdrawfilter);

	/**
	 * Returns the component as a View, so callers can reach View APIs that this interface does not
	 * declare.
	 */
	public abstract View getThis();

	public abstract void setDefaultListeners();

	public abstract void setDefaultWebSettings();

	public abstract void setPageCache();

	public abstract Context getContext();

	public abstract void setOnVideoCustomViewListener(
			OnVideoCustomViewListener onvideocustomviewlistener);

	public abstract void setOnPageLoadingListener(
			OnPageLoadingListener onpageloadinglistener);

	public abstract void setOnProgressChangedListener(
			OnProgessChangedListener onprogresschangedlistener);

	public abstract void setDownloadListener(DownloadListener downloadlistener);

	public abstract void setOnGeoLocationAgreementListener(
			OnGeoLocationAgreementListener ongeolocationagreementlistener);

	/**
	 * The platform WebView methods of these names fill the given Message's data and send it to the
	 * Message's target, so the result arrives asynchronously rather than as a return value.
	 */
	public abstract void requestFocusNodeHref(Message message);

	public abstract void setOnUrlControlLister(
			OnFormSubmssionListener onformsubmssionlistener);

	public abstract void setOnRendererCrashListener(
			OnRendererCrashListener onrenderercrashlistener);

	public abstract void setOnHttpAuthRequestListener(
			OnHttpAuthRequestListener onhttpauthrequestlistener);

	public abstract boolean showFindDialog(String s, boolean flag);

	/**
	 * The Ex variants return this package's types rather than the android.webkit ones, which keeps
	 * callers independent of the platform classes.
	 */
	public abstract WebBackForwardList copyBackForwardListEx();

	/**
	 * The return type is written fully qualified to name this package's WebSettings class.
	 */
	public abstract com.nhn.webkit.WebSettings getSettingsEx();

	public abstract String getUrl();

	public abstract String getOriginalUrl();

	public abstract String getTitle();

	public abstract Bitmap getFavicon();

	public abstract int getId();

	public abstract void setId(int i);

	public abstract void addJavascriptInterface(Object obj, String s);

	public abstract void clearCache(boolean flag);

	public abstract void requestImageRef(Message message);

	public abstract void clearHistory();

	public abstract void clearMatches();

	public abstract HitTestResult getHitTestResultEx();

	public abstract String[] getHttpAuthUsernamePassword(String s, String s1);

	public abstract boolean canGoBack();

	public abstract boolean canGoForward();

	public abstract void goBack();

	public abstract void goForward();

	public abstract PrintDocumentAdapter createPrintDocumentAdapter();

	public abstract void invalidate();

	public abstract void loadData(String s, String s1, String s2);

	public abstract void loadDataWithBaseURL(String s, String s1, String s2,
			String s3, String s4);

	public abstract void loadUrl(String s);

	/**
	 * This overload adds a String-to-String map to the URL, matching the platform loadUrl that
	 * takes extra request headers.
	 */
	public abstract void loadUrl(String s, Map<String, String> map);

	public abstract void onPause();

	public abstract void onResume();

	public abstract void pauseTimers();

	public abstract void resumeTimers();

	public abstract void stopLoading();

	public abstract int getMaxScroll();

	public abstract void scrollBy(int i, int j);

	public abstract void scrollTo(int i, int j);

	public abstract void reload();

	public abstract void removeView(View view);

	public abstract void setBackgroundColor(int i);

	public abstract void setDrawingCacheEnabled(boolean flag);

	public abstract void setDrawingCacheQuality(int i);

	public abstract void setVisibility(int i);

	public abstract void setWebChromeClient(WebChromeClient webchromeclient);

	public abstract void clearPage();

	public abstract boolean isShown();

	public abstract void setWebViewClient(WebViewClient webviewclient);

	public abstract void attachView();

	public abstract void detachView();

	public abstract void showTitleBar(boolean showlocationbar);

	public abstract void setTitleBar(View view);

	public abstract void addView(View view, int i, int j);

	public abstract void setTextZoom(boolean textzoom);

	public abstract void destroy();

	public abstract Picture capturePicture();

	public abstract Bitmap getDrawingCache();

	public abstract void clearView();

	public abstract void requestLayout();

	public abstract void setManualFocusEnabled(boolean flag);

	public abstract int getScrollX();

	public abstract int getScrollY();

	public abstract boolean postDelayed(Runnable runnable, long l);

	public abstract boolean post(Runnable runnable);

	public abstract ViewParent getParent();

	public abstract void draw(Canvas canvas);

	public abstract void setOnTouchListener(View.OnTouchListener ontouchlistener);

	public abstract void setToolbarOnTouchListener(View.OnTouchListener ontouchlistener1);

	public abstract void flingScroll(int i, int j);

	public abstract Object getTag();

	public abstract Object getTag(int i);

	public abstract void setTag(Object obj);

	public abstract void setTag(int i, Object obj);

	public abstract void freeMemory();

	public abstract void saveWebArchive(String s);

	public abstract void setOnPopupWindowListener(
			OnPopUpWindowListener onpopupwindowlistener);

	/**
	 * Each of these switches takes an on/off flag plus a second flag, isUseForegroundThread, that
	 * selects the thread.
	 */
	public abstract void setOpenMultipleWindows(boolean enable,
			boolean isUseForegroundThread);

	public abstract void setPageSourceDebug(boolean enable, boolean isUseForegroundThread);

	public abstract void setOnVisitedHistoryListener(
			OnVisitedHistoryListener onvisitedhistorylistener);

	/**
	 * Both a single-listener setter and an add/remove pair are declared for scroll changes;
	 * implementations decide whether the setter replaces listeners that were added.
	 */
	public abstract void setScrollChangeListener(
			OnWebViewScrollChangedListener onwebviewscrollchangedlistener);

	public abstract void addScrollChangeListener(
			OnWebViewScrollChangedListener onwebviewscrollchangedlistener);

	public abstract void removeScrollChangeListener(
			OnWebViewScrollChangedListener onwebviewscrollchangedlistener);

	public abstract void removeFromParent();

	public abstract int getNativeScrollX();

	public abstract int getNativeScrollY();

	public abstract void goBackOrForward(int position);

	public abstract void setOnReceivedPageInfoListener(
			OnReceivedPageInfoListener onreceivedpageinfolistener);

	public abstract IBinder getWindowToken();

	public abstract int getWidth();

	public abstract ViewGroup.LayoutParams getLayoutParams();

	public abstract void setOnNaverLoginRequestHandler(
			OnNaverLoginRequestHandler onnaverloginrequesthandler);

	public abstract void naverWebViewTitleBarHidden(View titlebar);

	public abstract boolean onTouchEvent(MotionEvent motionevent);

	public abstract void goTop();

	public abstract int getTitleHeight();

	public abstract int getVisibleTitleHeight();

	/**
	 * The Bundle passed here is expected to be one filled earlier by saveStateEx; both return a
	 * WebBackForwardList.
	 */
	public abstract WebBackForwardList restoreStateEx(Bundle savedState);

	public abstract WebBackForwardList saveStateEx(Bundle outState);

	public abstract void onHideCustomView();

	public abstract int computeVerticalScrollOffsetFromTrigger();

	public abstract void setDefaultUserAgent(String appName);

	/**
	 * Supplies a newly created child view with the parent's Message, its width and height in
	 * pixels, and the opener URL.
	 */
	public abstract void setChildWebViewInfo(Message parentMessage,
			int newWebViewWidth, int newWebViewHeight, String openerUrl);

	/**
	 * The type is written fully qualified because android.net.http is not imported.
	 */
	public abstract android.net.http.SslCertificate getCertificate();

}
