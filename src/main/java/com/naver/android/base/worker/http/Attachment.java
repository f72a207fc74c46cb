package com.naver.android.base.worker.http;

import java.io.File;

/**
 * A file to upload with an HttpWorker, sent from offset on (a resumed upload skips the bytes the
 * server already has).
 */
public class Attachment {
    public final long index;
    public final File file;
    /**
     * The file's length when it was attached.
     */
    public final long size;
    public final long offset;

    public Attachment(long index, File file, long offset) {
        this.index = index;
        this.file = file;
        this.size = file.length();
        this.offset = offset;
    }
}
