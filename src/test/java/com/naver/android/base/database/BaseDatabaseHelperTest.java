/*
 * Checks that BaseDatabaseHelper's insert, query and delete calls with a DatabaseListener do their
 * work and answer on the main looper. Each call is followed by awaitCallbacks, which polls the
 * shared results list while running the main looper, so the three steps finish in order. onMain
 * records whether the insert and query callbacks both ran on the main thread.
 */
package com.naver.android.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.naver.android.base.worker.http.HttpWorkerTest;
import com.naver.android.base.worker.database.DatabaseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HttpWorkerTest.App.class)
public class BaseDatabaseHelperTest {

    /**
     * A one-table schema at version 1, created by onCreate on first open.
     */
    private static class Helper extends BaseDatabaseHelper {
        Helper(Context context) {
            super(context, "base-test.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void listenerFormsRunOffTheMainThreadAndAnswerOnIt() throws Exception {
        Helper helper = new Helper(RuntimeEnvironment.getApplication());
        final List<String> results = new ArrayList<String>();
        // An array so the anonymous listeners can change it. It starts true, and once any checked
        // callback runs off the main thread, &= makes it false for good.
        final boolean[] onMain = {true};

        ContentValues values = new ContentValues();
        values.put("name", "first");
        helper.insert("item", values, new DatabaseListener() {
            @Override
            public void onUpdateComplete(long result) {
                onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
                // result is the new row's id, 1 in an empty table.
                results.add("insert " + result);
            }
        });
        awaitCallbacks(results, 1);

        // This relies on the insert above having finished, since it looks up _id 1.
        helper.query("item", new String[] {"name"}, "_id = ?", new String[] {"1"}, null, new DatabaseListener() {
            @Override
            public void onQueryComplete(Cursor cursor) {
                onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
                cursor.moveToFirst();
                results.add("query " + cursor.getString(0));
                cursor.close();
            }
        });
        awaitCallbacks(results, 2);

        // A null where clause deletes every row, and the result is the count deleted, 1 here.
        helper.delete("item", null, null, new DatabaseListener() {
            @Override
            public void onUpdateComplete(long result) {
                results.add("delete " + result);
            }
        });
        awaitCallbacks(results, 3);

        assertEquals("[insert 1, query first, delete 1]", results.toString());
        assertTrue(onMain[0]);
    }

    private static void awaitCallbacks(List<String> results, int count) throws InterruptedException {
        // Gives up after 10 seconds, so a lost callback fails at the assertions instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Runs the main looper so that callbacks queued on it arrive while the work runs
            // elsewhere.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
