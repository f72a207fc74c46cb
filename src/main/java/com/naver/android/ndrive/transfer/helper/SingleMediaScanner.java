/*
 * Asks the system media scanner to index one file. scan() connects, the connected callback scans
 * the path with no MIME type given, and the completion callback disconnects, so each instance
 * serves one scan.
 */
package com.naver.android.ndrive.transfer.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.naver.android.base.log.NLog;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private static final String TAG = SingleMediaScanner.class.getSimpleName();
	private final MediaScannerConnection connection;
	private final String path;

	public SingleMediaScanner(Context context, String path) {
		this.path = path;
		connection = new MediaScannerConnection(context, this);
	}

	public void scan() {
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		NLog.e(TAG, "onMediaScannerConnected() path=%s", path);

		connection.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnecting after the single scan releases the scanner connection.
		connection.disconnect();
	}
}
