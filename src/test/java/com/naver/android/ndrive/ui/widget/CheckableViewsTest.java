/*
 * Checks that three checkable widgets keep a checked flag and mirror it in their drawable state,
 * so selectors keyed on state_checked can restyle them. The single test walks each view through
 * unchecked, setChecked(true) and toggle(), reading the flag back both through Checkable and
 * through the drawable state, and finally confirms that a click leaves the flag alone.
 */
package com.naver.android.ndrive.ui.widget;

import android.app.Application;
import android.widget.Checkable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckableViewsTest {

    @Test
    public void checkedStateIsKeptAndShownThroughTheDrawableState() {
        Application context = RuntimeEnvironment.getApplication();
        // The views are handled only as View and Checkable, so one loop covers all three types.
        View[] views = {new CheckableImageView(context), new CheckableLinearLayout(context), new CheckableRelativeLayout(context)};
        for (View view : views) {
            Checkable checkable = (Checkable) view;
            assertFalse(checkable.isChecked());
            assertFalse(hasCheckedState(view));

            checkable.setChecked(true);
            assertTrue(checkable.isChecked());
            assertTrue(hasCheckedState(view));

            // toggle() from checked must give unchecked, and the drawable state must drop
            // state_checked along with it.
            checkable.toggle();
            assertFalse(checkable.isChecked());
            assertFalse(hasCheckedState(view));

            // a click does not change it: the screens set it from their own selection
            view.performClick();
            assertFalse(checkable.isChecked());
        }
    }

    /**
     * True when state_checked is among the view's current drawable states; getDrawableState
     * returns a plain int array, so it is scanned in full.
     */
    private static boolean hasCheckedState(View view) {
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }
}
