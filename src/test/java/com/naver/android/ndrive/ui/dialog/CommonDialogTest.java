/*
 * Shows a CommonDialog of type AllowPlayMobileNetwork three times in a Robolectric host activity,
 * which acts as the dialog's callbacks. The first time the positive button is pressed, the second
 * time the negative one, and the third time the dialog is cancelled. The test then checks that the
 * activity recorded the three events in that order. The main looper is idled after each action, so
 * each callback has run before the next dialog is shown.
 */
package com.naver.android.ndrive.ui.dialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.nhn.android.works.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogTest {

    public static class HostActivity extends FragmentActivity implements DialogCallbacks {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onDialogClick(DialogType type, int buttonTextResourceId) {
            // Records the button's text rather than its resource id, so the assertion compares
            // against the dialog_button_ok and dialog_button_cancel strings.
            calls.add(type + " " + getString(buttonTextResourceId));
        }

        @Override
        public void onDialogCancel(DialogType type) {
            calls.add(type + " cancelled");
        }
    }

    @Test
    public void buttonsAndCancelReachTheHostActivity() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        show(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        show(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        show(activity).cancel();
        shadowOf(getMainLooper()).idle();

        assertEquals("[AllowPlayMobileNetwork " + activity.getString(R.string.dialog_button_ok)
                + ", AllowPlayMobileNetwork " + activity.getString(R.string.dialog_button_cancel)
                + ", AllowPlayMobileNetwork cancelled]", activity.calls.toString());
    }

    private static AlertDialog show(HostActivity activity) {
        CommonDialog dialog = CommonDialog.newInstance(DialogType.AllowPlayMobileNetwork);
        dialog.show(activity.getSupportFragmentManager(), CommonDialog.TAG);
        shadowOf(getMainLooper()).idle();
        // The show transaction is applied only when the main looper runs, so the idle above lets
        // getDialog return the built AlertDialog.
        return (AlertDialog) dialog.getDialog();
    }
}
