/*
 * Encodes a text field's header and value once, in the given charset, so getDataLength and
 * writeData work on the same bytes.
 */
package com.naver.android.base.worker.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text field.
 */
public class StringPart extends Part {
    private final byte[] header;
    private final byte[] data;

    public StringPart(String name, String value, String charset) {
        super(name);
        // An unknown charset name makes Charset.forName throw; the header names the charset by its
        // canonical name, and a null value is sent as an empty field.
        Charset cs = Charset.forName(charset);
        this.header = ("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=" + cs.name() + "\r\n\r\n").getBytes(cs);
        this.data = (value == null ? "" : value).getBytes(cs);
    }

    @Override
    protected byte[] getHeader() {
        return header;
    }

    @Override
    protected long getDataLength() {
        return data.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(data);
    }
}
