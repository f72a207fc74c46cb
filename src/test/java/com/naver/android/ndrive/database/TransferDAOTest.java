/*
 * Inserts two download rows straight into the file_transfer table and checks how TransferDAO finds
 * them. existUncompletedDownload returns the row id of a matching row in status 3 and 0 for the
 * row in status 1, while selectTransferList with mode 1 returns both rows. The rows carry the
 * login id, so LoginManager has to be set up before anything is inserted.
 */
package com.naver.android.ndrive.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.naver.android.ndrive.login.LoginManager;
import com.nhn.android.works.drive.login.WorksLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferDAOTest {

    /**
     * Writes a mode 1 row for the current login id, with the local path in _data and the drive
     * path in full_path, and returns the new row id for comparison.
     */
    private long insertDownload(String path, String href, int status) {
        ContentValues values = new ContentValues();
        values.put("user_id", LoginManager.getInstance().getLoginId());
        values.put("mode", 1);
        values.put("status", status);
        values.put("_data", path);
        values.put("full_path", href);
        values.put("date_added", System.currentTimeMillis());
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insert("file_transfer", values);
    }

    @Test
    public void anUnfinishedDownloadIsFoundAgainAndAFinishedOneIsNot() {
        Application context = RuntimeEnvironment.getApplication();
        // Must come before insertDownload, which reads the login id from LoginManager.
        LoginManager.init(new WorksLogin(context));

        long paused = insertDownload("/sdcard/a.jpg", "/a.jpg", 3);
        insertDownload("/sdcard/b.jpg", "/b.jpg", 1);

        assertEquals(paused, TransferDAO.existUncompletedDownload(context, "/sdcard/a.jpg", "/a.jpg"));
        assertEquals(0, TransferDAO.existUncompletedDownload(context, "/sdcard/b.jpg", "/b.jpg"));

        Cursor cursor = TransferDAO.selectTransferList(context, 1);
        // Both inserted rows count, whatever their status; the cursor is closed after use.
        assertEquals(2, cursor.getCount());
        cursor.close();
    }
}
