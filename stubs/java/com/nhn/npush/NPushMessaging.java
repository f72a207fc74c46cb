package com.nhn.npush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the push library's client: registration hands the app's push service (the service of the app's
 * manifest that answers NPushBaseIntentService.ACTION_MESSAGE) a token that stays the same for the app's data, as an
 * ACTION_REGISTRATION Intent.
 */
public class NPushMessaging {
    /** checkManifest: the manifest holds the push service. */
    private static final int RESULT_OK = 0;
    /** checkManifest: no service of the app answers ACTION_MESSAGE. */
    private static final int RESULT_NO_SERVICE = 1;

    private static final String PREFS = "npush_stand_in";

    public static int checkManifest(Context context, int pushType) {
        return findService(context) != null ? RESULT_OK : RESULT_NO_SERVICE;
    }

    /** Sends the token to the push service; false when the app has none. */
    public static boolean register(Context context, String projectId, int pushType) {
        ComponentName service = findService(context);
        if (service == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "token." + projectId + "." + pushType;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).apply();
        }
        Intent intent = new Intent(NPushBaseIntentService.ACTION_REGISTRATION).setComponent(service)
                .putExtra(NPushBaseIntentService.EXTRA_PUSH_TYPE, pushType)
                .putExtra(NPushBaseIntentService.EXTRA_REGISTRATION_ID, token);
        return context.startService(intent) != null;
    }

    private static ComponentName findService(Context context) {
        Intent intent = new Intent(NPushBaseIntentService.ACTION_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        return new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
    }
}
