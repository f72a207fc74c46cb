/*
 * Checks the device storage screen on real files. setUp writes a.txt, b.txt and sub/c.txt under
 * the app's storage root and signs in. The test waits for the three top entries, opens sub, goes
 * back, and deletes a.txt through edit mode and a confirmation dialog. names, position and set
 * read the adapter's MediaData items by file name, and the lists are compared as sets so their
 * order does not matter.
 */
package com.naver.android.ndrive.ui.storage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device storage screen lists the real files of the app's storage folder, opens its sub-folders and deletes a
 * checked file from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {
    @Rule
    public final StandInApp app = new StandInApp();

    private File root;

    @Before
    public void setUp() throws Exception {
        // Both storage permissions are granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ItemFetchManager is a shared instance, so fetchers from earlier tests are removed and
        // none carries over.
        ItemFetchManager.getInstance().removeAllFetchers();
        // The media provider from the delete worker test receives the media store calls that the
        // delete makes.
        Robolectric.setupContentProvider(LocalFileDeleteWorkerTest.MediaIndex.class, MediaStore.AUTHORITY);
        // The files are written under the same root path the screen lists.
        root = new File(NDriveConstants.getFileStorageRootPath());
        write(new File(root, "a.txt"));
        write(new File(root, "b.txt"));
        write(new File(root, "sub/c.txt"));
        app.signIn();
    }

    @Test
    public void theStorageFolderIsBrowsedAndACheckedFileDeleted() throws Exception {
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.storage_listview);
        // Listing is asynchronous, so waitFor polls until the names match.
        StandInApp.waitFor(() -> names(list).equals(set("a.txt", "b.txt", "sub")));

        // Tapping the sub row opens that folder, after which the list must hold only c.txt.
        list.performItemClick(null, position(list, "sub"), 0);
        StandInApp.waitFor(() -> names(list).equals(set("c.txt")));
        // Back returns from the sub-folder to the root listing rather than closing the screen.
        activity.onBackPressed();
        StandInApp.waitFor(() -> names(list).equals(set("a.txt", "b.txt", "sub")));

        // The long click puts the list into edit mode, so the item click that follows checks a.txt
        // instead of opening it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "a.txt"), 0);
        list.performItemClick(null, position(list, "a.txt"), 0);
        activity.findViewById(R.id.edit_mode_delete_button).performClick();
        // Idling the main looper lets the delete button's dialog fragment be added before it is
        // looked up by tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CommonDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The list must drop a.txt and keep b.txt and sub; on disk, a.txt must be gone and b.txt
        // must remain.
        StandInApp.waitFor(() -> names(list).equals(set("b.txt", "sub")));
        assertFalse(new File(root, "a.txt").exists());
        assertTrue(new File(root, "b.txt").exists());
    }

    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        // A missing adapter gives an empty set instead of failing, so waitFor can poll before the
        // list is filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((MediaData) list.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((MediaData) list.getAdapter().getItem(i)).getFileName())) {
                return i;
            }
        }
        // A missing name fails the test with that name instead of returning a bad position.
        throw new AssertionError(name + " not listed");
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Each file's content is its own name, so no file is empty.
        Files.write(file.toPath(), file.getName().getBytes(StandardCharsets.UTF_8));
    }

}
