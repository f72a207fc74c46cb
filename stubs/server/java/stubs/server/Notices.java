package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the notice server that the notice stand-in (com.nhn.android.navernotice) asks (notice.url of
 * stubs.properties): the notices are the pages stored in {@code <dataDir>/notices/<id>.html} (title from
 * {@code <title>}, date from the file), the update offer is {@code <dataDir>/notices/update.json} if stored.
 * Open to anyone, as notices are.
 */
public final class Notices extends Family {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    public Notices(Account account, Drive drive) {
        super(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/notice/list.json", this::list);
        routes.put("/notice/view", c -> {
            Path page = dir().resolve(Long.parseLong(c.param("id", "0")) + ".html");
            return Files.isRegularFile(page) ? Answer.bytes("text/html; charset=utf-8", Files.readAllBytes(page)) : Answer.status(404);
        });
    }

    @Override
    protected boolean needsSignIn(String path) {
        return false;
    }

    private Path dir() {
        return drive.dataDir().resolve("notices");
    }

    /** {"notices":[{"id","title","date","url"}...], "update":{...}}, newest first. */
    private Answer list(Call c) throws IOException {
        List<String> notices = new ArrayList<>();
        if (Files.isDirectory(dir())) {
            try (Stream<Path> s = Files.list(dir())) {
                for (Path page : (Iterable<Path>) s.filter(p -> p.getFileName().toString().matches("\\d+\\.html"))
                        .sorted((a, b) -> Long.compare(id(b), id(a)))::iterator) {
                    Matcher m = TITLE.matcher(Files.readString(page, StandardCharsets.UTF_8));
                    String date = Instant.ofEpochMilli(Files.getLastModifiedTime(page).toMillis()).atZone(ZoneId.systemDefault())
                            .toLocalDate().toString();
                    notices.add("{\"id\":" + id(page) + ",\"title\":" + Json.quote(m.find() ? m.group(1).trim() : "") + ",\"date\":\""
                            + date + "\",\"url\":" + Json.quote("https://" + c.host() + "/notice/view?id=" + id(page)) + "}");
                }
            }
        }
        Path update = dir().resolve("update.json");
        return Answer.json("{\"notices\":[" + String.join(",", notices) + "]"
                + (Files.isRegularFile(update) ? ",\"update\":" + Files.readString(update, StandardCharsets.UTF_8).trim() : "") + "}");
    }

    private static long id(Path page) {
        String name = page.getFileName().toString();
        return Long.parseLong(name.substring(0, name.indexOf('.')));
    }
}
