/*
 * Checks TransferService rules using TransferRig for the server, storage, network and service
 * lifecycle. Each test queues work either by inserting a file_transfer row directly or through the
 * rig's UploadWorker helpers, and starts or pauses the service with intents.
 * rig.runStartedServices hands the recorded start intents to one service instance, and rig.waitFor
 * repeats that while running the main looper until the rows or files reach the state under test.
 */
package com.naver.android.ndrive.transfer;

import android.content.ContentValues;
import android.content.Intent;

import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The transfer service's rules against the server stand-in: an interrupted download goes on from the bytes it has,
 * uploads that cannot go are held with their reason, paused uploads wait until started again, and an upload into the
 * group folder goes through the share paths.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest {
    @Rule
    public final TransferRig rig = new TransferRig();

    @Test
    public void anInterruptedDownloadGoesOnFromTheBytesItHas() throws Exception {
        byte[] video = new byte[200000];
        // Varying bytes make a wrongly assembled file differ from the original; (byte)(i * 31)
        // wraps, so all 256 values recur.
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        rig.server.drive().store("/clip.mp4", new ByteArrayInputStream(video), 0);
        String target = NDriveConstants.getFileStorageRootPath() + "clip.mp4";
        // The partial file sits where TransferHelper expects the download of this target and drive
        // path, and it holds the first 70000 of the 200000 bytes.
        File part = TransferHelper.getTempFile(target, "/clip.mp4");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(video, 70000)); // what the first try got

        // A download row (mode 1) as an earlier, interrupted try would have left it; _size carries
        // the full length of 200000.
        ContentValues row = new ContentValues();
        row.put("user_id", LoginManager.getInstance().getLoginId());
        row.put("mode", 1);
        row.put("_data", target);
        row.put("_size", video.length);
        row.put("filename", "clip.mp4");
        row.put("full_path", "/clip.mp4");
        row.put("folder", "/");
        row.put("status", 5);
        row.put("error_code", -3000);
        row.put("deleted", 0);
        DatabaseHelper.getInstance(rig.app).insert("file_transfer", row);
        // The start is only recorded here; rig.waitFor below delivers it to the service.
        rig.app.startService(new Intent(rig.app, TransferService.class).setAction(TransferService.SERVICE_START_DOWNLOAD));

        rig.waitFor(() -> new File(target).exists());
        // The finished file must equal all 200000 bytes, so the 70000 on the phone and the
        // remainder from the server have to line up exactly.
        assertArrayEquals(video, Files.readAllBytes(new File(target).toPath()));
    }

    @Test
    public void uploadsThatCannotGoAreHeldWithTheirReason() throws Exception {
        // One file disappears after it is queued and the other has zero bytes, so each row fails
        // for a different reason.
        File gone = rig.phoneFile("gone.txt", "gone".getBytes());
        File empty = rig.phoneFile("empty.txt", new byte[0]);
        rig.upload(gone, empty);
        gone.delete();
        // Pumps the service until every upload row has status 5.
        rig.waitFor(() -> rig.rows(2).stream().allMatch(item -> item.status == 5));
        assertEquals(90004, row("gone.txt").error_code);
        // Each reason has its own code: 90004 for the deleted file and 90014 for the empty one.
        assertEquals(90014, row("empty.txt").error_code);

        rig.uploadTo("/Missing/", rig.phoneFile("notes.txt", "notes".getBytes()));
        rig.waitFor(() -> row("notes.txt").status == 5);
        assertEquals(1, row("notes.txt").error_code); // the folder is not on the drive
        assertNull(rig.server.drive().item("/Missing/notes.txt"));
    }

    @Test
    public void pausedUploadsWaitUntilStartedAgain() throws Exception {
        // The pause intent is marked as the user's own action; it is delivered before anything is
        // queued.
        rig.app.startService(pause(true));
        rig.runStartedServices();
        rig.upload(rig.phoneFile("notes.txt", "notes".getBytes()));
        rig.runStartedServices();
        // The next start request creates a new service instance, so a status that stays 2 shows
        // the pause is kept outside the service.
        rig.restartService(); // the pause outlives the service
        rig.app.startService(new Intent(rig.app, TransferService.class).setAction(TransferService.SERVICE_START_UPLOAD));
        rig.runStartedServices();
        // The upload row is still at status 2, and nothing has reached the drive.
        assertEquals(2, row("notes.txt").status);
        assertNull(rig.server.drive().item("/notes.txt"));

        rig.app.startService(pause(false));
        // Unpausing lets the queued upload run until its row reaches status 1.
        rig.waitFor(() -> row("notes.txt").status == 1);
        assertArrayEquals("notes".getBytes(), Files.readAllBytes(rig.server.drive().item("/notes.txt").file));
    }

    @Test
    public void anUploadIntoTheGroupFolderGoesThroughTheShare() throws Exception {
        // The account's domain id serves as the group share number and, prefixed with "@", as the
        // owner id.
        String group = rig.server.account().domainId;
        byte[] plan = "the group's plan".getBytes();
        rig.uploadToShare(Long.parseLong(group), "@" + group, group, rig.phoneFile("plan.txt", plan));

        rig.waitFor(() -> row("plan.txt").status == 1);
        assertArrayEquals(plan, Files.readAllBytes(rig.server.drive().dataDir().resolve("works/files/plan.txt")));
    }

    /**
     * Builds an upload start request with the pause extra "T" or "F", marked as a user action.
     */
    private Intent pause(boolean pause) {
        return new Intent(rig.app, TransferService.class).setAction(TransferService.SERVICE_START_UPLOAD)
                .putExtra(TransferService.EXTRA_PAUSE, pause ? "T" : "F").putExtra(TransferService.EXTRA_IS_USER_TOUCH, true);
    }

    /**
     * Reads the upload rows (mode 2) afresh on each call, so waitFor conditions see the latest
     * status; a name with no row fails the test.
     */
    private TransferItem row(String filename) {
        for (TransferItem item : rig.rows(2)) {
            if (filename.equals(item.filename)) {
                return item;
            }
        }
        throw new AssertionError(filename + " not queued");
    }
}
