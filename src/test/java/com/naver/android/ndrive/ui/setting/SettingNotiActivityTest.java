/*
 * Registers this device's push data with the server, then turns off the share and notice switches
 * in SettingNotiActivity and checks that the server keeps the new flags. Order matters here.
 * startApp() clears earlier push data, so the push type, registration id and unique key are set
 * after it. The device is registered before the screen reads its flags. A second build of the
 * screen, with the local flags reset to true, must still show both off, because it takes them from
 * the server.
 */
package com.naver.android.ndrive.ui.setting;

import android.widget.Switch;

import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.settings.PushBO;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.nhn.android.works.drive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.ui.setting.SettingScreens.await;
import static org.junit.Assert.assertFalse;

/** Notifications: the share and notice push flags of this device are read from and kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingNotiActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void pushFlagsOfThisDeviceAreKeptOnTheServer() {
        SettingScreens.prepare();
        SettingsPreferences settings = SettingsPreferences.getInstance(RuntimeEnvironment.getApplication());
        settings.setPasscodeLock(false);

        SettingScreens.startApp(); // a user signed in for the first time here: the start forgets earlier push data
        AppPreferences app = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        app.setPushType("17");
        app.setPushRegistrationId("registration-1");
        app.setDeviceUniqueKey("device-1");
        registerDevice();

        SettingNotiActivity activity = Robolectric.buildActivity(SettingNotiActivity.class).setup().get();
        Switch share = (Switch) activity.findViewById(R.id.setting_checkbox_notication_share);
        Switch notice = (Switch) activity.findViewById(R.id.setting_checkbox_notication_notice);
        // Both switches start on once the server's reply for the registered device has arrived.
        await(() -> share.isChecked() && notice.isChecked());
        activity.findViewById(R.id.setting_notication_share_layout).performClick();
        activity.findViewById(R.id.setting_notication_notice_layout).performClick();
        // Each row click flips its switch, and the local preference turns false once the server
        // update finishes.
        await(() -> !settings.getSharePush() && !settings.getNoticePush());

        // another look (as after a new install) finds them off on the server
        settings.setSharePush(true);
        settings.setNoticePush(true);
        // Building the screen again rereads the flags from the server.
        SettingNotiActivity again = Robolectric.buildActivity(SettingNotiActivity.class).setup().get();
        Switch shareAgain = (Switch) again.findViewById(R.id.setting_checkbox_notication_share);
        Switch noticeAgain = (Switch) again.findViewById(R.id.setting_checkbox_notication_notice);
        await(() -> !shareAgain.isChecked() && !noticeAgain.isChecked());
        // The server's off value also overwrites the local true set just above.
        assertFalse(settings.getSharePush());
    }

    /** What the push service does once the push library hands it the registration. */
    private static void registerDevice() {
        // These three values repeat the registration id, push type and unique key stored in
        // AppPreferences above.
        Map<String, Object> device = new HashMap<>();
        device.put("deviceid", "registration-1");
        device.put("devicetype", "17");
        device.put("uniquekey", "device-1");
        // A one-element array lets the anonymous listener set a flag this method can read, because
        // a captured local must be effectively final.
        boolean[] registered = new boolean[1];
        PushBO.requestUpdateDeviceInfo(RuntimeEnvironment.getApplication(), device, new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                registered[0] = true;
            }

            @Override
            public void onError(int code, InputStream body) {
            }

            @Override
            public void onCancel() {
            }
        });
        // Errors and cancels leave the flag false, so only a successful reply can end this wait.
        await(() -> registered[0]);
    }
}
