/*
 * Shows the automatic-upload transfer list and keeps its state in step with TransferService. When
 * the page becomes visible, setUserVisibleHint registers transferReceiver with the local broadcast
 * manager and then calls getTransferStatus. The receiver copies the auto-upload counters and pause
 * flag from broadcasts into fields shared with the base fragment, and forwards per-file events to
 * its notify methods. User actions go the other way: toggleUpload chooses pause or start from
 * remainCount, and each of pauseUpload, cancelUpload and startUpload sends an intent to
 * TransferService and logs the current settings. The receiver is unregistered when the page is
 * hidden or the fragment is destroyed.
 */
package com.naver.android.ndrive.ui.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.transfer.TransferService;
import com.naver.android.ndrive.transfer.helper.TransferHelper;
import com.naver.android.ndrive.utils.NetworkStateUtils;
import com.naver.android.ndrive.utils.SettingsUtils;
import com.nhncorp.nelo2.android.NeloLog;

/**
 * 자동 업로드 fragment
 * 
 */
public class UploadListAutoFragment extends UploadListBaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = UploadListAutoFragment.class.getSimpleName();

    /** 일시정지 중 여부 */
    private boolean isPauseAutoUpload = false;

    public UploadListAutoFragment() {
        super();
        // uploadMode is a base-fragment field. It uses the same value that startUpload passes to
        // isUploadAvailable.
        uploadMode = 3;
    }

    public static UploadListAutoFragment newInstance() {
        // Factory used by UploadListPagerAdapter for its AUTO_UPLOAD page.
        return new UploadListAutoFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the hosting activity's intent has extra_retry set to true, the upload is started on
        // resume. Nothing here clears the extra, so each later resume of the same activity starts
        // the upload again.
        if (getActivity().getIntent().getBooleanExtra("extra_retry", false)) {
            startUpload();
        }
    }

    @Override
    public void onDestroy() {
        // The activity may already be detached here. LocalBroadcastManager needs a context, so
        // unregistering is skipped in that case.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The receiver is registered before getTransferStatus runs, so any broadcast sent in
        // response can reach it.
        if (isVisibleToUser && getActivity() != null) {
            setTransferReceiver();
            getTransferStatus();
        } else {
            // A hidden page stops receiving. Its counters and notifications freeze until it
            // becomes visible again and re-registers.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferReceiver);
            }
        }
    }

    /**
     * 서비스로부터 받은intent를 처리하는 receiver를 등록한다.
     */
    private void setTransferReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for all seven transfer actions, and the receiver's if/else chain has one branch
        // for each of them.
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_STATUS");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_START");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_ERROR");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS");
        filter.addAction("com.naver.android.ndrive.ACTION_TRANSFER_DONE");
        // Registration uses the application context while unregistering uses the activity.
        // LocalBroadcastManager.getInstance resolves both to the same process-wide manager.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(transferReceiver,
                filter);
    }

    /**
     * 서비스로부터 intent를 받으면 처리한다.
     */
    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        // Dispatches on the action string. START, DONE and STATUS overwrite the shared counters
        // from the auto-upload extras, and any missing extra reads as 0. SUCCESS, ERROR, CANCEL
        // and PROGRESS only pass the transfer id, 0 when absent, to the base notify methods and
        // leave the counters untouched.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 서비스에서넘어온intent 처리
            long id = intent.getLongExtra("com.naver.android.ndrive._ID", 0);

            if ("com.naver.android.ndrive.ACTION_TRANSFER_START".equals(intent.getAction())) {
                // 파일 전송 시작한 것이므로 notification을 업데이트한다.
                isPauseAutoUpload = intent.getBooleanExtra("com.naver.android.ndrive.IS_PAUSE_AUTO_UPLOAD", false);
                // Counters are replaced, not added to. A START with 5 alive tasks, total 10,
                // success 4 and cancel 1 sets the four fields to exactly those values.
                remainCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_AUTO_UPLOAD", 0);
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_AUTO_UPLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_AUTO_UPLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_AUTO_UPLOAD ", 0);

                // The per-file notification and the list reload happen only on START. The listener
                // is called last, after the fields are updated.
                notifyStart(id);
                reloadUploadList();

                // onUploadListListener may be unset, so every callback to it is guarded.
                if (onUploadListListener != null) {
                    onUploadListListener.onChangeStatus();
                }

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_SUCCESS".equals(intent.getAction())) {
                // 파일 전송 성공한 것이므로 notification을 업데이트한다.
                long size = intent.getLongExtra("com.naver.android.ndrive._SIZE", 0);
                // A missing size extra is passed on as 0.
                notifySuccess(id, size);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_ERROR".equals(intent.getAction())) {
                // 파일 전송 중에 에러난 것을 알린다.
                int code = intent.getIntExtra("com.naver.android.ndrive.ERROR_CODE", 0);
                // A missing error code is passed on as 0.
                notifyError(id, code);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_CANCEL".equals(intent.getAction())) {
                // 파일 전송 취소한 것이므로 notification을 업데이트한다.
                notifyCanceled(id);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_PROGRESS".equals(intent.getAction())) {
                // 전송 중인 파일의 진행률을 업데이트한다.
                long progress = intent.getLongExtra("com.naver.android.ndrive.PROGRESS", 0);
                long secondaryProgress = intent.getLongExtra("com.naver.android.ndrive.SECONDARY_PROGRESS", 0);
                // Both progress values default to 0 and are passed on unchanged.
                notifyProgress(id, progress, secondaryProgress);

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_DONE".equals(intent.getAction())) {
                // 모든 파일 전송을 완료한 것이므로 전송 개수를 업데이트한다.

                remainCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_AUTO_UPLOAD", 0);
                // Same counter refresh as START, without notifyStart or reloadUploadList. The
                // pause flag is not read here.
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_AUTO_UPLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_AUTO_UPLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_AUTO_UPLOAD ", 0);

                if (onUploadListListener != null) {
                    onUploadListListener.onChangeStatus();
                }

            } else if ("com.naver.android.ndrive.ACTION_TRANSFER_STATUS".equals(intent.getAction())) {
                // 파일 전송 상태를 업데이트한다.
                isPauseAutoUpload = intent.getBooleanExtra("com.naver.android.ndrive.IS_PAUSE_AUTO_UPLOAD", false);
                // Refreshes the pause flag and all four counters without notifying any single
                // transfer or reloading the list.
                remainCount = intent.getIntExtra("com.naver.android.ndrive.ALIVE_TASK_COUNT_AUTO_UPLOAD", 0);
                totalCount = intent.getIntExtra("com.naver.android.ndrive.TOTAL_COUNT_AUTO_UPLOAD", 0);
                successCount = intent.getIntExtra("com.naver.android.ndrive.SUCCESS_COUNT_AUTO_UPLOAD", 0);
                cancelCount = intent.getIntExtra("com.naver.android.ndrive.CANCEL_COUNT_AUTO_UPLOAD ", 0);

                if (onUploadListListener != null) {
                    onUploadListListener.onChangeStatus();
                }

            }
        }
    };

    @Override
    protected void cancelUpload() {
        // Does nothing when the fragment is detached or the activity is finishing, because
        // building the intent and reading the settings both need a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // service에 해당 action을 전달해서 cancel하도록 한다.
        Intent intent = new Intent(getActivity(), TransferService.class);
        // CANCEL_AUTO_UPLOAD with PAUSE set to F is a cancel. pauseUpload sends the same action
        // with PAUSE set to T.
        intent.setAction("com.naver.android.ndrive.CANCEL_AUTO_UPLOAD");
        intent.putExtra("com.naver.android.ndrive.PAUSE", "F");
        getActivity().startService(intent);

        // These three reads only feed the debug log line below and do not affect the intent
        // already sent.
        boolean useAutoUpload = SettingsPreferences.getInstance(getActivity()).getAutoUpload();
        boolean useAutoUploadOnMobile = SettingsPreferences.getInstance(getActivity()).getAutoUploadOnMobile();
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(getActivity());

        NeloLog.debug("TRANSFER_SET_PAUSE", String.format("cancelUpload() useAutoUpload=%s, useAutoUploadOnMobile=%s, isWifiConnected=%s",
                useAutoUpload, useAutoUploadOnMobile, isWifiConnected));
    }

    @Override
    protected void toggleUpload() {
        // Any alive task makes the toggle pause: remainCount 3 pauses, while remainCount 0 goes on
        // to start.
        if (remainCount > 0) {
            pauseUpload();
        } else {
            // When TransferHelper reports auto upload or the network as unavailable, a dialog is
            // shown, and prepareUpload runs only from its click listener.
            boolean isAutoUploadEnabled = TransferHelper.isAutoUploadAndNetworkAvailable(getActivity());
            if (isAutoUploadEnabled) {
                prepareUpload();
            } else {
                SettingsUtils.showAutoUploadMobileNetworkDialog((BaseActivity) getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareUpload();
                    }
                });
            }
        }
    }

    protected void pauseUpload() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(getActivity(), TransferService.class);
        // PAUSE set to T is the only difference from cancelUpload's intent, since the action is
        // the same.
        intent.putExtra("com.naver.android.ndrive.PAUSE", "T");
        intent.setAction("com.naver.android.ndrive.CANCEL_AUTO_UPLOAD");
        getActivity().startService(intent);

        boolean useAutoUpload = SettingsPreferences.getInstance(getActivity()).getAutoUpload();
        boolean useAutoUploadOnMobile = SettingsPreferences.getInstance(getActivity()).getAutoUploadOnMobile();
        boolean isWifiConnected = NetworkStateUtils.isWifiConnected(getActivity());

        NeloLog.debug("TRANSFER_SET_PAUSE", String.format("pauseUpload() useAutoUpload=%s, useAutoUploadOnMobile=%s, isWifiConnected=%s",
                useAutoUpload, useAutoUploadOnMobile, isWifiConnected));
    }

    @Override
    protected void startUpload() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Nothing is sent or logged when isUploadAvailable(3) returns false.
        if (isUploadAvailable(3)) {
            Intent intent = new Intent(getActivity(), TransferService.class);
            intent.putExtra("com.naver.android.ndrive.PAUSE", "F");
            // Every start from this method carries IS_USER_TOUCH set to true, including the
            // extra_retry start from onResume.
            intent.putExtra("com.naver.android.ndrive.IS_USER_TOUCH", true);
            intent.setAction("com.naver.android.ndrive.START_AUTO_UPLOAD");
            getActivity().startService(intent);

            boolean useAutoUpload = SettingsPreferences.getInstance(getActivity()).getAutoUpload();
            boolean useAutoUploadOnMobile = SettingsPreferences.getInstance(getActivity()).getAutoUploadOnMobile();
            boolean isWifiConnected = NetworkStateUtils.isWifiConnected(getActivity());

            NeloLog.debug("TRANSFER_SET_PAUSE", String.format("startUpload() useAutoUpload=%s, useAutoUploadOnMobile=%s, isWifiConnected=%s",
                    useAutoUpload, useAutoUploadOnMobile, isWifiConnected));
        }
    }

    @Override
    protected boolean isPause() {
        // This getter and the count getters below expose receiver-written state to the base
        // fragment. In this class, only the receiver assigns these fields.
        return isPauseAutoUpload;
    }

    @Override
    protected int getRemainCount() {
        return remainCount;
    }

    @Override
    protected int getTotalCount() {
        return totalCount;
    }

    @Override
    protected int getSuccessCount() {
        return successCount;
    }

    @Override
    protected int getCancelCount() {
        return cancelCount;
    }
}
