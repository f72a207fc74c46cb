package com.naver.android.ndrive.data.bo;

import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.BaseApplication;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.bo.folder.MyFolderBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetList;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.MoveFileActionHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.nhn.android.works.drive.login.WorksLogin;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Drive;
import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The drive file job against the server stand-in: upload, list, download, move and delete, by the app's BOs and helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveFileActionsTest.App.class)
public class DriveFileActionsTest {
    /** The app's start, as far as these requests need it: the base library, the API URLs, the works sign-in. */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            CookieSyncManager.createInstance(this);
            UrlConstants.init();
            LoginManager.init(new WorksLogin(this));
        }
    }

    public static class Host extends BaseActivity {
    }

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private BaseActivity activity;

    /** Signs in as the splash screen does: the register info names the CMS domain and the user. */
    @Before
    public void signIn() {
        activity = Robolectric.setupActivity(Host.class);
        GetRegisterUserInfo info = (GetRegisterUserInfo) await(listener -> BaseWorkBO.requestGetRegisterUserInfo(activity, listener));
        UrlConstants.setCmsDomain(info.getCmsDomain());
        UserPreferences.getInstance(activity).setGetRegisterInfo(info);
    }

    @Test
    public void uploadListDownloadMoveDelete() throws Exception {
        File local = temp.newFile("note.txt");
        FileUtils.writeStringToFile(local, "hello drive", StandardCharsets.UTF_8);
        HashMap<String, Object> params = new HashMap<>();
        params.put("dstresource", "/note.txt");
        params.put("overwrite", "F");
        assertEquals(0, ((BaseNDriveResult) await(listener -> FileActionBO.requestDoUpload(activity, local, params, listener))).getResultCode());

        HashMap<String, Object> list = new HashMap<>();
        list.put("orgresource", "/");
        list.put("startnum", 0);
        list.put("pagingrow", 50);
        List<PropStat> items = ((GetList) await(listener -> MyFolderBO.requestGetList(activity, list, listener, true))).getPropStatList();
        assertEquals(1, items.size());
        PropStat note = items.get(0);
        assertEquals("/note.txt", note.getHref());
        assertEquals(11, note.getContentLength());

        File downloaded = new File(temp.getRoot(), "downloaded.txt");
        HashMap<String, Object> download = new HashMap<>();
        download.put("orgresource", note.getHref());
        await(listener -> FileActionBO.requestDoDownload(activity, download, downloaded, listener, true));
        assertEquals("hello drive", FileUtils.readFileToString(downloaded, StandardCharsets.UTF_8));

        HashMap<String, Object> folder = new HashMap<>();
        folder.put("dstresource", "/Docs/");
        await(listener -> FileActionBO.requestMakeDirectory(activity, folder, listener, true));
        MoveFileActionHelper move = new MoveFileActionHelper(activity);
        move.setDestinationPath("/Docs/", null, null, null, null);
        assertEquals("1/0", perform(move, note));
        Drive drive = server.drive();
        assertNull(drive.item("/note.txt"));
        assertEquals("hello drive", FileUtils.readFileToString(drive.item("/Docs/note.txt").file.toFile(), StandardCharsets.UTF_8));

        note.setHref("/Docs/note.txt");
        assertEquals("1/0", perform(new DeleteFileActionHelper(activity), note));
        assertNull(drive.item("/Docs/note.txt"));
        assertEquals(1, drive.wasteItems().size());
    }

    private interface Request {
        void send(HttpListener listener);
    }

    /** Sends a request and runs the main looper until its answer; returns the parsed response. */
    private static Object await(Request request) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.send(new HttpListener() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
                done[0] = true;
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                throw new AssertionError("HTTP error " + statusCode);
            }

            @Override
            public void onCancel() {
                throw new AssertionError("canceled");
            }
        });
        idleUntil(done);
        assertNotNull(result[0]);
        return result[0];
    }

    /** Runs an action helper on one item; returns "successes/errors". */
    private static <E> String perform(BaseFileActionHelper<E> helper, E item) {
        final String[] counts = new String[1];
        final boolean[] done = new boolean[1];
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
                done[0] = true;
            }
        });
        helper.performAction(item);
        idleUntil(done);
        return counts[0];
    }

    private static void idleUntil(boolean[] done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
