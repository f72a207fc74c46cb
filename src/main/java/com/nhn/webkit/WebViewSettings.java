/*
 * Builds user-agent tokens from a fixed service code, 340, and the installed package's
 * versionName. setNaverUserAgentKey takes its app name from the mutable static APPNAME.
 * getNaverUserAgentKey takes the app name as a parameter and can append a webkit string.
 */
package com.nhn.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WebViewSettings {
	public static String APPNAME = "search";
	public static final int BROWSER_SERVICE_CODE = 340;

	public static String setNaverUserAgentKey(Context context) {
		String naverUserAgent = "";
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// With APPNAME search and versionName 1.2, the three slots read search, 340 and 1.2.
			naverUserAgent = String.format("NAVER(inapp; %s; %d; %s)", APPNAME,
					BROWSER_SERVICE_CODE, pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, an empty string is returned, never null.
			e.printStackTrace();
		}
		return naverUserAgent;
	}

	public static String getNaverUserAgentKey(Context context, String appName,
		boolean isInitDefault, String webkitInfo) {
		String naverUserAgent = "";
		PackageInfo pi;
		try {
			// isInitDefault selects the higgs format, which has a fourth slot; when webkitInfo is
			// null it becomes empty, so the token ends with "1.2; )".
			if (isInitDefault) {
				pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				naverUserAgent = String.format(
						"NAVER(higgs; %s; %d; %s; %s)", appName,
						BROWSER_SERVICE_CODE, pi.versionName,
						webkitInfo == null ? "" : webkitInfo);
			} else {
				pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				naverUserAgent = String.format("NAVER(inapp; %s; %d; %s)", appName,
						BROWSER_SERVICE_CODE, pi.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return naverUserAgent;
	}
}
