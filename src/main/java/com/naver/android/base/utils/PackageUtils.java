/*
 * Wraps PackageManager queries and a few launches: whether a package is installed or an intent has
 * a taker, opening a package's store page, and sending a badge count to the launcher.
 */
package com.naver.android.base.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.naver.android.base.log.NLog;

public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only the basic info; the result is ignored, and only whether the
            // lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when at least one activity can take the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity() resolves an implicit intent to.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the store page of the package: the market app when there is one, else the web page.
     */
    public static void startAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when context is not an activity, since starting an activity from such a context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isIntentAvailable(context, intent)) {
            // Changes only the data of the same intent, so the flag stays.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NLog.w(TAG, e, "startAppStore() %s", packageName);
        }
    }

    /**
     * Shows count on the launcher icon through the launcher badge broadcast; 0 clears it.
     */
    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launchIntent != null ? launchIntent.getComponent() : null;
        // An app without a launcher activity sends nothing.
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        // A launcher that does not listen for this action ignores it.
        context.sendBroadcast(intent);
    }
}
