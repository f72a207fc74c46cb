package com.naver.android.ndrive.helper;

import android.database.Cursor;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.bo.FileActionBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.FetchConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.folder.MyFolderItemFetcher;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.nhn.android.works.drive.login.WorksLogin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The folder screens' file actions (helpers over FileActionBO) on the items a folder list gives, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileActionHelpersTest {
    @Rule
    public final StandInApp app = new StandInApp();

    private Drive drive;

    /**
     * Runs before every test, so /Docs always starts with exactly report.txt and notes.txt; the
     * size of 2 checked in browseAndMakeAFolderInside depends on this.
     */
    @Before
    public void docs() throws IOException {
        drive = app.server.drive();
        drive.makeFolder("/Docs");
        drive.makeFolder("/Old");
        drive.store("/Docs/report.txt", new ByteArrayInputStream("report".getBytes(StandardCharsets.UTF_8)), 0);
        drive.store("/Docs/notes.txt", new ByteArrayInputStream("notes".getBytes(StandardCharsets.UTF_8)), 0);
    }

    /** The items of a folder as the my folder list loads them, by name. */
    private List<PropStat> list(String path) {
        // A new fetcher per call, so every listing reflects the drive as it is now and keeps no
        // items from an earlier call.
        MyFolderItemFetcher fetcher = new MyFolderItemFetcher();
        fetcher.setMyInfo(ItemFetchManager.ItemType.MY_FOLDER, path, 0, null, null);
        // Name order makes positions predictable: in the root, "Docs" sorts before "Old", which is
        // why root.get(0) is expected to be Docs.
        fetcher.setSortType(FetchConstants.SortType.NameAsc);
        // A one-element array lets the anonymous callback set the flag, since a captured local
        // must be effectively final.
        final boolean[] done = new boolean[1];
        fetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
            @Override
            public void onCountChange(int count) {
                // A count of zero also ends the wait, so listing an empty folder does not rely on
                // onFetchComplete; the |= keeps a flag that is already true.
                done[0] |= count == 0;
            }

            @Override
            public void onFetchComplete() {
                done[0] = true;
            }

            @Override
            public void onFetchAllComplete() {
            }

            @Override
            public void onFetchError(int errorCode, String message) {
                // An error ends the wait too; the method then returns whatever items the fetcher
                // holds, and the test's assertions catch the shortfall.
                done[0] = true;
            }
        });
        fetcher.fetch(app.activity, 0);
        // Blocks until one of the callbacks above sets the flag; only then are getItemCount and
        // getItem read.
        StandInApp.waitFor(() -> done[0]);
        List<PropStat> items = new ArrayList<>();
        for (int i = 0; i < fetcher.getItemCount(); i++) {
            items.add(fetcher.getItem(i));
        }
        return items;
    }

    /**
     * Relists the folder on each call, so the item carries the drive's current state, for example
     * the encrypted flag after a crypto request. An absent name fails the test with the folder and
     * the name.
     */
    private PropStat item(String folder, String name) {
        for (PropStat item : list(folder)) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed in " + folder);
    }

    /** Runs the helper on the items and returns the error codes it reported (none when all succeeded). */
    private static <E> List<Integer> run(BaseFileActionHelper<E> helper, List<E> items) {
        // Codes are appended in the order onError fires; an empty list means every item succeeded.
        final List<Integer> errors = new ArrayList<>();
        final boolean[] done = new boolean[1];
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<E>() {
            @Override
            public void onSuccess(E item) {
            }

            @Override
            public void onError(E item, int errorCode) {
                errors.add(errorCode);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                done[0] = true;
            }
        });
        helper.performActions(items);
        // onComplete is taken as the end of the run, so the error list is read only after it has
        // fired.
        StandInApp.waitFor(() -> done[0]);
        return errors;
    }

    @Test
    public void browseAndMakeAFolderInside() {
        List<PropStat> root = list("/");
        assertEquals("Docs", root.get(0).getName());
        assertTrue(root.get(0).isFolder());
        // The two files stored in the setup, with no extra entries.
        assertEquals(2, list("/Docs/").size());

        MakeFolderActionHelper helper = new MakeFolderActionHelper(app.activity);
        // The name holds a slash, and the assertion checks that the whole chain, Drafts and then
        // 2024 inside it, exists under /Docs.
        helper.setFolderName("Drafts/2024", "/Docs/");
        // The folder name comes from setFolderName, so the helper runs on an empty item list.
        assertTrue(run(helper, new ArrayList<String>()).isEmpty());
        assertNotNull(drive.item("/Docs/Drafts/2024/"));
    }

    @Test
    public void aNameWithDoubledSlashesMakesEachFolderOnce() {
        MakeFolderActionHelper helper = new MakeFolderActionHelper(app.activity);
        // A doubled slash must give the same single chain as "Drafts/2024", with no empty path
        // segment in between.
        helper.setFolderName("Drafts//2024", "/Docs/");
        assertTrue(run(helper, new ArrayList<String>()).isEmpty());
        assertNotNull(drive.item("/Docs/Drafts/2024/"));
    }

    @Test
    public void renameKeepsTheFileAndRefusesATakenName() {
        RenameFileActionHelper rename = new RenameFileActionHelper(app.activity);
        rename.setTargetName("final.txt");
        // The item is taken from a fresh listing, as the rename screen would pass it.
        assertTrue(run(rename, List.of(item("/Docs/", "report.txt"))).isEmpty());
        assertNull(drive.item("/Docs/report.txt"));
        assertNotNull(drive.item("/Docs/final.txt"));

        RenameFileActionHelper clash = new RenameFileActionHelper(app.activity);
        clash.setTargetName("final.txt");
        // Renaming a second file to the name that is now taken reports exactly one error, with
        // code 9, and notes.txt stays where it was.
        assertEquals(List.of(9), run(clash, List.of(item("/Docs/", "notes.txt"))));
        assertNotNull(drive.item("/Docs/notes.txt"));
    }

    @Test
    public void copyThenMoveIntoAnotherFolder() {
        CopyFileActionHelper copy = new CopyFileActionHelper(app.activity);
        copy.setDestinationPath("/Old/");
        // A copy keeps the source in /Docs and adds the same name in /Old.
        assertTrue(run(copy, List.of(item("/Docs/", "report.txt"))).isEmpty());
        assertNotNull(drive.item("/Docs/report.txt"));
        assertNotNull(drive.item("/Old/report.txt"));

        MoveFileActionHelper move = new MoveFileActionHelper(app.activity);
        move.setDestinationPath("/Old/");
        // A move, unlike the copy above, leaves no file behind in /Docs.
        assertTrue(run(move, List.of(item("/Docs/", "notes.txt"))).isEmpty());
        assertNull(drive.item("/Docs/notes.txt"));
        assertNotNull(drive.item("/Old/notes.txt"));
    }

    @Test
    public void aProtectedFileIsNotDeleted() throws IOException {
        ProtectFileActionHelper protect = new ProtectFileActionHelper(app.activity);
        protect.setProtect(true);
        assertTrue(run(protect, List.of(item("/Docs/", "report.txt"))).isEmpty());
        assertTrue(drive.item("/Docs/report.txt").protect);

        DeleteFileActionHelper delete = new DeleteFileActionHelper(app.activity);
        // Deleting everything in /Docs gives exactly one error, with code 7, for the protected
        // file; notes.txt is deleted and ends up as the single waste item.
        assertEquals(List.of(7), run(delete, list("/Docs/")));
        assertNotNull(drive.item("/Docs/report.txt"));
        assertNull(drive.item("/Docs/notes.txt"));
        assertEquals(1, drive.wasteItems().size());
    }

    @Test
    public void downloadQueuesTheFileForTheTransferService() {
        // Only this test initialises LoginManager, and it does so before the download helper runs.
        LoginManager.init(new WorksLogin(RuntimeEnvironment.getApplication()));
        DownloadFileActionHelper download = new DownloadFileActionHelper(app.activity);
        assertTrue(run(download, List.of(item("/Docs/", "report.txt"))).isEmpty());

        // Looks up the queued row by the file's full drive path; the try block closes the cursor.
        try (Cursor c = DatabaseHelper.getInstance(app.activity).query("file_transfer", null, "full_path=?",
                new String[]{"/Docs/report.txt"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex("status")));
            // Mode 1 marks a download row, as the transfer tests' rows(int) also reads it.
            assertEquals(1, c.getInt(c.getColumnIndex("mode")));
        }
    }

    @Test
    public void encryptThenDecryptWithItsPassword() {
        // await hands the request a listener and returns the result the listener receives, cast
        // here to the base result type.
        BaseNDriveResult encrypted = (BaseNDriveResult) StandInApp.await(l -> FileActionBO.requestCryptoEncryption(app.activity, "/Docs/report.txt", "pw#1", l));
        assertEquals(0, encrypted.getResultCode());
        assertTrue(item("/Docs/", "report.txt").isEncrypted());

        // Checking with a different password gives result code 4001 instead of 0.
        BaseNDriveResult wrong = (BaseNDriveResult) StandInApp.await(l -> FileActionBO.requestCryptoCheckFile(app.activity, "/Docs/report.txt", "pw#2", l));
        assertEquals(4001, wrong.getResultCode());
        BaseNDriveResult decrypted = (BaseNDriveResult) StandInApp.await(l -> FileActionBO.requestCryptoDecryption(app.activity, "/Docs/report.txt", "pw#1", l));
        assertEquals(0, decrypted.getResultCode());
        // After decryption with the first password, a fresh listing shows the file as not
        // encrypted.
        assertFalse(item("/Docs/", "report.txt").isEncrypted());
    }
}
