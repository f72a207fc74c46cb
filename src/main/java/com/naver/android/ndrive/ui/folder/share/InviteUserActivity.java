/*
 * Lets the user pick people from past shares, phone contacts, server contacts or a typed email or
 * phone number, and invites them to a folder. In Naver mode, setup chains three loads: past shared
 * users go into recentList, then phone contacts come through a loader, then server contacts are
 * fetched page by page into contactList. Typing is debounced through searchHandler, which either
 * filters those two lists locally or, in other modes, runs a server search. Inviting first
 * refreshes the share limits. It then creates a share by folder path when shareNo is not positive,
 * or adds users to the existing share, sending the adapter's checked items as JSON.
 */
package com.naver.android.ndrive.ui.folder.share;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.bo.ContactBO;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetUserInfo;
import com.naver.android.ndrive.data.model.contact.ContactItem;
import com.naver.android.ndrive.data.model.contact.MainContact;
import com.naver.android.ndrive.data.model.contact.MainContactMessage;
import com.naver.android.ndrive.data.model.contact.MainContactMessageResult;
import com.naver.android.ndrive.data.model.contact.SearchContact;
import com.naver.android.ndrive.data.model.contact.SearchContactData;
import com.naver.android.ndrive.data.model.contact.SimpleContactItem;
import com.naver.android.ndrive.data.model.folder.GetAlreadyShareUserList;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType;
import com.naver.android.ndrive.ui.widget.PinnedSectionListView;
import com.naver.android.ndrive.utils.NDrivePermissionCheckUtil;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 초대 유저 목록 화면.
 * <p>공유 설정이 되어 있지 않은 폴더를 공유하는 경우에는 shareNo를 인자로 넘기지 않는다.
 * 이 경우 폴더 경로로 공유 폴더 생성 요청을 보낸다.
 */
public class InviteUserActivity extends NDriveBaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = InviteUserActivity.class.getSimpleName();

    // 한 번에 연락처의 전체를 가져오지 않기 때문에 나눠서 가져오기 위한 방편
    private static final int ITEM_PER_REQUEST = 300;

    /**
     * Folder path from the "path" extra; it is sent only when a new share has to be created by
     * path.
     */
    private String href;
    /**
     * Share number from the "share_no" extra, defaulting to 0; a value of 0 or less makes
     * requestGetUserInfo create a new share instead of adding users.
     */
    private long shareNo;
    private String ownerId;
    private String ownerIdx;
    /**
     * Addresses already invited, taken from the "invited_users" extra and handed to the adapter so
     * it can treat them specially.
     */
    private ArrayList<String> invitedContacts;

    private EditText inputView;
    private ImageView inputCompleteButton;
    private ImageView clearTextButton;
    private TextView inviteButton;

    private PinnedSectionListView listView;
    private InviteUserAdapter adapter;

    private View emptyView;
    private View emptyTitle;

    /**
     * Share limits shown in the limit dialogs; they start at 50 and are overwritten only when the
     * user-info request succeeds.
     */
    private int maxShareFolderCount = 50;
    private int maxShareUserCount = 50;

    /**
     * Entries built with type 1, from past share users and typed addresses; getListContains lists
     * them under the recent header.
     */
    private List<SimpleContactItem> recentList = new ArrayList<>();
    /**
     * Entries built with type 2, from the phone loader and the server contact pages; they are
     * de-duplicated and sorted after each server page.
     */
    private List<SimpleContactItem> contactList = new ArrayList<>();
    /**
     * Guards onLoadFinished so that the server paging and the merge of phone contacts happen once,
     * even if the loader delivers its result again.
     */
    private boolean phoneContactsLoaded = false;

    /**
     * Compares case-insensitively with the login full id in Naver mode and with the stored user
     * email otherwise, so a user cannot type their own address.
     */
    public static boolean isMe(Context context, String contact){
        String myContact = LoginManager.getInstance().getLoginFullId();
        if(!NDriveConfig.isNaver()) {
            myContact = UserPreferences.getInstance(context).getUserEmail();
        }
        return StringUtils.equalsIgnoreCase(contact, myContact);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData attaches the adapter to listView.
        // restoreData runs last so that saved values replace the intent extras.
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.invite_user_activity);
        initViews();
        initData();
        initActionBar();
        restoreData(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array is ignored. On grant, loadPhoneContacts is called again and
        // now passes its permission check; on denial, only a toast is shown.
        switch (requestCode) {
            case NDrivePermissionCheckUtil.REQ_CODE_CONTACT_PERMISSION:
                if(grantResults.length > 0 ) {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadPhoneContacts();
                    }
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // 권한 거부 시 안내 토스트 표시
                        NDrivePermissionCheckUtil permissionCheckUtil = NDrivePermissionCheckUtil.getInstance();
                        if (permissionCheckUtil != null) {
                            permissionCheckUtil.showCustomToast(this, getString(R.string.no_permission_to_read_contacts));
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads phone contacts when this request code returns, whatever the result code is.
        switch (requestCode) {
            case 4388: {
                loadPhoneContacts();
                break;
            }
        }
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {
        // A failed base work makes the service unusable here, so a blocking dialog is shown.
        showDialog(DialogType.CantUseService);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending debounced search, so the list is not refilled or a server search
        // started while the activity is paused.
        searchHandler.removeMessages(0);
    }

    private void initViews() {
        inputView = (EditText)findViewById(R.id.input);
        // The input listener relies on clearTextButton and inputCompleteButton, which are looked
        // up further down in this method; they are only dereferenced when text changes, which
        // happens after initViews has returned.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button and the add button are usable only while some text is present.
                if(s != null && s.length() > 0) {
                    clearTextButton.setVisibility(View.VISIBLE);
                    if(s.length() > 0) {
                        inputCompleteButton.setClickable(true);
                    } else {
                        inputCompleteButton.setClickable(false);
                    }
                } else {
                    clearTextButton.setVisibility(View.GONE);
                    inputCompleteButton.setClickable(false);
                }

                // Debounce: each edit cancels the pending message 0 and schedules a new one 500 ms
                // later, so only the last edit in a 500 ms burst triggers a filter or search.
                searchHandler.removeMessages(0);
                searchHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // The add button's look follows the input focus.
                    inputCompleteButton.setActivated(true);
                } else {
                    inputCompleteButton.setActivated(false);
                }
            }
        });

        inputCompleteButton = (ImageView)findViewById(R.id.input_complete);
        inputCompleteButton.setOnClickListener(this);

        clearTextButton = (ImageView)findViewById(R.id.clear_text_button);
        clearTextButton.setOnClickListener(this);

        inviteButton = (TextView)findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(this);

        emptyView = findViewById(R.id.empty);
        emptyTitle = findViewById(R.id.emtpy_title);

        listView = (PinnedSectionListView)findViewById(R.id.listview);
        listView.setShadowVisible(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleContactItem item = (SimpleContactItem)adapter.getItem(position);
                // Type 0 rows are category headers and cannot be checked.
                if(item == null || item.getType() == 0) {
                    return ;
                }

                // Checking is capped at 50 items, but unchecking is always allowed. For example,
                // with 50 checked, tapping an unchecked row shows a toast, while tapping a checked
                // row unchecks it.
                if (!item.isChecked() && adapter.getCheckedCount() >= 50) {
                    showShortToast(getString(R.string.toast_message_max_invite_user));
                    return;
                }

                adapter.toggleChecked(position);
                updateInviteButton();

                AceHelper.nClick(TAG, "mem", "select", null);
            }
        });
    }

    /**
     * Shows the checked count on the invite button and disables the button at zero. Because of
     * this, makeUserInfoList normally runs with at least one checked item.
     */
    protected void updateInviteButton() {
        if(adapter == null) { return; }

        if(adapter.getCheckedCount() > 0) {
            inviteButton.setText(getString(R.string.folder_invite_button_with_count, adapter.getCheckedCount()));
            inviteButton.setEnabled(true);
        } else {
            inviteButton.setText(R.string.folder_invite_button);
            inviteButton.setEnabled(false);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent there is no folder to share, so the screen closes.
        if(intent == null) {
            finish();
            return;
        }

        href = intent.getStringExtra("path");
        shareNo = intent.getLongExtra("share_no", 0);
        ownerId = intent.getStringExtra("owner_id");
        ownerIdx = intent.getStringExtra("owner_idx");

        adapter = new InviteUserAdapter(this, InviteUserAdapter.TYPE.FOLDER);
        if(listView != null) {
            listView.setAdapter(adapter);
        }

        if(intent.hasExtra("invited_users")) {
            invitedContacts = intent.getStringArrayListExtra("invited_users");
            adapter.setInvitedContacts(invitedContacts);
        }

        // Only Naver mode starts the load chain here. In other modes the list is filled by
        // searchHandler through requestWorksContact once text changes.
        if(NDriveConfig.isNaver()) {
            requestAlreadyShareUserList();
        }
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.folder_invite_user_title);
    }

    private void restoreData(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState. A key that is absent leaves the value
        // taken from the intent in place.
        if(savedInstanceState == null) { return; }

        if(savedInstanceState.containsKey("path")) {
            href = savedInstanceState.getString("path");
        }
        if(savedInstanceState.containsKey("share_no")) {
            shareNo = savedInstanceState.getLong("share_no");
        }
        if(savedInstanceState.containsKey("owner_id")) {
            ownerId = savedInstanceState.getString("owner_id");
        }
        if(savedInstanceState.containsKey("owner_idx")) {
            ownerIdx = savedInstanceState.getString("owner_idx");
        }
        if(savedInstanceState.containsKey("invited_users")) {
            invitedContacts = savedInstanceState.getStringArrayList("invited_users");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the share target and the invited list so restoreData can rebuild the same screen
        // after recreation.
        outState.putString("path", href);
        outState.putLong("share_no", shareNo);
        outState.putString("owner_id", ownerId);
        outState.putString("owner_idx", ownerIdx);
        outState.putStringArrayList("invited_users", invitedContacts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_text_button: {
                // Clearing the text fires afterTextChanged, which hides this button and schedules
                // a refresh with an empty filter that shows every entry.
                inputView.setText(null);
                break;
            }
            case R.id.input_complete: {
                // The typed text is validated and added as a recent entry only when it is not
                // empty.
                if(inputView.length() > 0) {
                    addContactToRecentList(inputView.getText().toString());

                    AceHelper.nClick(getScreenName(), "smi", "add", null);
                }
                break;
            }
            case R.id.invite_button: {
                // Starts the invite chain: user info, then create or add share.
                inviteUser();

                AceHelper.nClick(getScreenName(), "smi", "invite", null);
                break;
            }
        }
    }

    // if click the positive button of dialog
    @Override
    public void onDialogClick(DialogType dlgType, int btnId) {
        switch (dlgType) {
            case ShareFolderLimitForFreeUser:
            case ShareUserLimitForFreeUser:
                // Only the upgrade button of the free-user limit dialogs opens the upgrade page;
                // any other button just closes the dialog.
                if (btnId == R.string.dialog_button_upgrade) {
                    SpaceUtils.openUpgradeSpaceUrl(this);
                }
                break;
            // An unknown error leaves the screen unusable, so both confirming and cancelling the
            // dialog finish the activity.
            case UnknownError:
                finish();
                break;
            default:
                super.onDialogClick(dlgType, btnId);
                break;
        }
    }

    @Override
    public void onDialogCancel(DialogType dlgType) {
        switch (dlgType) {
            case UnknownError:
                finish();
                break;
            default:
                super.onDialogCancel(dlgType);
                break;
        }
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.actionbar_close_button) {
                finish();
            }
        }
    };

    /*
     * Naver: only the two category headers (recent, contacts) -> show empty view
     * Works: only the contacts category header -> show empty view
     */
    private void setAdapter(List<SimpleContactItem> items) {
        // The empty view is judged from the list size including headers. getListContains always
        // adds two headers, so two items or fewer means no contacts. getWorksList adds one header,
        // or none for empty data, so one item or fewer means none.
        if(adapter != null) {
            adapter.setContacts(items);
        }

        if(NDriveConfig.isNaver()) {
            if(CollectionUtils.size(items) <= 2) {
                emptyView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if(CollectionUtils.size(items) <= 1) {
                emptyView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void requestAlreadyShareUserList() {
        // The progress stays visible across the chain. It is hidden by the loader callbacks, by a
        // permission request in loadPhoneContacts, or by the failure paths here.
        showProgress();
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                // Phone contacts are loaded whether or not the API reports success; only a
                // transport error or a cancel stops the chain.
                if(ApiHelper.isSuccess(ServerType.NDRIVE, result, GetAlreadyShareUserList.class)) {
                    GetAlreadyShareUserList data = (GetAlreadyShareUserList)result;

                    addRecentList(data.getUserList());
                } else {
                    showErrorDialog(ServerType.NDRIVE, result);
                }
                loadPhoneContacts();
            }

            @Override
            public void onError(int httpStatusCode, InputStream response) {
                hideProgress();
                showErrorDialog(ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
                // A cancelled request closes the screen instead of leaving it half loaded.
                finish();
            }
        };

        ShareFolderBO.requestAlreadyShareUserList(this, httpListener, true);
    }

    /**
     * Each contact can produce up to two recent entries of type 1, one for the phone number and
     * one for the email. An entry already in recentList is skipped, so repeated calls do not
     * duplicate entries.
     */
    private void addRecentList(List<ContactItem> items) {
        if(CollectionUtils.isEmpty(items)) { return ; }

        for(ContactItem item : items) {
            String id = item.getUserId();
            String name = item.getName();
            String phoneNumber = item.getPhone();
            String email = item.getEmail();

            if(StringUtils.isNotEmpty(item.getPhone())) {
                SimpleContactItem contact = new SimpleContactItem(1, id, name, phoneNumber, 0);
                if(!recentList.contains(contact)) {
                    recentList.add(contact);
                }
            }

            if(StringUtils.isNotEmpty(email)) {
                SimpleContactItem contact = new SimpleContactItem(1, id, name, email, 0);
                if(!recentList.contains(contact)) {
                    recentList.add(contact);
                }
            }
        }

        // Refreshes the list right away rather than through the 500 ms debounce.
        searchHandler.sendEmptyMessage(0);
    }

    /**
     * request phone contacts
     */
    private void loadPhoneContacts() {
        // With no permission helper, nothing is loaded and the progress is left as it is.
        NDrivePermissionCheckUtil permissionCheckUtil = NDrivePermissionCheckUtil.getInstance();
        if (permissionCheckUtil == null) {
            return;
        }
        // Without contact permission, the permission is requested and the chain stops here;
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (!permissionCheckUtil.checkContactPermission(this)) {
            permissionCheckUtil.requestContactPermission(this);
            hideProgress();
            return;
        }
        // initLoader with id 0 reuses an existing loader, so onCreateLoader, and with it
        // showProgress, runs only when a new ContactsLoader is created.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<SimpleContactItem>>() {
            @Override
            public Loader<List<SimpleContactItem>> onCreateLoader(int id, Bundle args) {
                showProgress();
                return new ContactsLoader(InviteUserActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<List<SimpleContactItem>> loader, List<SimpleContactItem> data) {
                hideProgress();

                if(phoneContactsLoaded) {
                    return ;
                }
                phoneContactsLoaded = true;

                // Server paging starts here even when the phone returned no contacts, so server
                // contacts are still loaded.
                requestNaverContact(0);

                if(CollectionUtils.isEmpty(data)) {
                    return ;
                }

                contactList.addAll(data);
                // Phone contacts are added without de-duplication here; the sort and
                // de-duplication run when the server pages arrive in addContactList.
                searchHandler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onLoaderReset(Loader<List<SimpleContactItem>> loader) {
                hideProgress();
            }
        });
    }

    /**
     * get contacts of naver users
     * @param start start position of contact list
     */
    private void requestNaverContact(final int start) {
        // The repeated "target" key asks for name, email and cell phone in one request; start and
        // display select a window of ITEM_PER_REQUEST entries.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("target", "NAME"));
        params.add(new BasicNameValuePair("target", "EMAIL"));
        params.add(new BasicNameValuePair("target", "CELLPHONE"));
        params.add(new BasicNameValuePair("start", Integer.toString(start)));
        params.add(new BasicNameValuePair("display", Integer.toString(ITEM_PER_REQUEST)));

        ContactBO.requestMainContact(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                if(result instanceof MainContact) {
                    MainContact data = (MainContact)result;
                    MainContactMessage message = data.getMessage();
                    if(message != null) {
                        MainContactMessageResult r = message.getResult();
                        if(r != null) {
                            addContactList(r.getAddresses());

                            // Fetches the next page while the total is beyond the current window.
                            // For a total of 750, pages start at 0, 300 and 600, and the check 750
                            // > 900 ends the paging after three requests.
                            if(r.getTotal() > (start+ITEM_PER_REQUEST)) {
                                requestNaverContact(start+ITEM_PER_REQUEST);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream response) {
                // A failed page stops further paging; the pages already received stay in
                // contactList.
                showErrorDialog(ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {

            }
        }, true);
    }

    /**
     * add the contacts to contact list
     * @param addresses contacts
     */
    private void addContactList(List<ContactItem> addresses) {
        if(CollectionUtils.isEmpty(addresses)) { return ; }

        for(ContactItem item : addresses) {
            String id = item.getUserId();
            String name = item.getName();
            String phoneNumber = item.getPhone();
            String email = item.getEmail();

            // A missing name falls back to the phone number. Because name is reassigned, the email
            // entry of the same contact then also uses the phone number as its name.
            if(StringUtils.isNotEmpty(item.getPhone())) {
                if (StringUtils.isEmpty(name)) {
                    name = phoneNumber;
                }

                SimpleContactItem contact = new SimpleContactItem(2, id, name, phoneNumber, 0);
                contactList.add(contact);
            }

            if(StringUtils.isNotEmpty(email)) {
                if (StringUtils.isEmpty(name)) {
                    name = email;
                }

                SimpleContactItem contact = new SimpleContactItem(2, id, name, email, 0);
                contactList.add(contact);
            }
        }

        // Run after every page, so the phone contacts and all pages merged so far stay unique and
        // ordered.
        removeDuplicatedContactsAndSort();

        searchHandler.sendEmptyMessage(0);
    }

    /**
     * get rid of duplicate items and sort
     */
    private void removeDuplicatedContactsAndSort() {
        // Uniqueness depends on SimpleContactItem's equals and hashCode, and the order on its
        // natural ordering. Passing through the HashSet discards the previous order, so the sort
        // must follow it.
        Set<SimpleContactItem> distinctItems = new HashSet<>();
        distinctItems.addAll(contactList);
        contactList.clear();
        contactList.addAll(distinctItems);
        Collections.sort(contactList);
    }

    /**
     * Message 0 is the only message used. The handler is created as a field, so it runs on the
     * thread that builds the activity, and its refresh reads the current input text rather than a
     * value stored in the message.
     */
    protected Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(NDriveConfig.isNaver()) {
                setAdapter(getListContains(inputView.getText().toString()));
            } else {
                requestWorksContact(inputView.getText().toString());
            }
        }
    };

    /**
     * Builds the flat adapter list: a recent header, the matching recent entries, a contacts
     * header, then the matching contacts. An empty filter keeps every entry, and matching is done
     * by SimpleContactItem.contains.
     */
    private List<SimpleContactItem> getListContains(String filter) {
        List<SimpleContactItem> items = new ArrayList<>();

        // A finishing activity gets an empty list, so string lookups are skipped and setAdapter
        // shows the empty view.
        if(isFinishing()) { return items; }

        items.add(new SimpleContactItem(0, null, getString(R.string.invite_category_recent), null, 0));

        for (SimpleContactItem item : recentList) {
            if(!StringUtils.isEmpty(filter) && !item.contains(filter)) {
                continue;
            }

            items.add(item);
        }

        items.add(new SimpleContactItem(0, null, getString(R.string.invite_category_contacts), null, 0));

        for (SimpleContactItem item : contactList) {
            if(!StringUtils.isEmpty(filter) && !item.contains(filter)) {
                continue;
            }

            items.add(item);
        }

        return items;
    }

    private void addContactToRecentList(String contact) {
        // Only text that Validator accepts as an email address or a phone number can be added;
        // anything else only shows a toast.
        if(!Validator.isEmailAddress(contact) && !Validator.isPhoneNumber(contact)) {
            showShortToast(getString(R.string.dialog_message_folder_invite_invalid_contact));
        } else if(isMe(this, contact)) {
            showShortToast(getString(R.string.dialog_message_cannot_invite_yourself));
        } else {
            // The new entry goes to the front of recentList. The list is then rebuilt with the
            // same text as the filter, which places it at position 1, right after the recent
            // header, and position 1 is then checked, subject to the 50-item cap.
            recentList.add(0, new SimpleContactItem(1, null, contact, contact, 0));
            setAdapter(getListContains(contact));
            if (adapter.getCheckedCount() >= 50) {
                showShortToast(getString(R.string.toast_message_max_invite_user));
            } else {
                adapter.toggleChecked(1);
            }
            updateInviteButton();
        }
    }

    private void requestWorksContact(String filter) {
        // Asks the server for the first page of up to 100 contacts whose name matches the filter,
        // sorted by name in ascending order; later pages are not requested.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sortField", "name");
        params.put("sortDirection", "asc");
        params.put("filterSearch", filter);
        params.put("filterType", "name");
        params.put("pageIndex", 0);
        params.put("pagePerLength", 100);

        ContactBO.requestSearchContact(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                // A result of an unexpected type is reported through the error dialog and leaves
                // the current list unchanged.
                if(!(result instanceof SearchContact)) {
                    showErrorDialog(ServerType.NDRIVE, result);
                    return ;
                }

                SearchContact contact = (SearchContact)result;
                List<SearchContactData> data = contact.getData();
                List<SimpleContactItem> items = getWorksList(data);
                setAdapter(items);
            }

            @Override
            public void onError(int httpStatusCode, InputStream response) {
                showErrorDialog(ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds the list used in other modes: one contacts header, then a type 2 entry for each
     * domain contact that has an email. Empty data returns an empty list with no header.
     */
    private List<SimpleContactItem> getWorksList(List<SearchContactData> data) {
        List<SimpleContactItem> items = new ArrayList<>();

        if(CollectionUtils.isEmpty(data)) {
            return items;
        }

        items.add(new SimpleContactItem(0, null, getString(R.string.invite_category_contacts), null, 0));

        for(SearchContactData item : data) {
            // Contacts outside the domain are skipped, and so are contacts with no email, because
            // only the email is used as the address here.
            if(!item.isDomainContact()) {
                continue;
            }

            String id = item.getNaverId();
            String name = item.getName();
            String email = item.getEmail();
            String contactType = item.getContactType();
            long domainId = item.getDomainId();

            if(!StringUtils.isEmpty(email)) {
                if (StringUtils.isEmpty(name)) {
                    name = email;
                }

                // This constructor also keeps the contact type and domain id, which
                // makeUserInfoList uses for memberType and groupNo.
                SimpleContactItem contact = new SimpleContactItem(2, id, name, email, contactType, domainId, 0);
                items.add(contact);
            }
        }

        return items;
    }

    private void inviteUser() {
        requestGetUserInfo();
    }

    /**
     * The user info is fetched first so that the limit dialogs can show the current maximums. If
     * the info call is not successful, the previous values are kept and the invite goes ahead
     * anyway.
     */
    private void requestGetUserInfo() {
        showProgress();

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                if(ApiHelper.isSuccess(ServerType.NDRIVE, result, GetUserInfo.class)) {
                    GetUserInfo data = (GetUserInfo)result;
                    maxShareFolderCount = data.getMaxShareFolderCount();
                    maxShareUserCount = data.getMaxShareUserCount();
                }

                // Without a share number, the folder is shared by path; otherwise users are added
                // to the existing share.
                if(shareNo <= 0) {
                    requestShareFolder();
                } else {
                    requestInviteUser();
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream response) {
                hideProgress();
                showErrorDialog(ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        };

        BaseWorkBO.requestGetUserInfo(this, httpListener);
    }

    private void requestShareFolder() {
        // The display id is used both as the inviter nickname and inside the invite message.
        String nickName = LoginManager.getInstance().getDisplayId();

        HashMap<String, Object> params = new HashMap<>();
        params.put("sharefolderpath", href);
        params.put("invitemessage", getResources().getString(R.string.folder_invite_message, nickName));
        params.put("usernickname", nickName);
        params.put("userinfolist", makeUserInfoList());

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                // Success closes the screen. A folder-count or user-count limit opens the upgrade
                // dialog only for free users in Naver mode, and the plain limit dialog for
                // everyone else.
                if(ApiHelper.isSuccess(ServerType.NDRIVE, result, BaseNDriveResult.class)) {
                    finish();
                }else {
                    int code = ApiHelper.getResultCode(ServerType.NDRIVE, result);
                    switch(code)
                    {
                        case ApiResultCode.OVER_MAX_SHARED_FOLDER:
                            if(NDriveConfig.isNaver() && !UserPreferences.getInstance(InviteUserActivity.this).isPaidUser()) {
                                showDialog(DialogType.ShareFolderLimitForFreeUser, Integer.toString(maxShareFolderCount));
                            }
                            else {
                                showDialog(DialogType.ShareFolderLimit);
                            }
                            break;
                        case ApiResultCode.OVER_MAX_SHARED_USER:
                            if(NDriveConfig.isNaver() && !UserPreferences.getInstance(InviteUserActivity.this).isPaidUser()) {
                                showDialog(DialogType.ShareUserLimitForFreeUser, Integer.toString(maxShareUserCount));
                            }
                            else {
                                showDialog(DialogType.ShareUserLimit, Integer.toString(maxShareUserCount));
                            }
                            break;
                        default: {
                            showErrorDialog(ServerType.NDRIVE, result);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream response) {
                hideProgress();
                showErrorDialog(ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        };

        ShareFolderBO.requestShareFolder(this, params, httpListener, true);
    }

    /**
     * Same as requestShareFolder, but it addresses the share by its number and only the user-count
     * limit is handled specially.
     */
    private void requestInviteUser() {
        String nickName = LoginManager.getInstance().getDisplayId();

        HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", shareNo);
        params.put("invitemessage", getResources().getString(R.string.folder_invite_message, nickName));
        params.put("usernickname", nickName);
        params.put("userinfolist", makeUserInfoList());

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();

                if(ApiHelper.isSuccess(ServerType.NDRIVE, result, BaseNDriveResult.class)) {
                    finish();
                }else {
                    int code = ApiHelper.getResultCode(ServerType.NDRIVE, result);
                    switch(code)
                    {
                        case ApiResultCode.OVER_MAX_SHARED_USER:
                            if(NDriveConfig.isNaver() && !UserPreferences.getInstance(InviteUserActivity.this).isPaidUser()) {
                                showDialog(DialogType.ShareUserLimitForFreeUser, Integer.toString(maxShareUserCount));
                            }
                            else {
                                showDialog(DialogType.ShareUserLimit, Integer.toString(maxShareUserCount));
                            }
                            break;
                        default: {
                            showErrorDialog(ServerType.NDRIVE, result);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int httpStatusCode, InputStream response) {
                hideProgress();
                showErrorDialog(ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        };

        ShareFolderBO.requestAddShareUser(this, params, httpListener, true);
    }

    /**
     * Serializes the checked items as a JSON array string and returns null when nothing is
     * checked. Each entry carries the id, the name twice as nickName and naverNick, exactly one of
     * userEmail or phoneNo, memberType, optional groupNo and ownership.
     */
    private String makeUserInfoList() {
        List<SimpleContactItem> checkedList = adapter.getCheckedContacts();
        if(CollectionUtils.isEmpty(checkedList)) { return null; }

        JsonArray result = new JsonArray();
        for(SimpleContactItem item : checkedList) {
            JsonObject obj = new JsonObject();
            obj.addProperty("userId", item.getId());
            obj.addProperty("nickName", item.getName());
            obj.addProperty("naverNick", item.getName());
            String address = item.getContact();
            // Any address that is not an email is sent as a phone number, with an empty userEmail.
            if(Validator.isEmailAddress(address)) {
                obj.addProperty("userEmail", address);
                obj.addProperty("phoneNo", "");
            } else {
                obj.addProperty("userEmail", "");
                obj.addProperty("phoneNo", address);
            }

            if (NDriveConfig.isNaver()) {
                obj.addProperty("memberType", "U");
            } else {
                // In other modes the contact type is passed through, with "C" mapped to "U". Types
                // "G" and "D" also carry groupNo from the domain id; for example, type "D" with
                // domain id 42 adds groupNo 42.
                String memberType = item.getContactType();
                if (StringUtils.equalsIgnoreCase(memberType, "C")) {
                    memberType = "U";
                }

                obj.addProperty("memberType", memberType);
                if(StringUtils.equalsIgnoreCase(memberType, "G") || StringUtils.equalsIgnoreCase(memberType, "D")) {
                    obj.addProperty("groupNo", item.getDomainId());
                }
            }

            // Write permission is sent as "W" and read-only as "R", according to the item's
            // canWrite.
            obj.addProperty("ownership", item.canWrite() ? "W" : "R");

            result.add(obj);
        }

        return result.toString();
    }
}
