package com.nhn.android.ndrive.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;

import com.naver.android.ndrive.data.loader.NewPhotoMediaCountLoader;
import com.naver.android.ndrive.prefs.BadgePreferences;

/**
 * Keeps the app's home screen widgets in step with the count of new (not yet uploaded) phone photos and videos.
 */
public class GalleryWidgetUtils {

    /**
     * Asks the app's widgets to redraw (they read the count from BadgePreferences).
     */
    public static void sendBroadcastAppWidgetUpdate(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Counts the new phone photos and videos in the background, stores the count as the badge's and then updates
     * the widgets.
     */
    public static void loadNewPhotoMediaCount(Context context) {
        final Context appContext = context.getApplicationContext();
        NewPhotoMediaCountLoader loader = new NewPhotoMediaCountLoader(appContext);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Integer>() {
            @Override
            public void onLoadComplete(Loader<Integer> loader, Integer data) {
                loader.unregisterListener(this);
                BadgePreferences.getInstance(appContext).setNewDeviceMediaCount(data);
                sendBroadcastAppWidgetUpdate(appContext);
            }
        });
        loader.forceLoad();
    }
}
