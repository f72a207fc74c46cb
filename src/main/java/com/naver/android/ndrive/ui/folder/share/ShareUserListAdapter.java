/*
 * Backs the list of people a folder is shared with. Each row shows a name and address, plus
 * buttons to reinvite the user, toggle their write permission, or remove them. Rows read from the
 * list handed to setItems, and each button click calls one of the three request methods, which
 * send nothing unless the adapter was built with isMaster true. Every request shows the activity's
 * progress indicator, sends its parameters through ShareFolderBO and hides the indicator on
 * success, error or cancel. On success the permission toggle rewrites the item's ownership and the
 * removal drops the item from the list; both then call notifyDataSetChanged so the rows redraw.
 */
package com.naver.android.ndrive.ui.folder.share;

import static com.naver.android.ndrive.ui.dialog.ErrorDialogHelper.ServerType.NDRIVE;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.folder.ShareFolderBO;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.folder.ChangeUserOwnership;
import com.naver.android.ndrive.data.model.folder.ShareUserListItem;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareUserListAdapter extends BaseAdapter {

    private static final String TAG = ShareUserListAdapter.class.getSimpleName();

    private final NDriveBaseActivity activity;
    /**
     * Kept by reference, not copied, so the removal in requestRemoveUser also changes the caller's
     * list; null is allowed and reads as empty.
     */
    private List<ShareUserListItem> items;
    /**
     * Decides whether the reinvite and unshare buttons show, and whether any of the three request
     * methods does anything.
     */
    private final boolean isMaster;
    /**
     * Sent as "shareno" by the permission and removal requests; the reinvite request does not use
     * it.
     */
    private final long shareNo;

    public ShareUserListAdapter(NDriveBaseActivity activity, long shareNo, boolean isMaster) {
        this.activity = activity;
        this.shareNo = shareNo;
        this.isMaster = isMaster;
    }

    public void setItems(List<ShareUserListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // CollectionUtils.size gives 0 for a null list, so the adapter is empty until setItems is
        // called.
        return CollectionUtils.size(items);
    }

    @Override
    public ShareUserListItem getItem(int position) {
        // Positions past the end return null, and getView then hides every view in the row;
        // negative positions are not checked.
        if (position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility and listener below is set on each bind to clear
        // state left by the previous item.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.share_folder_info_user_list_item, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView address = (TextView) convertView.findViewById(R.id.address);

        ImageView reinvite = (ImageView) convertView.findViewById(R.id.reinvite);
        ImageView editable = (ImageView) convertView.findViewById(R.id.editable);
        ImageView unshare = (ImageView) convertView.findViewById(R.id.unshare);

        final ShareUserListItem item = getItem(position);
        if (item == null) {
            name.setVisibility(View.GONE);
            address.setVisibility(View.GONE);

            reinvite.setVisibility(View.GONE);
            editable.setVisibility(View.GONE);
            unshare.setVisibility(View.GONE);
        } else {
            // New listeners are attached on each bind so they capture this row's item rather than
            // whatever item the recycled view last showed.
            reinvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestReinviteUser(item);
                    AceHelper.nClick(activity.getClass().getSimpleName(), "sfm", "unshare", null);
                }
            });

            editable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestChangeUserWritePermission(item);
                    AceHelper.nClick(activity.getClass().getSimpleName(), "sfm", "write", null);
                }
            });

            unshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestRemoveUser(item);
                    AceHelper.nClick(activity.getClass().getSimpleName(), "sfm", "del", null);
                }
            });

            // item 세팅
            address.setText(item.getAddress());
            address.setVisibility(View.VISIBLE);

            name.setText(item.getName());
            name.setVisibility(View.VISIBLE);

            // 권한 ? 꼭 값이 있다는 전제가 있어야함! (code 등... ?)
            if (ItemProperties.Ownership.canRead(item.getOwnership())) {
                editable.setImageResource(R.drawable.icon_nonmodify);
            } else {
                editable.setImageResource(R.drawable.icon_modify);
            }
            editable.setVisibility(View.VISIBLE);

            // Non-master viewers see only the permission icon; its click still reaches
            // requestChangeUserWritePermission, which returns at once.
            if (isMaster) {
                // The reinvite button appears only while the share status is not accepted.
                if (ItemProperties.ShareStatus.isAccept(item.getShareStatus())) {
                    reinvite.setVisibility(View.GONE);
                } else {
                    reinvite.setVisibility(View.VISIBLE);
                }
                unshare.setVisibility(View.VISIBLE);
            } else {
                reinvite.setVisibility(View.GONE);
                unshare.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Sends only the invite key; success just shows a toast and leaves the list untouched.
     */
    protected void requestReinviteUser(final ShareUserListItem item) {
        // 대표만 가능한 기능이므로.
        if (isMaster) {
            activity.showProgress();

            HashMap<String, Object> params = new HashMap<>();
            params.put("invitekey", item.getInviteKey());

            ShareFolderBO.requestUpdateShareInvitation(activity, params, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    activity.hideProgress();

                    // A response that arrives but fails ApiHelper.isSuccess is treated as a server
                    // error and shown in the error dialog.
                    if (ApiHelper.isSuccess(NDRIVE, response, BaseNDriveResult.class)) {
                        activity.showShortToast(activity.getString(R.string.dialog_message_folder_reinvited_completed));
                    } else {
                        activity.showErrorDialog(NDRIVE, response);
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    activity.hideProgress();
                    activity.showErrorDialog(NDRIVE, null, statusCode);
                }

                @Override
                public void onCancel() {
                    activity.hideProgress();
                }
            }, true);
        }
    }

    /**
     * Flips the user's permission: an item that passes canRead is sent "W", any other is sent "R",
     * both as a top-level "ownership" and inside userinfolist.
     */
    protected void requestChangeUserWritePermission(final ShareUserListItem item) {
        // 대표만 가능한 기능이므로.
        if (isMaster) {
            activity.showProgress();

            HashMap<String, Object> params = new HashMap<>();
            params.put("shareno", shareNo);
            params.put("userEmail", item.getUserEmail());
            params.put("phoneNo", item.getPhoneNo());
            params.put("ownership", ItemProperties.Ownership.canRead(item.getOwnership()) ? "W" : "R");
            params.put("userinfolist", makeUserInfoList(item, true));

            ShareFolderBO.requestChangeUserOwnership(activity, params, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    activity.hideProgress();

                    if (ApiHelper.isSuccess(NDRIVE, response, ChangeUserOwnership.class)) {
                        // The item takes the ownership the server returns rather than the value
                        // sent, so the icon reflects what the server stored.
                        item.setOwnership(((ChangeUserOwnership) response).getOwnership());

                        notifyDataSetChanged();
                    } else {
                        activity.showErrorDialog(NDRIVE, response);
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    activity.hideProgress();
                    activity.showErrorDialog(NDRIVE, null, statusCode);
                }

                @Override
                public void onCancel() {
                    activity.hideProgress();
                }
            }, true);
        }
    }

    /**
     * Identifies the user by invite key, share number, email and phone, plus the one-entry
     * userinfolist without an ownership field.
     */
    protected void requestRemoveUser(final ShareUserListItem item) {
        // 대표만 가능한 기능이므로.
        if (isMaster) {
            activity.showProgress();

            HashMap<String, Object> params = new HashMap<>();
            params.put("invitekey", item.getInviteKey());
            params.put("shareno", shareNo);
            params.put("userEmail", item.getUserEmail());
            params.put("phoneNo", item.getPhoneNo());
            params.put("userinfolist", makeUserInfoList(item, false));

            ShareFolderBO.requestDeleteShareUser(activity, params, new HttpListener() {
                @Override
                public void onSuccess(Object response) {
                    activity.hideProgress();

                    if (ApiHelper.isSuccess(NDRIVE, response, BaseNDriveResult.class)) {
                        // Removes by equals from the list passed to setItems, so the caller's list
                        // shrinks as well.
                        items.remove(item);
                        notifyDataSetChanged();
                    } else {
                        activity.showErrorDialog(NDRIVE, response);
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                    activity.hideProgress();
                    activity.showErrorDialog(NDRIVE, null, statusCode);
                }

                @Override
                public void onCancel() {
                    activity.hideProgress();
                }
            }, true);
        }
    }

    /**
     * Builds a JSON array holding one object for the user and returns it as a string. userId is
     * added only under the NCS or Naver Works configuration. userEmail is sent when non-empty,
     * otherwise phoneNo; for example, an item with email "" is sent by phone number. If a put
     * throws, the error is logged and the array is returned without the object, as "[]".
     */
    private String makeUserInfoList(ShareUserListItem item, boolean toggleWritePermission) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (NDriveConfig.isNCS() || NDriveConfig.isNaverWorks()) {
                jsonObject.put("userId", item.getUserId());
            }

            String email = item.getUserEmail();
            if (StringUtils.isNotEmpty(email)) {
                jsonObject.put("userEmail", email);
            } else {
                jsonObject.put("phoneNo", item.getPhoneNo());
            }

            if (toggleWritePermission) {
                // Must match the flip used for the top-level "ownership" parameter so that both
                // fields carry the same value.
                String canWrite = ItemProperties.Ownership.canRead(item.getOwnership()) ? "W" : "R";
                jsonObject.put("ownership", canWrite);
            }

            jsonArray.put(jsonObject);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }

        return jsonArray.toString();
    }
}
