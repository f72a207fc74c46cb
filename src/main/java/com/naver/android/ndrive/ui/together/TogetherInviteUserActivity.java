/*
 * Screen for inviting members to a group, with two tabs: one shows an invite URL that can be sent
 * through several messaging apps, the other lists contacts that can be checked and invited
 * together. The activity is the view for TogetherInviteUserPresenter: it asks the presenter to
 * generate the URL, load contacts and add users, and the presenter calls back through the
 * ITogetherInviteUser methods at the end to show progress, errors, contacts and the URL. onCreate
 * must go layout, presenter, view binding, then data, action bar and view, since initData reads
 * both bound views and the presenter. Typing in the input is debounced through searchHandler,
 * which filters contacts from the presenter into the shared InviteUserAdapter.
 */
package com.naver.android.ndrive.ui.together;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnItemClick;

import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.model.contact.SimpleContactItem;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.share.InviteUserAdapter;
import com.naver.android.ndrive.ui.widget.CheckableRelativeLayout;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.naver.android.ndrive.utils.NDrivePermissionCheckUtil;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.List;

public class TogetherInviteUserActivity extends NDriveBaseActivity implements ITogetherInviteUser, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * A group id of 0 is treated as missing by initData, which then closes the screen, so callers
     * must pass a non-zero id.
     */
    public static void startActivity(Context context, int groupId) {
        Intent intent = new Intent(context, TogetherInviteUserActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    private static final String TAG = TogetherInviteUserActivity.class.getSimpleName();

    /**
     * Intent extra key for the group id; EXTRA_URL below is used only as a saved-state key for the
     * URL text.
     */
    private static final String EXTRA_GROUP_ID = "groupId";
    private static final String EXTRA_URL = "together_url";
    /**
     * Created in onCreate before ButterKnife.bind and initData; the handlers and callbacks below
     * call it without further checks, except searchHandler.
     */
    TogetherInviteUserPresenter presenter;

    @Bind(R.id.url_invite_tab) CheckableRelativeLayout tabUrlInviteLayout;
    @Bind(R.id.contact_invite_tab) CheckableRelativeLayout tabContactInviteLayout;

    @Bind(R.id.url_view) ViewGroup urlInviteView;
    @Bind(R.id.contact_view) ViewGroup contactInviteView;

    @Bind(R.id.listview) PinnedSectionListView listView;

    @Bind(R.id.input) EditText inputView;
    @Bind(R.id.input_complete) ImageView inputCompleteButton;
    @Bind(R.id.clear_text_button) ImageView clearTextButton;
    @Bind(R.id.invite_button) TextView inviteButton;
    @Bind(R.id.sms_app) ImageView smsAppButton;
    @Bind(R.id.mail_app) ImageView mailAppButton;
    @Bind(R.id.line_app) ImageView lineAppButton;
    @Nullable @Bind(R.id.band_app) ImageView bandAppButton;
    @Nullable @Bind(R.id.kakao_app) ImageView kakaoAppButton;
    @Bind(R.id.other_app) ImageView otherAppButton;
    @Bind(R.id.url) TextView urlTextView;
    /**
     * Created in initData only when a non-zero group id arrives; it stays null when the screen is
     * finishing, which updateInviteButton and setAdapter guard against.
     */
    InviteUserAdapter adapter;
    /**
     * Zero means no group; initActionBar uses it to choose between the group's own colour and the
     * default action bar colour.
     */
    int groupId = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4388 triggers a contact reload; other codes are ignored, and
        // resultCode and data are never examined.
        switch(requestCode) {
            case 4388:
                presenter.loadPhoneContacts();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending search message so the debounced filter does not run while the screen is
        // paused.
        searchHandler.removeMessages(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.together_invite_user_layout);
        // The presenter is created before binding and initData because initData calls
        // requestGenerateUrl and setGroupName on it.
        presenter = new TogetherInviteUserPresenter(this, this);
        // Binding must precede initData, which reads urlTextView and listView.
        ButterKnife.bind(this);
        initData();
        initActionBar();
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case NDrivePermissionCheckUtil.REQ_CODE_CONTACT_PERMISSION:
                // An empty results array can come back when the permission request is interrupted;
                // in that case nothing happens.
                if(grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        presenter.loadPhoneContacts();
                    }

                    // A denial only shows a toast; the contact list is left as it was.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        NDrivePermissionCheckUtil permissionCheckUtil = NDrivePermissionCheckUtil.getInstance();
                        if (permissionCheckUtil != null) {
                            permissionCheckUtil.showCustomToast(this, getString(R.string.no_permission_to_read_contacts));
                        }
                    }
                }
                break;
        }
    }

    protected void restoreData(@Nullable Bundle bundle) {
        // The URL is restored only when the key is present; onSaveInstanceState always writes it,
        // even as an empty string.
        if (bundle != null && bundle.containsKey(EXTRA_URL)) {
            urlTextView.setText(bundle.getString(TogetherInviteUserActivity.EXTRA_URL).toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed URL so it can be shown again after the activity is recreated.
        outState.putString(EXTRA_URL, urlTextView.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the saved text is put back after initData
        // has already run.
        restoreData(savedInstanceState);
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        // A group id of 0 reaches this point only after initData has called finish, because
        // onCreate still goes on to initActionBar afterwards.
        if(groupId != 0) {
            actionbar.setBackgroundColor(GroupListManager.getInstance(this).getActionBarColor(groupId));
        }else {
            actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
        }
        actionbar.setTitleText(R.string.together_member_invite);
    }

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is handled; other action bar clicks do nothing.
            if(v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    private void initView() {

        // The URL tab starts selected; onResume then shows the matching panel.
        tabUrlInviteLayout.setChecked(true);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear button and makes the confirm button unclickable, so
                // input_complete cannot submit an empty entry.
                if (s != null && s.length() > 0) {
                    clearTextButton.setVisibility(View.VISIBLE);

                    if (s.length() > 0) {
                        inputCompleteButton.setClickable(true);
                    } else {
                        inputCompleteButton.setClickable(false);
                    }
                } else {
                    clearTextButton.setVisibility(View.GONE);
                    inputCompleteButton.setClickable(false);
                }

                // Removing and re-posting on every edit makes the filter run only once typing
                // pauses for 500 ms: typing "a" at t=0 schedules t=500, typing "b" at t=100
                // cancels that and schedules t=600 instead.
                searchHandler.removeMessages(0);
                searchHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

        listView.setShadowVisible(false);
    }

    @OnFocusChange(R.id.input)
    void inputViewOnFocusChange(View v, boolean hasFocus) {
        // The activated state follows focus, so the confirm button can be styled differently while
        // the input is being edited.
        if (hasFocus) {
            inputCompleteButton.setActivated(true);
        } else {
            inputCompleteButton.setActivated(false);
        }
    }

    @OnItemClick(R.id.listview)
    void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The tapped position indexes the adapter directly; null items and items of type 0 ignore
        // the tap.
        SimpleContactItem simpleContactItem = adapter.getItem(position);

        if (simpleContactItem != null && simpleContactItem.getType() != 0) {
            // At most 50 contacts can be checked: with 50 checked, tapping an unchecked row only
            // shows a toast, while tapping a checked row still unchecks it, since the limit
            // applies only to unchecked items.
            if (!simpleContactItem.isChecked() && adapter.getCheckedCount() >= 50) {
                showShortToast(getString(R.string.toast_message_max_invite_user));
            } else {
                adapter.toggleChecked(position);
                updateInviteButton();
                AceHelper.nClick(TAG, "mem", "select", null);
            }
        }
    }

    @OnClick({R.id.url_invite_tab, R.id.contact_invite_tab, R.id.clear_text_button, R.id.input_complete, R.id.invite_button })
    void onButtonClick(View v) {
        if(v.getId() == R.id.url_invite_tab) {
            tabUrlInviteLayout.setChecked(true);
            tabContactInviteLayout.setChecked(false);
            urlInviteView.setVisibility(View.VISIBLE);
            contactInviteView.setVisibility(View.GONE);
        } else if(v.getId() == R.id.contact_invite_tab) {
            tabContactInviteLayout.setChecked(true);
            tabUrlInviteLayout.setChecked(false);
            contactInviteView.setVisibility(View.VISIBLE);
            urlInviteView.setVisibility(View.GONE);

            // The already-shared list is requested on every tap of the contact tab, even when that
            // tab is already selected.
            presenter.requestAlreadyShareUserList();
        } else if (v.getId() == R.id.clear_text_button) {
            inputView.setText(null);
        } else if (v.getId() == R.id.input_complete) {
            // The text is cleared only when the presenter accepts the entry, so a rejected entry
            // stays in place for editing.
            if (inputView.length() > 0) {
                if (presenter.addContactToRecentList(inputView.getText().toString())) {
                    inputView.setText(null);
                }
            }
        } else if (v.getId() == R.id.invite_button) {
            AceHelper.nClick(TAG, "mem", "invitecheck", null);
            inviteUser();
        }
    }

    @OnClick({R.id.sms_app, R.id.mail_app, R.id.other_app, R.id.band_app, R.id.kakao_app, R.id.line_app })
    void onUrlInviteButtonClick(View v) {
            // Each branch sends the same presenter message through a different app and then logs a
            // click under the app's short label; the kakao_app branch also passes the presenter's
            // image URL.
            if(v.getId() == R.id.sms_app) {
                SendHelper.sendUrlToMessageApp(this, presenter.getMessage());
                AceHelper.nClick(TogetherInviteUserActivity.this.getClass().getSimpleName(), "mem", "sms", null);
            } else if(v.getId() == R.id.mail_app) {
                SendHelper.sendUrlToMailApp(this, presenter.getMessage());
                AceHelper.nClick(TogetherInviteUserActivity.this.getClass().getSimpleName(), "mem", "mail", null);
            } else if(v.getId() == R.id.line_app) {
                SendHelper.sendUrlToLineApp(this, presenter.getMessage());
                AceHelper.nClick(TogetherInviteUserActivity.this.getClass().getSimpleName(), "mem", "line", null);
            } else if(v.getId() == R.id.other_app) {
                SendHelper.sendUrlToOtherApp(this, presenter.getMessage());
                AceHelper.nClick(TogetherInviteUserActivity.this.getClass().getSimpleName(), "mem", "others", null);
            } else if(v.getId() == R.id.band_app) {
                SendHelper.sendUrlToBandApp(this, presenter.getMessage());
                AceHelper.nClick(TogetherInviteUserActivity.this.getClass().getSimpleName(), "mem", "band", null);
            } else if(v.getId() == R.id.kakao_app) {
                SendHelper.sendTogetherInviteUrlToKakaoApp(this, presenter.getMessage(), presenter.getImageUrl());
                AceHelper.nClick(TogetherInviteUserActivity.this.getClass().getSimpleName(), "mem", "kakao", null);
            }
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent, or with group id 0, the activity finishes, yet onCreate still runs
        // initActionBar and initView, and adapter stays null.
        if (intent == null) {
            finish();
        } else {
            groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            if(groupId == 0) {
                finish();
            }else {
                // A new URL is requested only while the text view is empty.
                if (urlTextView.getText().length() == 0) {
                    presenter.requestGenerateUrl(groupId);
                }

                // The group name is passed on only if GroupListManager has an entry for this id.
                GroupResponse groupResponse = GroupListManager.getInstance(this).getItemByGroupId(groupId);
                if (groupResponse != null) {
                    presenter.setGroupName(groupResponse.getGroupName());
                }
                adapter = new InviteUserAdapter(this, InviteUserAdapter.TYPE.TOGETHER);

                if(listView != null) {
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    private void setClipBoard(String url) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the URL as plain text; setUrlView calls this so each URL it shows is also placed
        // on the clipboard.
        ClipData clip = ClipData.newPlainText("Ndrive Short URL", url);
        clipboard.setPrimaryClip(clip);
    }

    private void inviteUser() {
        // The checked items and the count are read before setClear empties the selection, so the
        // presenter receives them intact.
        List<SimpleContactItem> list = adapter.getCheckedContacts();

        presenter.requestAddUser(groupId, list, adapter.getCheckedCount());
        adapter.setClear();
    }

    protected void updateInviteButton() {
        if(adapter == null) {
            return;
        }

        // With 3 rows checked, the button shows the count-formatted string rendered through
        // Html.fromHtml and is enabled; with 0 it shows the plain label and is disabled.
        if(adapter.getCheckedCount() > 0) {
            inviteButton.setText(Html.fromHtml(getString(R.string.together_invite_button_with_count, adapter.getCheckedCount())));
            inviteButton.setEnabled(true);
        }else {
            inviteButton.setText(R.string.together_invite_button);
            inviteButton.setEnabled(false);
        }
    }

    @Override
    public void setAdapter(List<SimpleContactItem> list, int position) {
        if(adapter != null) {
            adapter.setContacts(list);
            // Only a position above 0 toggles a row after the new list is set; every caller shown
            // here passes -1, which skips the toggle.
            if(position > 0) {
                adapter.toggleChecked(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies panel visibility from whichever tab is checked, keeping the tab and its panel
        // in step when the screen comes back.
        if (tabUrlInviteLayout.isChecked()){
            tabUrlInviteLayout.setChecked(true);
            tabContactInviteLayout.setChecked(false);
            urlInviteView.setVisibility(View.VISIBLE);
            contactInviteView.setVisibility(View.GONE);
        } else {
            tabContactInviteLayout.setChecked(true);
            tabUrlInviteLayout.setChecked(false);
            contactInviteView.setVisibility(View.VISIBLE);
            urlInviteView.setVisibility(View.GONE);
        }

    }

    /**
     * Handler on the main thread's looper. What 0 is the search trigger used by the text watcher
     * and onPause, while sendSearchHandler lets the presenter post any what value, all of which
     * run the same filter.
     */
    protected Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Filtering runs only when this NDriveConfig check returns true; otherwise text
            // changes leave the list as it is.
            if(NDriveConfig.isNaver()) {
                if (presenter != null) {
                    List<SimpleContactItem> result = presenter.getListContains(inputView.getText().toString());
                    setAdapter(result, -1);
                }
            }
        }
    };

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

	/*
=========== Interface Method ============
 */

    @Override
    public boolean isFinishingView() {
        // The presenter callbacks from here down each map directly onto an activity or base-class
        // helper.
        return isFinishing();
    }

    @Override
    public void showShortToastView(String message) {
        showShortToast(message);
    }

    @Override
    public void showProgressView() {
        showProgress();
    }

    @Override
    public void hideProgressView() {
        hideProgress();
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void setContactsView(List<SimpleContactItem> list) {
        // -1 passes through setAdapter without toggling a row.
        setAdapter(list, -1);
    }

    @Override
    public void updateInviteButtonView() {
        updateInviteButton();
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object rawData) {
        showErrorDialog(serverType, rawData);
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType serverType, Object rawData, int httpStatusCode) {
        showErrorDialog(serverType, rawData, httpStatusCode);
    }

    @Override
    public void sendSearchHandler(int what, long delayMillis) {
        // Unlike the text watcher, this does not remove an earlier pending message first, so two
        // posts can both run the filter.
        searchHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public void sendSearchHandler(int what) {
        searchHandler.sendEmptyMessage(what);
    }

    @Override
    public void setUrlView(String url) {
        // Shows the URL and copies it to the clipboard at once, so it can be pasted without
        // another tap; a null url throws on toString.
        urlTextView.setText(url.toString());
        setClipBoard(urlTextView.getText().toString());
    }
}
