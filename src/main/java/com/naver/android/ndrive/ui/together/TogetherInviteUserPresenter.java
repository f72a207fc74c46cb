/*
 * Gathers invite candidates for a shared group and sends invitations and invite links for an
 * ITogetherInviteUser view. Loading runs as a chain: requestAlreadyShareUserList fills recentList
 * with current members, loadPhoneContacts then splits device contacts into favoriteList (starred)
 * and contactList, and requestNaverContact pages server contacts into contactList, which is
 * deduplicated and sorted after each page. getListContains flattens these lists into one filtered
 * list with header rows for the view to render. requestGenerateUrl stores the invite link and
 * cover URL that getMessage and getImageUrl later read, and requestAddUser posts the chosen
 * contacts to the group.
 */
package com.naver.android.ndrive.ui.together;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.utils.KoreanUtils;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.ContactBO;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.contact.ContactItem;
import com.naver.android.ndrive.data.model.contact.MainContact;
import com.naver.android.ndrive.data.model.contact.MainContactMessage;
import com.naver.android.ndrive.data.model.contact.MainContactMessageResult;
import com.naver.android.ndrive.data.model.contact.SimpleContactItem;
import com.naver.android.ndrive.data.model.folder.GetAlreadyShareUserList;
import com.naver.android.ndrive.data.model.together.GenerateUrlResponse;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.share.ContactsLoader;
import com.naver.android.ndrive.utils.NDrivePermissionCheckUtil;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TogetherInviteUserPresenter {

    /**
     * Page size for server contact requests; requestNaverContact moves its start offset forward by
     * this amount for each page.
     */
    private static final int ITEM_PER_REQUEST = 300;

    private static final String TAG = TogetherInviteUserPresenter.class.getSimpleName();

    private Context context;

    private ITogetherInviteUser togetherInviteUserUI;

    private TogetherNphotoApiClient client;

    /**
     * Starred device contacts, plus ids typed in through addContactToRecentList, which are put at
     * the front.
     */
    private List<SimpleContactItem> favoriteList = new ArrayList<SimpleContactItem>();

    /**
     * Unstarred device contacts and server contacts; removeDuplicatedContactsAndSort keeps it
     * deduplicated and sorted so getListContains can group it by first letter.
     */
    private List<SimpleContactItem> contactList = new ArrayList<SimpleContactItem>();

    /**
     * Current group members and typed-in ids; getListContains shows this section only while
     * favoriteList is empty.
     */
    private List<SimpleContactItem> recentList = new ArrayList<SimpleContactItem>();

    private String groupName = null;

    /**
     * Set only by a successful requestGenerateUrl and null before that, so getMessage formats a
     * null link until then.
     */
    private String inviteLinkUrl = null;

    private String imageUrl;

    /**
     * The context is later cast to both BaseActivity and Activity, so it must be an activity of
     * both types.
     */
    public TogetherInviteUserPresenter(Context context, ITogetherInviteUser togetherInviteUser) {
        this.context = context;
        this.togetherInviteUserUI = togetherInviteUser;
        client = new TogetherNphotoApiClient(context, TogetherNphotoApis.class);
    }

    private List<SimpleContactItem> getFavoriteList() {
        return favoriteList;
    }

    private List<SimpleContactItem> getContactList() {
        return contactList;
    }

    private List<SimpleContactItem> getRecentList() {
        return recentList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Builds the rows the view shows: header rows are kind 0 SimpleContactItems holding only a
     * label, each followed by its matching entries. An empty or null text matches every item. The
     * favorites header is added whenever favoriteList is non-empty, even if no favorite matches,
     * and the recent section appears only when there are no favorites. Returns an empty list while
     * the view is finishing.
     */
    public List<SimpleContactItem> getListContains(String text) {

        List<SimpleContactItem> viewList = new ArrayList<SimpleContactItem>();

        if (togetherInviteUserUI.isFinishingView()) {
            return viewList;
        }

        if (!CollectionUtils.isEmpty(favoriteList)) {

            viewList.add(new SimpleContactItem(0, null,
                    context.getString(R.string.together_invite_together_favorite), null, 0));

            for (SimpleContactItem item : favoriteList) {
                if (StringUtils.isEmpty(text) || item.contains(text)) {
                    viewList.add(item);
                }
            }

        }

        if (CollectionUtils.isEmpty(favoriteList) && !CollectionUtils.isEmpty(recentList)) {

            viewList.add(new SimpleContactItem(0, null, context.getString(R.string.invite_category_recent), null, 0));

            for (SimpleContactItem item : recentList) {

                if (StringUtils.isEmpty(text) || item.contains(text)) {
                    viewList.add(item);
                }

            }

        }

        // Starts as a space so the first matching contact opens a header; a new header follows
        // each change of section letter, which relies on contactList being sorted. For Amy, Ann,
        // Bob the rows are A, Amy, Ann, B, Bob.
        char group = ' ';
        for (SimpleContactItem item : contactList) {

            if (!StringUtils.isEmpty(text) && !item.contains(text)) {
                continue;
            }

            if (group != getSectionIndex(item.getName())) {
                group = getSectionIndex(item.getName());
                viewList.add(new SimpleContactItem(0, null, String.valueOf(group), null, 0));
            }

            viewList.add(item);
        }

        return viewList;
    }

    /**
     * Returns the Korean initial consonant from KoreanUtils.getChosung when the first character is
     * Korean, otherwise that character unchanged with no case folding, so amy and Amy fall under
     * different headers. The string must be non-empty.
     */
    public char getSectionIndex(String content) {
        return KoreanUtils.isKoreanCharacter(content.charAt(0), true) ? KoreanUtils.getChosung(content.charAt(0)) : content.charAt(0);
    }

    /**
     * Compares case-insensitively with the login full id, or with the stored user email when
     * NDriveConfig.isNaver() is false.
     */
    public static boolean isMe(Context context, String target) {

        String me = LoginManager.getInstance().getLoginFullId();

        if (!NDriveConfig.isNaver()) {
            me = UserPreferences.getInstance(context).getUserEmail();
        }

        if (StringUtils.equalsIgnoreCase(target, me)) {
            return true;
        }

        return false;
    }

    /**
     * Accepts only an email address or phone number that is not the user's own. The item goes to
     * the front of both recentList and favoriteList, and the view is refreshed with
     * getListContains filtered by that id. Because favoriteList is then non-empty, the list shows
     * the favorites section in place of the recent one. Returns true only when the item was added;
     * otherwise a toast says why.
     */
    public boolean addContactToRecentList(String id) {

        boolean added = false;
        if (Validator.isEmailAddress(id) || Validator.isPhoneNumber(id)) {
            if (!isMe(context, id)) {
                recentList.add(0, new SimpleContactItem(1, null, id, id, 0));
                favoriteList.add(0, new SimpleContactItem(1, null, id, id, 0));

                togetherInviteUserUI.setContactsView(getContactList());
                togetherInviteUserUI.setAdapter(getListContains(id), 1);
                togetherInviteUserUI.updateInviteButtonView();
                added = true;
            } else {
                togetherInviteUserUI.showShortToastView(context.getString(R.string.dialog_message_cannot_invite_yourself));
            }
        } else {
            togetherInviteUserUI.showShortToastView(context.getString(R.string.dialog_message_folder_invite_invalid_contact));
        }


        return added;
    }

    /**
     * 연락처 항목을 가져오기 위한 코드
     * 1. 그룹에 참여중인 멤버들의 연락처 항목을 먼저 가져온다.
     * 2. 폰 연락처를 가져온다.
     * 3. 네이버 연락처를 가져온다. ( 이름, 폰번호, 이메일 항목 - NAME, EMAIL, CELLPHONE )
     * 4. 중복인 항목은 제거한다.
     */
    public void requestAlreadyShareUserList() {

        // Phone contacts are loaded after any server reply, even one reporting failure; an HTTP
        // error ends the chain there, and a cancel closes the view.
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object responseString) {

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, responseString, GetAlreadyShareUserList.class)) {

                    // 그룹에 멤버를 가져와 리스트 구현
                    GetAlreadyShareUserList response = (GetAlreadyShareUserList) responseString;
                    addRecentList(response.getUserList());

                } else {
                    togetherInviteUserUI.showErrorDialogView(ErrorDialogHelper.ServerType.NDRIVE, responseString);
                }
                // 폰 연락처의 목록을 가져오는 함수를 호출
                loadPhoneContacts();
            }

            @Override
            public void onError(int httpStatusCode, InputStream content) {
                togetherInviteUserUI.showErrorDialogView(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {
                togetherInviteUserUI.finishView();
            }

        };

        ShareFolderBO.requestAlreadyShareUserList((BaseActivity) context, listener, true);
    }

    /**
     * Each member can give two entries with the member's user id, one for the phone and one for
     * the email. Duplicates are skipped through recentList.contains, which relies on
     * SimpleContactItem.equals. A search is triggered only when the list is non-empty.
     */
    public void addRecentList(List<ContactItem> userList) {

        if (!CollectionUtils.isEmpty(userList)) {

            for (ContactItem contact : userList) {

                String userId = contact.getUserId();
                String name = contact.getName();
                String phone = contact.getPhone();
                String email = contact.getEmail();

                if (StringUtils.isNotEmpty(contact.getPhone())) {
                    SimpleContactItem item = new SimpleContactItem(1, userId, name, phone, 0);
                    if (!recentList.contains(item)) {
                        recentList.add(item);
                    }
                }

                if (StringUtils.isNotEmpty(email)) {
                    SimpleContactItem item = new SimpleContactItem(1, userId, name, email, 0);
                    if (!recentList.contains(item)) {
                        recentList.add(item);
                    }
                }

            }

            // 검색 요청
            togetherInviteUserUI.sendSearchHandler(0);
        }

    }

    /**
     * Without contact permission it requests it and hides the progress view; on that path neither
     * device nor server contacts are loaded here.
     */
    public void loadPhoneContacts() {

        final Activity activity = (Activity) context;

        NDrivePermissionCheckUtil permissionCheckUtil = NDrivePermissionCheckUtil.getInstance();
        if (permissionCheckUtil != null) {

            if (!permissionCheckUtil.checkContactPermission(activity)) {
                permissionCheckUtil.requestContactPermission(activity);

                togetherInviteUserUI.hideProgressView();
            } else {

                // initLoader with id 0 reuses an existing loader, so onLoadFinished can run more
                // than once.
                activity.getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<SimpleContactItem>>() {
                    @Override
                    public Loader<List<SimpleContactItem>> onCreateLoader(int id, Bundle args) {
                        return new ContactsLoader(context);
                    }

                    @Override
                    public void onLoadFinished(Loader<List<SimpleContactItem>> loader, List<SimpleContactItem> data) {

                        togetherInviteUserUI.hideProgressView();

                        // Later loader results are ignored once either list holds anything, so
                        // device contacts and the server request are not repeated after a load
                        // that filled them.
                        if (favoriteList.size() > 0 || contactList.size() > 0) {
                            return;
                        }

                        // Server results arrive through a listener and are appended to contactList
                        // by addContactList.
                        requestNaverContact(0);

                        if (!CollectionUtils.isEmpty(data)) {
                            for (SimpleContactItem item : data) {
                                // Starred device contacts become favorites; the rest join
                                // contactList unsorted, and only removeDuplicatedContactsAndSort,
                                // run when a server page arrives, sorts them.
                                if (item.getStarred() == 1) {
                                    favoriteList.add(item);
                                } else {
                                    contactList.add(item);
                                }
                            }

                            togetherInviteUserUI.sendSearchHandler(0, 500L);
                        }

                    }

                    @Override
                    public void onLoaderReset(Loader<List<SimpleContactItem>> loader) {
                        togetherInviteUserUI.hideProgressView();
                    }
                });
            }
        }
    }

    /**
     * Requests one page of server contacts with name, email and cellphone fields from offset
     * start. Pages chain on success: with a total of 700, the calls at 0 and 300 each request the
     * next page, and the call at 600 stops because 700 is not greater than 900. A response that is
     * not a MainContact, or lacks a message or result, ends the chain with nothing shown.
     */
    public void requestNaverContact(final int start) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("target", "NAME"));
        params.add(new BasicNameValuePair("target", "EMAIL"));
        params.add(new BasicNameValuePair("target", "CELLPHONE"));
        params.add(new BasicNameValuePair("start", Integer.toString(start)));
        params.add(new BasicNameValuePair("display", Integer.toString(ITEM_PER_REQUEST)));

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object responseString) {

                if (responseString instanceof MainContact) {

                    MainContact response = (MainContact) responseString;
                    MainContactMessage message = response.getMessage();

                    if (message != null) {
                        MainContactMessageResult result = message.getResult();

                        if (result != null) {
                            addContactList(result.getAddresses());

                            if (result.getTotal() > start + ITEM_PER_REQUEST) {
                                requestNaverContact(start + ITEM_PER_REQUEST);
                            }
                        }
                    }

                }

            }

            @Override
            public void onError(int httpStatusCode, InputStream content) {
                togetherInviteUserUI.showErrorDialogView(ErrorDialogHelper.ServerType.NDRIVE, null, httpStatusCode);
            }

            @Override
            public void onCancel() {

            }
        };

        ContactBO.requestMainContact((BaseActivity) context, params, listener, true);

    }

    /**
     * Server contacts become kind 2 entries, one per phone and one per email. A missing name falls
     * back to the phone, or to the email when there is no phone; once filled from the phone, the
     * email entry reuses that name. After every page the whole contactList is deduplicated and
     * sorted, then a search is triggered.
     */
    public void addContactList(List<ContactItem> addresses) {
        if (!CollectionUtils.isEmpty(addresses)) {

            for (ContactItem item : addresses) {
                String userId = item.getUserId();
                String name = item.getName();
                String phone = item.getPhone();
                String email = item.getEmail();

                if (StringUtils.isNotEmpty(item.getPhone())) {
                    name = StringUtils.isNotEmpty(name) ? name : phone;
                    SimpleContactItem contact = new SimpleContactItem(2, userId, name, phone, 0);
                    contactList.add(contact);
                }

                if (StringUtils.isNotEmpty(email)) {
                    name = StringUtils.isNotEmpty(name) ? name : email;
                    SimpleContactItem contact = new SimpleContactItem(2, userId, name, email, 0);
                    contactList.add(contact);
                }

            }

            removeDuplicatedContactsAndSort();


            // 검색 요청
            togetherInviteUserUI.sendSearchHandler(0);
        }
    }

    /**
     * The HashSet drops items equal under SimpleContactItem.equals and hashCode but loses order,
     * so Collections.sort restores the natural order that getListContains needs for its letter
     * headers.
     */
    public void removeDuplicatedContactsAndSort() {

        Set<SimpleContactItem> contactsHashSet = new HashSet<>();
        contactsHashSet.addAll(contactList);
        contactList.clear();
        contactList.addAll(contactsHashSet);
        Collections.sort(contactList);
    }

    /**
     * Fills the invite template with the app name, the user's nickname and display id, the group
     * name and the invite link.
     */
    public String getMessage() {
        return context.getString(R.string.together_send_file_url_message,
                context.getString(com.nhn.android.navernotice.R.string.app_name),
                UserPreferences.getInstance(context).getUserNickname(),
                LoginManager.getInstance().getDisplayId(),
                getGroupName(),
                inviteLinkUrl
        );
    }

    /**
     * The link and cover URL change only when the response passes ApiHelper.isSuccess; otherwise
     * they keep their previous values and no error is shown. The progress view is hidden on every
     * outcome.
     */
    public void requestGenerateUrl(int groupId) {

        togetherInviteUserUI.showProgressView();

        client.requestGenerateUrl(groupId, new Callback<GenerateUrlResponse>() {
            @Override
            public void success(GenerateUrlResponse generateUrlResponse, Response response) {

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, generateUrlResponse, GenerateUrlResponse.class)) {
                    inviteLinkUrl = generateUrlResponse.getUrl();
                    imageUrl = generateUrlResponse.getCoverUrl();
                    togetherInviteUserUI.setUrlView(inviteLinkUrl);
                }

                togetherInviteUserUI.hideProgressView();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                togetherInviteUserUI.hideProgressView();
            }
        });

    }

    /**
     * Each contact is sent in the form built by makeServerParamterPattern. size is used only as
     * the count in the success toast and is not taken from list. A transport failure only hides
     * the progress view.
     */
    public void requestAddUser(int groupId, List<SimpleContactItem> list, final int size) {

        togetherInviteUserUI.showProgressView();

        ArrayList<String> users = new ArrayList<String>();

        for (SimpleContactItem item : list) {
            users.add(makeServerParamterPattern(item.getContact()));
        }

        client.requestAddUser(groupId, users, new Callback<BaseNPhotoResult>() {
            @Override
            public void success(BaseNPhotoResult addUserResponse, Response response) {

                togetherInviteUserUI.hideProgressView();

                togetherInviteUserUI.updateInviteButtonView();

                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NPHOTO, addUserResponse, BaseNPhotoResult.class)) {
                    togetherInviteUserUI.showShortToastView(context.getString(R.string.together_invite_toast, size));
                } else {
                    togetherInviteUserUI.showErrorDialogView(ErrorDialogHelper.ServerType.NPHOTO, addUserResponse);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                togetherInviteUserUI.hideProgressView();
            }
        });
    }

    /**
     * 서버로 넘어가는 파라미터 패턴
     * @param message 사용자의 입력값
     * @return [":"+번호+":N"] or [":"+"이메일주소"+":N"]
     */
    private String makeServerParamterPattern(String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(":");
        String regex = "^\\d{2,3}-\\d{3,4}-\\d{4}$";
        if(Pattern.matches(regex, message)) {
            message = message.replaceAll("-","");
        }
        builder.append(message);
        builder.append(":N");
        return builder.toString();
    }

    /**
     * Cover image URL from the last successful requestGenerateUrl, or null before one.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
