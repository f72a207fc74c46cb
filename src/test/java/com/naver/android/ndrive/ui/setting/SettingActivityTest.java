/*
 * Builds SettingActivity after seeding preferences and the server rule's drive, then checks where
 * each row leads, the labels filled from the server, and the upload-size flow. open() runs
 * SettingScreens.prepare() before anything else. It stores a 2048-byte file and moves it to the
 * waste before startApp() and the activity build, so the first load already finds one item in the
 * trash. click() returns the intent a row started, and await() waits on a condition that server
 * replies make true.
 */
package com.naver.android.ndrive.ui.setting;

import android.content.Intent;
import android.widget.TextView;

import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.welogin.WELoginInfoActivity;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.ui.setting.SettingScreens.await;
import static com.naver.android.ndrive.ui.setting.SettingScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen: each row opens its screen, space and trash come from the server, a choice is kept and used. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void open() throws Exception {
        SettingScreens.prepare();
        SettingsPreferences settings = SettingsPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Both values are set before the activity exists, so its first draw reads them, and with
        // the lock off no lock screen gets in the way.
        settings.setUploadSize(204);
        settings.setPasscodeLock(false);
        server.drive().store("/report.txt", new ByteArrayInputStream(new byte[2048]), 0);
        // This 2048-byte item in the waste is what the trash label later shows as 2KB.
        server.drive().toWaste(server.drive().item("/report.txt"));
        SettingScreens.startApp();
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void eachRowOpensItsScreen() {
        // rows[i] and screens[i] are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.setting_upload_size_layout, R.id.setting_noti_set_layout, R.id.setting_photo_viewer_scale_title_layout,
                R.id.setting_password_lock_layout, R.id.setting_works_use_space_layout, R.id.setting_info_program_layout,
                R.id.setting_service_help_layout, R.id.setting_info_login_layout};
        Class<?>[] screens = {SettingUploadSizeActivity.class, SettingNotiActivity.class, SettingPhotoViewerScaleActivity.class,
                SettingPasscodeLockActivity.class, SettingWorksSizeActivity.class, SettingProgramInfoActivity.class,
                MiniWebBrowser.class, WELoginInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(activity, rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void spaceAndTrashComeFromTheServerAndTheTrashEmpties() throws Exception {
        // The labels fill in from server replies, so all three are awaited, together with the
        // trash button enabling, before any is read.
        await(() -> text(R.id.txt_trash_size).equals("2KB") && activity.findViewById(R.id.settings_trash_button).isEnabled()
                && !text(R.id.txt_total_space).isEmpty());
        assertEquals(" / 10GB", text(R.id.txt_total_space));
        assertEquals(server.account().userId, text(R.id.txt_info_login));

        // The OK answer is passed to the dialog handler directly, without showing the dialog. The
        // button disabling marks the end, after which the server's waste list must be empty.
        activity.onDialogClick(DialogType.WasteDelete, R.string.dialog_button_ok);
        await(() -> !activity.findViewById(R.id.settings_trash_button).isEnabled());
        assertTrue(server.drive().wasteItems().isEmpty());
    }

    /** The upload size chosen is kept, shown on the settings screen, and sent with the next uploads. */
    @Test
    public void uploadSizeIsKeptAndSentWithUploads() {
        Intent sizeScreen = click(activity, R.id.setting_upload_size_layout);
        // The size screen is built from the intent the row started, so it gets the same extras.
        SettingUploadSizeActivity size = Robolectric.buildActivity(SettingUploadSizeActivity.class, sizeScreen).setup().get();
        size.findViewById(R.id.setting_upsize_original_layout).performClick();
        assertEquals(R.id.setting_checkbox_upsize_original,
                ((android.widget.RadioGroup) size.findViewById(R.id.setting_upload_size_radiogroup)).getCheckedRadioButtonId());
        // Choosing original is sent with uploads as resize 0, and best fit later as resize 1.
        assertEquals(0, TransferHelper.getManualUploadOptionParams(activity).get("resize"));

        // The label is checked only after the settings screen is paused and resumed, so it rereads
        // the kept choice.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.settings_upsize_original), text(R.id.txt_upload_size));

        size.findViewById(R.id.setting_upsize_bestfit_layout).performClick();
        assertEquals(1, TransferHelper.getManualUploadOptionParams(activity).get("resize"));
        assertFalse(SettingsPreferences.getInstance(activity).getUploadSize() == 203);
    }

    /**
     * Reads a TextView's current text as a plain String.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
