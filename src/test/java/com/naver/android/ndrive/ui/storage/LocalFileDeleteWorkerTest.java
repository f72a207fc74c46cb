/*
 * Runs the local delete worker directly on a temporary folder. It hands over a checked file, a
 * checked folder holding a nested file, and an unchecked file in one list. After doWork, the first
 * two must be gone from disk and the list must hold only the unchecked item. A provider that does
 * nothing is registered under the media store authority, so the worker's media calls reach it.
 */
package com.naver.android.ndrive.ui.storage;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.android.ndrive.data.model.MediaData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Deleting from device storage: only the checked items go, a folder with everything in it, and they leave the list
 * the screen hands over; an unchecked item stays on the device and in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalFileDeleteWorkerTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public final TemporaryFolder storage = new TemporaryFolder();

    /** The device's media index, which the worker tells of each deleted file: here it has no rows. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null cursor, so every query through the media store finds nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports zero rows deleted for every delete the worker sends.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The provider is registered before each test so the media store calls reach it;
        // StorageActivityTest reuses it the same way.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
    }

    @Test
    public void checkedFilesAndFoldersAreDeletedTheOthersKept() throws Exception {
        File photo = file("photo.jpg");
        // file creates album/2024/a.txt, and two getParentFile calls climb from a.txt to album, so
        // the checked folder holds a sub-folder with a file in it.
        File folder = file("album/2024/a.txt").getParentFile().getParentFile();
        File kept = file("kept.txt");
        MediaData keptItem = item(kept, false);
        // The list must be mutable because the assertion below expects the worker to remove
        // entries from it, and Arrays.asList alone is fixed-size.
        ArrayList<MediaData> items = new ArrayList<>(Arrays.asList(item(photo, true), item(folder, true), keptItem));

        new LocalFileDeleteWorker(RuntimeEnvironment.getApplication(), items).doWork();

        assertFalse(photo.exists());
        assertFalse(folder.exists());
        assertTrue(kept.exists());
        // Only the unchecked item, the same instance, may remain in the list.
        assertEquals(Arrays.asList(keptItem), items);
    }

    private File file(String path) throws Exception {
        File file = new File(storage.getRoot(), path);
        // mkdirs creates any missing folders on the way, such as album and album/2024.
        file.getParentFile().mkdirs();
        // Each file's content is its own relative path, so no file is empty.
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    private static MediaData item(File file, boolean checked) {
        MediaData item = new MediaData();
        item.setData(file.getAbsolutePath());
        item.setChecked(checked);
        return item;
    }
}
