/*
 * Takes one file through upload, listing, download, folder creation, move and delete, using the
 * app's BOs and action helpers against the server rule, and checks both what the app gets back and
 * the server's Drive model. Before each test it signs in itself rather than through StandInApp: it
 * requests the register info, sets the CMS domain from the reply and stores the info in
 * UserPreferences; after each test the domain is cleared. perform turns an action helper's
 * completion callback into a "successes/errors" string that waitFor can poll.
 */
package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.bo.folder.MyFolderBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetList;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.MoveFileActionHelper;
import com.naver.android.ndrive.prefs.UserPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import stubs.server.Drive;
import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The drive file job against the server stand-in, on the app's own Application (its sign-in): upload, list,
 * download, move and delete, by the app's BOs and action helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFileActionsTest {
    /**
     * The server whose Drive model is read directly to check moves and deletes.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * Holds the local files and is deleted after each test.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private BaseActivity activity;

    /** Signs in as the splash screen does: the register info names the CMS domain and the user. */
    @Before
    public void signIn() {
        // The host activity is taken through setup(), so the BOs get a started activity to run
        // their requests through.
        activity = Robolectric.buildActivity(StandInApp.Host.class).setup().get();
        // The register-info path resolves to a fixed host without a CMS domain, which is why this
        // request can run before the domain is set.
        GetRegisterUserInfo info = (GetRegisterUserInfo) StandInApp.await(l -> BaseWorkBO.requestGetRegisterUserInfo(activity, l));
        // From here on, file API paths such as GetList resolve to the domain the server gave in
        // its reply.
        UrlConstants.setCmsDomain(info.getCmsDomain());
        UserPreferences.getInstance(activity).setGetRegisterInfo(info);
    }

    /** The CMS domain is static: later tests in the JVM start without it. */
    @After
    public void forgetCmsDomain() {
        // Without this, later tests in the JVM would start with this server's domain.
        UrlConstants.resetCmsDomain();
    }

    @Test
    public void uploadListDownloadMoveDelete() throws Exception {
        File local = temp.newFile("note.txt");
        // "hello drive" is 11 bytes in UTF-8, the content length the listing must report.
        FileUtils.writeStringToFile(local, "hello drive", StandardCharsets.UTF_8);
        HashMap<String, Object> upload = new HashMap<>();
        upload.put("dstresource", "/note.txt");
        upload.put("overwrite", "F");
        // The upload must answer result code 0.
        assertEquals(0, ((BaseNDriveResult) StandInApp.await(l -> FileActionBO.requestDoUpload(activity, local, upload, l))).getResultCode());

        HashMap<String, Object> list = new HashMap<>();
        list.put("orgresource", "/");
        list.put("startnum", 0);
        list.put("pagingrow", 50);
        // After the one upload the root lists exactly one item, named by its full path.
        List<PropStat> items = ((GetList) StandInApp.await(l -> MyFolderBO.requestGetList(activity, list, l, true))).getPropStatList();
        assertEquals(1, items.size());
        PropStat note = items.get(0);
        assertEquals("/note.txt", note.getHref());
        assertEquals(11, note.getContentLength());

        File downloaded = new File(temp.getRoot(), "downloaded.txt");
        HashMap<String, Object> download = new HashMap<>();
        download.put("orgresource", note.getHref());
        // The listener's result is ignored here; the check is the file written to disk.
        StandInApp.await(l -> FileActionBO.requestDoDownload(activity, download, downloaded, l, true));
        assertEquals("hello drive", FileUtils.readFileToString(downloaded, StandardCharsets.UTF_8));

        HashMap<String, Object> folder = new HashMap<>();
        folder.put("dstresource", "/Docs/");
        // The folder is made first so the move has a destination.
        StandInApp.await(l -> FileActionBO.requestMakeDirectory(activity, folder, l, true));
        MoveFileActionHelper move = new MoveFileActionHelper(activity);
        // Only the destination path is given; the other four arguments are null.
        move.setDestinationPath("/Docs/", null, null, null, null);
        // One success and no errors, then the server must show the file at its new path only, with
        // the same content.
        assertEquals("1/0", perform(move, note));
        Drive drive = server.drive();
        assertNull(drive.item("/note.txt"));
        assertEquals("hello drive", FileUtils.readFileToString(drive.item("/Docs/note.txt").file.toFile(), StandardCharsets.UTF_8));

        // The PropStat from the listing still names /note.txt, so it is pointed at the moved file
        // before deleting.
        note.setHref("/Docs/note.txt");
        assertEquals("1/0", perform(new DeleteFileActionHelper(activity), note));
        assertNull(drive.item("/Docs/note.txt"));
        // Deleting moves the file into the server's waste items: it is gone from its path and one
        // waste item exists.
        assertEquals(1, drive.wasteItems().size());
    }

    /** Runs an action helper on one item; returns "successes/errors". */
    private static <E> String perform(BaseFileActionHelper<E> helper, E item) {
        // A one-element array so the callback can set the result; it stays null until onComplete
        // runs.
        final String[] counts = new String[1];
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<E>() {
            @Override
            public void onSuccess(E e) {
            }

            @Override
            public void onError(E e, int errorCode) {
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                counts[0] = successCount + "/" + errorCount;
            }
        });
        helper.performAction(item);
        // Runs the main looper until onComplete has set the counts, failing after 15 s.
        StandInApp.waitFor(() -> counts[0] != null);
        return counts[0];
    }
}
