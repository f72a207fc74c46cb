/*
 * Exercises PhotoViewerActivity through the screens that open it: MyFolderActivity on a drive
 * folder of two JPEGs, and StorageActivity on a JPEG in local storage. The folder test waits on
 * the viewer's title and on each pager page's loading view, swipes to the second photo, confirms
 * the delete in CommonDialog, and waits for the server rule's drive to lose that file and for the
 * title to go back to a.jpg. The storage test writes EXIF make and model into the file, opens
 * PhotoInfoActivity from the viewer's info button and checks the name, camera and size shown.
 * setUp stores register info first, since screens need it.
 */
package com.naver.android.ndrive.ui.photo.viewer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.storage.StorageActivity;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo viewer: drive images opened from a folder are swiped through and one is deleted from the stand-in; a
 * photo of the phone's storage shows its file and camera values.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerJobsTest {
    /**
     * The rule's drive holds the folder's files and receives the delete.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlConstants.resetCmsDomain();
        // Clears fetchers so no list left by an earlier test is reused by these screens.
        ItemFetchManager.getInstance().removeAllFetchers();
        // What the splash screen stores after sign-in; without it a screen goes back to the splash screen.
        BaseActivity host = Robolectric.buildActivity(StandInApp.Host.class).setup().get();
        // Blocks until the asynchronous register-info request returns, then keeps it in
        // UserPreferences.
        Object info = StandInApp.await(listener -> BaseWorkBO.requestGetRegisterUserInfo(host, listener));
        UserPreferences.getInstance(host).setGetRegisterInfo((GetRegisterUserInfo) info);
    }

    @Test
    public void folderImagesAreSwipedAndTheShownOneIsDeleted() throws Exception {
        server.drive().makeFolder("/Pics/");
        // Both files hold the same 40 by 30 JPEG from jpeg(), so the pager has real image bytes to
        // download and decode.
        server.drive().store("/Pics/a.jpg", new ByteArrayInputStream(jpeg()), 0);
        server.drive().store("/Pics/b.jpg", new ByteArrayInputStream(jpeg()), 0);
        MyFolderActivity folder = Robolectric.buildActivity(MyFolderActivity.class,
                new Intent().putExtra("path", "/Pics/")).setup().get();
        ListView list = (ListView) folder.findViewById(R.id.listview);
        // Also requires getItem(1) to be non-null, so both rows carry their data before row 0 is
        // clicked.
        StandInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getAdapter().getItem(1) != null);

        // Robolectric only records the activity the click starts, so the viewer is built by hand
        // from the recorded intent.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(folder).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), opened.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, opened).setup().get();
        TextView title = (TextView) viewer.findViewById(R.id.title);
        StandInApp.waitFor(() -> "a.jpg".equals(title.getText().toString()));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_viewer_pager);
        // shown() is true only when both pager pages exist and neither still shows its loading
        // view.
        StandInApp.waitFor(() -> shown(pager)); // both pages downloaded and decoded their photo, with no error shown
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag(CommonDialog.TAG));
        // Photo info reads the photo server, which this build has no domain for: only phone photos offer it.
        assertEquals(View.GONE, viewer.findViewById(R.id.info).getVisibility());

        // Page 1 makes b.jpg the shown photo, so the delete button acts on it.
        pager.setCurrentItem(1);
        StandInApp.waitFor(() -> "b.jpg".equals(title.getText().toString()));
        viewer.findViewById(R.id.delete).performClick();
        // Runs the posted work so the confirm dialog exists before it is looked up by
        // CommonDialog.TAG.
        shadowOf(getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(CommonDialog.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the delete the drive still holds a.jpg, and the viewer's title moves back to that
        // remaining photo.
        StandInApp.waitFor(() -> server.drive().item("/Pics/b.jpg") == null);
        assertNotNull(server.drive().item("/Pics/a.jpg"));
        StandInApp.waitFor(() -> "a.jpg".equals(title.getText().toString()));
    }

    @Test
    public void aStoragePhotoShowsItsFileAndCameraValues() throws Exception {
        // The file goes under the app's file storage root, the place StorageActivity lists; mkdirs
        // creates the folder when it is missing.
        File photo = new File(NDriveConstants.getFileStorageRootPath(), "cam.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg());
        // EXIF tags are saved into the JPEG itself; the info screen later shows make and model
        // joined by a space.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Z1");
        exif.saveAttributes();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        ListView list = (ListView) storage.findViewById(R.id.storage_listview);
        // Waits until the list holds exactly this one file, so position 0 is cam.jpg.
        StandInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "cam.jpg".equals(((MediaData) list.getAdapter().getItem(0)).getFileName()));

        list.performItemClick(null, 0, 0);
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                shadowOf(storage).getNextStartedActivity()).setup().get();
        // The info button turns visible for a storage photo, while the folder test shows it GONE
        // for drive photos.
        StandInApp.waitFor(() -> viewer.findViewById(R.id.info).getVisibility() == View.VISIBLE);
        viewer.findViewById(R.id.info).performClick();
        Intent infoIntent = shadowOf(viewer).getNextStartedActivity();
        PhotoInfoActivity info = Robolectric.buildActivity(PhotoInfoActivity.class, infoIntent).setup().get();

        assertEquals("cam.jpg", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("Maker Z1", ((TextView) info.findViewById(R.id.camera)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.file_size)).getText().length() > 0);
        assertEquals(View.GONE, info.findViewById(R.id.no_info).getVisibility());
        // Opening the info screen starts no further screen.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /** Each page's loading mark goes once its photo is drawn. */
    private static boolean shown(ViewPager pager) {
        // Checks each page built so far; one whose loading view is not GONE has not drawn its
        // photo yet.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.loading).getVisibility() != View.GONE) {
                return false;
            }
        }
        // Even with no loading view left, true only once exactly two pages exist, so a pager with
        // no pages built yet does not count.
        return pager.getChildCount() == 2;
    }

    /**
     * Encodes a blank 40 by 30 RGB image as JPEG with ImageIO, giving bytes that both image
     * decoding and ExifInterface can read.
     */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

}
