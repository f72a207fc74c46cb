package com.naver.android.ndrive.transfer;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.database.TransferDAO;
import com.naver.android.ndrive.database.TransferItem;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone and the server side of a transfer test: the server stand-in (started per test), the app running and
 * signed in to it with its CMS domain known, storage granted, mounted and roomy, Wi-Fi up, photos put into MediaStore, and the
 * transfer service run as Android would run it for the start requests the app makes.
 */
public class TransferRig extends ExternalResource {
    public final StandInServerRule server = new StandInServerRule();
    public Application app;
    private ServiceController<TransferService> service;

    @Override
    public Statement apply(Statement base, Description description) {
        return server.apply(super.apply(base, description), description);
    }

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlConstants.setCmsDomain(server.account().setting("server.cmsDomain", null));
        BaseActivity.isCrashed = false; // the app is already running, past its start screen
        UserPreferences.getInstance(app).setUserId(server.account().userId);
        UserPreferences.getInstance(app).setUserIdx(server.account().userIdNo);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        wifi(true);
        // photos go up as they are on the phone (the upload size setting "original")
        SettingsPreferences.getInstance(app).setUploadSize(203);
        // nothing paused (the preference object outlives a test)
        TransferPreference.getInstance(app).setPauseUpload(false);
        TransferPreference.getInstance(app).setPauseDownload(false);
    }

    @Override
    protected void after() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Wi-Fi connected (the only network), or no network at all. */
    public void wifi(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A photo taken with the camera: its file on the phone and its row in MediaStore (album "Pictures"). */
    public File addPhoto(String name, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
        values.put(MediaStore.Images.Media.BUCKET_ID, "1001");
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A file in the phone's storage (Documents). */
    public File phoneFile(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Queues the files for upload to the drive's root, as the upload screens do. */
    public void upload(File... files) {
        uploadTo("/", files);
    }

    /** Queues the files for upload to a folder of the drive ("/a/b/"), as the upload screens do. */
    public void uploadTo(String folder, File... files) {
        UploadWorker worker = new UploadWorker(app, items(files));
        worker.setMode(2);
        worker.setDstResource(folder);
        worker.executeSync();
    }

    /** Hands each start request of the transfer service that the app made to the (one) running service. */
    public void runStartedServices() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() == null || !TransferService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(TransferService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Queues the files for upload to the root of a shared folder of another owner (the group folder, say). */
    public void uploadToShare(long shareNo, String ownerId, String ownerIdx, File... files) {
        UploadWorker worker = new UploadWorker(app, items(files));
        worker.setMode(2);
        worker.setShareInfo("/", shareNo, ownerId, ownerIdx, "1", "shared");
        worker.executeSync();
    }

    private static ArrayList<MediaData> items(File... files) {
        ArrayList<MediaData> items = new ArrayList<>();
        for (File file : files) {
            MediaData item = new MediaData();
            item.setData(file.getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    /** Android ends the service and creates it again (for the next start request). */
    public void restartService() {
        service.destroy();
        service = null;
    }

    /** The transfer rows of a mode (1 download, 2 upload) as the lists read them. */
    public List<TransferItem> rows(int mode) {
        try (Cursor cursor = TransferDAO.selectTransferList(app, mode)) {
            return TransferHelper.convertCursorToTransferList(cursor);
        }
    }

    /** Runs the main looper and the started services, its clock along with real time, until the condition holds. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            runStartedServices();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
