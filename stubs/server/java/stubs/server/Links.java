package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the API family behind the app's links with other apps: the extension filter of the attach screen's
 * folder lists (/GetListExtension(Count).ndrive of DriveFiles, /Share/GetListExtension(Count).ndrive of Share), the
 * office viewer's bookmarks and last shown page (/api/bookmark/*.nhn, JSON, kept in memory per document for the
 * server's life) and the upload of a file that another app hands over as a link (/api/files/uploadfiles.nhn, JSON:
 * the server fetches the link and stores it).
 */
public final class Links extends Family {
    /** Bookmarked pages and last shown page of each document ("shareno:resourceno"). */
    private final Map<String, TreeSet<Integer>> bookmarks = new ConcurrentHashMap<>();
    private final Map<String, Integer> recentPages = new ConcurrentHashMap<>();
    /** For uploads into a share: its members and rights. */
    private final Share share;

    public Links(Account account, Drive drive) {
        super(account, drive);
        share = new Share(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/api/bookmark/getBookmarkList.nhn", this::getBookmarkList);
        routes.put("/api/bookmark/setBookmark.nhn", c -> setBookmarks(c, false));
        routes.put("/api/bookmark/resetBookmark.nhn", c -> setBookmarks(c, true));
        routes.put("/api/bookmark/getRecentPage.nhn", this::getRecentPage);
        routes.put("/api/bookmark/setRecentPage.nhn", this::setRecentPage);
        routes.put("/api/files/uploadfiles.nhn", this::uploadFiles);
    }

    @Override
    protected Answer notSignedIn() {
        return Json.error(2002, "invalid cookie");
    }

    // --- the extension filter of the folder lists (DriveFiles' and Share's GetListExtension) ---

    /**
     * "filetype|all" every file; "filetype|1" documents, "|2" photos, "|3" videos, "|4" music, "|E" the others;
     * else a list of extensions ("gpx", "jpg|png", "pdf,txt").
     */
    static Predicate<String> extensionFilter(String filter) {
        String f = filter.toLowerCase();
        switch (f) {
            case "filetype|all": return e -> true;
            case "filetype|1": return DriveFiles.DOC::contains;
            case "filetype|2": return DriveFiles.PHOTO::contains;
            case "filetype|3": return DriveFiles.MOVIE::contains;
            case "filetype|4": return DriveFiles.MUSIC::contains;
            case "filetype|e": return e -> !DriveFiles.DOC.contains(e) && !DriveFiles.PHOTO.contains(e)
                    && !DriveFiles.MOVIE.contains(e) && !DriveFiles.MUSIC.contains(e);
            default:
                Set<String> list = new HashSet<>();
                for (String e : f.split("[|,;\\s]+")) {
                    list.add(e.startsWith(".") ? e.substring(1) : e);
                }
                return list::contains;
        }
    }

    // --- office bookmarks ---

    /** The document: resourceno of the account's file, or of a file in the share shareno. */
    private String document(Call c) {
        long shareNo = Call.toLong(c.param("shareno"));
        long resourceNo = Call.toLong(c.param("resourceno"));
        if (resourceNo <= 0 || (shareNo <= 0 && drive.byResourceNo(resourceNo) == null)) {
            return null;
        }
        return shareNo + ":" + resourceNo;
    }

    private Answer getBookmarkList(Call c) {
        String doc = document(c);
        if (doc == null) {
            return Json.error(11, "no such file");
        }
        TreeSet<Integer> pages = bookmarks.getOrDefault(doc, new TreeSet<>());
        return Json.ok(new Json().put("pagenos", pages));
    }

    /** setBookmark: isSet=true adds the pageno pages, false removes them; resetBookmark: the pages become these. */
    private Answer setBookmarks(Call c, boolean reset) {
        String doc = document(c);
        if (doc == null) {
            return Json.error(11, "no such file");
        }
        List<Integer> pages = new ArrayList<>();
        for (String p : c.params("pageno")) {
            pages.add((int) Call.toLong(p));
        }
        if (!reset && pages.isEmpty()) {
            return Json.error(3010, "no pageno");
        }
        synchronized (bookmarks) {
            TreeSet<Integer> set = reset ? new TreeSet<>() : bookmarks.getOrDefault(doc, new TreeSet<>());
            if (reset || "true".equalsIgnoreCase(c.param("isSet"))) {
                set.addAll(pages);
            } else {
                set.removeAll(pages);
            }
            bookmarks.put(doc, set);
        }
        return Json.ok(new Json());
    }

    private Answer getRecentPage(Call c) {
        String doc = document(c);
        return doc == null ? Json.error(11, "no such file") : Json.ok(new Json().put("pageno", recentPages.getOrDefault(doc, 0)));
    }

    private Answer setRecentPage(Call c) {
        String doc = document(c);
        if (doc == null) {
            return Json.error(11, "no such file");
        }
        recentPages.put(doc, (int) Call.toLong(c.param("pageno")));
        return Json.ok(new Json());
    }

    // --- upload of a linked file ---

    /**
     * Fetches downloadurl (http or https) and stores it as filename in destination (the account's folder), or with
     * isshared=true in subpath of the share shareno (a member with the write right).
     */
    private Answer uploadFiles(Call c) throws IOException {
        String url = c.param("downloadurl");
        String name = c.param("filename");
        if (url == null || name == null || name.isEmpty() || name.contains("/") || !url.matches("(?i)https?://.+")) {
            return Json.error(3010, "parameters missing");
        }
        Drive target = drive;
        Drive.Item folder;
        if ("true".equalsIgnoreCase(c.param("isshared"))) {
            Share.Folder f = share.folderOf(c);
            if (f == null) {
                return Json.error(206, "not a member of this share");
            }
            if (!share.canWrite(f, c)) {
                return Json.error(210, "no write right in this share");
            }
            target = f.drive;
            folder = share.inShare(f, c.param("subpath", "/"));
        } else {
            String href = c.param("destination", "/");
            folder = drive.item(href.endsWith("/") ? href : href + "/");
        }
        if (folder == null || !folder.folder) {
            return Json.error(1, "parent folder not found");
        }
        String href = folder.href + name;
        Drive.Item existing = target.item(href);
        if (existing != null && (existing.folder || existing.protect || !"true".equalsIgnoreCase(c.param("isoverwrite")))) {
            return Json.error(existing.folder ? 8 : existing.protect ? 7 : 9, "already exists");
        }
        byte[] content;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != 200) {
                return Json.error(2006, "the linked file does not exist");
            }
            try (InputStream in = connection.getInputStream()) {
                content = in.readAllBytes();
            }
        } catch (IOException e) {
            return Json.error(2004, "the linked file could not be read");
        }
        long size = Call.toLong(c.param("filesize"));
        if (size > 0 && size != content.length) {
            return Json.error(22, "the size differs from the linked file's");
        }
        if (target.usedSpace() + content.length - (existing == null ? 0 : existing.length()) > DriveFiles.TOTAL_SPACE) {
            return Json.error(3, "over quota");
        }
        target.store(href, new ByteArrayInputStream(content), 0);
        return Json.ok(new Json().put("href", href));
    }

}
