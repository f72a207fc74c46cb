/*
 * Registers the app for push delivery, first checking the manifest for the push service, then
 * registering with the project id chosen by NPushConstants, and logging both outcomes.
 */
package com.naver.android.ndrive.push;

import android.content.Context;

import com.naver.android.base.log.NLog;
import com.nhn.npush.NPushMessaging;

/**
 * N PUSH<br/>
 */
public class NPush {

    private static final String TAG = NPush.class.getSimpleName();

    /**
     * <pre>
     * register GCM
     * </pre>
     *
     * @param context
     */
    public static void registerGCM(Context context) {
        // 17 : PUSH 서비스 구분 아이디
        int errorCode = NPushMessaging.checkManifest(context.getApplicationContext(), 17);
        boolean result = NPushMessaging.register(context.getApplicationContext(), NPushConstants.getGCMProjectId(),
                17);
        NLog.d(TAG, "NPush.registerGCM() result=%s, errorCode=%s", result, errorCode);
    }

}
