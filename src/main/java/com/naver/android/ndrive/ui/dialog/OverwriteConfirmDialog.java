/*
 * Asks the user whether to overwrite a file. It shows the file name, details for the new and
 * existing copies, and an optional apply-to-all checkbox. Callers create it with newInstance and
 * call the setters before it is shown, because onCreateDialog copies the fields into the views
 * only once. The title, message and buttons come from the DialogType stored in the arguments.
 * Clicks and cancels are reported to the host activity when it implements DialogCallbacks.
 */
package com.naver.android.ndrive.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nhn.android.works.drive.R;

public class OverwriteConfirmDialog extends DialogFragment {

    /**
     * This is the argument key under which newInstance serializes the DialogType and from which
     * both onCreateDialog and onCancel read it back.
     */
    protected static final String KEY_DIALOG_TYPE = "dialog_type";
    public static final String TAG = OverwriteConfirmDialog.class.getSimpleName();
    private String fileName;
    private String newFileInfo;
    private String orgFileInfo;

    private CheckBox allCheck;
    /**
     * Starts as View.GONE, so the apply-to-all checkbox stays hidden unless setAllCheckVisibility
     * is called before creation.
     */
    private int isCheckVisiblity = View.GONE;

    public static OverwriteConfirmDialog newInstance(DialogType type) {
        // Rejecting null here lets onCreateDialog and onCancel dereference the type without
        // checking it.
        if (type == null) {
            throw new IllegalArgumentException("DialogType is null");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DIALOG_TYPE, type);

        OverwriteConfirmDialog dialog = new OverwriteConfirmDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final DialogType type = (DialogType) arguments.getSerializable(KEY_DIALOG_TYPE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.overwrite_confirm_dialog, null);

        TextView messageText = (TextView) view.findViewById(R.id.overwrite_message_text);
        TextView filenameText = (TextView) view.findViewById(R.id.overwrite_filename_text);
        TextView newFileInfoText = (TextView) view.findViewById(R.id.overwrite_new_file_info_text);
        TextView orgFileInfoText = (TextView) view.findViewById(R.id.overwrite_org_file_info_text);
        allCheck = (CheckBox) view.findViewById(R.id.overwrite_all_apply_check);

        filenameText.setText(fileName);
        newFileInfoText.setText(newFileInfo);
        orgFileInfoText.setText(orgFileInfo);
        allCheck.setVisibility(isCheckVisiblity);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        // A resource id of 0 or less means the element is unused and is skipped. For example, a
        // type whose negative button is 0 produces a dialog with one button.
        if (type.getTitle() > 0) {
            builder.setTitle(type.getTitle());
        }

        if (type.getMessage() > 0) {
            messageText.setText(type.getMessage());
        }

        if (type.getPositiveBtn() > 0) {
            // The callback receives the button's string resource id, which is how the activity
            // tells the positive button from the negative one.
            builder.setPositiveButton(type.getPositiveBtn(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity instanceof DialogCallbacks) {
                        ((DialogCallbacks)activity).onDialogClick(type, type.getPositiveBtn());
                    }
                }
            });
        }

        if (type.getNegativeBtn() > 0) {
            builder.setNegativeButton(type.getNegativeBtn(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity instanceof DialogCallbacks) {
                        ((DialogCallbacks)activity).onDialogClick(type, type.getNegativeBtn());
                    }
                }
            });
        }

        if (type.isCancelable()) {
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Activity activity = getActivity();
                    if (activity instanceof DialogCallbacks) {
                        ((DialogCallbacks)activity).onDialogCancel(type);
                    }
                }
            });
        } else {
            builder.setCancelable(false);
            // The dialog is not cancelable, and this listener returns true for back-key events,
            // consuming them so the back key does nothing.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        Dialog dialog = builder.create();
        // Touching outside the dialog closes it only when the type is cancelable, following the
        // same flag as the back key.
        dialog.setCanceledOnTouchOutside(type.isCancelable());

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        final DialogType type = (DialogType) getArguments().getSerializable(KEY_DIALOG_TYPE);
        Activity activity = getActivity();
        // Also reports the cancel at the fragment level, but only for cancelable types and only
        // when the activity implements DialogCallbacks.
        if (type.isCancelable() && activity instanceof DialogCallbacks) {
            ((DialogCallbacks)activity).onDialogCancel(type);
        }
    }

    public void setName(String name) {
        fileName = name;
    }

    public void setNewFileInfo(String info) {
        newFileInfo = info;
    }

    public void setOrgFileInfo(String info) {
        orgFileInfo = info;
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE. The value is applied
     * when the dialog is created.
     */
    public void setAllCheckVisibility(int visiblity) {
       isCheckVisiblity = visiblity;
    }

    /**
     * allCheck is assigned in onCreateDialog, so call this only after the dialog has been created.
     */
    public boolean isAllChecked() {
        return allCheck.isChecked();
    }
}
