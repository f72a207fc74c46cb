/*
 * Checks NetworkStateUtils against a ConnectivityManager whose active network is swapped between
 * steps: Wi-Fi connected, then mobile connected, then Wi-Fi disconnected. setActiveNetwork builds
 * the NetworkInfo through Robolectric's shadow and installs it, so each group of assertions sees
 * only the most recent setting.
 */
package com.naver.android.ndrive.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateUtilsTest {

    /**
     * Builds a NetworkInfo of the given type, with detailed and coarse states that agree, subtype
     * 0 and the available flag set, and makes it the manager's active network.
     */
    private void setActiveNetwork(int type, boolean connected) {
        Application context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void transfersTellWifiFromMobileAndOffline() {
        Application context = RuntimeEnvironment.getApplication();

        setActiveNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(NetworkStateUtils.isNetworkAvailable(context));
        assertTrue(NetworkStateUtils.isWifiConnected(context));
        assertFalse(NetworkStateUtils.isMobileConnected(context));

        // Switching to mobile flips the type checks: available stays true, Wi-Fi turns false and
        // mobile turns true.
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(NetworkStateUtils.isNetworkAvailable(context));
        assertFalse(NetworkStateUtils.isWifiConnected(context));
        assertTrue(NetworkStateUtils.isMobileConnected(context));

        // A disconnected active network counts as offline even though its type is Wi-Fi.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(NetworkStateUtils.isNetworkAvailable(context));
        assertFalse(NetworkStateUtils.isWifiConnected(context));
    }
}
