/*
 * Shows an alert whose icon, title, message, buttons and cancel behaviour all come from one
 * DialogType, with optional strings formatted into the message. newInstance puts the type and
 * message arguments into the arguments bundle, and onCreateDialog reads them back to build an
 * AlertDialog. This lets the dialog be rebuilt from its arguments alone after recreation. Button
 * taps and cancellation are reported to the host activity only when it implements DialogCallbacks.
 */
package com.naver.android.ndrive.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.ArrayUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonDialog extends DialogFragment {
    public static final String TAG = CommonDialog.class.getSimpleName();
    protected static final String KEY_DIALOG_TYPE = "dialog_type";
    protected static final String KEY_MESSAGE_ARGS = "message_args";

    /**
     * Rejects a null type at creation. messageArgs may be empty, in which case the message is used
     * without formatting.
     */
    public static CommonDialog newInstance(DialogType type, String... messageArgs) {
        if (type == null) {
            throw new IllegalArgumentException("DialogType is null");
        }
        Bundle args = new Bundle();
        args.putSerializable(KEY_DIALOG_TYPE, type);
        args.putStringArray(KEY_MESSAGE_ARGS, messageArgs);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final DialogType type  = (DialogType)args.getSerializable(KEY_DIALOG_TYPE);
        final String[] messageArgs  = (String[])args.getStringArray(KEY_MESSAGE_ARGS);
        // Returns null without building anything when the arguments hold no type.
        if (type == null) {
            return null;
        }
        NLog.d(TAG, type.toString());
        if (messageArgs != null) {
            NLog.d(TAG, Arrays.toString(messageArgs));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each getter yields a resource id, and 0 or less means that part is left out. For
        // example, a type with no negative button gets only the positive one.
        if (type.getIcon() > 0) {
            builder.setIcon(type.getIcon());
        }
        if (type.getTitle() > 0) {
            builder.setTitle(type.getTitle());
        }
        if (type.getMessage() > 0) {
            String message;
            // Null and empty argument arrays both skip formatting. Otherwise the message resource
            // is a format string: "Delete %s?" with args {"a.txt"} becomes "Delete a.txt?".
            if (ArrayUtils.isEmpty(messageArgs)) {
                message = getString(type.getMessage());
            } else {
                message = String.format(getString(type.getMessage()), (Object[]) messageArgs);
            }
            // A message that formats to an empty string leaves the dialog with no message at all.
            if (StringUtils.isNotEmpty(message)) {
                // Any text of the form <...> switches to HTML rendering. So "<b>Done</b>" shows as
                // bold, while "a < b" has no closing bracket and stays plain text.
                Pattern pattern = Pattern.compile("<[^>]+>");
                Matcher matcher = pattern.matcher(message);
                if (matcher.find()) {
                    final Spanned spannedMessage = Html.fromHtml(message);
                    builder.setMessage(spannedMessage);
                } else {
                    builder.setMessage(message);                    
                }
            }
        }
        if (type.getPositiveBtn() > 0) {
            builder.setPositiveButton(type.getPositiveBtn(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The callback receives the button's string resource id, which is how the
                    // activity tells the positive and negative buttons apart. The activity is
                    // looked up at click time, not captured when the dialog is built.
                    Activity activity = getActivity();
                    if (activity instanceof DialogCallbacks) {
                        ((DialogCallbacks) activity).onDialogClick(type, type.getPositiveBtn());                        
                    }
                }
            });
        }
        if (type.getNegativeBtn() > 0) {
            builder.setNegativeButton(type.getNegativeBtn(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity instanceof DialogCallbacks) {
                        ((DialogCallbacks) activity).onDialogClick(type, type.getNegativeBtn());                        
                    }
                }
            });
        }
        // For non-cancelable types, setCancelable(false) is paired with a key listener that
        // returns true for every back-key event. Outside touches are also ignored through
        // setCanceledOnTouchOutside below.
        if (type.isCancelable()) {
            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // consume the back key so the dialog stays open
                    return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                }
             });
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(type.isCancelable());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled, not when it closes after a button tap. The type is
        // read again from the arguments because onCreateDialog kept it only in a local.
        final DialogType type  = (DialogType)getArguments().getSerializable(KEY_DIALOG_TYPE);
        Activity activity = getActivity();
        if (activity instanceof DialogCallbacks) {
            ((DialogCallbacks) activity).onDialogCancel(type);                        
        }
    }
}
