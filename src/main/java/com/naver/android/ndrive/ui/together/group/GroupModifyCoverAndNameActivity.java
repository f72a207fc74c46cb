/*
 * Edits an existing group's name, cover image and push-alarm setting, handing each server request
 * to GroupCoverAndNamePresenter and taking results back through the IGroupCoverAndName callbacks.
 * onCreate reads the cover URL, name and group id from the launching intent, then inflates and
 * binds the layout and shows the current cover as a circular thumbnail. A new cover comes either
 * from a drive photo, whose file id the presenter applies directly, or from a gallery photo, which
 * goes through CoverImageViewerActivity before its local path is uploaded. The alarm toggle, the
 * confirmation dialog and the push-config calls all share alarmBtn's checked state, deviceId and
 * groupId.
 */
package com.naver.android.ndrive.ui.together.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.prefs.AppPreferences;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.setting.SettingNotiActivity;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;

/**
 * 그룹 수정 화면
 */
public class GroupModifyCoverAndNameActivity extends NDriveBaseActivity implements IGroupCoverAndName {

    public static final String TAG = GroupModifyCoverAndNameActivity.class.getSimpleName();
    /**
     * Intent extra keys; EXTRA_COVER_URL and EXTRA_FILE_ID are also read from the drive picker's
     * result.
     */
    public static final String EXTRA_COVER_URL = "coverURL";
    public static final String EXTRA_GROUP_NAME = "groupName";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_FILE_ID = "fileId";

    /**
     * A gallery pick returns under 100, opens the viewer under 101, and only 101's OK result
     * starts the upload.
     */
    static final int REQ_CODE_SELECT_LOCAL_IMAGE = 100;
    static final int REQ_CODE_SELECT_LOCAL_IMAGE_APPLY = 101;
    static final int REQ_CODE_SELECT_DRIVE_IMAGE = 102;

    /**
     * Created first in initData and given this activity for both constructor arguments.
     */
    GroupCoverAndNamePresenter presenter = null;

    @Bind(R.id.group_thumbnail_image) ImageView groupThumbnailImg;
    @Bind(R.id.cover_change) ImageView coverChange;
    @Bind(R.id.input) EditText inputText;
    @Bind(R.id.group_alarm) ToggleButton alarmBtn;
    @Bind(R.id.group_exit) View group_exit;
    @Bind(R.id.complete) TextView completeBtn;
    @Bind(R.id.together_description) TextView togetherDescription;
    @Bind(R.id.scroll_view) ScrollView scrollView;

    private String uploadUrl = null;
    /**
     * Set by localImgApply and read later by imageLoad to show the uploaded picture.
     */
    private String imgLocalPath = null;
    private String fileId = null;
    private String coverUrl = null;
    private String groupName = null;
    private String deviceId = null;
    /**
     * Stays 0 when the launching intent carries no group id.
     */
    private int groupId = 0;

    public static void startActivityForChange(Context context, String Url, String groupName, int groupId) {
        Intent intent = new Intent(context, GroupModifyCoverAndNameActivity.class);
        intent.putExtra(GroupModifyCoverAndNameActivity.EXTRA_COVER_URL, Url);
        intent.putExtra(GroupModifyCoverAndNameActivity.EXTRA_GROUP_NAME, groupName);
        intent.putExtra(GroupModifyCoverAndNameActivity.EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    /**
     * This sends no extras, so the check in initData calls finish() for this launch.
     */
    public static void startActivityForCreate(Context context) {
        Intent intent = new Intent(context, GroupModifyCoverAndNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData touches no views, so it can run before the layout exists; requestFeature must
        // come before setContentView or Android throws.
        initData();
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.group_modify_cover_name_activity);
        // Binding must precede initView, which uses the bound fields.
        ButterKnife.bind(this);
        initView();
        initActionBar();
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);
        actionbar.setTitleText(R.string.together_group_setting);
        // The action bar color is looked up per group through GroupListManager.
        actionbar.setBackgroundColor(GroupListManager.getInstance(this).getActionBarColor(groupId));
    }

    private void initData() {
        presenter = new GroupCoverAndNamePresenter(this, this);
        Intent intent = getIntent();
        // finish() is called only when all three extras are missing; it does not return from
        // onCreate, so the layout is still set up. If any one extra is present, the others fall
        // back to null or 0.
        if (!intent.hasExtra(EXTRA_COVER_URL) && !intent.hasExtra(EXTRA_GROUP_NAME) && !intent.hasExtra(EXTRA_GROUP_ID)) {
            finish();
        } else {
            coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
            groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
            groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            // The device key is kept for every later push-config request.
            deviceId = AppPreferences.getInstance(getApplicationContext()).getDeviceUniqueKey();
            presenter.requestGetPushConfig(deviceId, groupId);
        }
    }

    private void initView() {
        // Builds the thumbnail URL from coverUrl with a size key and crops it to a circle using
        // Glide's shared bitmap pool.
        Glide.with(this)
             .load(Thumbnail.getFaceThumbnailUrl(coverUrl, "ff400_400"))
             .bitmapTransform(new CircleTransform(Glide.get(this).getBitmapPool()))
             .into(groupThumbnailImg);
        inputText.setText(groupName);
        completeBtn.setFocusable(true);
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit re-evaluates whether the Complete button is enabled.
            public void afterTextChanged(Editable editable) {
                validateCheckCompleteEnable();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // On any focus change, gained or lost, the cursor is moved to the end of the text.
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                inputText.setSelection(inputText.getText().length());
            }
        });
        inputText.addTextChangedListener(textWatcher);
        togetherDescription.setFocusable(true);
    }

    @OnClick(R.id.complete)
    void onSubmit(View view) {
        // A name like "   " has length 3 but trims to 0, so it gets the invalid-input dialog; the
        // untrimmed text is what the presenter receives.
        if (inputText.getText().toString().trim().length() == 0) {
            DialogHelper.showDialog(this, DialogType.TogetherInvalidInputTitle);
        } else {
            presenter.requestModifyGroupName(groupId, inputText.getText().toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBaseWorkDone() {
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled pickers fall through and do nothing.
        if (requestCode == REQ_CODE_SELECT_LOCAL_IMAGE && resultCode == Activity.RESULT_OK) {
            // The gallery returns a content URI, and the presenter resolves it to a path before
            // the viewer opens.
            String imgPath = presenter.getImagePath(data.getData());
            CoverImageViewerActivity.startActivity(this, imgPath, null, REQ_CODE_SELECT_LOCAL_IMAGE_APPLY);
        } else if (requestCode == REQ_CODE_SELECT_LOCAL_IMAGE_APPLY && resultCode == Activity.RESULT_OK) {
            localImgApply(data);
        } else if (requestCode == REQ_CODE_SELECT_DRIVE_IMAGE && resultCode == Activity.RESULT_OK) {
            driveImgApply(data);
        }
    }


    private void localImgApply(Intent data) {
        // The viewer returns the chosen image path under the "dataUrl" extra.
        imgLocalPath = data.getStringExtra("dataUrl");
        // The upload runs in MODIFY mode; imageLoad later shows the file from imgLocalPath.
        presenter.requestUploadLocalImgProccess(imgLocalPath, groupId, GroupCoverAndNamePresenter.UploadType.MODIFY);
    }

    private void driveImgApply(Intent data) {
        // The drive picker returns the image URL and the file id that the server request needs.
        String imgUrl = data.getStringExtra(EXTRA_COVER_URL);
        fileId = data.getExtras().getString(GroupModifyCoverAndNameActivity.EXTRA_FILE_ID);
        // The cover change is requested before the preview loads. Progress stays up until Glide
        // reports either outcome, and both callbacks return false so Glide still handles the image
        // or error itself.
        presenter.requestModifyGroupCoverWithDriveImg(groupId, fileId);
        showProgress();
        Glide.with(this).load(Thumbnail.getFaceThumbnailUrl(imgUrl, "m1280_1280_2"))
             .bitmapTransform(new CircleTransform(Glide.get(this).getBitmapPool())).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                hideProgress();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                hideProgress();
                return false;
            }
        }).into(groupThumbnailImg);
    }

    private void moveDriveImg() {
        Intent intent = new Intent(this, NdrivePhotoSelectActivity.class);
        // The picker receives the group id under the "GROUP_NUMBER" key.
        intent.putExtra("GROUP_NUMBER", groupId);
        startActivityForResult(intent, REQ_CODE_SELECT_DRIVE_IMAGE);
    }


    private void moveGalleryImg() {
        // ACTION_PICK over external image storage; the result comes back under
        // REQ_CODE_SELECT_LOCAL_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CODE_SELECT_LOCAL_IMAGE);
    }


    private void validateCheckCompleteEnable() {
        // Any non-empty text enables the button, including whitespace only, which onSubmit then
        // rejects.
        if (inputText.getText().length() > 0) {
            completeBtn.setEnabled(true);
        } else {
            completeBtn.setEnabled(false);
        }
    }

    /**
     * Shows a confirmation dialog for a push change that cannot be dismissed without a button.
     * With isPushOn true, OK sends "Y" and opens notification settings; with false, OK sends "N".
     */
    private void showPushAlertMessage(int resourceId, final boolean isPushOn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resourceId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isPushOn) {
                    presenter.requestChangePushConfig(deviceId, "Y", groupId);
                    startSettingNotiActivity();
                } else {
                    presenter.requestChangePushConfig(deviceId, "N", groupId);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toggle has already changed state by the time the dialog shows, so Cancel
                // flips it back to what it was.
                if (alarmBtn.isChecked()) {
                    alarmBtn.setChecked(false);
                } else {
                    alarmBtn.setChecked(true);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void startSettingNotiActivity() {
        Intent intent = new Intent(this, SettingNotiActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.group_thumbnail_image, R.id.cover_change})
    void onCoverChange() {
        // Position 0 in the chosen list opens the drive photo picker, position 1 opens the
        // gallery, and any other position does nothing.
        String[] list = getResources().getStringArray(R.array.image_upload_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_uploadtype_select_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case 0:
                        moveDriveImg();
                        break;
                    case 1:
                        moveGalleryImg();
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        AceHelper.nClick(TAG, "set", "change", null);
    }

    @OnClick(R.id.group_alarm)
    void onGroupAlarm(View view) {
        // A checked state means the user has just turned the alarm on, which triggers the
        // one-argument config request rather than the group-specific one used in initData. Turning
        // the alarm off asks for confirmation before anything is sent.
        if (alarmBtn.isChecked()) {
            presenter.requestGetPushConfig(deviceId);
            AceHelper.nClick(TAG, "set", "alramon", null);
        } else {
            showPushAlertMessage(R.string.together_dialog_push_description_off, false);
            AceHelper.nClick(TAG, "set", "alramoff", null);
        }
    }

    @OnClick(R.id.input)
    void onInputClick() {
        AceHelper.nClick(TAG, "set", "title", null);
    }

    @OnClick(R.id.group_exit)
    void onGroupExit() {
        GroupLeaveInfoActivity.startActivity(this, groupId);
        AceHelper.nClick(TAG, "set", "out", null);
    }

    @Override
    public void setUploadUrl(String coverUrl) {
        uploadUrl = coverUrl;
    }

    @Override
    public void imageLoad() {
        // Only a locally picked image is shown here. The Glide load is posted to the UI thread and
        // runs only if the path is still a regular file.
        if (imgLocalPath != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    File file = new File(imgLocalPath);
                    if (file.isFile()) {
                        Glide.with(GroupModifyCoverAndNameActivity.this).load(file)
                             .bitmapTransform(new CircleTransform(Glide.get(GroupModifyCoverAndNameActivity.this).getBitmapPool())).listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                hideProgress();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                hideProgress();
                                return false;
                            }
                        }).into(groupThumbnailImg);
                    }
                }
            });
        }
    }

    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the action bar's back button is handled; other ids are ignored.
            if (v.getId() == R.id.actionbar_back_button) {
                onBackPressed();
            }
        }
    };

    /**
     * These overrides forward presenter requests to the dialog, progress and worker helpers of the
     * base activity.
     */
    @Override
    public void showDialogView(DialogType type) {
        showDialog(type);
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
    public void executeWorkerView(HttpWorker worker) {
        executeWorker(worker);
    }

    @Override
    public void setPushUIChecked(boolean isPush) {
        // setChecked does not fire the click listener, so updating the toggle from a server
        // response does not reopen the confirmation dialog.
        alarmBtn.setChecked(isPush);
    }

    @Override
    public void showPushDialog() {
        // When the presenter reports that all alarms are off, the user is asked first, and OK
        // sends "Y" and opens notification settings. Otherwise "Y" is sent at once.
        if (presenter.isOffAllAlarm()) {
            showPushAlertMessage(R.string.together_dialog_push_description_on, true);
        } else {
            presenter.requestChangePushConfig(deviceId, "Y", groupId);
        }
    }

    @Override
    public void nextStartActivity() {
        // The presenter's name and cover replace the intent values only when both are non-null.
        if (presenter.getGroupName() != null && presenter.getCoverUrl() != null) {
            groupName = presenter.getGroupName();
            coverUrl = presenter.getCoverUrl();
        }
        // NEW_TASK with CLEAR_TASK empties the current task, so this screen and everything beneath
        // it is replaced by the list screen.
        TogetherListActivity.startActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, groupId, coverUrl, groupName, 10);
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int httpStatusCode, String serverErrorCode) {
        showErrorDialog(serverType, httpStatusCode, serverErrorCode);
    }
}
