package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** One HTTP answer of the server stand-in: a status, a content type, and a body held in memory or read from a file. */
public final class Answer {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Path file;

    private Answer(int status, String contentType, byte[] body, Path file) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.file = file;
    }

    public static Answer xml(String xml) {
        return new Answer(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Answer json(String json) {
        return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Answer bytes(String contentType, byte[] body) {
        return new Answer(200, contentType, body, null);
    }

    public static Answer file(Path file) {
        return new Answer(200, "application/octet-stream", null, file);
    }

    public static Answer status(int status) {
        return new Answer(status, "text/plain; charset=utf-8", new byte[0], null);
    }
}
