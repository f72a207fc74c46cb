/*
 * Runs the upload entry screen: it lists local media categories, launches the camera or another
 * app's file picker, and uploads the picked file to the folder or share described by the launching
 * intent's extras. Each onResume runs a fresh UploadMediaLoader whose results fill the list.
 * Camera, picker and album screens return through onActivityResult. Capture and picker results
 * become a filesystem path for doUpload, while album results are passed back to the caller.
 * captureOutputUri is shared between startImageCapture and its callback and is kept across
 * recreation through saved state. The auto-upload toggle is written to settings only when the
 * screen finishes, and a space banner slides up after a delayed check that onBaseWorkDone
 * schedules.
 */
package com.naver.android.ndrive.ui.transfer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.loader.UploadMediaLoader;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.login.LoginManager;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.prefs.TransferPreference;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.setting.SettingUploadSizeActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadGateActivity extends NDriveBaseActivity {

    private static final String TAG = UploadGateActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult switches on. REQUEST_CODE_UPLOAD has no case of its own,
     * so album results fall into the default branch.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
    private static final int REQUEST_CODE_MOVIE_CAPTURE = 1;
    private static final int REQUEST_CODE_OUTSIDE_EXPLORE = 2;
    private static final int REQUEST_CODE_UPLOAD = 3;
    /**
     * Delay in milliseconds before the banner check runs. Repeated calls to checkSpaceBanner
     * within this window collapse into one check.
     */
    private static final int HANDLER_DELAY = 2000;
    /**
     * Used as the animation duration both when the banner slides in and when the close button
     * slides it out.
     */
    private static final int BANNER_UP_DELAY = 500;
    /**
     * Bundle key under which the camera output path is saved, so the Uri can be rebuilt after the
     * activity is recreated.
     */
    private static final String KEY_CAPTURE_OUTPUT_PATH = "capture_output_path";
    /**
     * Combined with the package name from NDriveConstants to build an explicit component in
     * startNaverOffice.
     */
    private static final String NAVER_OFFICE_CLASS_NAME = "com.synap.office.StartRecentActivity";
    private static final String EXTRA_KEY_OFFICE_NEW_DOCUMENT = "displayNewDocument"; // 문서편집기로
                                                                                     // 새문서 만들기를
                                                                                     // 요청하는 데이터

    private ListView listview;
    private UploadGateAdapter uploadGateAdapter;
    /**
     * Set just before the camera is launched and read when its result returns. It must survive
     * recreation because the activity may be destroyed while the camera app is in front.
     */
    private Uri captureOutputUri;
    /**
     * Its visibility also decides whether setAutoUpload applies the toggle, so a hidden layout
     * means the toggle is ignored.
     */
    private LinearLayout setAutoUploadLayout;
    private ToggleButton setAutoUploadButton;
    /**
     * Starts pushed down off its layout position. checkSpaceHandler slides it in, and the close
     * button slides it out again.
     */
    private ViewGroup bannerEntire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; calling it later throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.upload_gate_activity);

        initViews();
        initActionBar();
    }

    /**
     * <pre>
     * AutoUpload 및 Upload가 멈춰있는 상태 라면 상태에대한 메시지를 보여준다.
     * </pre>
     */
    private void showUploadPauseMessageIfNeed() {
        // In non-isNaver builds the pause message view keeps whatever visibility the layout gives
        // it.
        if (NDriveConfig.isNaver() == false) {
            return;
        }

        TextView uploadMessage = (TextView) findViewById(R.id.upload_pause_message);
        // The message is hidden only when neither auto upload nor manual upload is paused; either
        // pause shows it. Because onResume calls this, changes made on other screens are picked up
        // on return.
        if ((TransferPreference.getInstance(UploadGateActivity.this)
                .isPauseAutoUpload() == false)
                && (TransferPreference.getInstance(UploadGateActivity.this)
                        .isPauseUpload() == false)) {

            uploadMessage.setVisibility(View.GONE);
        } else {
            uploadMessage.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        LinearLayout gotoUploadListLayout = (LinearLayout) findViewById(R.id.upload_gate_goto_upload_list_layout);
        // The shortcut to the upload list exists only in isNaver builds and is otherwise hidden
        // and never wired.
        if (NDriveConfig.isNaver() == false) {
            gotoUploadListLayout.setVisibility(View.GONE);
        } else {
            gotoUploadListLayout.setOnClickListener(onClickListener);
        }

        listview = (ListView) findViewById(R.id.upload_gate_listview);
        listview.setOnItemClickListener(onItemClickListener);

        // 자동 업로드 상태가 바뀐 경우 자동업로드 설정 버튼을 숨겨 준다.
        boolean isAutoUpload = SettingsPreferences.getInstance(UploadGateActivity.this)
                .getAutoUpload();
        setAutoUploadButton = (ToggleButton) findViewById(R.id.upload_gate_set_auto_upload_button);
        // The toggle starts out matching the saved auto-upload setting.
        setAutoUploadButton.setChecked(isAutoUpload);

        setAutoUploadLayout = (LinearLayout) findViewById(R.id.upload_gate_set_auto_upload_layout);
        // The toggle is offered only in isNaver builds while auto upload is off. Otherwise the
        // layout is GONE, and setAutoUpload will do nothing on finish.
        if (NDriveConfig.isNaver() && !isAutoUpload) {
            setAutoUploadButton.setOnClickListener(onClickListener);
            setAutoUploadLayout.setVisibility(View.VISIBLE);
        } else {
            setAutoUploadLayout.setVisibility(View.GONE);
        }

        ImageButton photoButton = (ImageButton) findViewById(R.id.upload_gate_photo_button);
        photoButton.setOnClickListener(onClickListener);

        ImageButton videoButton = (ImageButton) findViewById(R.id.upload_gate_video_button);
        videoButton.setOnClickListener(onClickListener);

        // In non-isNaver builds this activity attaches no click handler to the new-document
        // button.
        if (NDriveConfig.isNaver()) {
            ImageButton newDocumentButton = (ImageButton) findViewById(R.id.upload_gate_new_document_button);
            newDocumentButton.setOnClickListener(onClickListener);
        }

        // banner

        int uploadLayoutHideY = getResources().getDimensionPixelSize(
                R.dimen.upload_mode_layout_height);

        bannerEntire = (ViewGroup) findViewById(R.id.promotion_banner);
        // Offsets the banner downward by the mode layout height. The handler later animates
        // translationY to 0 to show it, and the close button animates back to this same offset.
        bannerEntire.setY(uploadLayoutHideY);
        bannerEntire.setOnClickListener(onClickListener);
        TextView bannerBarUppereText = (TextView) findViewById(R.id.upper_textview);
        // Html.fromHtml lets markup inside the string resources render as styled text.
        bannerBarUppereText.setText(Html.fromHtml(getString(R.string.banner_upper_message)));
        TextView bannerBarLowerText = (TextView) findViewById(R.id.lower_textview);
        bannerBarLowerText.setText(Html.fromHtml(getString(R.string.banner_lower_message)));

        ViewGroup bannerXButton = (ViewGroup) findViewById(R.id.banner_btn_x);
        bannerXButton.setOnClickListener(onClickListener);
    }

    private void initActionBar() {
        // The shared onClickListener also receives the action bar close button, which finishes the
        // activity.
        actionbar.initialize(this, onClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_layout);
        actionbar.setTitleText(R.string.transfer_upload);
    }

    /**
     * Debounces the banner check: any pending message 0 is dropped before a new one is queued. For
     * example, calls at 0 ms and 1500 ms produce a single check at 3500 ms.
     */
    private void checkSpaceBanner() {

        if (checkSpaceHandler.hasMessages(0)) {
            checkSpaceHandler.removeMessages(0);
        }
        Message msg = checkSpaceHandler.obtainMessage();
        msg.what = 0;
        checkSpaceHandler.sendMessageDelayed(msg, HANDLER_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new loader is built on every resume so the category list reflects media added while
        // away. The constructor argument differs between isNaver and other builds.
        UploadMediaLoader loader = null;
        if (NDriveConfig.isNaver()) {
            loader = new UploadMediaLoader(getApplicationContext(), 6,
                    null);
        } else {
            loader = new UploadMediaLoader(getApplicationContext(),
                    7, null);
        }

        // The loader is driven directly with forceLoad instead of through a LoaderManager. The
        // listener removes itself once the single load completes.
        loader.registerListener(0, loadCompleteListener);
        loader.forceLoad();

        showUploadPauseMessageIfNeed();

        if (NDriveConfig.isNaver()) {
            // The flag is marked as shown before the dialog opens, so the dialog appears at most
            // once even if the user never answers it.
            if (AppFirstRunPreferences.getInstance(getApplicationContext())
                    .shouldShowUploadSizeChanged()) {
                AppFirstRunPreferences.getInstance(getApplicationContext())
                        .setUploadSizeChangedIsShown();
                showDialog(DialogType.UploadSizeChanged, new String[] {});
            }
        }
    }

    @Override
    public void onDialogClick(DialogType dialogType, int id) {
        switch (dialogType) {
            case UploadSizeChanged: {
                if (id == R.string.dialog_button_change_settings) {
                    SettingUploadSizeActivity.startActivity(this);
                    AceHelper.nClick(TAG, "uploadsize", "changesettings", null);
                } else {
                    AceHelper.nClick(TAG, "uploadsize", "close", null);
                }
            }
                break;
            default: {
                super.onDialogClick(dialogType, id);
            }
                break;
        }
    }

    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * main thread's looper and may touch views. The banner appears only when the Show1TbBanner
     * preference is still on and SpaceUtils agrees.
     */
    protected Handler checkSpaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // banner, 1Tb
            Context context = getApplicationContext();
            boolean showBanner = SettingsPreferences.getInstance(context).getShow1TbBanner();

            if (showBanner) {

                if (SpaceUtils.isShowQuantityBanner(context)) {
                    // setListener(null) clears the hide listener that a previous close animation
                    // left on this view's reused animator. Otherwise the banner would be set GONE
                    // again as soon as it finished sliding in.
                    bannerEntire.animate().translationY(0)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(BANNER_UP_DELAY).setListener(null);

                    // Made visible right after the slide-in starts, since the close animation
                    // leaves it GONE.
                    bannerEntire.setVisibility(View.VISIBLE);
                }

            }

        }
    };

    /**
     * Each load result replaces the list adapter with a new UploadGateAdapter built from that
     * result.
     */
    private Loader.OnLoadCompleteListener<ArrayList<MediaData>> loadCompleteListener = new Loader.OnLoadCompleteListener<ArrayList<MediaData>>() {
        @Override
        public void onLoadComplete(Loader<ArrayList<MediaData>> loader,
                ArrayList<MediaData> results) {
            loader.unregisterListener(this);
            uploadGateAdapter = new UploadGateAdapter(getApplicationContext(), results);
            listview.setAdapter(uploadGateAdapter);

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MediaData item = uploadGateAdapter.getItem(position);
            // A null item is ignored, so the click does nothing.
            if (item == null)
                return;

            // Types 1, 2 and 3 log a statistic and then fall through to the album screen, and
            // unknown types go there without logging. Only type 7 opens the external picker and
            // returns early.
            switch (item.getFileType()) {
                case 1: // image
                    AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "piclst",
                            null);
                    break;

                case 2: // video
                    AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "movlst",
                            null);
                    break;

                case 3: // audio
                    AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "muslst",
                            null);
                    break;

                case 7: // other apps
                    AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "apps", null);
                    startOutsideExplore();
                    return;
                default:
                    break;
            }

            Intent intent = new Intent(UploadGateActivity.this, UploadMediaAlbumActivity.class);
            intent.putExtra("file_type", item.getFileType());
            Intent inData = getIntent();
            if (inData != null) {
                // Copies every extra this activity was started with, so the album screen gets the
                // same destination extras that doUpload reads here.
                intent.putExtras(inData);
            }
            // Its result is handled by the default branch of onActivityResult, which forwards a
            // successful result and closes this screen.
            startActivityForResult(intent, REQUEST_CODE_UPLOAD);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on view id across the gate buttons, the banner, its close button and the
            // action bar close button.
            if (v.getId() == R.id.upload_gate_photo_button) {
                startImageCapture();
                AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "takepho", null);

            } else if (v.getId() == R.id.upload_gate_video_button) {
                startMovieCapture();
                AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "takemov", null);

            } else if (v.getId() == R.id.upload_gate_new_document_button) {
                startNaverOffice();
                AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "doc", null);

            } else if (v.getId() == R.id.upload_gate_goto_upload_list_layout) {
                startUploadListActivity();
                AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "list", null);

            } else if (v.getId() == R.id.upload_gate_set_auto_upload_button) {
                // Checking the toggle only shows a toast here; the setting itself is saved in
                // setAutoUpload when the activity finishes.
                if (setAutoUploadButton.isChecked()) {
                    String str = getApplicationContext()
                            .getString(R.string.upload_gate_set_auto_upload_message);
                    showShortToast(str);
                }
                AceHelper.nClick(UploadGateActivity.class.getSimpleName(), "upp", "autopho", null);

            } else if (v.getId() == R.id.banner_btn_x) {
                // banner
                SettingsPreferences.getInstance(getApplicationContext()).setShow1TbBanner(false);

                int uploadLayoutHideY = getResources().getDimensionPixelSize(
                        R.dimen.upload_mode_layout_height);

                // The banner slides back to its hidden offset and is set GONE at the end, so it no
                // longer takes clicks.
                bannerEntire.animate().translationY(uploadLayoutHideY)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(BANNER_UP_DELAY).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                bannerEntire.setVisibility(View.GONE);
                            }
                        });
            } else if (v.getId() == R.id.promotion_banner) {

                SpaceUtils.openUpgradeSpaceUrl(UploadGateActivity.this);
                AceHelper.nClick(TAG, "evt", "upgrade_bottom", null);

            } else if (v.getId() == R.id.actionbar_close_button) {
                finish();

            }
        }

    };

    /**
     * <pre>
     * 이미지촬영 시작
     * </pre>
     */
    private void startImageCapture() {
        // The output file is created before the camera launches, and EXTRA_OUTPUT tells the camera
        // to write there. The callback therefore reads captureOutputUri instead of the result
        // data. A missing camera app shows the NoLinkApp dialog, and any other failure is only
        // logged.
        try {
            captureOutputUri = Uri.fromFile(NFileUtils.getOutputMediaFile(getApplicationContext(),
                    "image"));
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureOutputUri);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            showDialog(DialogType.NoLinkApp, new String[] {});
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * <pre>
     * 동영상촬영 시작
     * </pre>
     */
    private void startMovieCapture() {
        // No output location is given, so the camera app picks one and reports it as the Uri in
        // the result intent.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intent, REQUEST_CODE_MOVIE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            showDialog(DialogType.NoLinkApp, new String[] {});
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * <pre>
     * 외부 탐색기 시작
     * </pre>
     */
    private void startOutsideExplore() {
        // Builds one GET_CONTENT intent for each package that can open any type. This app's own
        // package and non-exported activities are skipped, so the chooser never routes back here.
        try {
            Intent targetedShareIntent = new Intent(Intent.ACTION_GET_CONTENT);
            targetedShareIntent.addCategory(Intent.CATEGORY_OPENABLE);
            targetedShareIntent.setType("*/*");
            ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                    targetedShareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfo) {
                if (!info.activityInfo.packageName.equalsIgnoreCase(getPackageName())
                        && info.activityInfo.exported) {
                    Intent targeted = new Intent(Intent.ACTION_GET_CONTENT);
                    targeted.addCategory(Intent.CATEGORY_OPENABLE);
                    targeted.setType("*/*");
                    targeted.setPackage(info.activityInfo.packageName);

                    targetedShareIntents.add(targeted);
                }
            }

            // With no usable picker, the NoLinkApp dialog is shown instead of an empty chooser.
            if (targetedShareIntents.isEmpty()) {
                showDialog(DialogType.NoLinkApp, new String[] {});
            } else {
                String title = getString(R.string.outside_explorer_chooser_title);
                // The first intent becomes the chooser's base, and the rest are passed as initial
                // intents. remove(0) keeps it from being listed twice; with three matching
                // packages, one is the base and two are extras.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), title);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[] {}));
                startActivityForResult(chooserIntent, REQUEST_CODE_OUTSIDE_EXPLORE);
            }
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    /**
     * <pre>
     * NAVER OFFICE 시작
     * </pre>
     */
    private void startNaverOffice() {
        // Launches an explicit component with the new-document extra set to true. It is not
        // started for a result, so nothing comes back here. If the component is missing, the
        // InstallNaverOffice dialog is shown.
        try {
            Intent naverOfficeIntent = new Intent();
            ComponentName compName = new ComponentName(
                    NDriveConstants.getNaverOfficePackageName(), NAVER_OFFICE_CLASS_NAME);
            naverOfficeIntent.setComponent(compName);
            naverOfficeIntent.putExtra(EXTRA_KEY_OFFICE_NEW_DOCUMENT, true);
            startActivity(naverOfficeIntent);
        } catch (ActivityNotFoundException e) {
            showDialog(DialogType.InstallNaverOffice, new String[] {});
        } catch (Exception e) {
            NLog.e(TAG, e, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "onActivityResult requestCode == " + requestCode);

        // Capture and picker codes go to their own handlers. Any other code, such as the album's,
        // forwards RESULT_OK and its data to this activity's caller and finishes. A cancelled
        // result leaves this screen open.
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_CAPTURE: {
                onActivityResultImageCapture(resultCode, data);
            }
                break;
            case REQUEST_CODE_MOVIE_CAPTURE: {
                onActivityResultMovieCapture(resultCode, data);
            }
                break;
            case REQUEST_CODE_OUTSIDE_EXPLORE: {
                onActivityResultOutsideExplore(resultCode, data);
            }
                break;

            default: {
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        setResult(resultCode);
                    } else {
                        setResult(resultCode, data);
                    }
                    finish();
                }
            }
                break;
        }
    }

    /**
     * <pre>
     * 이미지촬영 콜백
     * </pre>
     */
    private void onActivityResultImageCapture(int resultCode, Intent data) {
        // The result intent is ignored because the image was written to captureOutputUri.
        if (resultCode == RESULT_OK) {
            NLog.d(TAG, "captureOutputUri == " + captureOutputUri.getPath());
            doUpload(captureOutputUri.getPath());
        }
    }

    /**
     * <pre>
     * 동영상촬영 콜백
     * </pre>
     */
    private void onActivityResultMovieCapture(int resultCode, Intent data) {
        // If either the result data or its Uri is null, nothing is uploaded and the user gets no
        // message.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                // Resolves the content Uri to a filesystem path for UploadWorker.
                String absolutePath = NFileUtils.getAbsolutePath(getApplicationContext(), uri);
                NLog.d(TAG, "absolutePath == " + absolutePath);
                doUpload(absolutePath);
            }
        }
    }

    /**
     * <pre>
     * 외부탐색기 콜백
     * </pre>
     */
    private void onActivityResultOutsideExplore(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();

                if (uri != null) {
                    String absolutePath = NFileUtils.getAbsolutePath(getApplicationContext(), uri);
                    // When the first lookup fails, KitKat and later try NFileUtils.getPath as a
                    // fallback. If both fail, a failure toast is shown and nothing is uploaded.
                    if (absolutePath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        absolutePath = NFileUtils.getPath(getApplicationContext(), uri);
                    }
                    NLog.d(TAG, "absolutePath == " + absolutePath);
                    if (absolutePath == null) {
                        showShortToast(getString(R.string.upload_fail_noti));
                        return;
                    }
                    doUpload(absolutePath);
                }
            }
        }
    }

    private void doUpload(String absolutePath) {
        Intent intent = getIntent();

        // The destination comes from the intent that launched this screen. A missing or empty
        // fetch_path means the root folder "/".
        String path = intent.getStringExtra("fetch_path");
        if (StringUtils.isEmpty(path)) {
            path = "/"; // root
        }

        long shareNo = intent.getLongExtra("share_no", 0);
        String ownerId = intent.getStringExtra("owner_id");
        String ownerIdx = intent.getStringExtra("owner_idx");
        String ownerIdc = intent.getStringExtra("owner_idc");
        String shareName = intent.getStringExtra("share_name");

        // The worker receives a one-item list holding only the file path.
        MediaData mediaData = new MediaData();
        mediaData.setData(absolutePath);

        ArrayList<MediaData> datas = new ArrayList<MediaData>();
        datas.add(mediaData);

        UploadWorker uploadWorker = new UploadWorker(this, datas);
        uploadWorker.setMode(2);

        // A share upload is used only when share_no is positive and the owner is someone else. For
        // example, share_no 12 with owner_id equal to the login id falls back to a plain upload to
        // path.
        if (shareNo > 0 && isShared(ownerId)) {
            uploadWorker.setShareInfo(path, shareNo, ownerId, ownerIdx, ownerIdc, shareName);
        } else {
            uploadWorker.setDstResource(path);
        }

        // When the upload completes, the upload list opens unless this screen is already
        // finishing.
        uploadWorker.setListener(new BaseWorkerListener() {

            @Override
            public void onCompleted() {
                if (UploadGateActivity.this.isFinishing() == false) {
                    startUploadListActivity();
                }
            }
        });
        WorkerManager.getInstance().executeWorker(uploadWorker);
    }

    /**
     * Returns true only for a non-empty ownerId that differs from the logged-in id. A null or
     * empty owner counts as not shared, and lang3's StringUtils.equals accepts nulls.
     */
    private boolean isShared(String ownerId) {
        boolean isShared = false;
        if (!StringUtils.isEmpty(ownerId)) {
            String userId = LoginManager.getInstance().getLoginId();
            if (!StringUtils.equals(userId, ownerId)) {
                isShared = true;
            }
        }
        return isShared;
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        // Only the path is stored; onRestoreInstanceState turns it back into a file Uri.
        if (captureOutputUri != null) {
            saveInstanceState.putString(KEY_CAPTURE_OUTPUT_PATH, captureOutputUri.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get returns null when the key was never saved, and isNotEmpty then leaves
        // captureOutputUri untouched.
        String filePath = (String) savedInstanceState.get(KEY_CAPTURE_OUTPUT_PATH);
        if (StringUtils.isNotEmpty(filePath)) {
            captureOutputUri = Uri.fromFile(new File(filePath));
        }
    }

    private void startUploadListActivity() {
        Intent intent = new Intent(UploadGateActivity.this, UploadListActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an UploadListActivity already in the task and removes
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is added only while auto upload is paused.
        if (TransferPreference.getInstance(UploadGateActivity.this).isPauseAutoUpload()) {
            intent.putExtra("upload_list_init_mode", 3);
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing limits this to leaving the screen for good, not pausing for the camera,
        // picker or album.
        if (isFinishing()) {
            setAutoUpload();
        }
    }

    /**
     * Runs only when the toggle was offered, meaning isNaver with auto upload off at creation, and
     * the user left it checked. It then writes the setting, the current time as start date and the
     * date type before calling the status and service helpers.
     */
    private void setAutoUpload() {
        if ((setAutoUploadLayout.getVisibility() == View.VISIBLE)
                && setAutoUploadButton.isChecked()) {
            SettingsPreferences.getInstance(UploadGateActivity.this).setAutoUpload(true);
            SettingsPreferences.getInstance(UploadGateActivity.this)
                    .setAutoUploadStartDate(System.currentTimeMillis());
            SettingsPreferences.getInstance(UploadGateActivity.this)
                    .setAutoUploadStartDateType(301);
            SettingsUtils.setTransferStatus(getApplicationContext());
            SettingsUtils.requestSetAutoUploadStatus(getApplicationContext());
            SettingsUtils.printAutoUploadPrefInNelo(getApplicationContext());
            TransferHelper.startAutoUploadService(getApplicationContext());
        }
    }

    /**
     * Schedules the debounced banner check only in isNaver builds.
     */
    @Override
    public void onBaseWorkDone() {
        if (NDriveConfig.isNaver()) {
            checkSpaceBanner();
        }
    }

    @Override
    public void onBaseWorkFailed() {
    }
}
