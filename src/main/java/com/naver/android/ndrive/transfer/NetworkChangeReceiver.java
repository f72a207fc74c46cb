/*
 * Restarts pending transfers through RestartTransferHelper when connectivity changes while a user
 * is logged in. The static prevNetworkInfo keeps the last network seen across broadcasts. A
 * restart therefore runs only on the first broadcast, or when the network type or state differs
 * from the previous one. A broadcast without extras clears that memory and always restarts.
 */
package com.naver.android.ndrive.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.transfer.helper.RestartTransferHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    /**
     * Shared by all receiver instances in the process; null means no network has been recorded
     * yet.
     */
    private static NetworkInfo prevNetworkInfo = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !LoginManager.getInstance().isLoggedIn()) {
            return;
        }

        NetworkInfo networkInfo;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            prevNetworkInfo = null;
            RestartTransferHelper.getInstance(context).run();

        } else {
            networkInfo = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    // Changes of the MMS and HIPRI mobile networks are ignored
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        break;

                    default:
                        // For example, two broadcasts for Wi-Fi in state CONNECTED restart once,
                        // and a following DISCONNECTED broadcast restarts again.
                        if (prevNetworkInfo == null) {
                            RestartTransferHelper.getInstance(context).run();
                        } else if (networkInfo.getType() != prevNetworkInfo.getType() || networkInfo.getState() != prevNetworkInfo.getState()) {
                            RestartTransferHelper.getInstance(context).run();
                        }
                        prevNetworkInfo = networkInfo;

                        break;
                }
            }
        }
    }

}
