/*
 * Static helpers that read or set the checked state of several Checkable views at once.
 */
package com.naver.android.ndrive.utils;

import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

public class CheckableUtil {

    /**
     * Returns false at the first checked item. An empty argument list gives true, and a null item
     * throws.
     */
    public static boolean isAllUnChecked(Checkable... checkableObjects) {
        boolean result = false;

        for (Checkable item : checkableObjects) {
            if (item.isChecked()) return result;
        }
        result = true;

        return result;
    }

    /**
     * Mirror of isAllUnChecked: returns false at the first unchecked item, and true when there is
     * none or no items at all.
     */
    public static boolean isAllChecked(Checkable... checkableObjects) {
        boolean result = false;

        for (Checkable item : checkableObjects) {
            if (!item.isChecked()) return result;
        }
        result = true;

        return result;
    }

    public static void setChecked(boolean b, Checkable... checkableObjects) {
        for (Checkable item : checkableObjects) {
            item.setChecked(b);
        }
    }

    public static void setSwitchCheckWithOutEvent(Switch aSwitch, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        // Removing the listener first keeps setChecked from firing a callback; the given listener
        // then replaces whatever was installed before.
        aSwitch.setOnCheckedChangeListener(null);
        aSwitch.setChecked(isChecked);
        aSwitch.setOnCheckedChangeListener(listener);
    }

}
