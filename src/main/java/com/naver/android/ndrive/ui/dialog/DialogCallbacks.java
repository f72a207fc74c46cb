package com.naver.android.ndrive.ui.dialog;

/**
 * Implemented by a host activity (or fragment) that wants to hear about the buttons and cancels of
 * CommonDialog and OverwriteConfirmDialog.
 */
public interface DialogCallbacks {

    /**
     * @param type the dialog's type
     * @param buttonTextResourceId the string resource id of the pressed button's label
     */
    void onDialogClick(DialogType type, int buttonTextResourceId);

    /** Back key or a touch outside closed the dialog. */
    void onDialogCancel(DialogType type);
}
