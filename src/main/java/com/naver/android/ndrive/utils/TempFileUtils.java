/*
 * Maps a source path to a file of the same name inside a named subfolder of the app cache,
 * preferring external cache storage. getDir creates the folder and getFilename takes the last path
 * segment. getFile and getMusicFile join the two for the "temp" and "music" folders, and exist
 * uses getFile to decide whether a cached copy can be reused. Two sources with the same file name
 * share one cache path.
 */
package com.naver.android.ndrive.utils;

import android.content.Context;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class TempFileUtils {

	private static final String TAG = TempFileUtils.class.getSimpleName();

	public static File getMusicFile(Context context, String filepath) {
		File destFile = null;

		File dir = getDir(context, "music");
		if(dir != null) {
			String filename = getFilename(filepath);

			if(!StringUtils.isEmpty(filename)) {
				destFile = new File(dir, filename);
			}
		}

		return destFile;
	}

	public static boolean exist(Context context, String filepath, long filesize) {
		File destFile = getFile(context, filepath);
		// A cached copy counts only if it exists, has exactly the expected size and was modified
		// within the last 60 minutes.
		final long CACHE_AGE = 1000 * 60 * 60; // 60분

		return (destFile != null && destFile.exists() && destFile.length() == filesize &&
		FileUtils.isFileNewer(destFile, System.currentTimeMillis() - CACHE_AGE));
	}

	public static File getFile(Context context, String filepath) {
		File destFile = null;

		File dir = getDir(context, "temp");
		if(dir != null) {
			String filename = getFilename(filepath);

			if(!StringUtils.isEmpty(filename)) {
				destFile = new File(dir, filename);
			}
		}

		return destFile;
	}

	public static File getDir(Context context, String dirname) {
		File dir = null;
		if(context != null) {
			File externalDir = context.getExternalCacheDir();
			// The internal cache is used when there is no external cache. The folder is returned
			// even if forceMkdir fails, so callers may get a path that does not exist yet.
			File cacheDir = (externalDir != null) ? externalDir : context.getCacheDir();

			if(cacheDir == null){
				return dir;
			}

			dir = new File(cacheDir, dirname);
			try {
				FileUtils.forceMkdir(dir);
			}catch (IOException e) {
				NLog.e(TAG, e, e.toString());
			}
		}

		return dir;
	}

	public static String getFilename(String filepath) {
		String filename = null;

		if(!StringUtils.isEmpty(filepath)) {
			// Only the part after the last / or \ is kept. Null or empty input gives null, and
			// getFile and getMusicFile then return null.
			filename = FilenameUtils.getName(filepath);
		}

		return filename;
	}
}
