/*
 * Deletes checked local files and folders from storage and removes their MediaStore rows. doWork
 * walks the list, skips unchecked entries, deletes each checked entry recursively through
 * deleteFile, delete and deleteMediaDB, and removes it from the list, so the list object given to
 * the constructor ends up holding only unchecked or unreached entries. For more than 50 entries a
 * horizontal progress dialog is shown, with show and hide posted to the main-looper Handler;
 * cancelling through the dialog or cancelWork stops the walk before the next entry.
 */
package com.naver.android.ndrive.ui.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.naver.android.base.BaseActivity;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.Worker;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.utils.NFileUtils;
import com.nhn.android.works.drive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;

public class LocalFileDeleteWorker extends Worker {

	private static final String TAG = LocalFileDeleteWorker.class.getSimpleName();
	private static final String VOLUME_NAME_EXTERNAL = "external";

	private final Context context;
	private ArrayList<MediaData> items;

	private ProgressDialog progressDialog;
	private int progressCount = 0;

	public LocalFileDeleteWorker(Context context, MediaData item) {
		super(new Handler(Looper.getMainLooper()));
		// doWork deletes only checked entries, so the single item is marked checked here.
		item.setChecked(true);
		ArrayList<MediaData> items = new ArrayList<MediaData>();
		items.add(item);
		this.context = context;
		this.items = items;
	}

	public LocalFileDeleteWorker(Context context, ArrayList<MediaData> items) {
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
		this.items = items;
	}

	@Override
	protected void doWork() {
		if (CollectionUtils.isEmpty(items)) {
			return;
		}

		// progressCount counts loop passes, unchecked entries included, and the dialog reads it
		// when the posted show runs.
		progressCount = 0;
		final int totalCount = items.size();
		Iterator<MediaData> iterator = items.iterator();
		while (iterator.hasNext()) {
			// The size is taken before any removal, so the dialog is fed only for lists of more
			// than 50 items.
			if (totalCount > 50) {
				showProgressDialog();
				progressCount++;
			}

			// Checked once per entry, before the next one is taken; entries not yet reached stay
			// in the list.
			if (isCanceled()) {
				hideProgressDialog();
				return;
			}

			MediaData item = iterator.next();
			if (!item.isChecked()) {
				continue;
			}
			File file = new File(item.getData());
			deleteFile(file);
			// Removed from the list whether or not the file or its MediaStore row could be
			// deleted.
			iterator.remove();
		}
		hideProgressDialog();
	}

	private void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles gives null for a plain file, which is then deleted directly; for a directory
		// the children go first, because File.delete fails on a non-empty directory.
		File[] files = file.listFiles();
		if (files == null) {
			delete(file);
		} else {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFile(f);
				} else {
					delete(f);
				}
			}
			delete(file);
		}
	}

	private void delete(File file) {
		// The MediaStore row is touched only when the file was really deleted.
		boolean result = file.delete();
		if (result) {
			deleteMediaDB(file);
		}
	}

	/**
	 * 파일 삭제 후 Android MediaDB에서 해당 데이타 삭제
	 *
	 * @param file
	 *            - 삭제할 File 객체
	 */
	private void deleteMediaDB(File file) {
		int result = -1;
		String extension = FilenameUtils.getExtension(file.getName());
		int fileType = NFileUtils.getFileType(extension);

		try {
			// NFileUtils types 1, 2 and 3 go to the Images, Video and Audio tables, any other type
			// to the generic Files table of the external volume; result stays -1 if the delete
			// throws.
			switch (fileType) {
				case 1:
					result = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { file.getAbsolutePath() });
					break;
				case 2:
					result = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { file.getAbsolutePath() });
					break;
				case 3:
					result = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { file.getAbsolutePath() });
					break;
				default:
					result = context.getContentResolver().delete(
							MediaStore.Files.getContentUri(VOLUME_NAME_EXTERNAL),
							"_data=?", new String[] { file.getAbsolutePath() });
					break;
			}
			NLog.d(TAG, "deleteMediaDB result == " + result);
		} catch (SQLException e) {
			NLog.e(TAG, e, e.toString());
		}
	}

	@Override
	protected void cancelWork() {
		hideProgressDialog();
	}

	private Runnable showProgressDialog = new Runnable() {
		public void run() {
			showProgressDialogInternal();
		}
	};

	private void showProgressDialog() {
		// A dialog needs an activity window, so nothing is shown for any other Context.
		if (!(context instanceof BaseActivity)) {
			return;
		}
		// Message 0, queued with a 500 ms delay, works as a throttle: while it is pending further
		// calls return, so the dialog is refreshed at most once per 500 ms however fast entries
		// are deleted.
		if (handler == null || handler.hasMessages(0)) {
			return;
		}
		handler.sendEmptyMessageDelayed(0, 500); // 500 ms delay
		handler.post(showProgressDialog);
	}

	private void showProgressDialogInternal() {
		if (!(context instanceof BaseActivity)) {
			return;
		}
		((BaseActivity) context).hideProgress();

		// Built once and reused; its maximum is the list size when it is first built, and the back
		// key and outside touches cannot dismiss it, which leaves the Cancel button as the way to
		// stop.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(context.getString(R.string.progress_dialog_title_delete));
			if (items != null) {
				progressDialog.setMax(items.size());
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					cancel();
				}
			});

			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							cancel();
						}
					});
		}
		progressDialog.setProgress(progressCount);
		// Showing on a finishing activity is skipped; other errors from show are caught and
		// printed.
		if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
			if (!progressDialog.isShowing()) {
				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Runnable hideProgressDialog = new Runnable() {
		public void run() {
			if (!(context instanceof BaseActivity)) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void hideProgressDialog() {
		if (handler != null) {
			// Posted rather than run directly so the dismiss happens on the main looper, after any
			// show posted earlier.
			handler.post(hideProgressDialog);
		}
	}
}
