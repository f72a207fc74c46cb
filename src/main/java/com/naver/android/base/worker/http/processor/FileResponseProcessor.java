/*
 * Copies an HTTP response stream into a file in 32 KB chunks and returns how many bytes this call
 * wrote. processResponse runs the copy loop and checks a volatile cancel flag and the thread's
 * interrupt status before each read. After about every 32 KB it sends a percentage to each
 * ProgressHttpListener registered through setListeners, either directly or posted to the given
 * Handler. The total size and offset from the constructor or setFileSize feed that percentage, so
 * they should be set before processResponse starts.
 */
package com.naver.android.base.worker.http.processor;

import android.os.Handler;
import android.os.SystemClock;

import com.naver.android.base.log.NLog;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.base.worker.http.listener.ProgressHttpListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * response를 파일에 저장하는 처리
 */
public class FileResponseProcessor implements ResponseProcessor<Long> {
    
    private static final String TAG = "FileResponseProcessor";
    private static final int BUFFER_SIZE = 32 * 1024;
    private static final int QUAD_CORE_PROCESSORS = 4;
    
    private final File file;
    /**
     * Expected total size of the whole download. Zero or a negative value turns progress reporting
     * off; the one-argument constructor passes -1.
     */
    private long fileSize;
    /**
     * Bytes already present before this response. They are added to the written count, so a
     * resumed download reports overall progress rather than progress of this part alone.
     */
    private final long fileOffset;
    private boolean append = false;
    private int fileIndex = 0;
    
    private Handler handler;
    private ArrayList<HttpListener> listeners;
    
    /**
     * Available processor count, read once at construction. With fewer than four cores the copy
     * loop pauses for 20 ms after each 32 KB step.
     */
    private int processorsCount = 0;
    private volatile boolean isCancelled = false;  
    
    /**
     * 전달된 파일에 저장하는 processor를 생성
     * 
     * @param file 저장할 파일
     */
    public FileResponseProcessor(File file, long fileSize, long fileOffset, boolean append, int fileId) {
        this.file = file;
        this.fileSize = fileSize;
        this.fileOffset = fileOffset;
        this.append = append;
        this.fileIndex = fileId;
        processorsCount = Runtime.getRuntime().availableProcessors();
    }

    
    public FileResponseProcessor(File file) {
        // No known size, no offset, overwrite instead of append, and file id -1.
        this(file, -1, 0, false, -1);

    }
    
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public long getFileSiez() {
        return this.fileSize;
    }
    
    public void setFileId(int id) {
        this.fileIndex = id;
    }
    
    public long getFileId() {
        return this.fileIndex;
    }
    
    /**
     * response를 지정된 파일로 저장
     * 
     * @param responseStream response input stream
     * @return 저장된 파일 바이트수
     */
    @Override
    public Long processResponse(InputStream responseStream) throws Exception
    {
        if (file == null) {
            return 0L;
        }
        
        // Local count of bytes written by this call. It shadows the field, which is still read as
        // this.fileSize for the progress total.
        long fileSize = 0L;
        byte[] buffer = new byte[BUFFER_SIZE];
        
        InputStream is = null;
        OutputStream os = null;
        
        long start = System.currentTimeMillis();
        
        try {
            is = new DataInputStream(new BufferedInputStream(responseStream, BUFFER_SIZE));
            os = new DataOutputStream(new BufferedOutputStream(FileUtils.openOutputStream(file, append), BUFFER_SIZE));
            
            int totalReadSize = 0;
            // Cancel or interrupt ends the loop quietly, so a stopped copy returns the partial
            // byte count instead of throwing.
            while(!isCancelled && !Thread.currentThread().isInterrupted()) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }
                
                os.write(buffer, 0, read);
                fileSize += read;
                
                totalReadSize += read;
                // Progress and throttling happen once per 32 KB accumulated, not on every read.
                if (totalReadSize >= BUFFER_SIZE) {
                	totalReadSize = 0;

                	//report progress
                    if (this.fileSize > 0) {
                        // Example: a total of 1,000,000, an offset of 200,000 and 300,000 written
                        // gives 100 * 500,000 / 1,000,000 = 50.
                        long progress = 100 * (this.fileOffset + fileSize) / this.fileSize;
                        notifyProgress(fileIndex, progress, fileSize);
                    }
                    if(processorsCount < QUAD_CORE_PROCESSORS) {
                    	SystemClock.sleep(20);
                    }
                }
            }
        } finally {
            // Flush runs before the streams are closed so buffered bytes reach the file. Closing
            // the input also closes the response stream it wraps.
            try {
                if (os != null) {
                    os.flush();
                }
            } finally {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }
        }
        NLog.d(TAG, "Download File Write Time == " + (System.currentTimeMillis() - start));
        
        return fileSize;
    }

    public void setListeners(Handler handler, ArrayList<HttpListener> listeners) {
        this.handler = handler;
        this.listeners = listeners;
    }

    /**
     * progress notify용 handler
     * listener가 세팅되어 있는 경우에만 사용가능
     * 
     * @param progress 다운로드 progress
     */
    private void notifyProgress(final int fileIndex, final long progress, final long secondaryProgress) {
        if(!CollectionUtils.isEmpty(listeners)) {
            // Without a handler, listeners run on the downloading thread. With one, the call is
            // posted to the handler's thread and reads the listener list only when it runs.
            if(handler == null) {
                onProgress(fileIndex, progress, secondaryProgress);
            }
            else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(fileIndex, progress, secondaryProgress);
                    }
                });
            }
        }
    }
    
    /**
     * Only ProgressHttpListener instances are notified; other listeners in the list are skipped.
     */
    private void onProgress(int index, long progress, long secondaryProgress) {
        for (HttpListener listener : listeners) {
            if (listener instanceof ProgressHttpListener) {
                ((ProgressHttpListener) listener).onProgress(index, progress, secondaryProgress);
            }
        }
    }
    
    @Override
    public void cancel() {
        NLog.d(TAG, "cancel()");
        // Takes effect at the next loop check, so the read and write already in progress finish
        // first.
        isCancelled = true;
    }
}
