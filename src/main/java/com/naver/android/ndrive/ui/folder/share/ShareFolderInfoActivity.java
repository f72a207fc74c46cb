/*
 * Shows the members of one shared folder, with a button to leave or end the share and, for the
 * owner only, an invite button. onCreate reads the folder path, share number, name and owner ids
 * from the launching intent, and the instance-state bundle carries them across recreation. The
 * isMaster flag picks each branch: the owner fetches the sharing user list and removes the sharing
 * folder, while an invitee sends the owner id and idx to fetch the shared user list and remove the
 * shared folder. Members load first in onBaseWorkDone and again when the invite screen returns. A
 * successful unshare clears that root type's fetch history and restarts ShareRootFolderActivity in
 * a new task.
 */
package com.naver.android.ndrive.ui.folder.share;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.folder.GetShareUserList;
import com.naver.android.ndrive.data.model.folder.ShareUserListItem;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.folder.ShareRootFolderActivity;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

import static com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType.NDRIVE;

/**
 * <pre>
 * ShareFolderInfoActivity 는 공유폴더 멤버 리스트를 보여주는 Activity 입니다.
 * 공유폴더 소유자와 초대받은 멤버 목록을 보여주며, 공유해지 기능을 제공합니다.
 * 멤버초대 기능은 공유폴더 소유자에게만 제공됩니다.
 * </pre>
 */
public class ShareFolderInfoActivity extends NDriveBaseActivity implements View.OnClickListener {

    private static final String TAG = ShareFolderInfoActivity.class.getSimpleName();

    /**
     * onActivityResult reloads the member list whenever this code comes back, whatever the result
     * code, so a cancelled invite still triggers a reload.
     */
    private static final int REQCODE_INVITE_USER = 8743;

    /**
     * Created in initData once isMaster is known; a data set observer registered there rewrites
     * memberCountView from getCount() on each change.
     */
    private ShareUserListAdapter adapter;

    /**
     * 상단에서 공유폴더 이름을 보여주는 용도의 TextView 입니다.
     */
    private TextView shareNameView;

    /**
     * 상단의 친구초대 버튼입니다.
     */
    private TextView addMemeberButton;

    private TextView memberCountView;

    private ListView memberListView;

    private TextView unshareButton;

    /**
     * Folder path from the "path" extra; used as the title when share_name is empty and passed on
     * to the invite screen.
     */
    private String href;

    /**
     * Sent as "shareno" in all four server requests; it is 0 when the intent has no "share_no"
     * extra.
     */
    private long shareNo;

    private String shareName;

    private String ownerId;

    /**
     * Decides isMaster in initData; both ownerId and ownerIdx go only to the invitee-side requests
     * and to the invite screen.
     */
    private String ownerIdx;

    /**
     * Only the owner-side fetch fills this, so for an invitee it stays null and no address list
     * goes to the invite screen.
     */
    private ArrayList<ShareUserListItem> invitedUsers;

    private boolean isMaster = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; Android throws once content has been
        // added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.share_folder_info_activity);
        // initViews has to come first because initData writes the title, toggles the invite button
        // and attaches the adapter to these views. restoreData runs last, so saved values replace
        // intent values for later requests, but views set by initData keep their intent-based
        // content.
        initViews();
        initData();
        initActionBar();
        restoreData(savedInstanceState);
    }

    @Override
    public void onBaseWorkDone() {
        // The first member load waits for this base-class callback instead of starting in
        // onCreate.
        requestShareUser();
    }

    @Override
    public void onBaseWorkFailed() {
        showDialog(DialogType.CantUseService);
    }

    private void initViews() {
        unshareButton = findViewById(R.id.unshare);
        unshareButton.setOnClickListener(this);
        shareNameView = findViewById(R.id.filename);
        memberCountView = findViewById(R.id.member_count);
        addMemeberButton = findViewById(R.id.add_member);
        addMemeberButton.setOnClickListener(this);
        memberListView = findViewById(R.id.member_list);
    }

    private void initData() {
        final Intent intent = getIntent();
        // With no intent there is nothing to show, so the screen closes before any field is read.
        if (intent == null) {
            finish();
            return;
        }

        href = intent.getStringExtra("path");
        shareNo = intent.getLongExtra("share_no", 0L);
        shareName = intent.getStringExtra("share_name");
        // Strips one leading and one trailing slash, e.g. "/Photos/" becomes "Photos"; "//Photos"
        // would only lose one and become "/Photos".
        shareName = StringUtils.removeStart(shareName, "/");
        shareName = StringUtils.removeEnd(shareName, "/");
        ownerId = intent.getStringExtra("owner_id");
        ownerIdx = intent.getStringExtra("owner_idx");
        NLog.d(TAG, "href=%s, shareNo=%s, folderName=%s, ownerId=%s, ownerIdx=%s", href, shareNo, shareName, ownerId, ownerIdx);

        if (StringUtils.isNotEmpty(shareName)) {
            shareNameView.setText(shareName);
        } else {
            // Title fallback traced: href "/docs/trip/" becomes "/docs/trip" after removeEnd, and
            // getName returns "trip".
            final String folderName = FilenameUtils.getName(StringUtils.removeEnd(href, "/"));
            shareNameView.setText(folderName);
        }

        // ownerIdx 가 비어 있거나 본인일 경우에만 소유자로 보고 멤버초대 버튼을 보여준다.
        if (StringUtils.isEmpty(ownerIdx) || UserPreferences.getInstance(this).isMe(ownerIdx)) {
            // From here on isMaster selects the owner-side list and removal requests; it is also
            // saved and restored with the instance state.
            isMaster = true;
            addMemeberButton.setVisibility(View.VISIBLE);
        } else {
            addMemeberButton.setVisibility(View.GONE);
        }

        // The adapter gets shareNo and isMaster along with the context.
        adapter = new ShareUserListAdapter(this, shareNo, isMaster);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // 데이터가 변경될 때, 멤버수를 업데이트한다.
                ShareFolderInfoActivity.this.memberCountView.setText(getString(R.string.folder_share_info_member_count, adapter.getCount()));
            }
        });
        // The adapter exists and keeps the observer even if the layout lacks member_list; only the
        // attach step is skipped.
        if (memberListView != null) {
            memberListView.setAdapter(adapter);
        }
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.folder_share_info_title);
    }

    private void restoreData(Bundle savedInstanceState) {
        // Each field is replaced only when its key is present, so a missing key keeps the value
        // set earlier by initData.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("path")) {
                this.href = savedInstanceState.getString("path");
            }
            if (savedInstanceState.containsKey("share_no")) {
                this.shareNo = savedInstanceState.getLong("share_no");
            }
            if (savedInstanceState.containsKey("share_name")) {
                this.shareName = savedInstanceState.getString("share_name");
            }
            if (savedInstanceState.containsKey("owner_id")) {
                this.ownerId = savedInstanceState.getString("owner_id");
            }
            if (savedInstanceState.containsKey("owner_idx")) {
                this.ownerIdx = savedInstanceState.getString("owner_idx");
            }
            if (savedInstanceState.containsKey("isMaster")) {
                this.isMaster = savedInstanceState.getBoolean("isMaster");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys mirror the intent extra names read in initData, plus "isMaster"; restoreData reads
        // back exactly these keys.
        outState.putString("path", href);
        outState.putLong("share_no", shareNo);
        outState.putString("share_name", shareName);
        outState.putString("owner_id", ownerId);
        outState.putString("owner_idx", ownerIdx);
        outState.putBoolean("isMaster", isMaster);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // restoreData also ran in onCreate with the same bundle; running it again sets the same
        // values, so the repeat changes nothing.
        restoreData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_member:
                // The click is logged even when startInviteUserActivity shows the data-limit
                // dialog instead of opening the invite screen.
                startInviteUserActivity();
                AceHelper.nClick(getScreenName(), "sfm", "mauth", null);
                break;
            case R.id.unshare:
                requestUnshare();
                AceHelper.nClick(getScreenName(), "sfm", "unshare", null);
                return;
            default:
                break;
        }
    }

    @Override
    public void onDialogClick(DialogType type, int id) {
        switch (type) {
            // For UnknownError, both a click and a cancel close the screen; every other dialog
            // type goes to the base handling.
            case UnknownError:
                finish();
                break;
            default:
                super.onDialogClick(type, id);
        }
    }

    @Override
    public void onDialogCancel(DialogType type) {
        switch (type) {
            case UnknownError:
                finish();
                break;
            default:
                super.onDialogCancel(type);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQCODE_INVITE_USER) {
            requestShareUser();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestShareUser() {
        // The owner asks for the users it shares with; an invitee asks for the members of a folder
        // shared to it.
        if(isMaster) {
            requestSharingUser();
        } else {
            requestSharedUser();
        }
    }

    private void requestSharingUser() {
        showProgress();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", shareNo);
        ShareFolderBO.requestGetSharingUserList(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                // isSuccess checks the result against NDRIVE and GetShareUserList before the cast
                // below. The list is kept in invitedUsers so the invite screen can get the current
                // addresses.
                if (ApiHelper.isSuccess(NDRIVE, result, GetShareUserList.class)) {
                    invitedUsers = ((GetShareUserList) result).getUserList();
                    if (adapter != null) {
                        // On this path the count text is updated only through the observer from
                        // initData, not set directly as in requestSharedUser.
                        adapter.setItems(invitedUsers);
                    }

                } else {
                    showErrorDialog(NDRIVE, result);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {
                hideProgress();
                // A transport or HTTP failure has no parsed result, so only the status code
                // reaches the error dialog.
                showErrorDialog(NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
                // A cancelled load leaves no list to show, so the screen closes.
                finish();
            }
        }, true);
    }

    private void requestSharedUser() {
        showProgress();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", shareNo);
        // Unlike the owner request, the invitee request also names the owner by id and idx.
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);
        ShareFolderBO.requestGetSharedUserList(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                if (ApiHelper.isSuccess(NDRIVE, result, GetShareUserList.class)) {
                    if (adapter != null) {
                        adapter.setItems(((GetShareUserList) result).getUserList());
                        // The count is written straight after setItems here, besides any update
                        // from the observer.
                        ShareFolderInfoActivity.this.memberCountView.setText(getString(R.string.folder_share_info_member_count, adapter.getCount()));
                    }

                } else {
                    showErrorDialog(NDRIVE, result);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {
                hideProgress();
                showErrorDialog(NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
                finish();
            }
        }, true);
    }

    private void requestUnshare() {
        // The same unshare button ends the share for the owner and leaves the share for an
        // invitee.
        if(isMaster) {
            requestRemoveSharingFolder();
        } else {
            requestRemoveSharedFolder();
        }
    }

    private void requestRemoveSharingFolder() {
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", shareNo);
        params.put("sharetype", "N");

        ShareFolderBO.requestRemoveSharingFolder(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                if (ApiHelper.isSuccess(NDRIVE, result, BaseNDriveResult.class)) {
                    // Fetch history for the sharing root type is cleared before the root screen
                    // for that type opens.
                    ItemFetchManager.getInstance().clearFetcherHistory(ItemFetchManager.ItemType.SHARING_ROOT_FOLDER);
                    startShareRootFolderActivity(ItemFetchManager.ItemType.SHARING_ROOT_FOLDER);
                } else {
                    showErrorDialog(NDRIVE, result);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {
                hideProgress();
                showErrorDialog(NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
                finish();
            }

        }, true);
    }

    private void requestRemoveSharedFolder() {
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", shareNo);
        params.put("ownerid", ownerId);
        params.put("owneridx", ownerIdx);

        ShareFolderBO.requestRemoveSharedFolder(this, params, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                if (ApiHelper.isSuccess(NDRIVE, result, BaseNDriveResult.class)) {
                    // Same sequence as the owner path, but for the shared root type that an
                    // invitee's folder belongs to.
                    ItemFetchManager.getInstance().clearFetcherHistory(ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
                    startShareRootFolderActivity(ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
                } else {
                    showErrorDialog(NDRIVE, result);
                }
            }

            @Override
            public void onError(int statusCode, InputStream errorBody) {
                hideProgress();
                showErrorDialog(NDRIVE, null, statusCode);
            }

            @Override
            public void onCancel() {
                hideProgress();
                finish();
            }
        }, true);
    }

    // 초대 액티비티 진입
    private void startInviteUserActivity() {
        // Free users over the data limit get a dialog instead, and no invite screen starts.
        if (SpaceUtils.isDataExceededFreeUser(ShareFolderInfoActivity.this)) {
            showDialog(DialogType.DataExceededFreeUserLimitShare);
        } else {
            Intent intent = new Intent(ShareFolderInfoActivity.this, InviteUserActivity.class);
            intent.putExtra("path", href);
            intent.putExtra("share_no", shareNo);
            intent.putExtra("owner_id", ownerId);
            intent.putExtra("owner_idx", ownerIdx);

            // Collects the addresses of current members, skipping null entries and empty
            // addresses: members with "a@x", null and "" give ["a@x"]. The extra is added only if
            // at least one address is left.
            if (CollectionUtils.isNotEmpty(invitedUsers)) {
                final ArrayList<String> invitedContacts = new ArrayList<>();
                for (ShareUserListItem user : invitedUsers) {
                    if (user == null) continue;
                    final String address = user.getAddress();
                    if (StringUtils.isNoneEmpty(address)) {
                        invitedContacts.add(address);
                    }
                }

                if (CollectionUtils.isNotEmpty(invitedContacts)) {
                    intent.putStringArrayListExtra("invited_users", invitedContacts);
                }
            }

            // The returning result reaches onActivityResult through REQCODE_INVITE_USER.
            startActivityForResult(intent, REQCODE_INVITE_USER);
        }
    }

    /**
     * Only the action bar's close button is handled; clicks with any other id do nothing.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int id = v.getId();

            if (id == R.id.actionbar_close_button) {
                finish();
            }
        }
    };

    protected void startShareRootFolderActivity(final ItemFetchManager.ItemType type) {
        Intent intent = new Intent(this, ShareRootFolderActivity.class);
        // item_type is attached only for the two share root types; any other type opens the screen
        // without it.
        if (type == ItemFetchManager.ItemType.SHARED_ROOT_FOLDER
                || type == ItemFetchManager.ItemType.SHARING_ROOT_FOLDER) {
            intent.putExtra("item_type", type);

        }
        // CLEAR_TASK with NEW_TASK removes the whole current task, including this screen, so Back
        // cannot return here after an unshare.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
