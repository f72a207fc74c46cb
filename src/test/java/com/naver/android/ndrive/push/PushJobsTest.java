/*
 * Drives push registration and a share invitation through NPushIntentService under Robolectric.
 * The setup recreates what the app's start leaves and clears the push and share-push preferences,
 * which persist between tests. The test takes the service intent that NPush.registerGCM started,
 * hands it to a built service and waits for the server's share-push answer to be stored. It then
 * feeds an invite message to the same service, fires the resulting notification's content intent
 * and follows it through SplashActivity to ShareRootFolderActivity.
 */
package com.naver.android.ndrive.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.utils.NotificationUtils;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.NPushIntentService;
import com.nhn.npush.NPushBaseIntentService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.naver.android.ndrive.ui.scheme.SchemeJobsTest.asTheStartLeavesIt;
import static com.naver.android.ndrive.ui.scheme.SchemeJobsTest.started;
import static com.naver.android.ndrive.StandInApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push job: the app registers with the push library (its stand-in) and reports the device to the server stand-in,
 * which also answers that share messages are wanted; a share invitation then becomes a notification whose tap opens
 * the shared folders through the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what the app's start leaves from the account's register info (registration follows it)
        UrlConstants.setCmsDomain(server.account().setting("server.cmsDomain", null));
        UserPreferences.getInstance(app).setUserId(server.account().userId);
        UserPreferences.getInstance(app).setUserIdx(server.account().userIdNo);
        asTheStartLeavesIt(app);
        // not registered yet (the preferences outlive a test)
        AppPreferences.getInstance(app).resetPush();
        SettingsPreferences.getInstance(app).removeSharePush();
    }

    @Test
    public void aPushedInvitationBecomesANotificationThatOpensTheSharedFolders() throws Exception {
        NPush.registerGCM(app);
        // registerGCM starts a service; Robolectric records that start instead of running it, and
        // this takes the first recorded intent.
        Intent registration = shadowOf(app).getNextStartedService();
        // create() runs the service's onCreate; onHandleIntent is then called directly on the test
        // thread rather than on a worker.
        NPushIntentService service = Robolectric.buildService(NPushIntentService.class, registration).create().get();
        service.onHandleIntent(registration);
        // The share-push answer reaches the preferences asynchronously, so this polls until it is
        // stored.
        waitFor(() -> SettingsPreferences.getInstance(app).hasSetSharePush());
        // The registration id passed in the intent's extra is the one the app keeps.
        assertEquals(registration.getStringExtra(NPushBaseIntentService.EXTRA_REGISTRATION_ID),
                AppPreferences.getInstance(app).getPushRegistrationId());

        Intent message = new Intent(NPushBaseIntentService.ACTION_MESSAGE)
                .putExtra(NPushBaseIntentService.EXTRA_PUSH_TYPE, 17)
                .putExtra("type", "INVITE")
                .putExtra("title", "New shared folder")
                .putExtra("content", "Kim shared the folder Trip with you");
        // The same service instance handles the message after the registration.
        service.onHandleIntent(message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An invitation is posted under the INVITE group's notification code, so it is looked up
        // by that id.
        Notification notification = shadowOf(manager).getNotification(NotificationUtils.NotificationGroupID.INVITE.getNotificationCode());
        assertNotNull(notification);
        assertEquals("Kim shared the folder Trip with you", shadowOf(notification).getContentText());

        notification.contentIntent.send(); // the user taps it
        // Runs the main looper so that the activity start caused by the pending intent is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The start screen receives the shared-folder screen as the class name in "next_activity".
        assertEquals(ShareRootFolderActivity.class.getName(), opened.getStringExtra("next_activity"));
        // setup() runs the start screen through its lifecycle, which is what makes it go on to the
        // activity named in the extra.
        Robolectric.buildActivity(SplashActivity.class, opened).setup();
        started(ShareRootFolderActivity.class); // the start goes on to the shared folders
    }
}
