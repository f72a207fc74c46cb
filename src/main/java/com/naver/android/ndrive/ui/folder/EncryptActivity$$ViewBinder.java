/*
 * Connects EncryptActivity's view fields and click handlers to the inflated layout. bind looks up
 * each view by id in source through the finder, stores it in the matching field of target, and
 * attaches debounced click listeners that forward to the activity's onClearButtonClick or
 * onDialogButtonClick, which tell the buttons apart by view id. unbind later clears the stored
 * field references. bind has to run after the layout is set, because every lookup is required; the
 * activity calls it through ButterKnife.bind right after setContentView.
 */
package com.naver.android.ndrive.ui.folder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.android.works.drive.R;

/**
 * Generic over T so the same binder serves EncryptActivity and its subclasses. It writes the
 * activity's package-private fields directly, which works only because it sits in the same
 * package.
 */
public class EncryptActivity$$ViewBinder<T extends EncryptActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * source is the object the finder searches for views. Each findRequiredView call throws when
     * its id is missing, and the exception message uses the description string naming the field or
     * method. A layout missing any of these ids therefore stops binding at that lookup, and no
     * later field is filled.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This id comes from a different R class than all the other lookups. The layout must use
        // that same id for the simple panel container to be found.
        view = (View) finder.findRequiredView(source, com.nhn.android.navernotice.R.id.dialog, "field 'simpleDialog'");
        target.simpleDialog = view;
        view = (View) finder.findRequiredView(source, R.id.message, "field 'simpleMessage'");
        // castView checks that the found view really is a TextView and throws with the same
        // description if it is not. The EditText lookups below work the same way.
        target.simpleMessage = (TextView) finder.castView(view, R.id.message, "field 'simpleMessage'");
        view = (View) finder.findRequiredView(source, R.id.decrypt_dialog, "field 'decryptDialog'");
        target.decryptDialog = view;
        view = (View) finder.findRequiredView(source, R.id.decrypt_password, "field 'decryptPassword'");
        target.decryptPassword = (EditText) finder.castView(view, R.id.decrypt_password, "field 'decryptPassword'");
        // The description names both a field and a method because this clear button is kept in a
        // field and also gets a click listener.
        view = (View) finder.findRequiredView(source, R.id.decrypt_password_clear, "field 'decryptPasswordClearButton' and method 'onClearButtonClick'");
        target.decryptPasswordClearButton = view;
        // DebouncingOnClickListener drops a repeated click that arrives before the previous one
        // has been handled. doClick passes the clicked view on, so onClearButtonClick can pick
        // which password field to empty by its id.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClearButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.encrypt_dialog, "field 'encryptDialog'");
        target.encryptDialog = view;
        view = (View) finder.findRequiredView(source, R.id.encrypt_password, "field 'encryptPassword'");
        target.encryptPassword = (EditText) finder.castView(view, R.id.encrypt_password, "field 'encryptPassword'");
        view = (View) finder.findRequiredView(source, R.id.encrypt_password_clear, "field 'encryptPasswordClearButton' and method 'onClearButtonClick'");
        target.encryptPasswordClearButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClearButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.encrypt_password_confirm, "field 'encryptPasswordConfirm'");
        target.encryptPasswordConfirm = (EditText) finder.castView(view, R.id.encrypt_password_confirm, "field 'encryptPasswordConfirm'");
        view = (View) finder.findRequiredView(source, R.id.encrypt_password_confirm_clear, "field 'encryptPasswordConfirmClearButton' and method 'onClearButtonClick'");
        target.encryptPasswordConfirmClearButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClearButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.password_error_message, "field 'passwordErrorMessage'");
        target.passwordErrorMessage = (TextView) finder.castView(view, R.id.password_error_message, "field 'passwordErrorMessage'");
        view = (View) finder.findRequiredView(source, R.id.dialog_encrypt_description_1, "field 'encryptDescription1'");
        target.encryptDescription1 = (TextView) finder.castView(view, R.id.dialog_encrypt_description_1, "field 'encryptDescription1'");
        view = (View) finder.findRequiredView(source, R.id.dialog_encrypt_description_2, "field 'encryptDescription2'");
        target.encryptDescription2 = (TextView) finder.castView(view, R.id.dialog_encrypt_description_2, "field 'encryptDescription2'");
        view = (View) finder.findRequiredView(source, R.id.dialog_encrypt_description_3, "field 'encryptDescription3'");
        target.encryptDescription3 = (TextView) finder.castView(view, R.id.dialog_encrypt_description_3, "field 'encryptDescription3'");
        view = (View) finder.findRequiredView(source, R.id.help_dialog, "field 'helpDialog'");
        target.helpDialog = view;
        // The cancel, OK, help and close buttons only get click listeners and are not stored in
        // fields, so unbind has nothing to clear for them. All eight route to onDialogButtonClick,
        // which branches on the view id.
        view = (View) finder.findRequiredView(source, R.id.cancel_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.ok_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.decrypt_cancel_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.decrypt_ok_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.encrypt_cancel_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.encrypt_ok_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.encrypt_help_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.help_close_button, "method 'onDialogButtonClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onDialogButtonClick(p0);
                    }
                }
        );
    }

    /**
     * Nulls exactly the fifteen fields assigned in bind; the listeners set there stay attached to
     * the views. Any activity code that reads these fields after unbind would hit null references.
     */
    @Override
    public void unbind(final T target) {
        target.simpleDialog = null;
        target.simpleMessage = null;
        target.decryptDialog = null;
        target.decryptPassword = null;
        target.decryptPasswordClearButton = null;
        target.encryptDialog = null;
        target.encryptPassword = null;
        target.encryptPasswordClearButton = null;
        target.encryptPasswordConfirm = null;
        target.encryptPasswordConfirmClearButton = null;
        target.passwordErrorMessage = null;
        target.encryptDescription1 = null;
        target.encryptDescription2 = null;
        target.encryptDescription3 = null;
        target.helpDialog = null;
    }
}
