package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the server stand-in, as its handler sees it: the path, the parameters from the query string, a
 * form-encoded body or the text parts of a multipart body (the app sends all three), the first uploaded file part
 * of a multipart body, and the headers.
 */
public final class Call {
    public final HttpExchange exchange;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Every value of each parameter, in order (the app repeats a name for a list). */
    private final Map<String, List<String>> allParams = new LinkedHashMap<>();
    /** The bytes of the first multipart part that has a file name, or null. */
    public byte[] file;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** All values of a repeated parameter, in order; empty if there is none. */
    public List<String> params(String name) {
        return allParams.getOrDefault(name, List.of());
    }

    private void put(String name, String value) {
        params.put(name, value);
        allParams.computeIfAbsent(name, n -> new java.util.ArrayList<>()).add(value);
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A number in s; 0 when there is none. */
    public static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page of items that startnum (from 0) and pagingrow (all when absent) ask for. */
    public <T> List<T> page(List<T> items) {
        int start = Math.min(items.size(), Math.max(0, intParam("startnum", 0)));
        int rows = Math.max(0, intParam("pagingrow", items.size()));
        return items.subList(start, Math.min(items.size(), start + rows));
    }

    /** The host name the app asked for, so that URLs handed out reach this server whatever domain was set. */
    public String host() {
        String host = header("Host");
        return host == null ? "localhost" : host.replace(":443", "");
    }

    public String header(String name) {
        List<String> values = exchange.getRequestHeaders().get(name);
        return values == null ? null : String.join("; ", values);
    }

    private void parseForm(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // after the CRLF (or "--" of the closing delimiter)
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                if (file == null) {
                    file = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
                }
            } else if (name != null) {
                put(name, new String(body, contentStart, Math.max(0, contentEnd - contentStart), StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
