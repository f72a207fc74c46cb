/*
 * Binds a list of alarm messages to rows of the alarm_list_item layout and handles the accept,
 * reject and delete actions on those rows. getView reuses or inflates a row and caches its views
 * in an AlarmMessageItemHolder. Share invites then get a visible button bar with accept and
 * reject; every other category hides it. createMessage picks the icon and the one-line or
 * comment-style layout from the category id. Accepting or rejecting reads ownerid, owneridx and
 * shareno from the message URL and calls ShareBO while the activity shows progress, and
 * shareAcceptList keeps answered rows' buttons disabled when rows are rebound.
 */
package com.naver.android.ndrive.ui.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.AlarmConstants;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.bo.share.ShareBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.alarm.AlarmMessage;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.utils.DateUtil;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AlarmAdapter extends BaseAdapter {

    private static final String TAG = "AlarmAdapter";

    /**
     * Host activity, used for inflating rows, building dialogs, toasts, date formatting and the
     * progress and error UI around share requests.
     */
    private final NDriveBaseActivity activity;
    /**
     * Kept as the caller's list reference, so getCount and getItem always read the caller's
     * current contents.
     */
    private final ArrayList<AlarmMessage> messageList;
    /**
     * Adapter positions of invite rows whose accept or confirmed reject has been tapped;
     * createShareInviteView checks it so a rebound row keeps its buttons disabled.
     */
    private final ArrayList<Integer> shareAcceptList;
    private LayoutInflater inflater;

    /**
     * Receives delete taps from every row; the click handlers call it without a null check, so it
     * must be set before any delete button is pressed.
     */
    private AlarmActivity.OnAlarmDeleteClickListener alarmDeleteClickListener;

    public AlarmAdapter(NDriveBaseActivity activity, ArrayList<AlarmMessage> messageList) {
        this.activity = activity;
        this.messageList = messageList;
        this.shareAcceptList = new ArrayList<Integer>();
        inflater = LayoutInflater.from(activity);
    }

    public void setOnAlarmDeleteClickListener(AlarmActivity.OnAlarmDeleteClickListener listener) {
        this.alarmDeleteClickListener = listener;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AlarmMessageItemHolder holder;

        if (convertView == null) {
        	// Inflated with a null parent, so no layout params from the list are applied at
        	// inflate time.
        	convertView = inflater.inflate(R.layout.alarm_list_item, null );
            holder = new AlarmMessageItemHolder(convertView);
            // The holder rides on the row's tag so a recycled row skips the findViewById lookups
            // in the holder constructor.
            convertView.setTag(holder);
        } else {
            holder = (AlarmMessageItemHolder)convertView.getTag();
        }

        AlarmMessage alarmMessage = (AlarmMessage) getItem(position);

        // The share invite is the only row with accept and reject buttons.
        if (alarmMessage.getCatId() == AlarmConstants.SHARE_INVITE) {

            // 공유 초대
            createShareInviteView(position, holder, alarmMessage);
        } else {

            // 공유 초대 이외의 나머지
            createShareInfoView(position, holder, alarmMessage);
        }

        return convertView;
    }

    // 공유 초대
    private void createShareInviteView(final int position, final AlarmMessageItemHolder holder, final AlarmMessage alarmMessage) {

        createMessage(holder, alarmMessage);

        // A recycled holder may carry another row's enabled state, so both branches set it
        // explicitly, e.g. position 3 after an accept stays disabled on every rebind.
        if (shareAcceptList.contains(position)) {
            setEnableButton(holder, false);
        } else {
            setEnableButton(holder, true);
        }

        // createShareInfoView sets the button bar to GONE, so a recycled info row must have it
        // made visible again here.
        holder.buttonLayout.setVisibility(View.VISIBLE);
        holder.shareOkButton.setVisibility(View.VISIBLE);
        holder.shareCancelButton.setVisibility(View.VISIBLE);

        // Listeners are rebound on every getView so the captured position and message belong to
        // the row now shown, not to the row the view was recycled from.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDeleteClickListener.onAlarmDeleteClick(position, alarmMessage.getServiceId(), alarmMessage.getCatId(), alarmMessage.getMessageTimeKey());
            }
        });

        holder.shareOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is recorded and the buttons disabled before any request, so they
                // stay disabled whatever the server answers and even when the URL is empty.
                shareAcceptList.add(position);
                setEnableButton(holder, false);

                if (StringUtils.isNotEmpty(alarmMessage.getUrl())) {

                    Uri uri = Uri.parse(alarmMessage.getUrl());

                    // For a URL ending in ?ownerid=a&owneridx=12&shareno=34 these give "a", "12"
                    // and "34"; a missing parameter yields null.
                    String ownerId = uri.getQueryParameter("ownerid");
                    String ownerIdx = uri.getQueryParameter("owneridx");
                    String shareNo = uri.getQueryParameter("shareno");

                    acceptFolderShare(ownerId, ownerIdx, shareNo);
                }
            }
        });

        holder.shareCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike accept, nothing is disabled or recorded here; that waits for the confirm
                // dialog's positive button.
                if (StringUtils.isNotEmpty(alarmMessage.getUrl())) {

                    Uri uri = Uri.parse(alarmMessage.getUrl());

                    String ownerId = uri.getQueryParameter("ownerid");
                    String ownerIdx = uri.getQueryParameter("owneridx");
                    String shareNo = uri.getQueryParameter("shareno");

                    showShareInviteRejectDialog(holder, ownerId, ownerIdx, shareNo, position);
                }
            }
        });
    }

    private void showShareInviteRejectDialog(final AlarmMessageItemHolder holder, final String ownerId, final String ownerIdx, final String shareNo,
                                             final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.alarm_dialog_share_invite_reject_message);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a confirmed reject disables the buttons and records the position, mirroring
                // the accept path, before the request goes out.
                setEnableButton(holder, false);
                shareAcceptList.add(position);
                rejectFolderShare(ownerId, ownerIdx, shareNo);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining just closes the dialog and leaves both buttons enabled for another
                // try.
                return;
            }
        });
        builder.show();
    }

    private void setEnableButton(AlarmMessageItemHolder holder, boolean isEnable) {
        // Guards a null holder; both share buttons are always switched together.
        if (holder != null) {
            holder.shareOkButton.setEnabled(isEnable);
            holder.shareCancelButton.setEnabled(isEnable);
        }
    }

    // 공유 초대 이외의 나머지
    private void createShareInfoView(final int position, final AlarmMessageItemHolder holder, final AlarmMessage alarmMessage) {

        createMessage(holder, alarmMessage);

        // Non-invite rows never show accept or reject buttons; the delete button stays wired up
        // below.
        holder.buttonLayout.setVisibility(View.GONE);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDeleteClickListener.onAlarmDeleteClick(position, alarmMessage.getServiceId(), alarmMessage.getCatId(), alarmMessage.getMessageTimeKey());
            }
        });
    }


    private void createMessage(AlarmMessageItemHolder holder, AlarmMessage alarmMessage) {

        // Two independent switches on the same category: the first chooses the icon, the second
        // chooses how title, time and message text are filled.
        int catId = alarmMessage.getCatId();

        // icon by category
        switch (catId) {
            case AlarmConstants.SHARE_ACCEPT:
            case AlarmConstants.AUTO_ACCEPT:
            case AlarmConstants.SHARE_FROM_AUTO_ACCEPT:
                holder.icon.setImageResource(R.drawable.alert_icon_share);
                break;

            case AlarmConstants.SHARE_REJECT:
            case AlarmConstants.SHARE_DISCONNECT:
                holder.icon.setImageResource(R.drawable.alert_icon_share_cancel);
                break;

            case AlarmConstants.SHARE_INVITE:         // 공유 초대
                holder.icon.setImageResource(R.drawable.alert_icon_share_invite);
                break;

            case AlarmConstants.ACCEPT_DELAYED:
                holder.icon.setImageResource(R.drawable.alert_icon_share_delay);
                break;

            case AlarmConstants.SHARE_FROM_UPDATE_CANCEL:
            	holder.icon.setImageResource(R.drawable.alert_icon_volume);
            	break;

            case AlarmConstants.PAID_ITEM_EXPIRE_ALARM:
            case AlarmConstants.PAID_ITEM_EXPIRED:
            case AlarmConstants.PAID_ITEM_EXPIRED_FILE_DELETE_ALARM:
            case AlarmConstants.PAID_ITEM_EXPIRED_FILE_DELETED:
            	holder.icon.setImageResource(R.drawable.alert_icon_pay_limit);
            	break;

            case AlarmConstants.REGULAR_PAYMENT_ALARM:
            case AlarmConstants.REGULAR_PAYMENT_PAID:
            case AlarmConstants.REGULAR_PAYMENT_FAILED:
            	holder.icon.setImageResource(R.drawable.alert_icon_pay);
            	break;

            case AlarmConstants.INVITE_TOGETHER:
            	holder.icon.setImageResource(R.drawable.alert_icon_together);
            	break;

            // Unlisted categories fall back to the share icon, as do the three above.
            default:
                holder.icon.setImageResource(R.drawable.alert_icon_share);
                break;
        }

        // message layout by category
        switch (catId) {
            case AlarmConstants.NEW_COMMENT:
            case AlarmConstants.RE_COMMENTED:
            case AlarmConstants.ALBUM_NEW_COMMENT:
            case AlarmConstants.ALBUM_NEW_RE_COMMENTED:
            case AlarmConstants.PHOTO_NEW_COMMENT:
            case AlarmConstants.PHOTO_NEW_RE_COMMENTED:

                createMultiLineMessage(holder, alarmMessage);
                break;

            default:
                createSingleLineMessage(holder, alarmMessage);
                break;
        }
    }

    private void createSingleLineMessage(AlarmMessageItemHolder holder, AlarmMessage alarmMessage) {

        // The single-line form always shows the message title in the id slot.
        holder.idText.setText(alarmMessage.getTitle());
        holder.idText.setVisibility(View.VISIBLE);

        String timeFormatString;

        // When DateUtil.isUpdatedByOneDays is true for the create time, the server-supplied
        // relative text from getAgo is shown; otherwise the time is formatted as a date.
        if (DateUtil.isUpdatedByOneDays(alarmMessage.getCreateTime())) {
            timeFormatString = alarmMessage.getAgo();
        } else {
            timeFormatString = DateUtils.formatDateTime(activity, alarmMessage.getCreateTime(), DateUtils.FORMAT_SHOW_DATE);
        }

        holder.timeText.setText(timeFormatString);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.messageText.setText(alarmMessage.getMessage());
    }

    private void createMultiLineMessage(AlarmMessageItemHolder holder, AlarmMessage alarmMessage) {

        // The id slot shows "by " plus the author, e.g. "by kim", and is hidden entirely when the
        // author is empty.
        if (StringUtils.isNotEmpty(alarmMessage.getBy())) {
            holder.idText.setText("by " + alarmMessage.getBy());
            holder.idText.setVisibility(View.VISIBLE);
        } else {
            holder.idText.setVisibility(View.GONE);
        }

        String timeFormatString;

        if (DateUtil.isUpdatedByOneDays(alarmMessage.getCreateTime())) {
            timeFormatString = alarmMessage.getAgo();
        } else {
            // Same choice as the single-line form, but the fallback date is formatted with
            // FORMAT_NO_YEAR, so no year is shown.
            timeFormatString = DateUtils.formatDateTime(activity, alarmMessage.getCreateTime(), DateUtils.FORMAT_NO_YEAR);
        }

        holder.timeText.setText(timeFormatString);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.messageText.setText(alarmMessage.getMessage());
    }

    private void acceptFolderShare(String ownerId, String ownerIdx, String shareNo) {

        // Progress is shown first and hidden in each of the three listener callbacks.
        activity.showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", ownerId);
        // owneridx and shareno are sent as Long values; Long.valueOf throws NumberFormatException
        // for a null or non-numeric string, before the request is made.
        params.put("owneridx", Long.valueOf(ownerIdx));
        params.put("shareno", Long.valueOf(shareNo));

        ShareBO.requestAcceptShare(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                activity.hideProgress();

                // Success gives a short toast; SHARE_AUTH_FAIL opens the nonvalidated-folder
                // dialog; any other BaseNDriveResult opens the generic error dialog; a response of
                // another type shows nothing.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {

                    Toast.makeText(activity, activity.getResources().getString(R.string.alarm_share_ok), Toast.LENGTH_SHORT).show();
                } else if (response instanceof BaseNDriveResult) {

                    if (((BaseNDriveResult) response).getResultCode() == ApiResultCode.SHARE_AUTH_FAIL) {
                        showNonvalidatedFolderDialog(activity);
                    } else {
                        activity.showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                activity.hideProgress();
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        });
    }

    /**
     * Shared by accept and reject so both report an unusable share through the same
     * NonvalidatedAlarm dialog.
     */
    private static void showNonvalidatedFolderDialog(NDriveBaseActivity activity) {
        activity.showDialog(DialogType.NonvalidatedAlarm);
    }

    private void rejectFolderShare(String ownerId, String ownerIdx, String shareNo) {

        activity.showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerid", ownerId);
        params.put("owneridx", Long.valueOf(ownerIdx));
        params.put("shareno", Long.valueOf(shareNo));

        ShareBO.requestRejectShare(activity, params, new HttpListener() {

            @Override
            public void onSuccess(Object response) {
                activity.hideProgress();

                // A successful reject is silent, with no toast, unlike accept.
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, response, BaseNDriveResult.class)) {
                    return;
                }

                if (response instanceof BaseNDriveResult) {

                    // Reject checks NOT_EXIST_SHARED_FOLDER where accept checks SHARE_AUTH_FAIL;
                    // both lead to the same dialog.
                    if (((BaseNDriveResult) response).getResultCode() == ApiResultCode.NOT_EXIST_SHARED_FOLDER) {
                        showNonvalidatedFolderDialog(activity);
                    } else {
                        activity.showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, response);
                    }
                }
            }

            @Override
            public void onError(int statusCode, InputStream responseBody) {
                activity.hideProgress();
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        });
    }

    /**
     * An inner class, so each holder also keeps a reference to its adapter; one holder lives in
     * each inflated row's tag.
     */
    public class AlarmMessageItemHolder{

        public View view;
        public ImageView icon;
        public TextView idText;
        public TextView timeText;
        public TextView messageText;

        public ImageView deleteButton;
        public TextView shareOkButton;
        public TextView shareCancelButton;

        public View buttonLayout;


        /**
         * Looks up every child view once, from the ids in alarm_list_item; getView then reuses
         * these references for each message bound to the row.
         */
        public AlarmMessageItemHolder(View view) {

            this.view = view;
            icon = (ImageView) view.findViewById(R.id.alarm_icon);
            messageText = (TextView) view.findViewById(R.id.alarm_message_text);
            idText = (TextView) view.findViewById(R.id.alarm_id_text);
            timeText = (TextView) view.findViewById(R.id.alarm_time_text);
            deleteButton = (ImageView) view.findViewById(R.id.alarm_delete_button);
            shareOkButton = (TextView) view.findViewById(R.id.share_ok_button);
            shareCancelButton = (TextView) view.findViewById(R.id.share_cancel_button);
            buttonLayout = view.findViewById(R.id.alarm_button_layout);

        }

    }
}
