/*
 * Shares non-folder files with any app that accepts a send intent; there are no count or size
 * limits. The files are first downloaded to temporary storage, then sent as ACTION_SEND for a
 * single item or ACTION_SEND_MULTIPLE for several. The intent's MIME type comes from the file
 * extensions and is narrowed to one family when all items share it.
 */
package com.naver.android.ndrive.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.MimeUtils;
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

public class DefaultSender extends BaseSender<PropStat> {
    private static final String TAG = DefaultSender.class.getSimpleName();

    public DefaultSender(SparseArray<PropStat> items) {
        super(items);
    }

    @Override
    public boolean isValidType() {
        // Fails at the first folder; an empty list passes.
        boolean result = true;
        for (PropStat item : items) {
            if (item.isFolder()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean hasApp(Context context) {
        boolean result = false;
        if (context == null) {
            result = false;
        } else {
            Intent intent;
            if (items.size() > 1) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
            }
            intent.setType("*/*");
            result = PackageUtils.isIntentAvailable(context, intent);
        }
        return result;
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
                // The progress indicator is hidden first. Every download must succeed before
                // anything is sent, and errors show a dialog; a result with no errors and not all
                // successes does nothing further.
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
        // An empty list sends nothing and shows nothing.
        if (items.size() > 0) {
            Intent intent = new Intent();
            if (items.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, makeUris(activity));
                intent.setType(getMimeType());
            } else {
                // For a single item, a missing temp file returns silently without a toast, unlike
                // the caught launch failure below.
                File file = TempFileUtils.getFile(activity, items.get(0).getHref());
                if (file == null) {
                    return;
                }
                intent.setAction(Intent.ACTION_SEND);
                // The file URI is set both as the intent data and as EXTRA_STREAM, so receivers
                // reading either one find the file.
                intent.setDataAndType(Uri.fromFile(file), getMimeType());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            NLog.d(TAG, "ACTION_SEND Intent=%s\nExtras=%s", intent, intent.getExtras());
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
                NLog.e(TAG, e, e.toString());
            }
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

    private String getMimeType() {
        String mimeType = null;
        String extension;
        int imageCount = 0;
        int videoCount = 0;
        int audioCount = 0;
        for (PropStat item : items) {
            extension = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // When the system map has no entry or an empty one, MimeUtils is tried as a second
            // lookup table for the same lowercased extension.
            if (StringUtils.isEmpty(mimeType)) {
                mimeType = MimeUtils.getMimeTypeFromExtension(extension);
            }
            NLog.d(TAG, "MimeType=%s", mimeType);
            if (StringUtils.startsWith(mimeType, "image")) {
                imageCount++;
            } else if (StringUtils.startsWith(mimeType, "video")) {
                videoCount++;
            } else if (StringUtils.startsWith(mimeType, "audio")) {
                audioCount++;
            }
        }
        // With a single item, mimeType still holds the value from the loop's only pass, which is
        // that item's own type.
        if (items.size() > 1) {
            if (imageCount == items.size()) {
                mimeType = "image/*";
            } else if (videoCount == items.size()) {
                mimeType = "video/*";
            } else if (audioCount == items.size()) {
                mimeType = "audio/*";
            } else {
                mimeType = "*/*";
            }
        }
        return mimeType;
    }
}
