package com.naver.android.ndrive.export;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.UserPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.ui.scheme.SchemeJobsTest.asTheStartLeavesIt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The send job: a file of the drive is downloaded and handed to the other apps as an ACTION_SEND Intent carrying it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** A screen of the app that the file is sent from. */
    public static class Host extends NDriveBaseActivity {
        /**
         * Left empty because the test needs only a screen to send from, not the base work results.
         */
        @Override
        public void onBaseWorkDone() {
        }

        @Override
        public void onBaseWorkFailed() {
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what the app's start leaves from the account's register info
        UrlConstants.setCmsDomain(server.account().setting("server.cmsDomain", null));
        UserPreferences.getInstance(app).setUserId(server.account().userId);
        UserPreferences.getInstance(app).setUserIdx(server.account().userIdNo);
        asTheStartLeavesIt(app);
    }

    @Test
    public void aFileIsSentToAnotherAppAsTheFileItself() throws Exception {
        byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        server.drive().makeFolder("/Docs/");
        server.drive().store("/Docs/minutes.txt", new ByteArrayInputStream(content), 0);
        PropStat file = new PropStat();
        file.setHref("/Docs/minutes.txt");
        file.setResourceType("property");
        // The length is set to the stored byte count, so the hand-built PropStat describes the
        // same file the server holds.
        file.setContentLength((long) content.length);
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        SendHelper.sendToOtherApps(host, file);

        Intent sent = null;
        // Polls for up to 10 seconds; each round idles the main looper by 10 ms so that pending
        // work runs, then takes the next started activity, and any Intent other than ACTION_SEND
        // is dropped while polling goes on.
        for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sent = shadowOf(host).getNextStartedActivity();
            if (sent != null && !Intent.ACTION_SEND.equals(sent.getAction())) {
                sent = null; // a screen of the start
            }
        }
        // fail ends the test here, so sent is non-null from the next line on.
        if (sent == null) {
            fail("nothing was sent");
        }
        // The .txt file is sent as "text/plain", and the stream Uri's path names a local file
        // whose bytes are compared with the stored content.
        assertEquals("text/plain", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("minutes of the meeting", new String(Files.readAllBytes(new File(stream.getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
