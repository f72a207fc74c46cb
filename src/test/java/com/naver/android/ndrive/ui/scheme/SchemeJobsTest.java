/*
 * Feeds SchemeActivity the intents another app would send and follows each screen it starts, using
 * started() to take that screen's intent from the recorded start queue and build it by hand. Drive
 * links go to the splash screen with a next screen named; attach links go to SchemeAttachActivity,
 * whose result is passed back through SchemeActivity; upload links and shared files go to
 * SchemeUploadActivity and then the upload result screen or TransferService; office links go to
 * SchemeOfficeActivity, which opens, saves and bookmarks drive documents. StandInServerRule
 * supplies the drive and account, and a local HttpServer serves another app's web files.
 * asTheStartLeavesIt resets preferences that persist between tests, so each test starts from the
 * same state.
 */
package com.naver.android.ndrive.ui.scheme;

import android.Manifest;
import com.naver.android.ndrive.StandInApp;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.scheme.UploadSchemeFileInfo;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.nhn.android.ndrive.ui.SplashActivity;
import com.nhn.android.works.drive.R;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StandInServerRule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The link jobs against the server stand-in: a scheme link opens the screen it names, attach hands the chosen files
 * back to the app that asked, a file that another app hands over is uploaded, and the office viewer's bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeJobsTest {
    /**
     * The rule's drive and account back every request the scheme screens make.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Robolectric's application for the running test, set in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UrlConstants.resetCmsDomain();
        // Clears fetchers so a list fetched by an earlier test is not shown again.
        ItemFetchManager.getInstance().removeAllFetchers();
        asTheStartLeavesIt(app);
    }

    /**
     * What the app's start keeps of the account (its register info, else the base work restarts the start), with the
     * storage permission and mobile network use granted, and no passcode lock (the preferences outlive a test).
     */
    public static void asTheStartLeavesIt(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserPreferences.getInstance(app).setUseFolder("true");
        UserPreferences.getInstance(app).setDownloadAuth("false");
        SettingsPreferences.getInstance(app).setUseMobileNetwork(true); // Robolectric's network is a mobile one
        // With the lock off, no passcode screen comes in front of the screens these tests drive.
        SettingsPreferences.getInstance(app).setPasscodeLock(false);
    }

    @Test
    public void aSchemeLinkOpensTheScreenItNames() {
        // The host, explorer, names the screen to open; version is passed as a query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drive://explorer?version=12"));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();

        // SchemeActivity does not open the named screen itself: it starts the splash screen with
        // the class name in next_activity and finishes.
        Intent splash = started(SplashActivity.class);
        assertEquals(MyFolderActivity.class.getName(), splash.getStringExtra("next_activity"));
        assertTrue(scheme.isFinishing());
        // Building the splash screen from that intent lets it read next_activity, and started()
        // then finds MyFolderActivity among the screens it started.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        started(MyFolderActivity.class); // the start goes on to the named screen
    }

    @Test
    public void aViewLinkWithoutAnAddressClosesTheScreen() {
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        // waitFor polls until the screen finishes, so finishing in a later main-looper task also
        // passes.
        StandInApp.waitFor(scheme::isFinishing);
    }

    @Test
    public void attachHandsTheChosenFilesBackToTheAppThatAsked() throws Exception {
        server.drive().makeFolder("/Docs/");
        server.drive().store("/Docs/report.pdf", new ByteArrayInputStream(new byte[] {'%', 'P', 'D', 'F'}), 0);
        server.drive().store("/Docs/photo.jpg", new ByteArrayInputStream(new byte[] {1, 2, 3}), 0);
        // another app asks for photos (permissionfiletype 1), as download links
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drive://dnfile?version=12&authtype=1&servicetype=mail"
                + "&localdownload=N&permissionfiletype=1&maxfilescount=5&userid=" + server.account().userIdNo));
        // The controller is kept so the attach result can later be delivered to this same
        // SchemeActivity.
        ActivityController<SchemeActivity> scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup();

        Intent attachIntent = started(SchemeAttachActivity.class);
        SchemeAttachActivity attach = Robolectric.buildActivity(SchemeAttachActivity.class, attachIntent).setup().get();
        ListView list = attach.findViewById(R.id.scheme_attach_listview);
        // Opening /Docs/ reloads the list, so the photo's position is looked up only after this
        // click.
        click(list, position(list, "/Docs/"));
        int photo = position(list, "/Docs/photo.jpg");
        // Of report.pdf and photo.jpg only the photo is listed, as permissionfiletype 1 asks.
        assertEquals(1, list.getAdapter().getCount()); // photos only
        click(list, photo); // checks it
        attach.findViewById(R.id.scheme_attach_complete_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        Intent result = shadowOf(attach).getResultIntent();
        // fileInfos is a JSON string whose files array has one entry per checked file; the only
        // entry here is photo.jpg, 3 bytes long.
        JSONObject file = new JSONObject(result.getStringExtra("fileInfos")).getJSONArray("files").getJSONObject(0);
        assertEquals(3, file.getLong("fileSize"));
        // The file comes back as a URI whose orgresource query parameter holds its drive path.
        assertEquals("/Docs/photo.jpg", Uri.parse(file.getString("fileUri")).getQueryParameter("orgresource"));

        // Delivers the attach screen's result to SchemeActivity as if that screen had returned;
        // SchemeActivity must set the very same intent as its own result.
        shadowOf(scheme.get()).receiveResult(attachIntent, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(scheme.get()).getResultCode());
        assertEquals(result, shadowOf(scheme.get()).getResultIntent());
    }

    @Test
    public void anotherAppPicksAPhotoAndGetsTheFileItself() throws Exception {
        server.drive().makeFolder("/Pics/");
        server.drive().store("/Pics/dog.jpg", new ByteArrayInputStream(new byte[] {9, 8, 7}), 0);
        // A system-style pick request for any image; unlike a dnfile link, it is answered with the
        // file itself.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ActivityController<SchemeActivity> scheme = Robolectric.buildActivity(SchemeActivity.class, pick).setup();

        Intent attachIntent = started(SchemeAttachActivity.class);
        SchemeAttachActivity attach = Robolectric.buildActivity(SchemeAttachActivity.class, attachIntent).setup().get();
        ListView list = attach.findViewById(R.id.scheme_attach_listview);
        click(list, position(list, "/Pics/"));
        click(list, position(list, "/Pics/dog.jpg"));
        attach.findViewById(R.id.scheme_attach_complete_button).performClick();
        // The attach screen downloads the picked file before finishing, so the result is read only
        // once it has finished.
        StandInApp.waitFor(attach::isFinishing); // downloaded first

        Intent result = shadowOf(attach).getResultIntent();
        // The result's data URI is a local file path whose contents are the drive file's bytes 9,
        // 8, 7.
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(result.getData().getPath()).toPath()));
        shadowOf(scheme.get()).receiveResult(attachIntent, Activity.RESULT_OK, result);
        assertEquals(result.getData(), shadowOf(scheme.get()).getResultIntent().getData());
    }

    @Test
    public void attachFromTheGroupFolderListsOnlyTheFilesOfTheAskedType() throws Exception {
        // Files written directly into the server's data directory under works/files/Plans show up
        // as the Plans folder of the account's group folder.
        Path plans = server.drive().dataDir().resolve("works/files/Plans"); // the group folder's drive
        Files.createDirectories(plans);
        Files.write(plans.resolve("budget.xlsx"), new byte[] {1, 2});
        Files.write(plans.resolve("site.jpg"), new byte[] {3});
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drive://dnfile?version=12&authtype=1&servicetype=mail"
                + "&localdownload=N&permissionfiletype=8&userid=" + server.account().userIdNo)); // documents
        Robolectric.buildActivity(SchemeActivity.class, link).setup();

        SchemeAttachActivity attach = Robolectric.buildActivity(SchemeAttachActivity.class, started(SchemeAttachActivity.class))
                .setup().get();
        ListView list = attach.findViewById(R.id.scheme_attach_listview);
        // Group folders are reached through an entry titled by find_folder_group_domain_folder,
        // then a folder named after the account's domainName.
        click(list, position(list, "/" + app.getString(R.string.find_folder_group_domain_folder))); // the entry of the group folders
        click(list, position(list, "/" + server.account().domainName + "/"));
        click(list, position(list, "/Plans/"));
        click(list, position(list, "/Plans/budget.xlsx"));
        // Inside Plans only budget.xlsx is listed.
        assertEquals(1, list.getAdapter().getCount());
        attach.findViewById(R.id.scheme_attach_complete_button).performClick();

        JSONObject file = new JSONObject(shadowOf(attach).getResultIntent().getStringExtra("fileInfos"))
                .getJSONArray("files").getJSONObject(0);
        Uri download = Uri.parse(file.getString("fileUri"));
        // A group-folder file is given as a share download: the path inside the group folder goes
        // in subpath and the domain id in shareno, not in orgresource.
        assertEquals("/Share/GetFileDown.ndrive", download.getPath());
        assertEquals("/Plans/budget.xlsx", download.getQueryParameter("subpath"));
        assertEquals(server.account().domainId, download.getQueryParameter("shareno"));
    }

    @Test
    public void aFileThatAnotherAppLinksIsUploaded() throws Exception {
        byte[] photo = {7, 7, 7, 7, 7};
        // The finally block stops the local server even when an assertion fails.
        HttpServer web = otherAppsWeb(photo);
        try {
            SchemeUploadResultActivity result = uploadLinked(web, photo.length);
            ListView rows = result.findViewById(R.id.scheme_upload_listview);
            // Once the row's status reaches 1, the drive's /cat.jpg must hold exactly the served
            // bytes.
            StandInApp.waitFor(() -> ((UploadSchemeFileInfo) rows.getAdapter().getItem(0)).getStatus() == 1);
            assertArrayEquals(photo, Files.readAllBytes(server.drive().item("/cat.jpg").file));
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void aLinkedFileWhoseNameIsTakenIsStoredOnlyWhenTheUserOverwrites() throws Exception {
        // A one-byte /cat.jpg already in the root makes the linked file's name taken.
        server.drive().store("/cat.jpg", new ByteArrayInputStream(new byte[] {1}), 0);
        byte[] photo = {7, 7, 7};
        HttpServer web = otherAppsWeb(photo);
        try {
            SchemeUploadResultActivity result = uploadLinked(web, photo.length);
            ListView rows = result.findViewById(R.id.scheme_upload_listview);
            UploadSchemeFileInfo row = (UploadSchemeFileInfo) rows.getAdapter().getItem(0);
            // The upload stops at status 5 with error code 9 rather than overwriting, and the
            // existing single byte stays.
            StandInApp.waitFor(() -> row.getStatus() == 5);
            assertEquals(9, row.getErrorCode()); // the name is taken
            assertArrayEquals(new byte[] {1}, Files.readAllBytes(server.drive().item("/cat.jpg").file));

            // The retry button lives in the row view, so the row is built with getView to click
            // it; the dialog that follows is answered with its positive button.
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.links_result_retry).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // overwrite
            StandInApp.waitFor(() -> row.getStatus() == 1);
            assertArrayEquals(photo, Files.readAllBytes(server.drive().item("/cat.jpg").file));
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void aLinkedFileWithAPercentSignInItsNameIsListedUnderThatName() throws Exception {
        // The whole files value is URL-encoded, so the % in 50%.jpg reaches the app as a literal
        // character, followed by | and a 3; the name must not be percent-decoded a second time.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drive://upfile?version=12&authtype=0&servicetype=blog&files="
                + URLEncoder.encode("http://127.0.0.1/pics/50%.jpg|3", "UTF-8")));
        Robolectric.buildActivity(SchemeActivity.class, link).setup();

        SchemeUploadActivity upload = Robolectric.buildActivity(SchemeUploadActivity.class, started(SchemeUploadActivity.class))
                .setup().get();
        ListView list = upload.findViewById(R.id.scheme_upload_list);
        assertEquals("50%.jpg", ((UploadSchemeFileInfo) list.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void anOfficeUploadOfAFileNoLongerOnThePhoneEndsAsFailed() {
        // A path under the cache directory that is never created, so the upload cannot read it.
        UploadSchemeFileInfo gone = new UploadSchemeFileInfo();
        gone.setFileUri(new File(app.getCacheDir(), "gone.docx").getAbsolutePath());
        gone.setFileName("gone.docx");
        // The office action starts the result screen directly with the file list and target
        // folder, without SchemeActivity.
        Intent upload = new Intent("com.nhn.android.ndrive.ACTION_SCHEME_OFFICE").putExtra("fetch_path", "/")
                .putParcelableArrayListExtra("upload_file_list", new ArrayList<>(Arrays.asList(gone)));
        SchemeUploadResultActivity result = Robolectric.buildActivity(SchemeUploadResultActivity.class, upload).setup().get();

        ListView rows = result.findViewById(R.id.scheme_upload_listview);
        // The row's status is already 5 right after setup, so the missing file is reported without
        // any wait.
        assertEquals(5, ((UploadSchemeFileInfo) rows.getAdapter().getItem(0)).getStatus());
    }

    /** The other app's web side, serving the photo /pics/cat.jpg. */
    private static HttpServer otherAppsWeb(byte[] photo) throws Exception {
        // Port 0 lets the system pick a free port, which uploadLinked reads back from getAddress.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/pics/cat.jpg", exchange -> {
            // The response length is sent as the photo's length before the body is written.
            exchange.sendResponseHeaders(200, photo.length);
            exchange.getResponseBody().write(photo);
            exchange.close();
        });
        // With no executor set, requests are handled on the thread that start() creates.
        web.start();
        return web;
    }

    /** The other app links its photo through the upload scheme; the user uploads it to the root; the result screen. */
    private static SchemeUploadResultActivity uploadLinked(HttpServer web, int size) throws Exception {
        // The upload link carries a JSON list of files, each with a URI on the local server's port
        // and a size.
        String files = "{\"files\":[{\"fileUri\":\"http://127.0.0.1:" + web.getAddress().getPort()
                + "/pics/cat.jpg\",\"fileSize\":" + size + "}]}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drive://upfile?version=12&authtype=1&servicetype=blog&fileInfos="
                + URLEncoder.encode(files, "UTF-8")));
        Robolectric.buildActivity(SchemeActivity.class, link).setup();

        // SchemeActivity hands the link to SchemeUploadActivity, which lists the file under the
        // name taken from its URI.
        SchemeUploadActivity upload = Robolectric.buildActivity(SchemeUploadActivity.class, started(SchemeUploadActivity.class))
                .setup().get();
        ListView list = upload.findViewById(R.id.scheme_upload_list);
        assertEquals("cat.jpg", ((UploadSchemeFileInfo) list.getAdapter().getItem(0)).getFileName());
        // The upload button stays disabled until the screen is ready, so the click waits for it.
        StandInApp.waitFor(() -> upload.findViewById(R.id.scheme_upload_up_button).isEnabled());
        upload.findViewById(R.id.scheme_upload_up_button).performClick();
        // The click makes the upload screen start the result screen, where the uploads run.
        return Robolectric.buildActivity(SchemeUploadResultActivity.class, started(SchemeUploadResultActivity.class)).setup().get();
    }

    @Test
    public void aFileThatAnotherAppSendsIsUploaded() throws Exception {
        // A temp file outside the app's data directory, as another app's file would be.
        File shared = File.createTempFile("scan", ".txt"); // the other app's file, outside this app's data
        Files.write(shared.toPath(), "scanned page".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        Robolectric.buildActivity(SchemeActivity.class, send).setup();

        SchemeUploadActivity upload = Robolectric.buildActivity(SchemeUploadActivity.class, started(SchemeUploadActivity.class))
                .setup().get();
        StandInApp.waitFor(() -> upload.findViewById(R.id.scheme_upload_up_button).isEnabled());
        upload.findViewById(R.id.scheme_upload_up_button).performClick();

        // The upload screen opens the upload list once the file is queued, rather than uploading
        // itself.
        started(UploadListActivity.class); // once the file is queued
        Intent service = shadowOf(app).getNextStartedService();
        // Started services are recorded in order, so any other service ahead of TransferService is
        // skipped.
        while (service != null && !TransferService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // the push registration of the start
        }
        assertNotNull("the transfer service was not started", service);
        // The queued row in file_transfer is found by its local path in _data; it must target the
        // root under the same name, with mode 2.
        try (Cursor row = DatabaseHelper.getInstance(app).query("file_transfer", new String[] {"full_path", "mode"}, "_data=?",
                new String[] {shared.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("/" + shared.getName(), row.getString(0));
            assertEquals(2, row.getInt(1)); // an upload the user asked for
        }
        // The queue is unpaused before the service runs, since the preference is kept from earlier
        // tests.
        TransferPreference.getInstance(app).setPauseUpload(false); // uploads not paused (the preference outlives a test)
        // Robolectric only records started services, so the recorded intent is replayed into a
        // TransferService built here, which then sends the file.
        Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
        StandInApp.waitFor(() -> server.drive().item("/" + shared.getName()) != null);
        assertEquals("scanned page", new String(Files.readAllBytes(server.drive().item("/" + shared.getName()).file)));
    }

    @Test
    public void theOfficeViewerKeepsBookmarksAndTheLastPageOfADocument() throws Exception {
        Bundle document = new Bundle();
        // store returns the stored item, whose resourceNo identifies the document in every office
        // link.
        document.putLong("resourceno", server.drive().store("/plan.docx", new ByteArrayInputStream(new byte[] {1}), 0).resourceNo);

        Intent set = office("officebookmark", document);
        set.putExtra("method", "set");
        set.putExtra("isbookmarkset", "true");
        // Bookmarks 7 and 3 are set in that order.
        set.putExtra("pagenos", new int[] {7, 3});
        assertEquals(Activity.RESULT_OK, officeResult(set).getResultCode());
        Intent page = office("officerecentpage", document);
        page.putExtra("method", "set");
        page.putExtra("pageno", 12);
        assertEquals(Activity.RESULT_OK, officeResult(page).getResultCode());

        Intent get = office("officebookmark", document);
        get.putExtra("method", "get");
        // They come back as 3, 7: sorted by page, not in the order set.
        assertEquals(Arrays.asList(3, 7), officeResult(get).getResultIntent().getSerializableExtra("bookmarklist"));
        Intent getPage = office("officerecentpage", document);
        getPage.putExtra("method", "get");
        assertEquals(12, officeResult(getPage).getResultIntent().getIntExtra("recentpage", 0));
    }

    @Test
    public void anOfficeDocumentOpensFromTheDriveAndIsSavedBack() throws Exception {
        server.drive().makeFolder("/Docs/");
        // The document starts as "first"; its resourceNo must stay the same after it is saved
        // back.
        long resourceNo = server.drive().store("/Docs/plan.docx", new ByteArrayInputStream("first".getBytes()), 0).resourceNo;
        Bundle document = new Bundle();
        document.putString("href", "/Docs/plan.docx");
        document.putLong("resourceno", resourceNo);

        Intent open = office("officeopen", document);
        open.putExtra("isbackground", "true");
        ShadowActivity opened = officeResult(open);
        assertEquals(Activity.RESULT_OK, opened.getResultCode());
        File local = new File(opened.getResultIntent().getStringExtra("filepath"));
        assertEquals("first", new String(Files.readAllBytes(local.toPath())));
        Bundle info = opened.getResultIntent().getBundleExtra("additionalinfo");
        // The opened versionkey is kept so the save can be shown to produce a larger one.
        long openedVersion = info.getLong("versionkey");

        Files.write(local.toPath(), "second".getBytes()); // edited in the viewer
        // The additionalinfo returned by the open is sent back on save, naming the document and
        // the version it was opened at.
        Intent save = office("officesave", info);
        save.putExtra("filepath", local.getAbsolutePath());
        ShadowActivity saved = officeResult(save);
        assertEquals(Activity.RESULT_OK, saved.getResultCode());
        assertEquals("second", new String(Files.readAllBytes(server.drive().item("/Docs/plan.docx").file)));
        assertEquals(resourceNo, saved.getResultIntent().getBundleExtra("additionalinfo").getLong("resourceno"));
        assertTrue(saved.getResultIntent().getBundleExtra("additionalinfo").getLong("versionkey") > openedVersion);
    }

    @Test
    public void savingOverADocumentChangedOnTheDriveSinceItWasOpenedAsksFirst() throws Exception {
        server.drive().makeFolder("/Docs/");
        Bundle document = new Bundle();
        document.putString("href", "/Docs/plan.docx");
        document.putLong("resourceno", server.drive().store("/Docs/plan.docx", new ByteArrayInputStream("first".getBytes()), 0).resourceNo);
        Intent open = office("officeopen", document);
        open.putExtra("isbackground", "true");
        Intent opened = officeResult(open).getResultIntent();
        // The drive copy changes after the open, so the saved versionkey no longer matches the
        // drive's.
        server.drive().store("/Docs/plan.docx", new ByteArrayInputStream("a colleague's".getBytes()), 0);

        File local = new File(opened.getStringExtra("filepath"));
        Files.write(local.toPath(), "mine".getBytes());
        Intent save = office("officesave", opened.getBundleExtra("additionalinfo"));
        save.putExtra("filepath", local.getAbsolutePath());
        Robolectric.buildActivity(SchemeActivity.class, save).setup();
        SchemeOfficeActivity office = Robolectric.buildActivity(SchemeOfficeActivity.class, started(SchemeOfficeActivity.class))
                .setup().get();
        // Instead of finishing, the office screen asks first, and until then the drive copy is
        // unchanged.
        StandInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_message_office_single_overwrite_confirm_duplicated), shadowOf(ask).getMessage());
        assertEquals("a colleague's", new String(Files.readAllBytes(server.drive().item("/Docs/plan.docx").file)));

        ((EditText) shadowOf(ask).getView()).setText("plan (mine)"); // saved under another name
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandInApp.waitFor(office::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(office).getResultCode());
        assertEquals("mine", new String(Files.readAllBytes(server.drive().item("/Docs/plan (mine).docx").file)));
        assertEquals("a colleague's", new String(Files.readAllBytes(server.drive().item("/Docs/plan.docx").file)));
    }

    /** A link of the office viewer for the document of additionalinfo. */
    private static Intent office(String host, Bundle additionalInfo) {
        // The URI's host names the office job; the document goes along in additionalinfo.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drive://" + host));
        link.putExtra("additionalinfo", additionalInfo);
        return link;
    }

    /** Opens the office link and waits until the office screen that it starts has ended; that screen's result. */
    private static ShadowActivity officeResult(Intent link) {
        // SchemeActivity forwards the link to SchemeOfficeActivity, which does the job and
        // finishes with a result.
        Robolectric.buildActivity(SchemeActivity.class, link).setup();
        SchemeOfficeActivity office = Robolectric.buildActivity(SchemeOfficeActivity.class, started(SchemeOfficeActivity.class))
                .setup().get();
        StandInApp.waitFor(office::isFinishing);
        return shadowOf(office);
    }

    /** Waits until the list shows the item of this href; its position. */
    private static int position(ListView list, String href) {
        // A one-element array lets the lambda hand back the position it finds.
        final int[] found = {-1};
        StandInApp.waitFor(() -> {
            // The list is scanned afresh on every poll, since its rows change as the folder loads.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                PropStat item = (PropStat) list.getAdapter().getItem(i);
                // Rows can be null, and only an exact href match counts.
                if (item != null && href.equals(item.getHref())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void click(ListView list, int position) {
        // A real row view is passed as the clicked view, and idle() runs the tasks the click
        // posted before the caller goes on.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this class that the app started (earlier ones are skipped), waiting up to 10 s. */
    public static Intent started(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        StandInApp.waitFor(() -> {
            // Each poll drains the recorded start queue, dropping screens of other classes, so
            // each started screen is matched at most once.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                // Intents without a component, such as implicit ones, are skipped.
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

}
