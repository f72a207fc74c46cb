/*
 * Lets the user name a new together group and pick its cover, then asks the presenter to create
 * the group and opens the next screen. onCreate binds views, colours the action bar, reads the
 * intent extras and shows a preset or default cover. A cover comes from the drive picker, or from
 * the gallery by way of a viewer screen before the presenter uploads it. As IGroupCoverAndName,
 * the activity takes presenter callbacks for the upload URL, image reload, progress, dialogs,
 * workers and nextStartActivity. uploadUrl, imgLocalPath and driveFileId record which cover source
 * onSubmit sends.
 */
package com.naver.android.ndrive.ui.together.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.together.GroupResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.common.ShareAgreementActivity;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.folder.Thumbnail;
import com.naver.android.ndrive.ui.together.TogetherListActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.transform.CircleTransform;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;

public class GroupCreateCoverAndNameActivity extends NDriveBaseActivity implements IGroupCoverAndName {

    public static final String TAG = GroupCreateCoverAndNameActivity.class.getSimpleName();

    @Bind(R.id.group_thumbnail_image) ImageView groupThumbnailImg;
    @Bind(R.id.cover_change) ImageView coverChange;
    @Bind(R.id.input) EditText inputText;
    @Bind(R.id.complete) TextView completeBtn;

    /**
     * Built in initData with this activity as both context and view, so its results come back
     * through the IGroupCoverAndName methods below.
     */
    GroupCoverAndNamePresenter presenter = null;

    /**
     * Filled only through setUploadUrl after a local image upload; driveImgApply clears it so a
     * later drive pick wins in onSubmit.
     */
    private String uploadUrl = null;
    private String imgLocalPath = null;
    /**
     * Starts from the default file id extra, is cleared when a preset title matches or a local
     * image is applied, and is replaced by the drive picker result.
     */
    private String driveFileId = null;

    private int groupId = 0;

    /**
     * Chosen by the caller: ADD goes on to the photo add screen after creation, CREATE opens the
     * new group's list screen.
     */
    public enum CreateType {
        ADD,
        CREATE
    }

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_COVER_URL = "coverURL";
    public static final String EXTRA_CREATE_TYPE = "create_type";
    public static final String EXTRA_FILE_ID = "fileId";
    public static final String EXTRA_DEFAULT_COVER_URL = "default_coverUrl";
    public static final String EXTRA_DEFAULT_FILE_ID = "default_file_id";

    /**
     * Sent to requestCreateGroupDefault as the preset cover; initThumbNailDefaultImage picks one
     * by matching the title.
     */
    static final int COVER_TYPE_FAMILY_PARAM = 2;
    static final int COVER_TYPE_LOVER_PARAM = 3;
    static final int COVER_TYPE_FRIENDS_PARAM = 4;

    /**
     * onActivityResult dispatches on these: 100 is the gallery pick, 101 the viewer's confirmation
     * of that pick, 102 the drive picker.
     */
    static final int REQ_CODE_SELECT_LOCAL_IMAGE = 100;
    static final int REQ_CODE_SELECT_LOCAL_IMAGE_APPLY = 101;
    static final int REQ_CODE_SELECT_DRIVE_IMAGE = 102;

    /**
     * Stays 1 when the title matches none of the three presets.
     */
    private int defaultImgParam = 1;

    private Transformation<Bitmap> circleTransformation;
    private CreateType createType;

    private String defaultCoverUrl = null;

    /**
     * Only the title, type and default cover extras go in here; EXTRA_COVER_URL and EXTRA_FILE_ID
     * arrive in the drive picker's result instead. The enum travels as a Serializable extra.
     */
    public static void startActivity(Context context, String title, CreateType createType, String coverUrl, String fileId) {
        Intent intent = new Intent(context, GroupCreateCoverAndNameActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CREATE_TYPE, createType);
        intent.putExtra(EXTRA_DEFAULT_COVER_URL, coverUrl);
        intent.putExtra(EXTRA_DEFAULT_FILE_ID, fileId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.group_create_cover_name_activity);
        ButterKnife.bind(this);

        initActionBar();
        // initData must run before initView, which uses circleTransformation and defaultCoverUrl
        // set there.
        initData();
        initView();
    }

    private void initActionBar() {
        actionbar.initialize(this, onActionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_back_title_layout);

        // A non-zero owner group id from PhotoAddManager takes that group's action bar colour; 0
        // falls back to the together blue.
        int groupId = PhotoAddManager.getInstance().getOwnerGroupId();
        if(groupId != 0) {
            int actionBarColor = GroupListManager.getInstance(this).getActionBarColor(groupId);

            actionbar.setBackgroundColor(actionBarColor);
        } else {
            actionbar.setBackgroundColor(getResources().getColor(R.color.together_blue_action_bar));
        }
        actionbar.setTitleText(R.string.together_group_new_group);
    }

    private void initData() {
        presenter = new GroupCoverAndNamePresenter(this, this);

        Intent intent = getIntent();
        // Without both a title and a create type the screen finishes.
        if (!intent.hasExtra(EXTRA_TITLE) || !intent.hasExtra(EXTRA_CREATE_TYPE)) {
            finish();
        } else {
            // startActivity always puts both keys, so this holds for any launch through it even
            // when the values are null.
            if(intent.hasExtra(EXTRA_DEFAULT_COVER_URL) && intent.hasExtra(EXTRA_DEFAULT_FILE_ID)) {
                defaultCoverUrl = intent.getStringExtra(EXTRA_DEFAULT_COVER_URL);
                driveFileId = intent.getStringExtra(EXTRA_DEFAULT_FILE_ID);
            }

            createType = (CreateType) intent.getSerializableExtra(EXTRA_CREATE_TYPE);
            // Shared circle crop, backed by Glide's bitmap pool, for the preset, default and drive
            // cover loads.
            circleTransformation = new CircleTransform(Glide.get(this).getBitmapPool());
        }
    }


    private void initView() {
        completeBtn.setFocusable(true);

        // Re-checks the complete button after every edit so it tracks whether the input is empty.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateCheckCompleteEnable();
            }
        };

        // A preset title overrides the default drive cover: driveFileId is cleared so onSubmit
        // falls back to the preset param. With no match, a non-null defaultCoverUrl is shown
        // instead.
        if(initThumbNailDefaultImage()) {
            driveFileId = null;
        } else if(defaultCoverUrl != null) {
            Glide.with(this).load(defaultCoverUrl).bitmapTransform(circleTransformation).into(groupThumbnailImg);
        }

        // Whenever focus changes the caret moves to the end, so a prefilled preset title is edited
        // from its last character.
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                               @Override
                                               public void onFocusChange(View v, boolean hasFocus) {
                                                   inputText.setSelection(inputText.getText().length());
                                               }
                                           }
        );

        inputText.addTextChangedListener(textWatcher);
    }

    /**
     * Compares the title extra with the three localized preset names; on a match it loads that
     * preset drawable circle-cropped, fills the input with the title and returns true. For
     * example, a title equal to the family string sets defaultImgParam to 2.
     */
    private boolean initThumbNailDefaultImage() {
        boolean returnResult = false;

        String title = getIntent().getStringExtra(EXTRA_TITLE);

        if(StringUtils.equals(title, getString(R.string.together_group_family))) {
            defaultImgParam = COVER_TYPE_FAMILY_PARAM;

            Glide.with(this)
                    .load(R.drawable.group_family_profile)
                    .bitmapTransform(circleTransformation)
                    .into(groupThumbnailImg);

            inputText.setText(title);

            returnResult = true;

        } else if(StringUtils.equals(title, getString(R.string.together_group_lover))) {
            defaultImgParam = COVER_TYPE_LOVER_PARAM;

            Glide.with(this)
                    .load(R.drawable.group_lover_profile)
                    .bitmapTransform(circleTransformation)
                    .into(groupThumbnailImg);

            inputText.setText(title);

            returnResult = true;

        } else if(StringUtils.equals(title, getString(R.string.together_group_friend))) {
            defaultImgParam = COVER_TYPE_FRIENDS_PARAM;

            Glide.with(this)
                    .load(R.drawable.group_friend_profile)
                    .bitmapTransform(circleTransformation)
                    .into(groupThumbnailImg);

            inputText.setText(title);

            returnResult = true;

        }

        // Runs whether or not a preset matched, so the button starts disabled when the input is
        // empty.
        validateCheckCompleteEnable();

        return returnResult;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When the user has not yet agreed to sharing, the agreement screen is opened; its answer is
     * handled in onActivityResult.
     */
    @Override
    public void onBaseWorkDone() {
        UserPreferences userPref = UserPreferences.getInstance(this);
        if(!userPref.isShareAgree()) {
            startShareAgreementActivity();
        }
    }

    @Override
    public void onBaseWorkFailed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the share agreement screen
        if(requestCode == ShareAgreementActivity.REQUEST_CODE) {
            // Agreement is stored; any other result closes this screen.
            if (resultCode == Activity.RESULT_OK) {
                UserPreferences.getInstance(this).setShareAgree(true);
            } else {
                finish();
            }
        }

        // Gallery pick: the presenter turns the content URI into a file path, and the viewer is
        // opened so the user can confirm it under request code 101.
        if(requestCode == REQ_CODE_SELECT_LOCAL_IMAGE && resultCode == Activity.RESULT_OK){
            String imgPath = presenter.getImagePath(data.getData());


            CoverImageViewerActivity.startActivity(this, imgPath, null, REQ_CODE_SELECT_LOCAL_IMAGE_APPLY);
        } else if(requestCode == REQ_CODE_SELECT_LOCAL_IMAGE_APPLY && resultCode == Activity.RESULT_OK){
            localImgApply(data);
        } else if(requestCode == REQ_CODE_SELECT_DRIVE_IMAGE && resultCode == Activity.RESULT_OK) {
            driveImgApply(data);
        }
    }

    /**
     * Clears driveFileId so onSubmit cannot fall back to a drive file, keeps the confirmed path
     * for imageLoad and starts the upload. onSubmit reads its URL only after setUploadUrl stores
     * it.
     */
    private void localImgApply(Intent data) {
        driveFileId = null;

        imgLocalPath = data.getStringExtra("dataUrl");
        presenter.requestUploadLocalImgProccess(imgLocalPath, groupId, GroupCoverAndNamePresenter.UploadType.CREATE);

        validateCheckCompleteEnable();
    }

    /**
     * Takes the cover URL and file id from the picker result and clears uploadUrl so onSubmit
     * sends the drive file. It then loads the large face thumbnail circle-cropped, with progress
     * shown until the load either succeeds or fails.
     */
    private void driveImgApply(Intent data) {
        String imgUrl = data.getStringExtra(EXTRA_COVER_URL);
        driveFileId = data.getExtras().getString(EXTRA_FILE_ID);
        uploadUrl = null;

        showProgress();
        Glide.with(this)
                .load(Thumbnail.getFaceThumbnailUrl(imgUrl, "m1280_1280_2"))
                .bitmapTransform(circleTransformation)
                .listener(new RequestListener<String, GlideDrawable>() {
                              @Override
                              public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                  hideProgress();
                                  // Returning false leaves Glide's default failure handling in
                                  // place; the listener only hides progress.
                                  return false;
                              }

                              @Override
                              public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                  // The button is re-checked once the new cover is actually shown.
                                  validateCheckCompleteEnable();
                                  hideProgress();
                                  return false;
                              }
                          }
                ).into(groupThumbnailImg);
    }

    private void moveDriveImg() {
        Intent intent = new Intent(this, NdrivePhotoSelectActivity.class);
        startActivityForResult(intent, REQ_CODE_SELECT_DRIVE_IMAGE);
    }

    /**
     * Opens the system picker over external images; the chosen item returns under
     * REQ_CODE_SELECT_LOCAL_IMAGE.
     */
    private void moveGalleryImg() {
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, REQ_CODE_SELECT_LOCAL_IMAGE);
    }


    @OnClick(R.id.input)
    void onInputClick(View v) {
        AceHelper.nClick(TAG, "mak", "title", null);
    }

    @OnClick(R.id.complete)
    void onSubmit(View v) {
        // The trim rejects whitespace-only names even though the button is enabled for them. For
        // example, "  " has length 2, which enables the button, but trims to 0 and shows the
        // invalid-title dialog.
        if (inputText.getText().toString().trim().length() == 0) {
            DialogHelper.showDialog(this, DialogType.TogetherInvalidInputTitle);
        } else {
            // With neither a local nor a drive image, the group is created with the preset param,
            // or 1 if no preset matched.
            if(imgLocalPath == null && driveFileId == null) presenter.requestCreateGroupDefault(inputText.getText().toString(), defaultImgParam);

            // The uploaded URL is tried before the drive file; each apply path clears the other
            // source's field, so only one of them is set at a time.
            if(uploadUrl != null) presenter.requestCreateGroupWithLocalImg(inputText.getText().toString(), uploadUrl);
            else if(driveFileId != null) presenter.requestCreateGroupWithDriveImg(inputText.getText().toString(), driveFileId);

            AceHelper.nClick(TAG, "mak", "confirm", null);
        }
    }

    /**
     * The choice is by position in image_upload_type: index 0 opens the drive picker and index 1
     * the gallery, so that array's order must match this switch.
     */
    @OnClick({R.id.group_thumbnail_image, R.id.cover_change})
    void onCoverChange(){
        String[] arrImageUploadType = getResources().getStringArray(R.array.image_upload_type);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, arrImageUploadType);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.photo_uploadtype_select_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0 :
                        moveDriveImg();
                        break;
                    case 1 :
                        moveGalleryImg();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        AceHelper.nClick(TAG, "mak", "change", null);
    }

    @Override
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Posts to the UI thread because Glide's into must run there; a path that is not an existing
     * file is skipped. Each call builds its own CircleTransform.
     */
    @Override
    public void imageLoad() {
        if(imgLocalPath != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(imgLocalPath);
                    if(file.isFile()) {
                        Glide.with(GroupCreateCoverAndNameActivity.this)
                                .load(file)
                                .bitmapTransform(new CircleTransform(Glide.get(GroupCreateCoverAndNameActivity.this).getBitmapPool()))
                                .listener(new RequestListener<File, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        hideProgress();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        hideProgress();
                                        return false;
                                    }
                                }
                                ).into(groupThumbnailImg);
                    }
                }
            });
        }

    }

    @Override
    public void showProgressView() {
        showProgress();
    }

    /**
     * Posted to the UI thread so the presenter may call it from a background thread;
     * showProgressView runs on the caller's thread.
     */
    @Override
    public void hideProgressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });

    }

    @Override
    public void executeWorkerView(HttpWorker httpWork) {
        executeWorker(httpWork);
    }

    @Override
    public void setPushUIChecked(boolean isChecked) {

    }

    @Override
    public void showPushDialog() {

    }

    @Override
    public void showDialogView(DialogType dialogType) {
        showDialog(dialogType);
    }

    @Override
    public void showErrorDialogView(ErrorDialogHelper.ServerType serverType, int code, String message) {
        showErrorDialog(serverType, code, message);
    }

    /**
     * Uses the untrimmed length, so any character, whitespace included, enables the button.
     */
    private void validateCheckCompleteEnable() {
        if (inputText.getText().length() == 0) {
            completeBtn.setEnabled(false);
        } else {
            completeBtn.setEnabled(true);
        }
    }

    /**
     * ADD opens the photo add screen and then hands the new group id to the PhotoAddManager
     * singleton. CREATE clears the task and opens the group's list screen, so GroupListManager
     * must already hold the created group.
     */
    @Override
    public void nextStartActivity() {
        if(createType == CreateType.ADD) {
            PhotoAddManager.startPhotoAddActivity(this);
            PhotoAddManager.getInstance().setGroupId(presenter.getGroupIdResponse());
        } else {
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

            int groupId = presenter.getGroupIdResponse();
            GroupResponse response = GroupListManager.getInstance(this).getItemByGroupId(groupId);

            TogetherListActivity.startActivity(this, flags, response.getGroupId(), response.getCoverUrl(), response.getGroupName(), 10);
        }
    }

    /**
     * Only the back button is handled; any other action bar view is ignored.
     */
    private final View.OnClickListener onActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back_button:
                    onBackPressed();
                    break;
            }
        }
    };
}
