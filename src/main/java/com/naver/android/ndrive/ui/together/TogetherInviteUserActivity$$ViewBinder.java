/*
 * Wires TogetherInviteUserActivity's layout into its fields and handlers. bind looks up each view
 * by resource id in the given source, stores it in the matching field of the target, and attaches
 * a listener that forwards the event to one of four target methods. Tab, clear, confirm and invite
 * clicks all go to onButtonClick, the per-app share buttons go to onUrlInviteButtonClick, list
 * taps go to onItemClick, and focus changes of the input go to inputViewOnFocusChange. unbind
 * nulls the same sixteen fields, so bind must have run on a target before its fields are read.
 */
package com.naver.android.ndrive.ui.together;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.naver.android.ndrive.ui.widget.CheckableRelativeLayout;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.nhn.android.works.drive.R;

/**
 * Generic over T, so one binder serves TogetherInviteUserActivity and any subclass of it.
 */
@SuppressWarnings("unchecked")
public class TogetherInviteUserActivity$$ViewBinder<T extends TogetherInviteUserActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Runs the lookups in a fixed order. Each findRequiredView call fails with its description
     * string if the id is absent from source, so a layout missing any of these ids stops binding
     * at that view and leaves every later field unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Reused for every lookup; each listener below is attached to the view held at that
        // moment, before the variable is reassigned to the next view.
        View view;
        view = finder.findRequiredView(source, R.id.url_invite_tab, "field 'tabUrlInviteLayout' and method 'onButtonClick'");
        // castView checks the found view against the field's declared type and reports the field
        // description if the two do not match.
        target.tabUrlInviteLayout = finder.castView(view, R.id.url_invite_tab, "field 'tabUrlInviteLayout'");
        // DebouncingOnClickListener ignores clicks that arrive too soon after an accepted one, so
        // a quick double tap on a tab or button reaches onButtonClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onButtonClick(p0);
            }
        });
        // The contact tab shares onButtonClick with the URL tab; the handler tells them apart by
        // the id of the view passed in.
        view = finder.findRequiredView(source, R.id.contact_invite_tab, "field 'tabContactInviteLayout' and method 'onButtonClick'");
        target.tabContactInviteLayout = finder.castView(view, R.id.contact_invite_tab, "field 'tabContactInviteLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onButtonClick(p0);
            }
        });
        // The two content panels get fields but no listener; onButtonClick and the target's
        // onResume toggle their visibility.
        view = finder.findRequiredView(source, R.id.url_view, "field 'urlInviteView'");
        target.urlInviteView = finder.castView(view, R.id.url_view, "field 'urlInviteView'");
        view = finder.findRequiredView(source, R.id.contact_view, "field 'contactInviteView'");
        target.contactInviteView = finder.castView(view, R.id.contact_view, "field 'contactInviteView'");
        // The list view is bound both as a field and as the source of item clicks.
        view = finder.findRequiredView(source, R.id.listview, "field 'listView' and method 'onItemClick'");
        target.listView = finder.castView(view, R.id.listview, "field 'listView'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // All four arguments pass through unchanged; p2 is the row position that onItemClick
            // uses to index the adapter.
            @Override
            public void onItemClick(AdapterView<?> p0, android.view.View p1, int p2, long p3) {
                target.onItemClick(p0, p1, p2, p3);
            }
        });
        // A focus listener rather than a click listener, so it fires both when the input gains
        // focus and when it loses it, carrying that flag in p1.
        view = finder.findRequiredView(source, R.id.input, "field 'inputView' and method 'inputViewOnFocusChange'");
        target.inputView = finder.castView(view, R.id.input, "field 'inputView'");
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View p0, boolean p1) {
                target.inputViewOnFocusChange(p0, p1);
            }
        });
        view = finder.findRequiredView(source, R.id.input_complete, "field 'inputCompleteButton' and method 'onButtonClick'");
        target.inputCompleteButton = finder.castView(view, R.id.input_complete, "field 'inputCompleteButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.clear_text_button, "field 'clearTextButton' and method 'onButtonClick'");
        target.clearTextButton = finder.castView(view, R.id.clear_text_button, "field 'clearTextButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onButtonClick(p0);
            }
        });
        // The invite button also goes to onButtonClick; while the target keeps it disabled, no
        // click reaches the handler at all.
        view = finder.findRequiredView(source, R.id.invite_button, "field 'inviteButton' and method 'onButtonClick'");
        target.inviteButton = finder.castView(view, R.id.invite_button, "field 'inviteButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onButtonClick(p0);
            }
        });
        // The share buttons from here down to other_app all go to onUrlInviteButtonClick, which
        // branches on the view id.
        view = finder.findRequiredView(source, R.id.sms_app, "field 'smsAppButton' and method 'onUrlInviteButtonClick'");
        target.smsAppButton = finder.castView(view, R.id.sms_app, "field 'smsAppButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onUrlInviteButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.mail_app, "field 'mailAppButton' and method 'onUrlInviteButtonClick'");
        target.mailAppButton = finder.castView(view, R.id.mail_app, "field 'mailAppButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onUrlInviteButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.line_app, "field 'lineAppButton' and method 'onUrlInviteButtonClick'");
        target.lineAppButton = finder.castView(view, R.id.line_app, "field 'lineAppButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onUrlInviteButtonClick(p0);
            }
        });
        // This description and the next mention only the method, but the view is still looked up
        // as required and still stored in its field.
        view = finder.findRequiredView(source, R.id.band_app, "method 'onUrlInviteButtonClick'");
        target.bandAppButton = finder.castView(view, R.id.band_app, "field 'bandAppButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onUrlInviteButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.kakao_app, "method 'onUrlInviteButtonClick'");
        target.kakaoAppButton = finder.castView(view, R.id.kakao_app, "field 'kakaoAppButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onUrlInviteButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.other_app, "field 'otherAppButton' and method 'onUrlInviteButtonClick'");
        target.otherAppButton = finder.castView(view, R.id.other_app, "field 'otherAppButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onUrlInviteButtonClick(p0);
            }
        });
        // Plain text view with no listener; the target reads and writes its text to hold the
        // invite URL.
        view = finder.findRequiredView(source, R.id.url, "field 'urlTextView'");
        target.urlTextView = finder.castView(view, R.id.url, "field 'urlTextView'");
    }

    /**
     * Clears only the field references and leaves the listeners that bind attached on the views
     * themselves.
     */
    @Override
    public void unbind(T target) {
        target.tabUrlInviteLayout = null;
        target.tabContactInviteLayout = null;
        target.urlInviteView = null;
        target.contactInviteView = null;
        target.listView = null;
        target.inputView = null;
        target.inputCompleteButton = null;
        target.clearTextButton = null;
        target.inviteButton = null;
        target.smsAppButton = null;
        target.mailAppButton = null;
        target.lineAppButton = null;
        target.bandAppButton = null;
        target.kakaoAppButton = null;
        target.otherAppButton = null;
        target.urlTextView = null;
    }
}
