package stubs.server;

import org.junit.ClassRule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The drive file family over HTTPS, by the names and trust the app's JVM uses (interim, until the app's BOs build). */
public class DriveFilesTest {
    @ClassRule
    public static final StandInServerRule SERVER = new StandInServerRule();

    private static final String CMS = "https://cms.drive.zalvirix.com";
    private static final String BOUNDARY = "*****b*o*u*n*d*a*r*y*****";

    @Test
    public void uploadListDownloadMoveDelete() throws IOException {
        assertTrue(post("/MakeDirectory.ndrive", "dstresource=/Docs/", true).contains("<resultcode>0</resultcode>"));
        assertTrue(upload("/Docs/note.txt", "hello drive").contains("<resultcode>0</resultcode>"));

        String list = post("/GetList.ndrive", "orgresource=/Docs/&sort=name&order=asc&startnum=0&pagingrow=50", true);
        assertTrue(list, list.contains("<href>/Docs/note.txt</href>") && list.contains("<getcontentlength>11</getcontentlength>"));
        assertEquals("hello drive", get("/DoDownload.ndrive?orgresource=" + URLEncoder.encode("/Docs/note.txt", StandardCharsets.UTF_8)));

        post("/MakeDirectory.ndrive", "dstresource=/Old/", true);
        assertTrue(post("/DoMove.ndrive", "orgresource=/Docs/note.txt&dstresource=/Old/&overwrite=T", true).contains("<resultcode>0</resultcode>"));
        assertNull(SERVER.drive().item("/Docs/note.txt"));
        long resourceNo = SERVER.drive().item("/Old/note.txt").resourceNo;

        assertTrue(post("/DoDelete.ndrive", "orgresource=/Old/note.txt&deletetype=normal&forcedelete=T", true).contains("<resultcode>0</resultcode>"));
        assertNull(SERVER.drive().item("/Old/note.txt"));
        assertNotNull(SERVER.drive().item(Drive.WASTE + resourceNo + "/note.txt"));
        assertTrue(post("/GetWasteListCount.ndrive", "", true).contains("<count>1</count>"));
    }

    @Test
    public void requestWithoutTheCookieGetsInvalidCookie() throws IOException {
        assertTrue(post("/GetList.ndrive", "orgresource=/", false).contains("<resultcode>2002</resultcode>"));
    }

    private static HttpsURLConnection open(String path, boolean signedIn) throws IOException {
        HttpsURLConnection c = (HttpsURLConnection) new URL(CMS + path).openConnection();
        if (signedIn) {
            c.setRequestProperty("Cookie", SERVER.account().cookie);
        }
        return c;
    }

    private static String post(String path, String form, boolean signedIn) throws IOException {
        HttpsURLConnection c = open(path, signedIn);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c.getInputStream());
    }

    private static String get(String path) throws IOException {
        return read(open(path, true).getInputStream());
    }

    /** The body DoUpload gets from the app: text fields, then the file, in a multipart form. */
    private static String upload(String href, String content) throws IOException {
        HttpsURLConnection c = open("/DoUpload.ndrive", true);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"dstresource\"\r\n\r\n"
                + URLEncoder.encode(href, StandardCharsets.UTF_8) + "\r\n--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"overwrite\"\r\n\r\nF\r\n--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"note.txt\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString(StandardCharsets.UTF_8);
    }
}
