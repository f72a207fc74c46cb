/*
 * Looks up MIME types and document status by file extension in two fixed tables, filled once when
 * the class loads. getExtension() takes the extension from a path. Both lookups lower-case the
 * extension first, so the tables hold lower-case keys only. An extension missing from the tables
 * gives null or false.
 */
package com.naver.android.base.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * MIME types by file extension, also for types the platform's MimeTypeMap lacks (e.g. hwp).
 * Extensions are matched without the dot and ignoring case.
 */
public class MimeUtils {
    /**
     * Lower-case extension, without the dot, to MIME type; written only in the static block, and
     * only read after that.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
    /**
     * Every extension here also has an entry in MIME_TYPES.
     */
    private static final Set<String> DOCUMENTS = new HashSet<String>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "hwp", "gul", "rtf", "csv"));

    static {
        // Several extensions may share one type, but an extension maps to one type: a later add()
        // of the same extension would replace the earlier one.
        add("image/jpeg", "jpg", "jpeg", "jpe");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("image/heic", "heic");
        add("image/tiff", "tif", "tiff");
        add("video/mp4", "mp4", "m4v");
        add("video/3gpp", "3gp");
        add("video/3gpp2", "3g2");
        add("video/x-msvideo", "avi");
        add("video/x-ms-wmv", "wmv");
        add("video/x-ms-asf", "asf");
        add("video/x-matroska", "mkv");
        add("video/quicktime", "mov");
        add("video/x-flv", "flv");
        add("video/webm", "webm");
        add("video/mpeg", "mpg", "mpeg");
        add("video/mp2ts", "ts");
        add("video/k3g", "k3g");
        add("video/skm", "skm");
        add("audio/mpeg", "mp3");
        add("audio/mp4", "m4a");
        add("audio/aac", "aac");
        add("audio/x-wav", "wav");
        add("audio/x-ms-wma", "wma");
        add("audio/ogg", "ogg");
        add("audio/flac", "flac");
        add("audio/midi", "mid", "midi");
        add("audio/amr", "amr");
        add("application/msword", "doc");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.ms-excel", "xls");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.ms-powerpoint", "ppt");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/pdf", "pdf");
        add("application/x-hwp", "hwp");
        add("application/gul", "gul");
        add("application/rtf", "rtf");
        add("text/plain", "txt");
        add("text/csv", "csv");
        add("text/html", "htm", "html");
        add("text/xml", "xml");
        add("application/zip", "zip");
        add("application/vnd.android.package-archive", "apk");
    }

    /**
     * Keys go in as written, so they must be lower case for the lookups to find them.
     */
    private static void add(String mimeType, String... extensions) {
        for (String extension : extensions) {
            MIME_TYPES.put(extension, mimeType);
        }
    }

    /**
     * The text after the last dot of the file name, or "" when there is none: "/a.b/c.JPG" gives
     * "JPG".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Both separators count, so a dot in a folder name is never taken: "/a.b/c" gives slash 4
        // and dot 2, hence "".
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        // A trailing dot gives "", and a name like ".nomedia" gives "nomedia"; the case is kept.
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * Null for an unknown extension.
     */
    public static String getMimeTypeFromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        // Locale.US keeps the lower-casing from turning "I" into a dotless i under a Turkish
        // default locale, so "GIF" still finds image/gif.
        return MIME_TYPES.get(extension.toLowerCase(Locale.US));
    }

    /**
     * Same lower-casing as the type lookup; null gives false.
     */
    public static boolean isDocumentFromExtension(String extension) {
        return extension != null && DOCUMENTS.contains(extension.toLowerCase(Locale.US));
    }
}
