/*
 * Updates the platform media index after a folder moves from one path to another. doWork first
 * deletes the MediaStore rows at or beneath the old path, then walks the new path recursively and
 * asks the media scanner to index each regular file it finds there. The Worker base is given a
 * Handler on the main looper. cancelWork does nothing, so once started the two steps run to the
 * end.
 */
package com.naver.android.ndrive.ui.storage;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.naver.android.base.BaseApplication;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.Worker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * MediaStore Cache 삭제 및 파일 재인식
 *
 */
public class FolderChangeWorker extends Worker {

	private static final String TAG = FolderChangeWorker.class.getSimpleName();
	private static final String VOLUME_NAME_EXTERNAL = "external";

	private final String originalPath;
	private final String targetPath;

	public FolderChangeWorker(String originalPath, String targetPath) {
		super(new Handler(Looper.getMainLooper()));
		this.originalPath = originalPath;
		this.targetPath = targetPath;
	}

	@Override
	protected void cancelWork() {
	}

	@Override
	protected void doWork() {
		removeFromMediaDB(originalPath);
		mediaScan(targetPath);
	}

	private static void removeFromMediaDB(final String path) {
		final long startTime = System.currentTimeMillis();
		// Deletes the row whose _data is path and every row beneath path/, so the folder and
		// everything beneath it go in one call.
		final String escaped = path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		// Backslash is escaped first so the backslashes added for % and _ are not doubled; for
		// /sdcard/my_dir the pattern becomes /sdcard/my\_dir/%, so _ matches only itself and
		// /sdcard/myXdir is left alone.
		BaseApplication.getInstance().getContentResolver().delete(
				MediaStore.Files.getContentUri(VOLUME_NAME_EXTERNAL),
				"_data = ? OR _data LIKE ? ESCAPE '\\'", new String[] { path, escaped + "/%" });
		NLog.d(TAG, "removeFromMediaDB() time=%s, path=%s", System.currentTimeMillis() - startTime, path);
	}

	private static void mediaScan(final String path) {

		final long startTime = System.currentTimeMillis();

		List<String> paths = new ArrayList<String>();
		// Recurses into every subdirectory but returns only files, so directories themselves are
		// never handed to the scanner.
		Collection<File> files = FileUtils.listFiles(new File(path), FileFileFilter.FILE, TrueFileFilter.TRUE );
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}

		// Null MIME types let the scanner infer each type from the extension; the call returns
		// before scanning ends and the callback fires once per path, so the time logged below
		// covers only the listing and the request.
		MediaScannerConnection.scanFile(BaseApplication.getInstance(),
				paths.toArray(new String[paths.size()]), null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						NLog.e(TAG, "onScanCompleted() time=%s, path=%s, uri=%s", System.currentTimeMillis() - startTime, path, uri);
					}
				});
		NLog.d(TAG, "mediaScan() time=%s, path=%s", System.currentTimeMillis() - startTime, path);
	}

}
