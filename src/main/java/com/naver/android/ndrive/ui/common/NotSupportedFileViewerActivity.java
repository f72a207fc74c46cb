/*
 * Shows one file that has no in-app preview: its name, its readable size, and buttons for rename,
 * delete, send, protect, download or upload, and open. The file comes from the launching intent,
 * either as a server PropStat under "item" or as a device MediaData under "media_data_item".
 * Whichever of the two fields is non-null decides, through isServerFile and isDeviceFile, which
 * buttons appear and which branch each action takes. Server actions go through the file action
 * helpers and their callbacks, and device actions through workers run by WorkerManager. Successful
 * changes set RESULT_OK with a "refresh" extra so the caller can reload its list.
 */
package com.naver.android.ndrive.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.Validator;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.BaseWorkerListener;
import com.naver.android.base.worker.WorkerManager;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.export.SendHelper;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DeleteFileActionHelper;
import com.naver.android.ndrive.helper.DownloadFileActionHelper;
import com.naver.android.ndrive.helper.DownloadTempFileActionHelper;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.helper.ProtectFileActionHelper;
import com.naver.android.ndrive.helper.RenameFileActionHelper;
import com.naver.android.ndrive.prefs.AppFirstRunPreferences;
import com.naver.android.ndrive.prefs.GalleryPreferences;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.transfer.UploadWorker;
import com.naver.android.ndrive.ui.dialog.DialogHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.storage.LocalFileDeleteWorker;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.naver.android.ndrive.utils.SpaceUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * 지원하지 않는 형식의 파일에 대해 파일명과 용량을 보여주고 기타 파일 작업 수행을 위한 화면이다.
 */
public class NotSupportedFileViewerActivity extends NDriveBaseActivity implements View.OnClickListener {

    /**
     * Log tag, used only when opening a server file fails.
     */
    private static final String TAG = NotSupportedFileViewerActivity.class.getSimpleName();

    /**
     * Shows the file name and also acts as the rename trigger, because initViews registers this
     * activity as its click listener.
     */
    private TextView titleView;
    private TextView filenameView;
    private TextView fileSizeView;
    /**
     * Drop-down panel opened by the option button; toggleOptionMenu treats only GONE as closed.
     */
    private View optionMenu;
    private View overlay;
    private View protectButton;
    /**
     * Its activated state mirrors whether the server file is protected, set from the intent item
     * and then from each protect result.
     */
    private View protectIcon;
    private View deleteButton;
    private View sendButton;
    /**
     * One button serves both directions: updateFileTransferButton gives it the download image for
     * server files and the upload image for device files.
     */
    private ImageView transferButton;
    private TextView fileOpenView;
    private View optionButton;

    /**
     * Non-null only for a file stored on the server; isServerFile depends on this alone.
     */
    private PropStat propstatItem;
    /**
     * Non-null only for a file on the device; isDeviceFile depends on this alone.
     */
    private MediaData mediaDataItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_supported_viewer_activity);
        setStatusBarColor(Color.BLACK);

        // Views must exist before initData, because initData writes the name and size into them
        // and sets button visibility.
        initViews();
        initData();

        // Runs after initData, so saved parcelables replace the intent items, but the labels and
        // buttons keep what the intent set.
        restoreData(savedInstanceState);
    }

    /**
     * Left empty, so the base class's work-finished notice causes nothing on this screen.
     */
    @Override
    public void onBaseWorkDone() {

    }

    /**
     * Left empty, so the base class's work-failed notice is ignored here as well.
     */
    @Override
    public void onBaseWorkFailed() {

    }

    private void initViews() {
        overlay = findViewById(R.id.overlay);
        // The overlay starts visible, so the top and bottom bars show as soon as the screen opens.
        overlay.setVisibility(View.VISIBLE);

        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);

        optionButton = findViewById(R.id.option);
        optionButton.setOnClickListener(this);
        optionMenu = findViewById(R.id.option_menu);

        protectButton = findViewById(R.id.protect);
        protectButton.setOnClickListener(this);
        protectIcon = findViewById(R.id.protect_icon);

        View decoView = findViewById(R.id.deco);
        // The decoration and attached-data areas of the shared layout have no content on this
        // screen, so they are removed from the layout.
        decoView.setVisibility(View.GONE);

        View attachDataView = findViewById(R.id.attach_data);
        attachDataView.setVisibility(View.GONE);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        transferButton = (ImageView) findViewById(R.id.transfer);
        transferButton.setOnClickListener(this);

        filenameView = (TextView) findViewById(R.id.filename);
        fileSizeView = (TextView) findViewById(R.id.filesize);

        fileOpenView = (TextView) findViewById(R.id.open_file);
        fileOpenView.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // With a null intent no item is set and every label and button keeps its layout default.
        if (intent != null) {
            // 서버에 저장된 파일
            if (intent.hasExtra("item")) {
                propstatItem = intent.getParcelableExtra("item");

                // 파일 정보 표시
                titleView.setText(FilenameUtils.getName(propstatItem.getHref()));
                filenameView.setText(FilenameUtils.getName(propstatItem.getHref()));
                fileSizeView.setText(SpaceUtils.getReadableFileSize(propstatItem.getContentLength()));
            }
            // 디바이스의 파일
            else if (intent.hasExtra("media_data_item")) {
                mediaDataItem = intent.getParcelableExtra("media_data_item");

                // 파일 정보 표시
                titleView.setText(FilenameUtils.getName(mediaDataItem.getData()));
                filenameView.setText(FilenameUtils.getName(mediaDataItem.getData()));
                fileSizeView.setText(SpaceUtils.getReadableFileSize(mediaDataItem.getFileSize()));
            } else {
                // With neither extra there is nothing to show; returning early keeps the update
                // methods below from reading a null item.
                finish();
                return;
            }

            // 보호, 삭제, 보내기, 업로드/다운로드 버튼
            boolean hasOptionMenu = false;
            hasOptionMenu |= updateProtectButton();
            updateDeleteButton();
            updateSendButton();
            updateFileTransferButton();
            updateFileOpenButton();

            // 옵션 버튼 노출 여부 정하기
            if (isDeviceFile()) {
                optionButton.setVisibility(View.GONE);
            } else {
                if (hasOptionMenu) {
                    optionButton.setVisibility(View.VISIBLE);
                } else {
                    optionButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads back the same keys that onSaveInstanceState writes; it sets only the fields and does
     * not refresh any view.
     */
    protected void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("item")) {
                propstatItem = savedInstanceState.getParcelable("item");
            }
            if (savedInstanceState.containsKey("media_data_item")) {
                mediaDataItem = savedInstanceState.getParcelable("media_data_item");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each item is saved only when it is non-null, so a restored screen keeps the same
        // server-or-device kind.
        if (isServerFile()) {
            outState.putParcelable("item", propstatItem);
        }
        if (isDeviceFile()) {
            outState.putParcelable("media_data_item", mediaDataItem);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreData(savedInstanceState);
    }

    /************************************************************************************
     * UI Event Callback
     ************************************************************************************/

    @Override
    public void onDialogClick(DialogType type, int which) {
        switch (type) {
            case ServerFileDeleteConfirm:
            case DeviceFileDeleteConfirm:
                // Both delete confirmations act only on the yes button; any other button leaves
                // the file untouched.
                if (which == R.string.dialog_button_yes) {
                    doDelete();
                }
                break;

            default:
                // All other dialog types keep the base activity's handling.
                super.onDialogClick(type, which);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; ids with no branch here do nothing.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.option) {
            toggleOptionMenu();
        } else if (id == R.id.title) {
            doRename();
        } else if (id == R.id.delete) {
            // The confirmation type tells the shared dialog code whether a server or a device file
            // is being deleted.
            if (isServerFile()) {
                showDialog(DialogType.ServerFileDeleteConfirm, "1");
            } else {
                showDialog(DialogType.DeviceFileDeleteConfirm, "1");
            }
        } else if (id == R.id.send) {
            doSend();
        } else if (id == R.id.protect) {
            doProtect();
        } else if (id == com.nhn.android.navernotice.R.id.info) {
            doInfo();
        } else if (id == R.id.transfer) {
            // The same button downloads a server file or uploads a device file, each after a
            // network check.
            if (isServerFile()) {
                checkMobileNetworkForDownload();
            } else {
                checkMobileNetworkForUpload();
            }
        } else if (id == R.id.open_file) {
            doOpenFile();
        }
    }

    /************************************************************************************
     * UI Update
     ************************************************************************************/

    private boolean updateProtectButton() {
        // The return value tells initData whether the option menu has an entry to show.
        boolean hasOptionMenuButton = false;
        if (isDeviceFile()) {
            protectButton.setVisibility(View.GONE);
        } else {
            // Protection is offered only when the ownership allows writing; a read-only share
            // hides the button and returns false.
            if (!ItemProperties.Ownership.canWrite(propstatItem.getOwnership())) {
                protectButton.setVisibility(View.GONE);
            } else {
                if (propstatItem.isProtected()) {
                    protectIcon.setActivated(true);
                } else {
                    protectIcon.setActivated(false);
                }
                protectButton.setVisibility(View.VISIBLE);
                hasOptionMenuButton = true;
            }
        }
        return hasOptionMenuButton;
    }

    private void updateDeleteButton() {
        // A device file can always be deleted here; a server file only when its ownership allows
        // writing.
        if (isDeviceFile()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            if (!ItemProperties.Ownership.canWrite(propstatItem.getOwnership())) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateSendButton() {
        if (isDeviceFile()) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
        } else {

            if (!UserPreferences.getInstance(this).hasDownloadAuth()) {

                if (propstatItem != null && propstatItem.hasCopyright()) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            } else {
                sendButton.setEnabled(true);
            }

            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateFileTransferButton() {
        if (isServerFile()) {
            transferButton.setImageResource(R.drawable.btn_viewer_down_selector);
            transferButton.setContentDescription(getString(R.string.description_download));
            transferButton.setVisibility(View.VISIBLE);

            // Users without download permission lose the download button entirely, not only its
            // enabled state.
            if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
                transferButton.setVisibility(View.GONE);
            }
        } else {
            transferButton.setImageResource(R.drawable.btn_viewer_up_selector);
            transferButton.setContentDescription(getString(R.string.description_upload));
            transferButton.setVisibility(View.VISIBLE);

            // Upload is hidden whenever NDriveConfig's build flag check returns false.
            if (!NDriveConfig.isNaver()) {
                transferButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateFileOpenButton() {
        // A server file's extension comes from the PropStat, and a device file's from its file
        // name.
        String extension;

        if(isServerFile()) {
            extension = propstatItem.getExtension();
        } else {
            extension = FilenameUtils.getExtension(mediaDataItem.getFileName());
        }

        // Case is ignored, so "setup.APK" also shows the open button; a null or empty extension
        // hides it.
        if(StringUtils.equalsIgnoreCase(extension, "apk")) {
            fileOpenView.setVisibility(View.VISIBLE);
        } else {
            fileOpenView.setVisibility(View.GONE);
        }
    }

    private void toggleOptionMenu() {
        // Only GONE counts as closed, so a menu that is INVISIBLE would be hidden again, not
        // shown.
        if (optionMenu.getVisibility() == View.GONE) {
            showOptionMenu();
        } else {
            hideOptionMenu();
        }
    }

    private void showOptionMenu() {
        optionMenu.setVisibility(View.VISIBLE);
    }

    private void hideOptionMenu() {
        optionMenu.setVisibility(View.GONE);
    }

    /************************************************************************************
     * Action
     ************************************************************************************/

    private boolean isServerFile() {
        return propstatItem != null;
    }

    private boolean isDeviceFile() {
        return mediaDataItem != null;
    }

    private void doRename() {
        // The menu is closed first in every case, but only server files can be renamed; tapping a
        // device file's title changes nothing else.
        hideOptionMenu();
        if (isServerFile()) {
            doRename(propstatItem);
            AceHelper.nClick(getClass().getSimpleName(), "etv", "rename", null);
        }
    }

    private void doRename(final PropStat item) {
        // The name is split at its last dot: "report.final.doc" gives base "report.final" and
        // extension "doc". A folder keeps its whole name in the input.
        final String filename = item.getName();
        String basename = FilenameUtils.getBaseName(filename);
        final String extension = FilenameUtils.getExtension(filename);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (item.isFolder()) {
            input.setText(filename);
            input.setSelection(filename.length());
        } else {
            input.setText(basename);
            input.setSelection(basename.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_rename);

        builder.setView(input);

        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dstname = input.getText().toString();
                // An invalid name shows a toast, and the dialog still closes because AlertDialog
                // buttons dismiss it by default.
                if (!Validator.isFilename(dstname)) {
                    showShortToast(getString(R.string.dialog_message_invalid_character));
                } else {
                    String dstFilename = dstname;
                    // Only files get the extension back. For example, typing "notes" for
                    // "memo.doc" renames to "notes.doc"; a file with no extension gets nothing
                    // added.
                    if (item.isFile() && StringUtils.isNotEmpty(extension)) {
                        dstFilename += "." + extension;
                    }
                    // If the final name equals the current one, no request is sent and no progress
                    // is shown.
                    if (!StringUtils.equals(filename, dstFilename)) {
                        showProgress();

                        RenameFileActionHelper helper = new RenameFileActionHelper(NotSupportedFileViewerActivity.this);
                        helper.setTargetName(dstFilename);
                        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {

                            // Left empty; the labels and the result are updated only in
                            // onComplete, once the helper has finished.
                            @Override
                            public void onSuccess(PropStat object) {

                            }

                            @Override
                            public void onError(PropStat object, int errorCode) {
                                // Progress is hidden here and again in onComplete, so the spinner
                                // is gone even before the error dialog appears.
                                hideProgress();
                                showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, errorCode, null);
                            }

                            @Override
                            public void onComplete(int successCount, int errorCount) {
                                hideProgress();
                                // Both labels are read again from propstatItem's href after the
                                // helper finishes.
                                titleView.setText(FilenameUtils.getName(propstatItem.getHref()));
                                filenameView.setText(FilenameUtils.getName(propstatItem.getHref()));
                                // Lets the caller know that its listing should reload.
                                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                            }
                        });
                        helper.performAction(item);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        final AlertDialog dialog = builder.create();

        // The keyboard is requested in onShow because the EditText is not attached to a window
        // until the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    private void doDelete() {
        hideOptionMenu();
        if (isServerFile()) {
            doDelete(propstatItem);
            AceHelper.nClick(getClass().getSimpleName(), "etv", "del", null);
        } else {
            doDelete(mediaDataItem);
            AceHelper.nClick(getClass().getSimpleName(), "elv", "del", null);
        }
    }

    /**
     * Deletes a server file; the screen finishes only when at least one deletion succeeds,
     * otherwise it stays open with the errors shown.
     */
    private void doDelete(final PropStat item) {
        showProgress();

        DeleteFileActionHelper helper = new DeleteFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {

            @Override
            public void onSuccess(PropStat object) {

            }

            @Override
            public void onError(PropStat object, int errorCode) {
                // showErrorToast handles the known error codes itself; when it returns
                // UnknownError, a second toast gives the file name and the raw code.
                if (showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode) == DialogType.UnknownError) {
                    String message = getString(R.string.dialog_message_delete_fail, FilenameUtils.getName(object.getHref()), Integer.toString(errorCode));
                    showShortToast(message);
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                if (successCount > 0) {
                    showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(successCount)));
                    // The refresh flag must be set before finish so the caller receives it with
                    // the result.
                    setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                    finish();
                }
            }
        });
        helper.performAction(item);
    }

    /**
     * Deletes the local file on a worker thread; only completion is handled, and the toast always
     * reports a count of 1.
     */
    private void doDelete(final MediaData item) {
        showProgress();

        // The worker is given this activity and the single MediaData to delete.
        LocalFileDeleteWorker worker = new LocalFileDeleteWorker(this, item);
        worker.setListener(new BaseWorkerListener() {

            @Override
            public void onCompleted() {
                hideProgress();
                showShortToast(getString(R.string.dialog_message_delete_complete, Integer.toString(1)));
                setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                finish();
            }
        });
        WorkerManager.getInstance().executeWorker(worker);
    }

    /**
     * Send works differently by source: server files go through SendHelper choices, while device
     * files go straight to the system send flow.
     */
    private void doSend() {
        hideOptionMenu();
        if (isServerFile()) {
            doSend(propstatItem);
            AceHelper.nClick(getClass().getSimpleName(), "etv", "send", null);
        } else {
            FileOpenHelper.startActionSendActivity(this, mediaDataItem);
            AceHelper.nClick(getClass().getSimpleName(), "elv", "send", null);
        }
    }

    private void doSend(final PropStat item) {
        SparseArray<PropStat> items = new SparseArray<PropStat>();
        items.put(0, item);

        // 서버 파일을 보내는 경우의 처리

        String[] sendToList;
        // The list of send targets depends on the build flag check. Without that flag and without
        // download permission, the file goes straight to mail and no chooser is shown.
        if (!NDriveConfig.isNaver()) {
            if (!UserPreferences.getInstance(this).hasDownloadAuth()) {
                SendHelper.sendToMailApp(this, item);
                AceHelper.nClick(getScreenName(), "snd", "2mail", null);
                return;
            }
            sendToList = getResources().getStringArray(R.array.send_to_list_for_nworks);
        } else {
            sendToList = getResources().getStringArray(R.array.send_to_list_without_cafe);
        }

        boolean hasCopyright = item.hasCopyright();
        if (hasCopyright) {
            // copyright 가 설정된 경우는 바로 "send to apps" 호출
            SendHelper.sendToOtherApps(this, item);
            AceHelper.nClick(NotSupportedFileViewerActivity.class.getSimpleName(), "snd", "2apps", null);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, sendToList);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.send_to_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The index is read against the same flag that chose sendToList, so the order
                    // of each string array must match these cases. An index with no case does
                    // nothing.
                    if (NDriveConfig.isNaver()) {
                        switch (which) {
                            case 0: // Send to Blog
                                SendHelper.sendToBlogApp(NotSupportedFileViewerActivity.this, item);
                                AceHelper.nClick(NotSupportedFileViewerActivity.class.getSimpleName(), "snd", "2blog", null);
                                break;

                            case 1: // Send by mail
                                SendHelper.sendToMailApp(NotSupportedFileViewerActivity.this, item);
                                AceHelper.nClick(NotSupportedFileViewerActivity.class.getSimpleName(), "snd", "2mail", null);
                                break;

                            case 2: // Send by other apps
                                SendHelper.sendToOtherApps(NotSupportedFileViewerActivity.this, item);
                                AceHelper.nClick(NotSupportedFileViewerActivity.class.getSimpleName(), "snd", "2apps", null);
                                break;
                        }
                    } else {
                        switch (which) {
                            // mail로 전송 or other app
                            case 0: // Send by mail
                                SendHelper.sendToMailApp(NotSupportedFileViewerActivity.this, item);
                                AceHelper.nClick(NotSupportedFileViewerActivity.class.getSimpleName(), "snd", "2mail", null);
                                break;

                            case 1:
                                SendHelper.sendToOtherApps(NotSupportedFileViewerActivity.this, item);
                                AceHelper.nClick(NotSupportedFileViewerActivity.class.getSimpleName(), "snd", "2apps", null);
                                break;
                        }
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void doProtect() {
        hideOptionMenu();
        // Progress is shown before the request, and onComplete hides it whatever the result.
        showProgress();

        ProtectFileActionHelper helper = new ProtectFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {

            @Override
            public void onSuccess(PropStat object) {
                // The icon follows the protect state returned by the server; a null object leaves
                // the icon and the cached list as they were.
                if (object != null) {
                    protectIcon.setActivated(object.isProtected());

                    if (object.isProtected()) {
                        // 필요한 경우에만 보호 안내 메시지를 보여준다.
                        AppFirstRunPreferences.showProtectToastMessageIfNeeded(getApplicationContext());
                    }

                    // 보호 항목 목록을 다시 불러오도록 fetcher 제거
                    ItemFetchManager.getInstance().removeFetcher(ItemFetchManager.ItemType.PROTECTED);
                }
            }

            @Override
            public void onError(PropStat object, int errorCode) {
                // As with delete, known codes get their own toast; an unknown one gets a generic
                // message with the code.
                if (showErrorToast(ErrorDialogHelper.ServerType.NDRIVE, errorCode) == DialogType.UnknownError) {
                    DialogHelper.showShortToast(NotSupportedFileViewerActivity.this,
                            getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode)));
                }
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                hideProgress();
                // The refresh result is set only when no item failed.
                if (errorCount <= 0) {
                    setResult(RESULT_OK, new Intent().putExtra("refresh", true));
                }
            }
        });
        // Asks for the opposite of propstatItem's current protect state, so each press toggles it.
        helper.setProtect(!propstatItem.isProtected());
        helper.performAction(propstatItem);

        AceHelper.nClick(getClass().getSimpleName(), "etv", "favorite", null);
    }

    private void doInfo() {
        // Only records the click statistic; no other work is done here.
        if (isServerFile()) {
            AceHelper.nClick(getClass().getSimpleName(), "etv", "info", null);
        } else {
            AceHelper.nClick(getClass().getSimpleName(), "elv", "info", null);
        }
    }

    private void checkMobileNetworkForDownload() {

        // Without download permission the tap does nothing, which matches the button being hidden
        // in that case.
        if (UserPreferences.getInstance(this).hasDownloadAuth()) {
            boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
            if (isTransferNetworkAvailable) {
                doDownload();
            } else {
                // doDownload runs only from the listener passed to the network dialog.
                SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDownload();
                    }
                });
            }
        }
    }

    private void doDownload() {
        // No callback is set, so the toast confirms only that the download was started, not that
        // it finished.
        DownloadFileActionHelper helper = new DownloadFileActionHelper(this);
        helper.performAction(propstatItem);
        showShortToast(getString(R.string.dialog_message_download));

        AceHelper.nClick(getClass().getSimpleName(), "etv", "down", null);
    }

    private void checkMobileNetworkForUpload() {
        boolean isTransferNetworkAvailable = SettingsUtils.isNetworkAvailable(getApplicationContext());
        if (isTransferNetworkAvailable) {
            doUpload();
        } else {
            SettingsUtils.showMobileNetworkDialog(this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doUpload();
                }
            });
        }
    }

    private void doUpload() {
        // The upload worker takes a list, so the single device file is wrapped in one.
        ArrayList<MediaData> items = new ArrayList<MediaData>();
        items.add(mediaDataItem);

        UploadWorker uploadWorker = new UploadWorker(this, items);
        uploadWorker.setMode(2);
        // The destination is the upload folder path stored in GalleryPreferences.
        String dstFolderPath = GalleryPreferences.getInstance(this).getUploadFolderPath();
        uploadWorker.setDstResource(dstFolderPath);
        uploadWorker.setListener(new BaseWorkerListener() {

            @Override
            public void onCompleted() {
                hideProgress();
                showShortToast(getString(R.string.dialog_message_upload));
                // The status is changed only on the in-memory item; no view on this screen is
                // refreshed.
                mediaDataItem.setStatus(2);
            }
        });
        WorkerManager.getInstance().executeWorker(uploadWorker);

        AceHelper.nClick(getClass().getSimpleName(), "elv", "up", null);
    }

    private void doOpenFile() {
        // A server file is first downloaded to a temporary copy and then opened; a device file is
        // opened directly.
        if (isServerFile()) {
            doOpenFile(propstatItem);
            AceHelper.nClick(getClass().getSimpleName(), "etv", "open", null);
        } else {
            FileOpenHelper.startActionViewActivity(this, mediaDataItem);
            AceHelper.nClick(getClass().getSimpleName(), "elv", "open", null);
        }
    }

    private void doOpenFile(final PropStat item) {
        showProgress(true);

        DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(this);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {

            @Override
            public void onSuccess(PropStat object) {
                // Opens using propstatItem, not the callback's object, which is the same item
                // passed to performAction in this flow.
                FileOpenHelper.startActionViewActivity(NotSupportedFileViewerActivity.this, propstatItem);
            }

            @Override
            public void onError(PropStat object, int errorCode) {
                // The failure is logged with the file's href, and a toast shows the error code.
                NLog.e(TAG, "onError(%s, %s)", object.getHref(), errorCode);
                showShortToast(getString(R.string.dialog_message_unknown_error_code, Integer.toString(errorCode)));
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                // Progress is hidden on completion whether the open succeeded or failed.
                hideProgress();
            }
        });
        helper.performAction(item);
    }
}
