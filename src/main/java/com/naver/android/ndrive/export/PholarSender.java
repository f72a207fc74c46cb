/*
 * Shares exactly one image from the drive with an external app: the file is first downloaded to a
 * local temp file, and then its file URI is sent. The validity checks allow only a single
 * non-folder item whose extension maps to an image MIME type. send() shows progress and starts the
 * download. The helper's onComplete callback hides progress and, only if every item succeeded,
 * calls startActivity, which reads the downloaded file for the first item.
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

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class PholarSender extends BaseSender<PropStat> {
	
	private static final String TAG = PholarSender.class.getSimpleName();
	
	/**
	 * No long length can exceed Long.MAX_VALUE, so the size check never rejects an item.
	 */
	private static final long MAX_SINGLE_SIZE = Long.MAX_VALUE;
	private static final long MAX_TOTAL_SIZE = Long.MAX_VALUE;
	private static final int MAX_COUNT = 1;

	public PholarSender(SparseArray<PropStat> items) {
		super(items);
	}
	
	@Override
	public boolean isValidType() {
		for(PropStat item : items) {
			if(item.isFolder()) return false;
			// The extension is lowercased before the MIME lookup. For example, "a.JPG" maps to
			// "image/jpeg" and passes, while "a.pdf" maps to "application/pdf" and fails. An
			// unknown extension yields a null MIME type, which startsWith treats as a non-match.
			String ext = StringUtils.lowerCase(FilenameUtils.getExtension(item.getHref()));
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if(!StringUtils.startsWith(mime, "image")) {
				return false;
			}
		}

		return true;
	}
	
	@Override
	public boolean isValidCount() {
		return items.size() <= MAX_COUNT;
	}
	
	@Override
	public boolean isValidSingleSize() {
		for(PropStat item : items) {
			if(item.getContentLength() > MAX_SINGLE_SIZE) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasApp(Context context) {
		return context == null ? false : PackageUtils.isPackageInstalled(context, context.getString(R.string.pholar_app_package_name));
	}

	@Override
	public void send(final NDriveBaseActivity activity) {

		// Progress stays visible until the helper's onComplete runs.
		activity.showProgress(true);

		// 파일다운로드 하여 캐시에 저장
		DownloadTempFileActionHelper helper = new DownloadTempFileActionHelper(activity);
		helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
			@Override
			public void onSuccess(PropStat item) { }
			@Override
			public void onError(PropStat item, int errorCode) {
				NLog.e(TAG, "onError(%s, %s)", item.getHref(), errorCode);
			}
			@Override
			public void onComplete(int successCount, int errorCount) {
				activity.hideProgress();
				// The app is launched only when every item downloaded. If fewer succeeded but none
				// reported an error, the method does nothing beyond hiding progress.
				if(successCount == items.size()) {
					startActivity(activity);
				} else if(errorCount > 0) {
					activity.showDialog(DialogType.UnknownError);
				}
			}
		});
		helper.performActions(items);
	}

	protected void startActivity(NDriveBaseActivity activity) {
		// Only items.get(0) is sent, which relies on isValidCount limiting the selection to one
		// item.
		if(items == null || items.size() <= 0) return;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(activity.getString(R.string.pholar_app_package_name));
		intent.setType("image/*");

		PropStat item = items.get(0);
		// The local file is looked up from the item's href, so the download in send() must have
		// finished before this runs.
		File file = TempFileUtils.getFile(activity, item.getHref());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT, "#네이버클라우드");
		NLog.d(TAG, "PHOLAR Intent=%s\nExtras=%s",  intent, intent.getExtras());


		try {
			activity.startActivity(intent);
		} catch(Exception e) {
			activity.showShortToast(activity.getString(R.string.dialog_message_no_link_app));
			NLog.e(TAG, e, e.toString());
		}
	}

}
