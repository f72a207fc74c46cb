/*
 * Listens for the install-referrer broadcast and reports the referrer to analytics as an "install"
 * campaign tagged with this receiver's class name.
 */
package com.naver.android.stats.ace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

public class InstallTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = InstallTrackingReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(StringUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
            // Stays NO_REFERRER only when the extra is absent; a present extra whose string value
            // is null is passed on as null.
            String referrer = "NO_REFERRER";
            if(intent.hasExtra("referrer")) {
                referrer = intent.getStringExtra("referrer");
            }
            NLog.d(TAG, "Install referrer=%s", referrer);
            AceHelper.campaign(this.getClass().getSimpleName(), "install", referrer, null);
        }
    }
}
