package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The account's drive as the server stand-in keeps it: a folder on disk. {@code files/} holds the drive ("/" is
 * files/ itself), {@code waste/<resourceno>/<name>} the waste bin ("/.recycled/"), {@code versions/<resourceno>/<n>}
 * the earlier contents of overwritten files, and {@code drive.properties} what the files can't hold: each item's
 * resource number, protect mark, creation time and version, keyed by its path.
 */
public final class Drive {
    public static final String WASTE = "/.recycled/";
    private static final String NEXT = "#next";

    private final Path dataDir;
    private final Path files;
    private final Path waste;
    private final Path versions;
    private final Path metaFile;
    private final Properties meta = new Properties();
    /** The passwords of the encrypted files, by resource number (kept in memory). */
    final Map<Long, String> passwords = new ConcurrentHashMap<>();

    /** One stored file or folder. A folder's href ends in "/". */
    public final class Item {
        public final String href;
        public final Path file;
        public final boolean folder;
        public final long resourceNo;
        public final boolean protect;
        public final long created;
        public final int version;

        private Item(String key, Path file, String[] m) {
            this.file = file;
            this.folder = Files.isDirectory(file);
            this.href = folder && !key.endsWith("/") ? key + "/" : key;
            this.resourceNo = Long.parseLong(m[0]);
            this.protect = "Y".equals(m[1]);
            this.created = Long.parseLong(m[2]);
            this.version = Integer.parseInt(m[3]);
        }

        public String name() {
            String s = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
            return s.substring(s.lastIndexOf('/') + 1);
        }

        public String extension() {
            String name = name();
            int dot = name.lastIndexOf('.');
            return folder || dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        }

        public long length() {
            try {
                return folder ? 0 : Files.size(file);
            } catch (IOException e) {
                return 0;
            }
        }

        public long lastModified() {
            try {
                return Files.getLastModifiedTime(file).toMillis();
            } catch (IOException e) {
                return created;
            }
        }

        /** The path of the folder that holds this item, ending in "/". */
        public String parent() {
            return parentOf(key(href));
        }

        /** True for a file locked with a password (Crypto/Encryption). */
        public boolean encrypted() {
            return passwords.containsKey(resourceNo);
        }
    }

    /** An earlier or the current content of a file. */
    public static final class Version {
        public final int key;
        public final Path file;

        Version(int key, Path file) {
            this.key = key;
            this.file = file;
        }
    }

    private Drive(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.files = dataDir.resolve("files");
        this.waste = dataDir.resolve("waste");
        this.versions = dataDir.resolve("versions");
        this.metaFile = dataDir.resolve("drive.properties");
        Files.createDirectories(files);
        Files.createDirectories(waste);
        Files.createDirectories(versions);
        meta.setProperty(NEXT, "1000");
        save();
    }

    /** Empties dataDir (only a folder that is empty or was a drive before), then copies each seed's content into "/". */
    public static Drive create(Path dataDir, List<Path> seeds) throws IOException {
        if (Files.isDirectory(dataDir)) {
            try (Stream<Path> s = Files.list(dataDir)) {
                if (s.findAny().isPresent() && !Files.exists(dataDir.resolve("drive.properties"))) {
                    throw new IOException(dataDir + " is not a drive folder; refusing to empty it");
                }
            }
            deleteTree(dataDir);
        }
        Drive drive = new Drive(dataDir);
        for (Path seed : seeds) {
            if (Files.isDirectory(seed)) {
                copyTree(seed, drive.files);
            } else {
                Files.copy(seed, drive.files.resolve(seed.getFileName().toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return drive;
    }

    /** The folder other families may keep their own stored data in. */
    public Path dataDir() {
        return dataDir;
    }

    /** The item at href (with or without the folder's "/"), or null when it doesn't exist or the path is not valid. */
    public synchronized Item item(String href) {
        String key = key(href);
        if (key == null) {
            return null;
        }
        Path file = fileOf(key);
        return Files.exists(file) ? item(key, file) : null;
    }

    public synchronized Item byResourceNo(long resourceNo) {
        for (String key : meta.stringPropertyNames()) {
            if (!key.equals(NEXT) && Long.parseLong(meta.getProperty(key).split("\t")[0]) == resourceNo) {
                return item(key);
            }
        }
        return null;
    }

    public synchronized List<Item> children(Item folder) throws IOException {
        List<Item> items = new ArrayList<>();
        try (Stream<Path> s = Files.list(folder.file)) {
            for (Path p : (Iterable<Path>) s.sorted()::iterator) {
                items.add(item(hrefOf(p), p));
            }
        }
        return items;
    }

    /** Every item below folder, at any depth. */
    public synchronized List<Item> descendants(Item folder) throws IOException {
        List<Item> items = new ArrayList<>();
        try (Stream<Path> s = Files.walk(folder.file)) {
            for (Path p : (Iterable<Path>) s.sorted()::iterator) {
                if (!p.equals(folder.file)) {
                    items.add(item(hrefOf(p), p));
                }
            }
        }
        return items;
    }

    /** Items in the waste bin, each as "/.recycled/{resourceno}/{name}". */
    public synchronized List<Item> wasteItems() throws IOException {
        List<Item> items = new ArrayList<>();
        try (Stream<Path> s = Files.list(waste)) {
            for (Path box : (Iterable<Path>) s.sorted()::iterator) {
                try (Stream<Path> inner = Files.list(box)) {
                    inner.forEach(p -> items.add(item(hrefOf(p), p)));
                }
            }
        }
        return items;
    }

    /** Bytes held by the drive and its waste bin. */
    public synchronized long usedSpace() throws IOException {
        return size(files) + size(waste);
    }

    public synchronized long wasteSize() throws IOException {
        return size(waste);
    }

    /** True for the waste bin's paths ("/.recycled/..."). */
    public static boolean inWaste(String href) {
        return (href + "/").startsWith(WASTE);
    }

    private static long size(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }

    public synchronized Item makeFolder(String href) throws IOException {
        Files.createDirectory(fileOf(key(href)));
        return item(href);
    }

    /**
     * Stores bytes at href with the given modification time (0: now). An existing file keeps its resource number;
     * its former content becomes an earlier version.
     */
    public synchronized Item store(String href, InputStream content, long lastModified) throws IOException {
        String key = key(href);
        Path file = fileOf(key);
        if (Files.isRegularFile(file)) {
            Item old = item(key, file);
            Path dir = versions.resolve(Long.toString(old.resourceNo));
            Files.createDirectories(dir);
            Files.move(file, dir.resolve(Integer.toString(old.version)));
            String[] m = meta.getProperty(key).split("\t", -1);
            m[3] = Integer.toString(old.version + 1);
            meta.setProperty(key, String.join("\t", m));
            save();
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            content.transferTo(out);
        }
        Item item = item(key, file);
        if (lastModified > 0) {
            Files.setLastModifiedTime(file, FileTime.fromMillis(lastModified));
        }
        return item;
    }

    /** The current content first, then the earlier ones, newest first. */
    public synchronized List<Version> versions(Item item) throws IOException {
        List<Version> list = new ArrayList<>();
        list.add(new Version(item.version, item.file));
        Path dir = versions.resolve(Long.toString(item.resourceNo));
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.map(p -> new Version(Integer.parseInt(p.getFileName().toString()), p))
                        .sorted(Comparator.comparingInt((Version v) -> v.key).reversed()).forEach(list::add);
            }
        }
        return list;
    }

    /** Copies src (a whole folder with its content) to dstHref, which must not exist; the copies get new numbers. */
    public synchronized Item copy(Item src, String dstHref) throws IOException {
        Path dst = fileOf(key(dstHref));
        if (src.folder) {
            Files.createDirectory(dst);
            copyTree(src.file, dst);
        } else {
            Files.copy(src.file, dst, StandardCopyOption.COPY_ATTRIBUTES);
        }
        return item(dstHref);
    }

    /** Moves or renames src to dstHref, which must not exist; items keep their numbers and marks. */
    public synchronized Item move(Item src, String dstHref) throws IOException {
        String to = key(dstHref);
        Files.move(src.file, fileOf(to));
        rekey(key(src.href), to);
        return item(to);
    }

    /** Moves item into the waste bin. */
    public synchronized Item toWaste(Item item) throws IOException {
        String to = WASTE + item.resourceNo + "/" + item.name();
        Path box = waste.resolve(Long.toString(item.resourceNo));
        Files.createDirectories(box);
        Files.move(item.file, box.resolve(item.name()));
        rekey(key(item.href), key(to));
        return item(to);
    }

    /** Deletes item for good, with its versions and stored marks (for a waste bin item, its box too). */
    public synchronized void remove(Item item) throws IOException {
        List<Item> gone = new ArrayList<>(item.folder ? descendants(item) : List.of());
        gone.add(item);
        for (Item i : gone) {
            deleteTree(versions.resolve(Long.toString(i.resourceNo)));
            meta.remove(key(i.href));
        }
        deleteTree(item.file);
        if (item.file.getParent().getParent().equals(waste)) {
            deleteTree(item.file.getParent());
        }
        save();
    }

    public synchronized void setProtect(Item item, boolean protect) throws IOException {
        String key = key(item.href);
        String[] m = meta.getProperty(key).split("\t", -1);
        m[1] = protect ? "Y" : "N";
        meta.setProperty(key, String.join("\t", m));
        save();
    }

    /**
     * The canonical form of a drive path: leading "/", no trailing "/" (except the root), no empty, "." or ".."
     * segments. Null when the path is not valid.
     */
    public static String key(String href) {
        if (href == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : href.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..") || part.indexOf('\0') >= 0) {
                return null;
            }
            sb.append('/').append(part);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** The folder part of a canonical path, ending in "/". */
    public static String parentOf(String key) {
        return key.substring(0, key.lastIndexOf('/') + 1);
    }

    private Path fileOf(String key) {
        if (inWaste(key)) {
            String rest = key.length() <= WASTE.length() ? "" : key.substring(WASTE.length());
            return rest.isEmpty() ? waste : waste.resolve(rest);
        }
        return key.equals("/") ? files : files.resolve(key.substring(1));
    }

    private String hrefOf(Path p) {
        if (p.startsWith(waste)) {
            return WASTE + waste.relativize(p).toString().replace('\\', '/');
        }
        String rel = files.relativize(p).toString().replace('\\', '/');
        return "/" + rel;
    }

    /** The item for a stored file; the first sight of a file gives it a resource number. */
    private Item item(String href, Path file) {
        String key = key(href);
        String m = meta.getProperty(key);
        if (m == null) {
            long next = Long.parseLong(meta.getProperty(NEXT));
            long created;
            try {
                created = Files.getLastModifiedTime(file).toMillis();
            } catch (IOException e) {
                created = System.currentTimeMillis();
            }
            m = next + "\tN\t" + created + "\t1";
            meta.setProperty(NEXT, Long.toString(next + 1));
            meta.setProperty(key, m);
            save();
        }
        return new Item(key, file, m.split("\t", -1));
    }

    private void rekey(String from, String to) {
        for (String key : meta.stringPropertyNames()) {
            if (key.equals(from) || key.startsWith(from.equals("/") ? "/" : from + "/")) {
                String value = meta.getProperty(key);
                meta.remove(key);
                meta.setProperty(to + key.substring(from.length()), value);
            }
        }
        save();
    }

    private void save() {
        try (OutputStream out = Files.newOutputStream(metaFile)) {
            meta.store(out, "server stand-in: resource number, protect, created, version");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s.sorted()::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
