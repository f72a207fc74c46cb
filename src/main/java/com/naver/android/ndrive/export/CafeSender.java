/*
 * Sends up to 50 image files to a cafe app. Validation accepts only non-folder image files of at
 * most 10M bytes each. send first downloads every item to a temporary file, then shares the local
 * files in one ACTION_SEND_MULTIPLE intent addressed to the cafe package. The download helper
 * reports back through callbacks, a progress indicator covers the wait, and the app is launched
 * only when every item was downloaded.
 */
package com.naver.android.ndrive.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.PackageUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DownloadTempFileActionHelper;
import com.naver.android.ndrive.ui.dialog.DialogType;
import com.naver.android.ndrive.utils.TempFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class CafeSender extends BaseSender<PropStat> {
    private static final String TAG = CafeSender.class.getSimpleName();
    private static final long MAX_SINGLE_SIZE = 10 * 1024 * 1024; // 10M bytes each
    private static final long MAX_TOTAL_SIZE = 500 * 1024 * 1024; // 500M bytes in total
    private static final int MAX_COUNT = 50;

    public CafeSender(SparseArray<PropStat> items) {
        super(items);
    }

    @Override
    public boolean isValidType() {
        // Returns false at the first folder or the first file whose MIME type does not start with
        // "image". An unknown extension gives a null type and is rejected. An empty list passes.
        boolean result = false;
        for (PropStat item : items) {
            if (item.isFolder()) {
                return result;
            } else {
                String extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (!StringUtils.startsWith(mimeType, "image")) {
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    @Override
    public boolean isValidCount() {
        return items.size() <= MAX_COUNT;
    }

    @Override
    public boolean isValidSingleSize() {
        boolean result = true;
        for (PropStat item : items) {
            // Only files longer than 10M bytes fail, so a file of exactly 10,485,760 bytes is
            // accepted.
            if (item.getContentLength() > MAX_SINGLE_SIZE) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean hasApp(Context context) {
        // A null context is treated as the app not being installed.
        return (context == null) ? false : PackageUtils.isPackageInstalled(context, context.getString(R.string.cafe_app_package_name));
    }

    @Override
    public void send(final NDriveBaseActivity activity) {
        activity.showProgress(true);
        DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(activity);
        helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
            @Override
            public void onSuccess(PropStat item) {

            }

            @Override
            public void onError(PropStat item, int errorCode) {
                NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
            }

            @Override
            public void onComplete(int successCount, int errorCount) {
                activity.hideProgress();
                if (successCount == items.size()) {
                    startActivity(activity);
                } else if (errorCount > 0) {
                    activity.showDialog(DialogType.UnknownError);
                }
            }
        });
        helper.performActions(items);
    }

    protected void startActivity(NDriveBaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(activity.getString(R.string.cafe_app_package_name));
        // The streams are file URIs for the downloaded temp copies. Items whose temp file cannot
        // be found are skipped, so the list can be shorter than items.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, makeUris(activity));
        intent.setType("image/*");
        NLog.d(TAG, "CAFE Intent=%s\nExtras=%s", intent, intent.getExtras());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
            NLog.e(TAG, e, e.toString());
        }
    }

    private ArrayList<Uri> makeUris(NDriveBaseActivity activity) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (PropStat item : items) {
            File file = TempFileUtils.getFile(activity, item.getHref());
            if (file != null) {
                uris.add(Uri.fromFile(file));
            }
        }
        return uris;
    }
}
