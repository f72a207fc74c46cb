package stubs.server;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the music, video and document family: the music list with the tags of each file (read from its ID3
 * tags with mp3agic), song info and lyrics, videos by day, the video streaming URL with its player token, and the
 * document viewer page (viewer domain). Everything is computed from the stored drive; the plain video and document
 * lists are DriveFiles' (Get{Movie,Doc}ListAll). The streaming URL is the stored file's download URL (no transcoding
 * here), and the viewer page shows the document's name and size, and a text file's content.
 */
public final class Media extends Family {
    private static final Set<String> TEXT = Set.of("txt", "csv");

    public Media(Account account, Drive drive) {
        super(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/GetMusicListAll.ndrive", c -> musicList(c, false));
        routes.put("/GetMusicListAllCount.ndrive", c -> musicList(c, true));
        routes.put("/GetMusicInfo.ndrive", this::musicInfo);
        routes.put("/Share/GetMusicInfo.ndrive", this::musicInfo);
        routes.put("/GetMusicLyric.ndrive", this::musicLyric);
        routes.put("/Share/GetMusicLyric.ndrive", this::musicLyric);
        routes.put("/GetMovieDateListCount.ndrive", c -> Xml.ok(new Xml().el("datecount", videoDays().size())));
        routes.put("/GetMovieDateList.ndrive", this::videoDateList);
        routes.put("/GetVideoStreamingUrl.ndrive", this::streamingUrl);
        routes.put("/Share/GetVideoStreamingUrl.ndrive", this::streamingUrl);
        routes.put("/getToken.nhn", c -> Answer.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>SUCCESS</code><authKey>"
                + UUID.randomUUID() + "</authKey></result>"));
        routes.put("/viewer.nhn", this::viewer);
    }

    /** The tags of a stored mp3 file (ID3v2, else ID3v1); all null for another file or one without tags. */
    static final class Tags {
        String title;
        String artist;
        String album;
        String lyrics;

        static Tags of(Drive.Item item) {
            Tags tags = new Tags();
            if (!"mp3".equals(item.extension())) {
                return tags;
            }
            try {
                Mp3File mp3 = new Mp3File(item.file.toString());
                if (mp3.hasId3v2Tag()) {
                    ID3v2 tag = mp3.getId3v2Tag();
                    tags.title = tag.getTitle();
                    tags.artist = tag.getArtist();
                    tags.album = tag.getAlbum();
                    tags.lyrics = tag.getLyrics();
                } else if (mp3.hasId3v1Tag()) {
                    ID3v1 tag = mp3.getId3v1Tag();
                    tags.title = tag.getTitle();
                    tags.artist = tag.getArtist();
                    tags.album = tag.getAlbum();
                }
            } catch (Exception e) { // not a readable mp3: no tags
                return new Tags();
            }
            return tags;
        }
    }

    // --- music ---

    /** sort artist|album (by that tag, then title), crdate (creation), else name; order asc|desc. */
    private Answer musicList(Call c, boolean count) throws IOException {
        List<Drive.Item> files = DriveFiles.ofType(drive, DriveFiles.MUSIC);
        if (count) {
            return Xml.ok(new Xml().el("filecount", files.size()).el("count", files.size()));
        }
        Map<Drive.Item, Tags> tags = new HashMap<>();
        files.forEach(i -> tags.put(i, Tags.of(i)));
        Function<Drive.Item, String> title = i -> text(tags.get(i).title, i.name());
        Comparator<Drive.Item> by;
        switch (c.param("sort", "name")) {
            case "artist": by = Comparator.comparing((Drive.Item i) -> text(tags.get(i).artist, "")).thenComparing(title); break;
            case "album": by = Comparator.comparing((Drive.Item i) -> text(tags.get(i).album, "")).thenComparing(title); break;
            case "crdate": case "credate": by = Comparator.comparingLong((Drive.Item i) -> i.created).thenComparing(title); break;
            default: by = Comparator.comparing((Drive.Item i) -> i.name().toLowerCase());
        }
        files.sort("desc".equalsIgnoreCase(c.param("order")) ? by.reversed() : by);
        Xml x = new Xml();
        for (Drive.Item item : c.page(files)) {
            Tags t = tags.get(item);
            DriveFiles.itemProps(x.open("propstat").el("href", item.href).open("prop"), item)
                    .el("title", t.title).el("artist", t.artist).el("album", t.album)
                    .close("prop").close("propstat");
        }
        return Xml.ok(x);
    }

    private Answer musicInfo(Call c) {
        Drive.Item item = file(c);
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        Tags t = Tags.of(item);
        return Xml.ok(new Xml().el("resourceno", item.resourceNo).el("title", t.title).el("artist", t.artist).el("album", t.album));
    }

    /** The lyrics in the song's tags; LYRIC_NOT_EXIST (2050) when it has none. */
    private Answer musicLyric(Call c) {
        Drive.Item item = file(c);
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        String lyrics = Tags.of(item).lyrics;
        return lyrics == null || lyrics.isEmpty() ? Xml.error(2050, "no lyrics")
                : Xml.ok(new Xml().el("resourceno", item.resourceNo).el("lyric", lyrics));
    }

    // --- video ---

    /** The stored videos per day of their last change (the day the app groups them by), newest day first. */
    private TreeMap<LocalDate, Integer> videoDays() throws IOException {
        TreeMap<LocalDate, Integer> days = new TreeMap<>(Comparator.reverseOrder());
        for (Drive.Item item : DriveFiles.ofType(drive, DriveFiles.MOVIE)) {
            days.merge(Instant.ofEpochMilli(item.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate(), 1, Integer::sum);
        }
        return days;
    }

    private Answer videoDateList(Call c) throws IOException {
        Xml x = new Xml();
        for (Map.Entry<LocalDate, Integer> day : c.page(new ArrayList<>(videoDays().entrySet()))) {
            x.open("prop").el("date", day.getKey()).el("totalcount", day.getValue()).close("prop");
        }
        return Xml.ok(x);
    }

    /** The stored file's download URL on the host asked, for every quality. */
    private Answer streamingUrl(Call c) {
        Drive.Item item = file(c);
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        return Xml.ok(new Xml().el("streamingurl", "https://" + c.host() + "/DoDownload.ndrive?orgresource="
                + URLEncoder.encode(item.href, StandardCharsets.UTF_8)));
    }

    // --- document viewer ---

    /** The page of the document named by the url parameter (the app's download URL, with orgresource or subpath). */
    private Answer viewer(Call c) throws IOException {
        String url = c.param("url");
        Drive.Item item = null;
        if (url != null) {
            String query = URI.create(url).getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && (kv[0].equals("orgresource") || kv[0].equals("subpath"))) {
                    item = drive.item(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        if (item == null || item.folder) {
            return Answer.status(404);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Xml.escape(item.name())).append("</title></head><body><h1>").append(Xml.escape(item.name()))
                .append("</h1><p>").append(item.length()).append(" bytes, ").append(DriveFiles.date(item.lastModified())).append("</p>");
        if (TEXT.contains(item.extension())) {
            html.append("<pre>").append(Xml.escape(Files.readString(item.file, StandardCharsets.UTF_8))).append("</pre>");
        }
        return Answer.bytes("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // --- helpers ---

    /** The file a request names by resourceno, else by orgresource. */
    private Drive.Item file(Call c) {
        String no = c.param("resourceno");
        Drive.Item item = no != null && no.matches("\\d+") ? drive.byResourceNo(Long.parseLong(no)) : drive.item(c.param("orgresource", ""));
        return item == null || item.folder ? null : item;
    }

    private static String text(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
