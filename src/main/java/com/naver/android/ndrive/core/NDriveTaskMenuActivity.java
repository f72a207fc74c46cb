/*
 * Shows a task menu for creating folders and uploading content, in one of two layouts chosen by
 * NDriveConfig.isNaver(): a bottom layout whose buttons slide in from the right edge, or an
 * action-bar list. Menu choices open an office app's new-document screen, the upload gate, a
 * system file chooser or a folder-name dialog. makeFolder and doUpload both read the target folder
 * and share details from the launching intent's extras. Results come back through
 * onActivityResult: a picked file is uploaded by an UploadWorker, its completion opens the upload
 * list, and this activity finishes when that list returns. Closing runs through hideTaskMenu,
 * which in the bottom layout waits for the slide-out to end before finish.
 */
package com.naver.android.ndrive.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.R;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.apis.ApiResultCode;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.MakeFolderActionHelper;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.common.ActionbarMenuAdapter;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.transfer.UploadGateActivity;
import com.naver.android.ndrive.ui.transfer.UploadListActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;

import java.util.ArrayList;
import java.util.List;

public class NDriveTaskMenuActivity extends NDriveBaseActivity {

    /**
     * Milliseconds, as ViewPropertyAnimator.setDuration expects; shared by the slide-in and
     * slide-out so both take the same time.
     */
    protected static final int ANIMATION_DULATION = 300;
    /**
     * Paired with the package name from NDriveConstants to build an explicit component, so only
     * that one activity can receive the new-document intent.
     */
    private static final String NAVER_OFFICE_CLASS_NAME = "com.synap.office.StartRecentActivity";
    private static final String EXTRA_KEY_OFFICE_NEW_DOCUMENT = "displayNewDocument";
    /**
     * Request codes tell results apart in onActivityResult: 2 is the file chooser, 3 is the upload
     * list opened after an upload completes.
     */
    private static final int REQUEST_CODE_OUTSIDE_EXPLORE = 2;
    private static final int REQUEST_CODE_UPLOAD_EXPLORE = 3;
    private static final String TAG = NDriveTaskMenuActivity.class.getSimpleName();

    private ImageButton taskNewButton;
    private ImageButton taskUploadButton;
    private LinearLayout taskMenuLayout;

    private ListView actionbarMenuList;
    private ActionbarMenuAdapter actionbarMenuAdapter;

    /**
     * Maps the action-bar list item's id to an action and records a click statistic; ids with no
     * case do nothing.
     */
    private AdapterView.OnItemClickListener onClickItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (actionbarMenuAdapter.getItem(position).id) {
                case MENU_ITEM_NEWDOCUMENT:
                    startNaverOffice();
                    AceHelper.nClick(TAG, "upl", "newdoc", null);
                    break;

                case MENU_ITEM_UPLOAD_PHOTO_VIDEO:
                    startUploadGateActivity();
                    AceHelper.nClick(TAG, "upl", "phomov", null);
                    break;

                case MENU_ITEM_UPLOAD_FILE:
                    startOutsideExplore();
                    AceHelper.nClick(TAG, "upl", "upload", null);
                    break;

                case MENU_ITEM_NEWFOLDER:
                    showMakeFolderDialog();
                    AceHelper.nClick(TAG, "upl", "newf", null);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_task_menu_activity);
        initViews();

        if(NDriveConfig.isNaver()){
            showTaskMenu();
        }else{
            initActionbarMenu();
        }
    }

    /**
     * Swaps the bottom container for the action-bar container and looks taskMenuLayout up again so
     * a tap outside the list still closes the menu; if the list view is missing, the menu simply
     * has no items.
     */
    private void initActionbarMenu() {

        findViewById(R.id.base_task_menu_for_bottom).setVisibility(View.GONE);
        findViewById(R.id.base_task_menu_for_actionbar).setVisibility(View.VISIBLE);

        actionbarMenuList = (ListView) findViewById(R.id.actionbar_upload_menu_list);
        if (actionbarMenuList != null) {
            actionbarMenuAdapter = new ActionbarMenuAdapter(this);
            actionbarMenuList.setAdapter(actionbarMenuAdapter);
            actionbarMenuList.setOnItemClickListener(onClickItemListener);
        }

        taskMenuLayout = (LinearLayout) findViewById(R.id.base_task_menu_layout);
        if (taskMenuLayout != null) {
            taskMenuLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * setX(windowWidth) puts each button's left edge at the screen's right edge, e.g. x = 1080 on
     * a 1080-pixel-wide screen, which stores the offset in translationX; showTaskMenu later
     * animates translationX back to 0.
     */
    private void initViews() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int windowWidth = displayMetrics.widthPixels;
        taskMenuLayout = (LinearLayout) findViewById(R.id.base_task_menu_layout);
        taskMenuLayout.setOnClickListener(onClickListener);

        taskNewButton = (ImageButton) findViewById(R.id.base_task_menu_new_button);
        taskNewButton.setOnClickListener(onClickListener);
        taskNewButton.setX(windowWidth);

        taskUploadButton = (ImageButton) findViewById(R.id.base_task_menu_upload_button);
        taskUploadButton.setOnClickListener(onClickListener);
        taskUploadButton.setX(windowWidth);

        // The new-folder button is only forced visible by the extra; otherwise it keeps whatever
        // visibility the layout gives it.
        visibleNewFolderButton();
    }

    private void showTaskMenu() {
        if (taskMenuLayout != null) {
            // start animation for button
            taskNewButton.animate().translationX(0).setDuration(ANIMATION_DULATION).setStartDelay(0).setListener(null);
            // Starting the upload button 50 ms after the new button staggers the two slides;
            // setListener(null) clears any listener left on the shared animator.
            taskUploadButton.animate().translationX(0).setDuration(ANIMATION_DULATION).setStartDelay(50).setListener(null);

        }
    }

    /**
     * Does nothing when taskMenuLayout is null, so back and outside taps then leave the activity
     * open.
     */
    private void hideTaskMenu() {
        if (taskMenuLayout != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            if(NDriveConfig.isNaver()){
                int windowWidth = displayMetrics.widthPixels;
                // slide the menu layout out, then close
                taskMenuLayout.animate().translationX(windowWidth).setDuration(ANIMATION_DULATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }else{
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through hideTaskMenu instead of the default finish so the exit slide plays.
        hideTaskMenu();
    }

    /**
     * On success this activity finishes at once; a missing target activity shows the install
     * dialog and leaves it open; any other failure is logged and still finishes.
     */
    private void startNaverOffice() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NDriveConstants.getNaverOfficePackageName(), NAVER_OFFICE_CLASS_NAME));
            intent.putExtra(EXTRA_KEY_OFFICE_NEW_DOCUMENT, true);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            showDialog(DialogType.InstallNaverOffice);
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
            finish();
        }
    }

    /**
     * Builds one GET_CONTENT intent per matching activity outside this app that is exported, e.g.
     * matches A, B and C give a chooser built on A with B and C passed as initial intents.
     */
    private void startOutsideExplore() {
        try {
            // offer every exported GET_CONTENT handler except this app itself
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("file/*");

            ArrayList<Intent> targetedIntents = new ArrayList<Intent>();
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
            // startActivity with an implicit intent requires.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfo) {
                if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase(NDriveTaskMenuActivity.this.getPackageName())
                        && resolveInfo.activityInfo.exported) {

                    Intent targetedIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    targetedIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    targetedIntent.setType("file/*");
                    targetedIntent.setPackage(resolveInfo.activityInfo.packageName);
                    targetedIntents.add(targetedIntent);
                }
            }

            // With no other app able to supply a file, a dialog is shown instead of an empty
            // chooser.
            if (targetedIntents.isEmpty()) {
                showDialog(DialogType.NoLinkApp);
            } else {
                String title = getString(R.string.outside_explorer_chooser_title);
                // remove(0) takes the first intent out of the list so it isn't offered twice, once
                // as the main target and once among the initial intents.
                Intent chooser = Intent.createChooser(targetedIntents.remove(0), title);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[] {}));
                startActivityForResult(chooser, REQUEST_CODE_OUTSIDE_EXPLORE);
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * An empty entry falls back to the hint text, the default new-folder name; a name failing
     * Validator.isFilename only shows a toast, and the dialog closes without offering retry.
     */
    private void showMakeFolderDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.folder_new_folder);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_message_make_folder_title);
        builder.setView(input);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = input.getText().toString();
                if (StringUtils.isEmpty(folderName)) {
                    folderName = input.getHint().toString();
                }
                if (!Validator.isFilename(folderName)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));
                } else {
                    makeFolder(folderName);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });

        AlertDialog dialog = builder.create();
        // The keyboard is requested in onShow because the EditText must be attached to a shown
        // window before showSoftInput can focus it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    /**
     * Without a launching intent or extras nothing happens and no progress is shown; share_no
     * defaults to 0 when absent.
     */
    private void makeFolder(final String folderName) {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String path = intent.getStringExtra("fetch_path");
            long shareNo = intent.getLongExtra("share_no", 0L);
            String ownerId = intent.getStringExtra("owner_id");
            String ownerIdx = intent.getStringExtra("owner_idx");
            String ownerIdc = intent.getStringExtra("owner_idc");

            showProgress();
            MakeFolderActionHelper actionHelper = new MakeFolderActionHelper(this);
            actionHelper.setFolderName(folderName, path, shareNo, ownerId, ownerIdx, ownerIdc);
            actionHelper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    // Do nothing.
                }

                @Override
                public void onError(String path, int errorCode) {
                    // Protected-folder and duplicate-name errors share one dialog; codes with no
                    // case show a toast containing the numeric code.
                    switch (errorCode) {
                        case ApiResultCode.EXIST_PROTECTED_FOLDER:
                        case ApiResultCode.DUPLICATED_FOLDER_EXIST: {
                            showDialog(DialogType.FolderMakeErrorDuplicatedName);
                            break;
                        }
                        case ApiResultCode.OVER_FOLDER_LENGTH: {
                            showDialog(DialogType.FolderMakeErrorMaxSizeOver);
                            break;
                        }
                        case ApiResultCode.NOT_ALLOWED_NAME: {
                            showDialog(DialogType.FolderMakeErrorNotAllowedName, folderName);
                            break;
                        }
                        default: {
                            String message = getString(R.string.dialog_message_unknown_error_code, errorCode);
                            showShortToast(message);
                            break;
                        }
                    }
                }

                @Override
                public void onComplete(int success, int failure) {
                    hideProgress();
                    if (failure <= 0) {

                        // set result intent
                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        intent.putExtra("folder_name", folderName);
                        setResult(RESULT_OK, intent);

                        finish();

                    }
                }
            });
            actionHelper.performActions();
        }
    }

    @Override
    public void onDialogClick(DialogType id, int which) {
        // which is compared with the retry button's string resource id, so only that button on the
        // three folder-error dialogs reopens the name dialog; other dialogs go to the base class.
        switch (id) {
            case FolderMakeErrorDuplicatedName:
            case FolderMakeErrorNotAllowedName:
            case FolderMakeErrorMaxSizeOver: {
                if (which == R.string.dialog_button_retry) {
                    showMakeFolderDialog();
                }
                break;
            }
            default:
                super.onDialogClick(id, which);
                break;
        }
    }

    /**
     * One listener serves the backdrop and both bottom buttons: the backdrop closes the menu, the
     * new button opens the folder-name dialog and the upload button opens the upload gate.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.base_task_menu_layout) {
                hideTaskMenu();
            } else if (v.getId() == R.id.base_task_menu_new_button) {
                showMakeFolderDialog();
                AceHelper.nClick(TAG, "gnb", "new", null);
            } else if (v.getId() == R.id.base_task_menu_upload_button) {
                startUploadGateActivity();
                AceHelper.nClick(TAG, "gnb", "upload", null);
            }
        }
    };

    /**
     * All launching extras are forwarded only when the ownership extra permits writing, otherwise
     * the gate starts with no target folder; hideTaskMenu then closes this menu.
     */
    private void startUploadGateActivity() {
        Intent intent = new Intent(this, UploadGateActivity.class);
        Intent intentGet = getIntent();
        if(intentGet != null) {
            String ownership = intentGet.getStringExtra("ownership");
            if (ItemProperties.Ownership.canWrite(ownership)) {
                intent.putExtras(intentGet);
            }
        }

        startActivity(intent);
        hideTaskMenu();
    }

    private void visibleNewFolderButton() {
        // Defaults to false when the extra is absent, leaving the button as the layout sets it.
        boolean isVisibleNewFolder = getIntent().getBooleanExtra("is_visible_new_folder", false);

        if (isVisibleNewFolder) {
            taskNewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBaseWorkDone() {

    }

    @Override
    public void onBaseWorkFailed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the music service is asked again each time the menu comes to
        // the front.
        getMusicInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getMusicInfo() {
        // Music Service 음악 플레이 정보를 가지고 옵니다.
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction("com.nhn.android.ndrive.GET_MUSIC_INFO");
        // startService delivers the action to the service if it is running and starts it first if
        // it is not.
        startService(intent);
    }


    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "onActivityResult requestCode == " + requestCode);
        // A chooser result leads to an upload; the upload list returning finishes regardless of
        // its result; any other request code passes RESULT_OK and its data up to the caller and
        // finishes, ignoring other results.
        switch (requestCode) {
            case REQUEST_CODE_OUTSIDE_EXPLORE:
                onActivityResultOutsideExplore(resultCode, data);
                break;

            case REQUEST_CODE_UPLOAD_EXPLORE:
                finish();
                break;

            default:
                if (resultCode == RESULT_OK) {
                    if(data == null){
                        this.setResult(resultCode);
                    }else{
                        this.setResult(resultCode, data);
                    }
                    finish();
                }
                break;
        }
    }

    private void onActivityResultOutsideExplore(int resultCode, Intent data) {
        // An upload starts only with RESULT_OK, non-null data and a non-null data URI; anything
        // else, including cancel, leaves the menu open.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String absolutePath = NFileUtils.getAbsolutePath(getApplicationContext(), uri);
                NLog.d(TAG, "absolutePath == " + absolutePath);
                doUpload(absolutePath);
            }
        }

    }

    /**
     * 실제 파일을 업로드한다.
     *
     * @param absolutePath:
     *         실제 업로드될 파일의 절대경로.
     */
    private void doUpload(String absolutePath) {
        // Unlike makeFolder, this reads extras without a null check and uses "/" as the
        // destination when fetch_path is empty or missing.
        Intent intent = this.getIntent();

        String path = intent.getStringExtra("fetch_path");
        if (StringUtils.isEmpty(path)) {
            path = "/";
        }

        long shareNo = intent.getLongExtra("share_no", 0L);
        String ownerId = intent.getStringExtra("owner_id");
        String ownerIdx = intent.getStringExtra("owner_idx");
        String ownerIdc = intent.getStringExtra("owner_idc");
        String shareName = intent.getStringExtra("share_name");

        MediaData mediaData = new MediaData();
        mediaData.setData(absolutePath);
        ArrayList<MediaData> mediaDataList = new ArrayList<MediaData>();
        mediaDataList.add(mediaData);

        UploadWorker uploadWorker = new UploadWorker(this, mediaDataList);
        uploadWorker.setMode(2);
        // The upload goes into a share only when share_no is positive and the owner is someone
        // else; e.g. share_no 7 with an owner id equal to the login id fails isShared and uploads
        // to the plain path.
        if (shareNo > 0L && isShared(ownerId)) {
            uploadWorker.setShareInfo(path, shareNo, ownerId, ownerIdx, ownerIdc, shareName);
        } else {
            uploadWorker.setDstResource(path);
        }
        // On completion the upload list opens with request code 3, whose return makes
        // onActivityResult finish this activity.
        uploadWorker.setListener(new BaseWorkerListener() {

            @Override
            public void onCompleted() {
                // 업로드 완료되면 UploadList 창을 띄워줌.
                Intent intent = new Intent(NDriveTaskMenuActivity.this, UploadListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPLOAD_EXPLORE);
            }
        });
        WorkerManager.getInstance().executeWorker(uploadWorker);
    }

    /**
     * True only when ownerId is non-empty and differs from the login id; StringUtils.equals
     * compares nulls without throwing, so a null login id with a non-empty owner yields true.
     */
    private final boolean isShared(String ownerId) {
        boolean result = false;
        if (!StringUtils.isEmpty(ownerId)) {
            String userId = LoginManager.getInstance().getLoginId();
            if (!StringUtils.equals(userId, ownerId)) {
                result = true;
            }
        }
        return result;
    }
}
