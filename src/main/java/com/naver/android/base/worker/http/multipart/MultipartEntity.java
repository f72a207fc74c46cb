/*
 * Builds a multipart/form-data body around a random boundary and writes it straight to the output
 * stream; getContentLength adds each Part's own length to the closing line, matching what writeTo
 * emits.
 */
package com.naver.android.base.worker.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A multipart/form-data request body of the given parts, in order, for the Apache client.
 */
public class MultipartEntity extends AbstractHttpEntity {
    private final Part[] parts;
    private final byte[] boundary;

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        // The boundary is "----" and the 32 hex digits of a random UUID, 36 ASCII characters, used
        // in every part's delimiter and in the closing line.
        String boundaryText = "----" + UUID.randomUUID().toString().replace("-", "");
        this.boundary = boundaryText.getBytes(Part.ASCII);
        setContentType("multipart/form-data; boundary=" + boundaryText);
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public long getContentLength() {
        // The closing line "--boundary--\r\n" is 2 + 36 + 2 + 2 = 42 bytes.
        long length = Part.DASHES.length + boundary.length + Part.DASHES.length + Part.CRLF.length;
        for (Part part : parts) {
            length += part.getLength(boundary);
        }
        return length;
    }

    /**
     * Not repeatable and with no content stream, the body can only be sent through writeTo.
     */
    @Override
    public InputStream getContent() {
        throw new UnsupportedOperationException("streamed only: use writeTo()");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            part.writeTo(out, boundary);
        }
        out.write(Part.DASHES);
        out.write(boundary);
        out.write(Part.DASHES);
        out.write(Part.CRLF);
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
