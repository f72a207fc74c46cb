/*
 * Streams a file into a multipart body from a byte offset on, behind a header built once, and
 * reports progress per chunk to an optional listener. Part.writeTo writes getHeader and then
 * writeData, and Part.getLength uses getDataLength, so the announced body length counts only the
 * bytes from offset on.
 */
package com.naver.android.base.worker.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * A file field sent from an offset on, so that an upload can resume. Progress counts the offset
 * as already sent.
 */
public class FilePart extends Part {
    private static final int BUFFER_SIZE = 32768;

    public interface FilePartProgressListener {
        /**
         * @param sentSize bytes of the file sent so far, the offset included
         * @param totalSize the file's length
         */
        void onProgress(long id, long sentSize, long totalSize);
    }

    private final File file;
    private final long offset;
    private final byte[] header;
    private long id;
    private FilePartProgressListener listener;

    public FilePart(String name, File file, long offset) throws FileNotFoundException {
        super(name);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
        // The offset is clamped into the file: -5 becomes 0, and 200 on a 100-byte file becomes
        // 100, leaving no data to send.
        this.offset = Math.max(0, Math.min(offset, file.length()));
        this.header = ("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(Charset.forName("UTF-8"));
    }

    /**
     * The id is handed back unchanged in each progress call, so one listener can tell several
     * files apart.
     */
    public void setListener(long id, FilePartProgressListener listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected byte[] getHeader() {
        return header;
    }

    @Override
    protected long getDataLength() {
        return file.length() - offset;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        long total = file.length();
        // sent starts at the offset: for a 100,000-byte file resumed at 40,000, a first read that
        // fills the buffer reports 72,768 of 100,000.
        long sent = offset;
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    listener.onProgress(id, sent, total);
                }
            }
        } finally {
            in.close();
        }
    }
}
