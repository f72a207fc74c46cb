/*
 * Drives PhotoActivity on its phone page (page_position 3) against Phone, a ContentProvider
 * registered under the MediaStore authority that answers image queries with two rows dated a day
 * apart. setUp grants storage access, clears the fetchers so none left by an earlier test can
 * satisfy a wait, and stores the register info fetched from the server rule. The first test waits
 * for the DEVICE_MEDIA fetcher to hold both rows, checks newest-first order, finds the older
 * photo's grid cell past the day headers and clicks it to open the viewer. The second test denies
 * storage and checks that no progress dialog is left showing.
 */
package com.naver.android.ndrive.ui.photo;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.widget.ProgressDialog;
import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo screen's phone page (the page a notice push opens): the phone's photos, newest first, and one opens in
 * the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * The rule's server answers the register-info request that setUp makes through BaseWorkBO.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The newer photo's date taken, in epoch milliseconds; the older one is TAKEN - DAY, so
     * sorting by date puts new.jpg first.
     */
    private static final long TAKEN = 1700000000000L;

    /** The phone's media index: two photos of the camera folder, a day apart, and no videos. */
    public static class Phone extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes its columns from the caller's projection, so each row's eight
            // values line up only with an eight-column query in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the images URI gets rows; any other URI, such as a video query, gets an empty
            // cursor with the asked-for columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[] {"cam", "Camera", "/sdcard/DCIM/old.jpg", 1, 100, 1, 1, TAKEN - DAY});
                cursor.addRow(new Object[] {"cam", "Camera", "/sdcard/DCIM/new.jpg", 2, 200, 2, 2, TAKEN});
            }
            return cursor;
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
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlConstants.resetCmsDomain();
        ItemFetchManager.getInstance().removeAllFetchers();
        // Registers Phone under MediaStore.AUTHORITY so the app's media queries reach it.
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        // What the splash screen stores after sign-in; without it a screen goes back to the splash screen.
        BaseActivity host = Robolectric.buildActivity(StandInApp.Host.class).setup().get();
        // Blocks until the asynchronous register-info request hands its result to the listener.
        Object info = StandInApp.await(listener -> BaseWorkBO.requestGetRegisterUserInfo(host, listener));
        UserPreferences.getInstance(host).setGetRegisterInfo((GetRegisterUserInfo) info);
        // With the phone page on and its guide off, the page loads its photos with no guide in
        // front.
        GalleryPreferences.getInstance(host).setPhotoPhoneEnable(true);
        GalleryPreferences.getInstance(host).setShowPhotoPhoneGuide(false);
    }

    @Test
    public void thePhonePageListsThePhonesPhotosNewestFirstAndOneOpens() throws Exception {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("page_position", 3)).setup().get();
        // The fetcher is created asynchronously, so the wait checks that it exists before reading
        // its count.
        StandInApp.waitFor(() -> ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA) != null
                && ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA).getItemCount() == 2);
        BaseItemFetcher<?> phone = ItemFetchManager.getInstance().getFetcher(ItemFetchManager.ItemType.DEVICE_MEDIA);
        assertEquals("/sdcard/DCIM/new.jpg", ((MediaData) phone.getItem(0)).getData());
        assertEquals("/sdcard/DCIM/old.jpg", ((MediaData) phone.getItem(1)).getData());

        GridView grid = (GridView) activity.findViewById(R.id.device_photo_gridview);
        StandInApp.waitFor(() -> grid.getAdapter() != null);
        // Steps forward until the adapter returns the very object of the fetcher's second item
        // (identity, not equals); because of the day headers the older photo is not at cell 1.
        int cell = 0; // the grid's cells hold a header row for each day
        while (grid.getAdapter().getItem(cell) != phone.getItem(1)) {
            cell++;
        }
        grid.performItemClick(null, cell, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(ItemFetchManager.ItemType.DEVICE_MEDIA, viewer.getSerializableExtra("item_type"));
        // The fetcher's photo position of 1 shows that the click chose old.jpg and not new.jpg.
        assertEquals(1, phone.getPhotoPosition());
    }

    @Test
    public void thePhonePageWithoutStorageAccessStopsItsSpinner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("page_position", 3)).setup().get();
        // Runs the main-looper tasks due within one second of simulated time, so a spinner shown
        // and then dismissed after the refusal is gone before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ProgressDialog.TAG));
    }

}
