/*
 * Drives the app's transfer screens end to end under Robolectric, against the server and phone
 * storage held by the TransferRig rule. Each test seeds the server drive or phone files through
 * the rig and builds the real activities. Each screen is fed the Intent the previous one started,
 * then the test clicks rows, buttons and dialogs. Because the work runs asynchronously, most
 * checks poll through rig.waitFor. Results are confirmed both from the transfer rows the rig reads
 * back and from the bytes stored on the server or disk. The helpers at the end render adapter rows
 * on demand, so assertions don't depend on what is laid out on screen.
 */
package com.naver.android.ndrive.ui.transfer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.NetworkChangeReceiver;
import com.naver.android.ndrive.transfer.TransferRig;
import com.naver.android.ndrive.transfer.helper.RestartTransferHelper;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.nhn.android.works.drive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer jobs against the server stand-in: a photo picked in the upload screens reaches the folder with the
 * same bytes and shows as done in the upload list; a file downloaded from a folder lands in the phone's storage and
 * shows as done in the download list; the upload list retries a failed upload, cancels a waiting one and clears
 * finished ones; a waiting upload goes up when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * JUnit applies a non-static rule around each test method, so every test gets its own rig
     * instance.
     */
    @Rule
    public final TransferRig rig = new TransferRig();

    @Test
    public void aPhotoPickedInTheUploadScreensReachesTheDriveAndTheUploadList() throws Exception {
        byte[] photo = "a photo of the beach".getBytes();
        // Later server lookups build the path from this returned name rather than from
        // "beach.jpg".
        String name = rig.addPhoto("beach.jpg", photo).getName(); // as MediaStore named the file
        rig.server.drive().makeFolder("/Trips/");

        // opened from the folder screen's upload menu in /Trips/, which hands on its path and owner (the user)
        Intent fromFolder = new Intent(rig.app, UploadGateActivity.class).putExtra("fetch_path", "/Trips/")
                .putExtra("item_type", ItemFetchManager.ItemType.MY_ONLY_FOLDER)
                .putExtra("owner_id", UserPreferences.getInstance(rig.app).getUserId());
        // setup() runs the activity through create, start and resume, so the adapter can be bound
        // before the wait below.
        UploadGateActivity gate = Robolectric.buildActivity(UploadGateActivity.class, fromFolder).setup().get();
        ListView kinds = gate.findViewById(R.id.upload_gate_listview);
        rig.waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
        assertEquals("1", text(row(kinds, 0), R.id.upload_gate_count_text)); // photos: 1
        // Clicking starts the album screen, but Robolectric doesn't launch it; its Intent is read
        // back with getNextStartedActivity and built by hand.
        kinds.performItemClick(row(kinds, 0), 0, 0);

        UploadMediaAlbumActivity albums = Robolectric.buildActivity(UploadMediaAlbumActivity.class,
                shadowOf(gate).getNextStartedActivity()).setup().get();
        ListView albumList = albums.findViewById(R.id.upload_media_album_list);
        rig.waitFor(() -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 2); // all photos, Pictures
        assertEquals("Pictures", text(row(albumList, 1), R.id.upload_media_album_title_text));
        // Row 1 is the Pictures album, which holds only the added photo, so the picker grid then
        // has exactly one cell.
        albumList.performItemClick(row(albumList, 1), 1, 0);

        UploadMediaActivity picker = Robolectric.buildActivity(UploadMediaActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.upload_media_grid);
        rig.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // performItemClick needs a view, so one is rendered from the adapter for position 0; this
        // selects the single photo before the up button sends it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        picker.findViewById(R.id.upload_media_up_button).performClick();

        // Both conditions must hold: the item exists on the server and the first row of
        // rig.rows(2) reaches status 1. The bytes are compared afterwards to show the content
        // arrived unchanged.
        rig.waitFor(() -> rig.server.drive().item("/Trips/" + name) != null && rig.rows(2).get(0).status == 1);
        assertArrayEquals(photo, Files.readAllBytes(rig.server.drive().item("/Trips/" + name).file));

        // The picker opens the upload list itself after the up button; the target class is
        // asserted before the activity is built from that Intent.
        Intent listIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(UploadListActivity.class.getName(), listIntent.getComponent().getClassName());
        UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class, listIntent).setup().get();
        ListView uploads = list.findViewById(R.id.upload_list);
        rig.waitFor(() -> uploads.getAdapter() != null && uploads.getAdapter().getCount() == 2); // folder section, file
        // Position 1 skips the folder section row at position 0.
        View done = row(uploads, 1);
        assertEquals(name, text(done, R.id.upload_list_filename_text));
        assertEquals(View.VISIBLE, done.findViewById(R.id.upload_list_completed_layout).getVisibility());
    }

    @Test
    public void aFileDownloadedFromAFolderLandsOnThePhoneAndInTheDownloadList() throws Exception {
        byte[] report = "the yearly report".getBytes();
        rig.server.drive().makeFolder("/Docs/");
        rig.server.drive().store("/Docs/report.txt", new ByteArrayInputStream(report), 0);
        // Drops any cached fetchers so the folder screen creates one for /Docs/ that sees the file
        // just stored; docs() later reads that same fetcher.
        ItemFetchManager.getInstance().removeAllFetchers();

        MyFolderActivity folder = Robolectric.buildActivity(MyFolderActivity.class,
                new Intent(rig.app, MyFolderActivity.class).putExtra("path", "/Docs/")).setup().get();
        // Waiting for getItem(0) as well as the count makes sure the entry is loaded before it is
        // checked.
        rig.waitFor(() -> docs() != null && docs().getItemCount() == 1 && docs().getItem(0) != null);
        docs().setChecked(0, true);
        folder.findViewById(R.id.edit_mode_down_button).performClick();

        // The download counts as finished only when its single row in rig.rows(1) reaches status 1
        // and the path in its _data field exists on disk.
        rig.waitFor(() -> rig.rows(1).size() == 1 && rig.rows(1).get(0).status == 1 && new File(rig.rows(1).get(0)._data).exists());
        File landed = new File(rig.rows(1).get(0)._data);
        // The landed file must sit under the app's storage root; the path itself serves as the
        // failure message.
        assertTrue(landed.getPath(), landed.getPath().startsWith(NDriveConstants.getFileStorageRootPath()));
        assertArrayEquals(report, Files.readAllBytes(landed.toPath()));

        Intent listIntent = shadowOf(folder).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), listIntent.getComponent().getClassName());
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class, listIntent).setup().get();
        ListView downloads = list.findViewById(R.id.download_list);
        rig.waitFor(() -> downloads.getAdapter() != null && downloads.getAdapter().getCount() == 2); // folder section, file
        View done = row(downloads, 1);
        assertEquals("report.txt", text(done, R.id.download_list_filename_text));
        assertEquals(View.VISIBLE, done.findViewById(R.id.download_list_completed_layout).getVisibility());
    }

    @Test
    public void aFailedUploadIsRetriedFromTheListOverTheStoredFileAndFinishedOnesAreCleared() throws Exception {
        // Storing /report.txt first makes the later upload of a same-named file fail, which gives
        // the list a failed row to retry.
        rig.server.drive().store("/report.txt", new ByteArrayInputStream("last year".getBytes()), 0);
        byte[] report = "this year".getBytes();
        rig.upload(rig.phoneFile("report.txt", report));
        rig.waitFor(() -> rig.rows(2).get(0).status == 5); // the name is taken (9)

        UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
        ListView uploads = list.findViewById(R.id.upload_list);
        rig.waitFor(() -> uploads.getAdapter() != null && uploads.getAdapter().getCount() == 2);
        View failed = row(uploads, 1);
        assertEquals(list.getString(R.string.upload_status_message_error_fileexist), text(failed, R.id.upload_list_status_text));
        // The retry asks for confirmation through a dialog, which is taken as the latest one
        // Robolectric tracked.
        failed.findViewById(R.id.upload_list_transfer_retry_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // overwrite

        rig.waitFor(() -> rig.rows(2).get(0).status == 1);
        // The server copy must now hold this year's bytes, showing that the retry wrote over the
        // existing /report.txt.
        assertArrayEquals(report, Files.readAllBytes(rig.server.drive().item("/report.txt").file));
        // row() renders a fresh view on each poll, so the wait sees the adapter's current state
        // rather than a stale view.
        rig.waitFor(() -> View.VISIBLE == row(uploads, 1).findViewById(R.id.upload_list_completed_layout).getVisibility());

        // Deleting clears the finished row; both the on-screen list and the stored rows must end
        // empty.
        list.findViewById(R.id.upload_list_delete_button).performClick();
        rig.waitFor(() -> uploads.getAdapter().getCount() == 0);
        assertEquals(0, rig.rows(2).size());
    }

    @Test
    public void aWaitingUploadIsCancelledFromTheList() throws Exception {
        // Pausing uploads keeps the new job waiting, so the row can be cancelled before anything
        // is sent.
        TransferPreference.getInstance(rig.app).setPauseUpload(true);
        rig.upload(rig.phoneFile("notes.txt", "notes".getBytes()));

        UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
        ListView uploads = list.findViewById(R.id.upload_list);
        rig.waitFor(() -> uploads.getAdapter() != null && uploads.getAdapter().getCount() == 2);
        View waiting = row(uploads, 1);
        assertEquals(list.getString(R.string.upload_status_message_waiting), text(waiting, R.id.upload_list_status_text));
        waiting.findViewById(R.id.upload_list_cancel_button).performClick();

        rig.waitFor(() -> uploads.getAdapter().getCount() == 0);
        assertEquals(0, rig.rows(2).size());
        // After the cancel, the server must never have received the file.
        assertNull(rig.server.drive().item("/notes.txt"));
    }

    @Test
    public void aWaitingUploadGoesUpWhenTheNetworkComesBack() throws Exception {
        // With wifi off, the started services run once and nothing is sent; status 2 is read
        // directly, without a wait.
        rig.wifi(false);
        byte[] notes = "notes".getBytes();
        rig.upload(rig.phoneFile("notes.txt", notes));
        rig.runStartedServices(); // nothing goes without a network
        assertEquals(2, rig.rows(2).get(0).status);

        rig.wifi(true);
        // The receiver is called directly with a connectivity broadcast once wifi is back. The
        // main looper is then idled by RestartTransferHelper's start delay, so work the helper
        // schedules after that delay can run.
        new NetworkChangeReceiver().onReceive(rig.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(RestartTransferHelper.START_TRANSFER_DELAY, TimeUnit.MILLISECONDS);

        rig.waitFor(() -> rig.rows(2).get(0).status == 1);
        assertArrayEquals(notes, Files.readAllBytes(rig.server.drive().item("/notes.txt").file));
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private static BaseItemFetcher<PropStat> docs() {
        // Fetches the /Docs/ fetcher by item type, path and 0; the cast to PropStat is unchecked,
        // which is why the warning is suppressed.
        return (BaseItemFetcher<PropStat>) ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.MY_FOLDER, "/Docs/", 0);
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Passing null as convertView makes the adapter inflate a new row on each call, so the
        // result reflects current data without the list being laid out.
        return adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        // The id must name a TextView inside the row; any other view type makes the cast throw.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
