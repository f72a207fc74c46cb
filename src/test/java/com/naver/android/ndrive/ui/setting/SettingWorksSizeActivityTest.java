package com.naver.android.ndrive.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.nhn.android.works.drive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.ui.setting.SettingScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Group storage: each works group with its space; its master empties the group's trash, and only that one. */
@RunWith(RobolectricTestRunner.class)
public class SettingWorksSizeActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void theGroupTrashIsEmptiedOnItsOwn() throws Exception {
        SettingScreens.prepare();
        SettingsPreferences.getInstance(RuntimeEnvironment.getApplication()).setPasscodeLock(false);
        // a file in the group's trash (the group folder is a drive of its own, dataDir/works)
        Path groupBin = Files.createDirectories(server.drive().dataDir().resolve("works/waste/5000"));
        // 4096 bytes of zeros are what the row must report as (4KB).
        Files.write(groupBin.resolve("old.txt"), new byte[4096]);
        // A personal file moved to the trash; the final count of 1 shows that clearing the group's
        // trash left it alone.
        server.drive().store("/mine.txt", new ByteArrayInputStream(new byte[10]), 0);
        server.drive().toWaste(server.drive().item("/mine.txt"));

        // startApp runs the splash until it finishes, so the sign-in has completed before this
        // screen asks for group sizes.
        SettingScreens.startApp();
        SettingWorksSizeActivity activity = Robolectric.buildActivity(SettingWorksSizeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.settings_works_size_listview);
        // The adapter fills from the server's answer on the main looper, so the test waits for
        // exactly one row instead of reading at once.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with no recycled view builds a fresh row from the adapter, which is enough to
        // read its texts without a laid-out list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("/" + server.account().domainName + "/",
                ((TextView) row.findViewById(R.id.setting_works_size_works_title_txt)).getText().toString());
        assertEquals("(4KB)", ((TextView) row.findViewById(R.id.setting_works_size_trash_space_text)).getText().toString());
        View clear = row.findViewById(R.id.setting_works_size_trash_clear_button);
        // The clear button must be enabled for this account's group before it is clicked.
        assertTrue(clear.isEnabled());

        clear.performClick();
        // The click only opens a confirmation dialog; nothing is deleted until its positive button
        // is pressed.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion happens asynchronously, so the test polls until the group's file is gone from
        // disk before counting the personal trash.
        await(() -> !Files.exists(groupBin.resolve("old.txt")));
        assertEquals(1, server.drive().wasteItems().size());
    }
}
