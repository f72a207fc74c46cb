package com.naver.android.base.worker.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One part of a multipart/form-data body: "--boundary", the part's headers, a blank line, the
 * data, CRLF.
 */
public abstract class Part {
    static final Charset ASCII = Charset.forName("US-ASCII");
    static final byte[] CRLF = "\r\n".getBytes(ASCII);
    static final byte[] DASHES = "--".getBytes(ASCII);

    protected final String name;

    protected Part(String name) {
        this.name = name;
    }

    /**
     * The header lines of this part, each ending in CRLF, and the blank line after them.
     */
    protected abstract byte[] getHeader();

    protected abstract long getDataLength();

    protected abstract void writeData(OutputStream out) throws IOException;

    long getLength(byte[] boundary) {
        return DASHES.length + boundary.length + CRLF.length + getHeader().length + getDataLength() + CRLF.length;
    }

    void writeTo(OutputStream out, byte[] boundary) throws IOException {
        out.write(DASHES);
        out.write(boundary);
        out.write(CRLF);
        out.write(getHeader());
        writeData(out);
        out.write(CRLF);
    }
}
