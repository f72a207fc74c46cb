package stubs.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drive file API family (the *.ndrive paths of constants/apis/MAPIs on the CMS domain, and the
 * account calls on the mapi domain): every answer is computed from the stored drive (see {@link Drive}).
 * Result codes are those of constants/apis/NDriveApiResultCode.
 */
public final class DriveFiles extends Family {
    /** The free plan: the account is unpaid (billing stand-in), with this quota and file size limit. */
    static final long TOTAL_SPACE = 10L * 1024 * 1024 * 1024;
    static final long FILE_MAX_SIZE = 4L * 1024 * 1024 * 1024;
    static final int MAX_SHARE = 50;

    static final Set<String> PHOTO = Set.of("jpg", "jpeg", "png", "gif", "bmp", "heic", "webp", "tif", "tiff");
    static final Set<String> MOVIE = Set.of("mp4", "avi", "mkv", "mov", "wmv", "3gp", "flv", "m4v", "mpg", "mpeg", "ts", "webm", "asf", "k3g");
    static final Set<String> MUSIC = Set.of("mp3", "wma", "wav", "ogg", "m4a", "aac", "flac", "mid", "amr");
    static final Set<String> DOC = Set.of("doc", "docx", "xls", "xlsx", "ppt", "pptx", "hwp", "pdf", "txt", "rtf", "odt", "ods", "odp", "csv", "show", "cell", "nxl");
    static final Set<String> OFFICE = Set.of("doc", "docx", "xls", "xlsx", "ppt", "pptx", "hwp", "show", "cell", "nxl");
    private static final Set<String> THUMBNAIL = Set.of("jpg", "jpeg", "png", "gif", "bmp");
    static final Pattern THUMBNAIL_PATH = Pattern.compile("/\\.thumbnail/(\\d+)_(thumbnail01|thumbnail|origin)\\.(jpg|png)");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]");

    public DriveFiles(Account account, Drive drive) {
        super(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/GetRegisterUserInfo.ndrive", this::getRegisterUserInfo);
        routes.put("/SetRegisterUserInfo.ndrive", this::setRegisterUserInfo);
        routes.put("/GetDomainConfig.ndrive", c -> Xml.ok(new Xml().el("bodySearchYn", "N").el("fileLinkYn", "N")));
        routes.put("/GetUserInfo.ndrive", c -> Xml.ok(new Xml().el("userid", account.userId)
                .el("maxsharefoldercnt", MAX_SHARE).el("maxshareurlcnt", MAX_SHARE).el("maxshareusercnt", MAX_SHARE)));
        routes.put("/GetDiskSpace.ndrive", this::getDiskSpace);
        routes.put("/GetList.ndrive", c -> getList(c, false));
        routes.put("/GetListCount.ndrive", c -> getList(c, true));
        routes.put("/GetListExtension.ndrive", c -> getList(c, false));
        routes.put("/GetListExtensionCount.ndrive", c -> getList(c, true));
        routes.put("/GetProperty.ndrive", this::getProperty);
        routes.put("/SetProperty.ndrive", this::setProperty);
        routes.put("/MakeDirectory.ndrive", this::makeDirectory);
        routes.put("/CheckDuplicate.ndrive", this::checkDuplicate);
        routes.put("/DoCopy.ndrive", c -> copyOrMove(c, false));
        routes.put("/DoMove.ndrive", c -> copyOrMove(c, true));
        routes.put("/DoDelete.ndrive", this::doDelete);
        routes.put("/GetWasteListCount.ndrive", c -> Xml.ok(new Xml().el("count", owner(c).wasteItems().size())));
        routes.put("/GetWasteInfo.ndrive", c -> Xml.ok(new Xml().el("getcontentlength", drive.wasteSize())
                .el("count", drive.wasteItems().size())));
        routes.put("/CheckUpload.ndrive", c -> upload(c, false));
        routes.put("/DoUpload.ndrive", c -> upload(c, true));
        routes.put("/DoDownload.ndrive", this::doDownload);
        routes.put("/DoSearch.ndrive", c -> search(c, false));
        routes.put("/DoSearchCount.ndrive", c -> search(c, true));
        routes.put("/GetMovieListAll.ndrive", c -> byType(c, MOVIE, false));
        routes.put("/GetMovieListAllCount.ndrive", c -> byType(c, MOVIE, true));
        routes.put("/GetDocListAll.ndrive", c -> byType(c, DOC, false));
        routes.put("/GetDocListAllCount.ndrive", c -> byType(c, DOC, true));
        routes.put("/GetVersionList.ndrive", c -> versions(c, false));
        routes.put("/GetVersionListCount.ndrive", c -> versions(c, true));
        routes.put("/Crypto/CheckFile.ndrive", c -> crypto(c, null));
        routes.put("/Crypto/Encryption.ndrive", c -> crypto(c, true));
        routes.put("/Crypto/Decryption.ndrive", c -> crypto(c, false));
    }

    // --- account ---

    private Answer getRegisterUserInfo(Call c) throws IOException {
        return Xml.ok(new Xml().el("userid", account.userId).el("useridx", account.userIdNo).el("setidc", "1")
                .el("cmsdomain", account.setting("server.cmsDomain", "cms.drive.zalvirix.com"))
                .el("isdormancy", "N").el("isshareagree", Settings.get(drive, "isshareagree", "T"))
                .el("mobiledownloadauth", Settings.get(drive, "mobiledownloadauth", "false"))
                // the works groups family (Works) serves /Works/*
                .el("useworks", "Y").el("useprivatefolder", "true")
                .el("islow", "N").el("payment", "F").el("regdate", date(drive.item("/").created))
                .el("usedocindex", Settings.get(drive, "usedocindex", "N")).el("useoneapp", "false").el("useoffice", "false"));
    }

    private Answer setRegisterUserInfo(Call c) {
        return Xml.ok(new Xml().el("userid", account.userId).el("useridx", account.userIdNo).el("setidc", "1"));
    }

    private Answer getDiskSpace(Call c) throws IOException {
        long used = drive.usedSpace();
        return Xml.ok(new Xml().el("totalspace", TOTAL_SPACE).el("usedspace", used).el("unusedspace", TOTAL_SPACE - used)
                .el("filemaxsize", FILE_MAX_SIZE));
    }

    // --- listing ---

    /** A folder's items: folders only with type 1; the folders and the files its filter lets through with extension. */
    private Answer getList(Call c, boolean count) throws IOException {
        Drive.Item folder = drive.item(c.param("orgresource", "/"));
        if (folder == null) {
            return Xml.error(11, "path not found");
        }
        if (!folder.folder) {
            return Xml.error(12, "not a folder");
        }
        List<Drive.Item> items = drive.children(folder);
        if ("1".equals(c.param("type"))) {
            items.removeIf(i -> !i.folder);
        }
        if (c.param("extension") != null) {
            Predicate<String> match = Links.extensionFilter(c.param("extension"));
            items.removeIf(i -> !i.folder && !match.test(i.extension()));
        }
        if (count) {
            return Xml.ok(new Xml().el("href", folder.href).el("filecount", items.size()).el("count", items.size()));
        }
        return page(c, items, true);
    }

    private Answer getProperty(Call c) throws IOException {
        Drive.Item item = drive.item(c.param("orgresource"));
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        return Xml.ok(propStat(new Xml().el("href", item.href), item, null));
    }

    private Answer setProperty(Call c) throws IOException {
        Drive.Item item = drive.item(c.param("orgresource"));
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        if (c.param("protect") != null) {
            drive.setProtect(item, "Y".equalsIgnoreCase(c.param("protect")));
        }
        return Xml.ok(propStat(new Xml(), drive.item(item.href), null));
    }

    /** A page (startnum, pagingrow) of items in the order asked for (sort, order); folders first in a folder list. */
    Answer page(Call c, List<Drive.Item> items, boolean foldersFirst) throws IOException {
        items = new ArrayList<>(items);
        items.sort(order(c, foldersFirst));
        Xml x = new Xml();
        boolean body = "Y".equalsIgnoreCase(c.param("bodysearch"));
        for (Drive.Item item : c.page(items)) {
            propStat(x, item, highlight(c, item), body ? snippet(c, item) : null);
        }
        return Xml.ok(x);
    }

    /** The order a list asks for: sort name|file|length|credate|modate|date|update (the update time), order asc|desc. */
    static Comparator<Drive.Item> order(Call c, boolean foldersFirst) {
        Comparator<Drive.Item> by;
        switch (c.param("sort", "name")) {
            case "file": by = Comparator.comparing(Drive.Item::extension); break;
            case "length": by = Comparator.comparingLong(Drive.Item::length); break;
            case "credate": case "crdate": by = Comparator.comparingLong((Drive.Item i) -> i.created); break;
            case "modate": case "date": case "update": by = Comparator.comparingLong(Drive.Item::lastModified); break;
            default: by = Comparator.comparing((Drive.Item i) -> i.name().toLowerCase());
        }
        by = by.thenComparing(i -> i.name().toLowerCase());
        if ("desc".equalsIgnoreCase(c.param("order"))) {
            by = by.reversed();
        }
        return foldersFirst ? Comparator.comparing((Drive.Item i) -> !i.folder).thenComparing(by) : by;
    }

    private Answer search(Call c, boolean count) throws IOException {
        Drive.Item scope = drive.item(c.param("dstresource", "/"));
        if (scope == null || !scope.folder) {
            return Xml.error(11, "path not found");
        }
        String name = c.param("filename", "").toLowerCase();
        String owner = c.param("sharedowner", "A");
        boolean filesOnly = !"10".equals(c.param("filetype", "10"));
        boolean office = "office".equals(c.param("searchextension"));
        boolean body = "Y".equalsIgnoreCase(c.param("bodysearch"));
        long from = parseDate(c.param("startdate"));
        long to = c.param("enddate") == null ? Long.MAX_VALUE : parseDate(c.param("enddate"));
        Predicate<Drive.Item> match = i -> (body ? !i.folder && text(i).toLowerCase().contains(name) : i.name().toLowerCase().contains(name))
                && !(filesOnly && i.folder)
                && !(office && !OFFICE.contains(i.extension()))
                && !(owner.equalsIgnoreCase("P") && !i.protect)
                // items shared with the account ("s"): none in the drive family alone
                && !owner.equals("s")
                && i.lastModified() >= from && i.lastModified() < to;
        List<Drive.Item> items = new ArrayList<>(drive.descendants(scope));
        items.removeIf(match.negate());
        return count ? Xml.ok(new Xml().el("count", items.size())) : page(c, items, false);
    }

    /** The file name with each match of the search keyword wrapped in the highlight tag (HTML), for a search. */
    private static String highlight(Call c, Drive.Item item) {
        return mark(c, item.name());
    }

    /** For a body search: the text around the keyword's first match in the file, the match highlighted. */
    private static String snippet(Call c, Drive.Item item) {
        String text = text(item);
        int at = text.toLowerCase().indexOf(c.param("filename", "").toLowerCase());
        if (at < 0) {
            return null;
        }
        String part = text.substring(Math.max(0, at - 40), Math.min(text.length(), at + c.param("filename").length() + 40));
        return mark(c, part.replace('\n', ' ').replace("&", "&amp;").replace("<", "&lt;"));
    }

    private static String mark(Call c, String text) {
        String tag = c.param("highlighttag");
        String keyword = c.param("filename");
        if (tag == null || keyword == null || keyword.isEmpty()) {
            return null;
        }
        String close = tag.startsWith("<") ? "</" + tag.substring(1).split("[\\s>]")[0] + ">" : "";
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(tag + m.group() + close));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A stored file's content as text (files up to 1 MB; "" for folders and larger files). */
    private static String text(Drive.Item item) {
        try {
            return item.folder || item.length() > 1024 * 1024 ? "" : new String(Files.readAllBytes(item.file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private Answer byType(Call c, Set<String> extensions, boolean count) throws IOException {
        List<Drive.Item> items = ofType(drive, extensions);
        return count ? Xml.ok(new Xml().el("filecount", items.size()).el("count", items.size())) : page(c, items, false);
    }

    /** Every stored file of the drive whose extension is one of these. */
    static List<Drive.Item> ofType(Drive drive, Set<String> extensions) throws IOException {
        List<Drive.Item> items = new ArrayList<>(drive.descendants(drive.item("/")));
        items.removeIf(i -> i.folder || !extensions.contains(i.extension()));
        return items;
    }

    private Answer versions(Call c, boolean count) throws IOException {
        Drive.Item item = drive.item(c.param("orgresource"));
        return versions(c, drive, item, item == null ? null : item.href, count);
    }

    /** The versions of a stored file (href: as the list names it), newest first, or their count; 11 for no file. */
    static Answer versions(Call c, Drive drive, Drive.Item item, String href, boolean count) throws IOException {
        if (item == null || item.folder) {
            return Xml.error(11, "no version information");
        }
        List<Drive.Version> list = drive.versions(item);
        if (count) {
            return Xml.ok(new Xml().el("count", list.size()));
        }
        Xml x = new Xml();
        for (Drive.Version v : c.page(list)) {
            x.open("propstat").el("href", href).open("prop").el("versionkey", v.key)
                    .el("resourceno", item.resourceNo).el("getcontentlength", Files.size(v.file))
                    .el("getlastmodified", date(Files.getLastModifiedTime(v.file).toMillis())).close("prop").close("propstat");
        }
        return Xml.ok(x);
    }

    // --- changes ---

    private Answer makeDirectory(Call c) throws IOException {
        String href = c.param("dstresource");
        String key = Drive.key(href);
        if (key == null || key.equals("/") || Drive.inWaste(key)) {
            return Xml.error(key == null ? 16 : 17, "not a folder name");
        }
        Drive.Item existing = drive.item(key);
        if (existing != null) {
            return Xml.error(existing.folder ? 8 : 9, "already exists");
        }
        Drive.Item parent = drive.item(Drive.parentOf(key));
        if (parent == null || !parent.folder) {
            return Xml.error(1, "parent folder not found");
        }
        return Xml.ok(propStat(new Xml(), drive.makeFolder(key), null));
    }

    /** 0 when dstresource (a full path with the name) is free; else the existing item's code and its date and size. */
    private Answer checkDuplicate(Call c) throws IOException {
        if (drive.item(c.param("orgresource")) == null) {
            return Xml.error(46, "source not found");
        }
        String key = Drive.key(c.param("dstresource"));
        Drive.Item parent = key == null ? null : drive.item(Drive.parentOf(key));
        if (parent == null || !parent.folder) {
            return Xml.error(47, "destination folder not found");
        }
        Drive.Item existing = drive.item(key);
        if (existing == null) {
            return Xml.ok(null);
        }
        return exists(existing.protect ? (existing.folder ? 6 : 7) : (existing.folder ? 8 : 9), existing.href, existing);
    }

    /** A refusal for an item in the way (href: as the request names it), with its date and size. */
    static Answer exists(int code, String href, Drive.Item existing) {
        return Xml.error(code, "already exists", new Xml().el("href", href)
                .el("getlastmodified", date(existing.lastModified())).el("getcontentlength", existing.length()));
    }

    /**
     * DoCopy and DoMove: dstresource names a folder to copy or move into (the app's copy and move), or, when no
     * folder is there, the new path itself (the app's rename). overwrite "T" replaces what is in the way; folders
     * are merged.
     */
    private Answer copyOrMove(Call c, boolean move) throws IOException {
        Drive.Item src = drive.item(c.param("orgresource"));
        if (src == null || src.href.equals("/")) {
            return Xml.error(46, "source not found");
        }
        String dst = Drive.key(c.param("dstresource"));
        if (dst == null) {
            return Xml.error(16, "not a valid name");
        }
        Drive.Item dstItem = drive.item(dst);
        String target = dstItem != null && dstItem.folder && !dstItem.href.equals(src.href) ? Drive.key(dstItem.href + src.name()) : dst;
        Drive.Item parent = drive.item(Drive.parentOf(target));
        if (parent == null || !parent.folder || (target + "/").startsWith(Drive.key(src.href) + "/") && !target.equals(Drive.key(src.href))) {
            return Xml.error(47, "destination folder not found");
        }
        if (target.equals(Drive.key(src.href))) {
            return move ? Xml.ok(null) : Xml.error(src.folder ? 8 : 9, "already exists");
        }
        Drive.Item existing = drive.item(target);
        if (existing != null && !"T".equalsIgnoreCase(c.param("overwrite"))) {
            return Xml.error(existing.folder ? 8 : 9, "already exists");
        }
        place(src, target, move);
        return Xml.ok(propStat(new Xml(), drive.item(target), null));
    }

    private void place(Drive.Item src, String target, boolean move) throws IOException {
        Drive.Item existing = drive.item(target);
        if (existing != null && existing.folder && src.folder) {
            for (Drive.Item child : drive.children(src)) {
                place(child, Drive.key(target + "/" + child.name()), move);
            }
            if (move) {
                drive.remove(drive.item(src.href));
            }
            return;
        }
        if (existing != null) {
            drive.remove(existing);
        }
        if (move) {
            drive.move(src, target);
        } else {
            drive.copy(src, target);
        }
    }

    /** The drive of the request's owner (ownerid): a group of the account's works ({@link Works}), else the account's. */
    private Drive owner(Call c) {
        Share.Store store = Share.store(drive);
        synchronized (store) {
            for (Share.Folder f : store.folders) {
                if (f.isGroup() && f.ownerId.equals(c.param("ownerid"))) {
                    return f.drive;
                }
            }
        }
        return drive;
    }

    /** Moves an item to the waste bin; "/.recycled/" empties the bin, a path in it is deleted for good. */
    private Answer doDelete(Call c) throws IOException {
        String key = Drive.key(c.param("orgresource"));
        if (key != null && (key + "/").equals(Drive.WASTE)) { // empty the waste bin (of the owner's drive)
            Drive bin = owner(c);
            for (Drive.Item item : bin.wasteItems()) {
                bin.remove(item);
            }
            return Xml.ok(null);
        }
        Drive.Item item = key == null ? null : drive.item(key);
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        if (item.href.equals("/")) {
            return Xml.error(17, "root folder");
        }
        if (Drive.inWaste(item.href)) {
            drive.remove(item);
            return Xml.ok(null);
        }
        if (item.protect || item.folder && drive.descendants(item).stream().anyMatch(i -> i.protect)) {
            return Xml.error(item.folder ? 6 : 7, "protected");
        }
        drive.toWaste(item);
        return Xml.ok(null);
    }

    /**
     * CheckUpload and DoUpload: dstresource is the full path of the file (DoUpload's arrives URL-encoded once more),
     * overwrite "T" replaces an unprotected file, keeping its former content as a version. Uploads start at 0.
     */
    private Answer upload(Call c, boolean store) throws IOException {
        String href = c.param("dstresource", "");
        if (!href.startsWith("/")) {
            href = URLDecoder.decode(href, StandardCharsets.UTF_8);
        }
        String key = Drive.key(href);
        if (key == null || key.equals("/") || Drive.inWaste(key)) {
            return Xml.error(16, "not a valid name");
        }
        Drive.Item parent = drive.item(Drive.parentOf(key));
        if (parent == null || !parent.folder) {
            return Xml.error(1, "parent folder not found");
        }
        Drive.Item existing = drive.item(key);
        if (existing != null && existing.folder) {
            return Xml.error(8, "a folder has this name");
        }
        if (existing != null && (existing.protect || !"T".equalsIgnoreCase(c.param("overwrite")))) {
            return exists(existing.protect ? 7 : 9, existing.href, existing);
        }
        long size = store ? (c.file == null ? 0 : c.file.length) : Call.toLong(c.param("uploadsize"));
        if (drive.usedSpace() + size - (existing == null ? 0 : existing.length()) > TOTAL_SPACE) {
            return Xml.error(3, "over quota");
        }
        if (!store) {
            return Xml.ok(new Xml().el("href", key).el("offset", 0));
        }
        if (c.file == null) {
            return Xml.error(3010, "no file");
        }
        Drive.Item item = drive.store(key, new ByteArrayInputStream(c.file), parseDate(c.param("getlastmodified")));
        return Xml.ok(propStat(new Xml(), item, null));
    }

    // --- download ---

    private Answer doDownload(Call c) throws IOException {
        String href = c.param("orgresource", "");
        Matcher m = THUMBNAIL_PATH.matcher(href);
        return m.matches() ? thumbnail(drive.byResourceNo(Long.parseLong(m.group(1))), m.group(2), m.group(3))
                : download(drive.item(href));
    }

    private Answer download(Drive.Item item) {
        if (item != null && item.encrypted()) {
            return Answer.status(422);
        }
        return item == null || item.folder ? Answer.status(404) : Answer.file(item.file);
    }

    // --- encryption (Crypto/*): a file locked with a password; its content is kept as it is ---

    /** encrypt null: checks the password of an encrypted file; true: encrypts a file; false: decrypts it. */
    private Answer crypto(Call c, Boolean encrypt) {
        Drive.Item item = drive.item(c.param("orgresource"));
        String password = c.param("password", "");
        if (item == null || item.folder) {
            return Xml.error(item == null ? 11 : 4000, "not a file");
        }
        String stored = drive.passwords.get(item.resourceNo);
        if (Boolean.TRUE.equals(encrypt)) {
            if (stored != null) {
                return Xml.error(4003, "already encrypted");
            }
            drive.passwords.put(item.resourceNo, password);
            return Xml.ok(null);
        }
        if (stored == null) {
            return Xml.error(4004, "not encrypted");
        }
        if (!stored.equals(password)) {
            return Xml.error(4001, "wrong password");
        }
        if (Boolean.FALSE.equals(encrypt)) {
            drive.passwords.remove(item.resourceNo);
        }
        return Xml.ok(null);
    }

    /** A stored image, scaled to fit 200 px ("thumbnail"), 1280 px ("thumbnail01") or whole ("origin"). */
    static Answer thumbnail(Drive.Item item, String kind, String format) throws IOException {
        BufferedImage image = item == null || item.folder ? null : ImageIO.read(item.file.toFile());
        if (image == null) {
            return Answer.status(404);
        }
        int max = kind.equals("thumbnail") ? 200 : kind.equals("thumbnail01") ? 1280 : Integer.MAX_VALUE;
        double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, format.equals("png") ? "png" : "jpg", bytes);
        return Answer.bytes(format.equals("png") ? "image/png" : "image/jpeg", bytes.toByteArray());
    }

    // --- the item as the app's PropStat reads it ---

    /** Writes one {@code <propstat>} (PropStat's elements); for a folder, its file and folder counts too. */
    Xml propStat(Xml x, Drive.Item item, String highlighted) throws IOException {
        return propStat(x, item, highlighted, null);
    }

    /** The same, with a body search's content around the match. */
    Xml propStat(Xml x, Drive.Item item, String highlighted, String content) throws IOException {
        itemProps(x.open("propstat").el("href", item.href).open("prop"), item);
        // a folder the account shares (Share)
        Share.Folder shared = item.folder ? Share.store(drive).byHref(drive, item.href) : null;
        x.el("sharedinfo", shared == null ? "F" : "N").el("ownership", "W");
        if (shared != null) {
            x.el("shareno", shared.no).el("root_shareno", shared.no).el("shareusercnt", shared.invited().size());
        }
        x.el("ownerid", account.userId).el("owneridx", account.userIdNo).el("owneridc", "1")
                .el("owner", account.displayName)
                .el("hilightfilename", highlighted);
        x.el("content", content);
        return counts(x, drive, item).close("prop").close("propstat");
    }

    /** The elements of an item's {@code <prop>} that the stored item alone gives (PropStat's names). */
    static Xml itemProps(Xml x, Drive.Item item) {
        return x.el("resourcetype", item.folder ? "collection" : "property")
                .el("resourceno", item.resourceNo)
                .el("getcontentlength", item.folder ? null : item.length())
                .el("creationdate", date(item.created))
                .el("getlastmodified", date(item.lastModified()))
                .el("lastaccessed", date(item.lastModified()))
                .el("protect", item.protect ? "Y" : "N")
                .el("thumbnail", THUMBNAIL.contains(item.extension()) ? "Y" : "N")
                .el("fileuploadstatus", item.encrypted() ? "2" : "1")
                .el("virusstatus", "N").el("copyright", "N").el("filelink", "N");
    }

    /** For a folder, the files and folders below it, at any depth. */
    static Xml counts(Xml x, Drive drive, Drive.Item item) throws IOException {
        if (item.folder) {
            List<Drive.Item> below = drive.descendants(item);
            x.el("totalfilecnt", below.stream().filter(i -> !i.folder).count())
                    .el("totalfoldercnt", below.stream().filter(i -> i.folder).count());
        }
        return x;
    }

    static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** A date as the app sends it (yyyy-MM-dd'T'HH:mm:ss+09:00, or +0900 on a JVM); 0 when absent or not readable. */
    static long parseDate(String s) {
        try {
            return s == null ? 0 : OffsetDateTime.parse(s, DATE_IN).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

}
