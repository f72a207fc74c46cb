package com.naver.android.ndrive.data.bo;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.bo.folder.MyFolderBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetList;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.MoveFileActionHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import stubs.server.Drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The drive file job against the server stand-in: upload, list, download, move and delete, by the app's BOs and helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.App.class)
public class DriveFileActionsTest {
    @Rule
    public final StandInApp app = new StandInApp();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void uploadListDownloadMoveDelete() throws Exception {
        File local = temp.newFile("note.txt");
        FileUtils.writeStringToFile(local, "hello drive", StandardCharsets.UTF_8);
        HashMap<String, Object> upload = new HashMap<>();
        upload.put("dstresource", "/note.txt");
        upload.put("overwrite", "F");
        assertEquals(0, ((BaseNDriveResult) StandInApp.await(l -> FileActionBO.requestDoUpload(app.activity, local, upload, l))).getResultCode());

        HashMap<String, Object> list = new HashMap<>();
        list.put("orgresource", "/");
        list.put("startnum", 0);
        list.put("pagingrow", 50);
        List<PropStat> items = ((GetList) StandInApp.await(l -> MyFolderBO.requestGetList(app.activity, list, l, true))).getPropStatList();
        assertEquals(1, items.size());
        PropStat note = items.get(0);
        assertEquals("/note.txt", note.getHref());
        assertEquals(11, note.getContentLength());

        File downloaded = new File(temp.getRoot(), "downloaded.txt");
        HashMap<String, Object> download = new HashMap<>();
        download.put("orgresource", note.getHref());
        StandInApp.await(l -> FileActionBO.requestDoDownload(app.activity, download, downloaded, l, true));
        assertEquals("hello drive", FileUtils.readFileToString(downloaded, StandardCharsets.UTF_8));

        HashMap<String, Object> folder = new HashMap<>();
        folder.put("dstresource", "/Docs/");
        StandInApp.await(l -> FileActionBO.requestMakeDirectory(app.activity, folder, l, true));
        MoveFileActionHelper move = new MoveFileActionHelper(app.activity);
        move.setDestinationPath("/Docs/", null, null, null, null);
        assertEquals("1/0", perform(move, note));
        Drive drive = app.server.drive();
        assertNull(drive.item("/note.txt"));
        assertEquals("hello drive", FileUtils.readFileToString(drive.item("/Docs/note.txt").file.toFile(), StandardCharsets.UTF_8));

        note.setHref("/Docs/note.txt");
        assertEquals("1/0", perform(new DeleteFileActionHelper(app.activity), note));
        assertNull(drive.item("/Docs/note.txt"));
        assertEquals(1, drive.wasteItems().size());
    }

    /** Runs an action helper on one item; returns "successes/errors". */
    private static <E> String perform(BaseFileActionHelper<E> helper, E item) {
        final String[] counts = new String[1];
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
            }
        });
        helper.performAction(item);
        StandInApp.waitFor(() -> counts[0] != null);
        return counts[0];
    }
}
