package com.naver.android.ndrive.ui.document;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document job against the server stand-in: the documents screen lists the stored documents, and a tapped one
 * opens in the web viewer (the account has no download right), whose page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application app;
    private String downloadAuth;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        downloadAuth = UserPreferences.getInstance(app).getDownloadAuth();
        UrlConstants.resetCmsDomain();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemFetchManager.getInstance().removeAllFetchers();

        server.drive().makeFolder("/Docs/");
        server.put("/Docs/plan.docx", new byte[] {'P', 'K', 3, 4}, 1);
        server.put("/Docs/notes.txt", "Meeting at ten".getBytes(StandardCharsets.UTF_8), 2); // the newer
        server.drive().store("/song.mp3", new ByteArrayInputStream(new byte[16]), 0); // not a document
        // the domain lets no file down to the phone: the server's register info says so at sign-in
        Files.write(server.drive().dataDir().resolve("settings.properties"), "mobiledownloadauth=true\n".getBytes(StandardCharsets.UTF_8));

        SettingsPreferences.getInstance(app).setPasscodeLock(false); // the preferences outlive a test: no passcode at start
        // the app started as its launcher does: the start (sign-in, the user's registration) hands over to a screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until("the start did not hand over", splash::isFinishing);
    }

    /** The preferences outlive a test: the next one's account may download as before. */
    @After
    public void tearDown() {
        UserPreferences.getInstance(app).setDownloadAuth(downloadAuth);
    }

    @Test
    public void theDocumentsAreListedAndATappedOneOpensInTheViewer() throws Exception {
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.document_my_gridview);
        until("the documents were not listed", () -> grid.getAdapter().getCount() == 2 && grid.getAdapter().getItem(1) != null);

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the newest: notes.txt

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        while (viewer != null && (viewer.getComponent() == null || !MiniWebBrowser.class.getName().equals(viewer.getComponent().getClassName()))) {
            viewer = shadowOf(activity).getNextStartedActivity(); // screens the start opened before
        }
        assertNotNull("the viewer was not opened", viewer);
        assertEquals("/viewer.nhn", viewer.getData().getPath());
        HttpsURLConnection page = (HttpsURLConnection) new URL(viewer.getDataString()).openConnection();
        page.setRequestProperty("Cookie", server.account().cookie);
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("notes.txt") && html.contains("Meeting at ten"));
        }
    }

    /** Runs the main looper, its clock along with real time (the list's fetches are posted with a delay), until done holds. */
    private static void until(String failure, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(failure);
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
