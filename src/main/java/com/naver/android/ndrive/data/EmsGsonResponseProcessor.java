/*
 * Turns an HTTP response body into an object of a class chosen at construction, using Gson. The
 * body is first read into one string so it can be logged line by line in debug builds and parsed
 * twice if needed. It is parsed first as the binding class and, on failure, as the shared
 * BaseNDriveResult model.
 */
package com.naver.android.ndrive.data;

import com.google.gson.Gson;
import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.HttpWorker;
import com.naver.android.base.worker.http.processor.ResponseProcessor;
import com.naver.android.ndrive.data.model.BaseNDriveResult;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class EmsGsonResponseProcessor<T> implements ResponseProcessor<T> {

	private static final String TAG = "GsonResponseProcessor";

	private Class<?> bindingClass;

	public EmsGsonResponseProcessor(Class<?> clazz) {
		bindingClass = clazz;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T processResponse(InputStream inputStream) throws Exception {
        // Reads the stream to its end; this one string feeds the logging and both parse attempts.
        String result = IOUtils.toString(inputStream);

		if (HttpWorker.DEBUG) {

			StringTokenizer st = new StringTokenizer(result, "\n");

			NLog.v(TAG, "==================== %s ====================", bindingClass.getSimpleName());
			while (st.hasMoreTokens()) {
				NLog.v(TAG, st.nextToken());
			}
			NLog.v(TAG, "==================== %s ====================", bindingClass.getSimpleName());
		}

		// The original stream was used up by the read above, so parsing needs a new stream over
		// the same text.
		InputStream resultStream = IOUtils.toInputStream(result);

		Gson gson = new Gson();
        T buffer = null;
        try {
            buffer = (T) gson.fromJson(new InputStreamReader(resultStream), bindingClass);
        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to the common result model; rethrow the original error if that fails too
            try {
                // A fresh stream is built because the first reader may already have consumed part
                // of the previous one.
                resultStream = IOUtils.toInputStream(result);
                // After a successful fallback the returned object is a BaseNDriveResult, even
                // though it is typed as T.
                buffer = (T) gson.fromJson(new InputStreamReader(resultStream), BaseNDriveResult.class);
            } catch (Exception e1) {
                e1.printStackTrace();
                // When both parses fail, the caller sees the first error, not the fallback's.
                throw e;
            }
        }

		return buffer;
	}

	@Override
	public void cancel() {
	}
}
