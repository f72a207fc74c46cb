package stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the notification calls of the EMS family (the /api/noti/ paths of constants/apis/EMSAPIs; JSON as
 * {@link Ems} answers, read by the app's data/model/alarm classes). A user's notifications are computed from what the
 * stand-in holds: each invitation to a shared folder ({@link Share}) is a notification of the invited user, each
 * accepted invitation one of the folder's owner. The user of a request is its {@code userid} parameter. What a user
 * deleted is kept in memory for the server's life.
 */
public final class Notifications extends Family {
    /** Categories, as the app's constants/AlarmConstants numbers them. */
    static final int SHARE_ACCEPT = 1;
    static final int SHARE_INVITE = 4;

    /** One notification; key is its messageTimeKey (time first, so keys sort as the list does). */
    static final class Entry {
        final String key;
        final int catId;
        final long time;
        final String title;
        final String message;
        final String url;

        Entry(int catId, long time, long shareNo, long inviteNo, String title, String message, String url) {
            this.key = String.format("%013d-%d-%d-%d", time, catId, shareNo, inviteNo);
            this.catId = catId;
            this.time = time;
            this.title = title;
            this.message = message;
            this.url = url;
        }
    }

    /** Newest first. */
    private static final Comparator<Entry> ORDER = Comparator.comparing((Entry e) -> e.key).reversed();

    private static final Map<Drive, Map<String, Set<String>>> DELETED = new WeakHashMap<>();

    /** The keys each user deleted. */
    private final Map<String, Set<String>> deleted;

    public Notifications(Account account, Drive drive) {
        super(account, drive);
        synchronized (DELETED) {
            deleted = DELETED.computeIfAbsent(drive, d -> new HashMap<>());
        }
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/api/noti/appRetrieveIntegratedNoti.nhn", this::list);
        routes.put("/api/noti/appReadSingleNoti.nhn", c -> entry(c) == null ? error() : Json.ok(new Json()));
        routes.put("/api/noti/appDeleteSingleNoti.nhn", this::deleteSingle);
        routes.put("/api/noti/appDeleteAllReadNoti.nhn", this::deleteAll);
    }

    @Override
    protected Answer notSignedIn() {
        return Json.error(2002, "invalid cookie");
    }

    /** The user's notifications, newest first, without those the user deleted. */
    List<Entry> entries(String user) {
        List<Entry> list = new ArrayList<>();
        Share.Store store = Share.store(drive);
        synchronized (store) {
            for (Share.Folder f : store.folders) {
                if (f.isGroup()) {
                    continue;
                }
                Share.Member invited = f.member(user);
                if (invited != null) {
                    list.add(new Entry(SHARE_INVITE, invited.inviteDate, f.no, invited.inviteNo, f.ownerName,
                            f.ownerName + " invited you to the shared folder " + f.name() + ".", url(f, "/")));
                }
                if (f.ownerId.equals(user)) {
                    for (Share.Member m : f.members) {
                        if (m.status.equals(Share.ACCEPT)) {
                            String name = Share.empty(m.nickName) ? m.address() : m.nickName;
                            list.add(new Entry(SHARE_ACCEPT, m.acceptDate, f.no, m.inviteNo, name,
                                    name + " joined the shared folder " + f.name() + ".", url(f, f.href)));
                        }
                    }
                }
            }
        }
        synchronized (deleted) {
            Set<String> gone = deleted.getOrDefault(user, Set.of());
            list.removeIf(e -> gone.contains(e.key));
        }
        list.sort(ORDER);
        return list;
    }

    private String url(Share.Folder f, String path) {
        return "https://" + account.setting("server.cmsDomain", "cms.drive.zalvirix.com") + "/share?ownerid=" + encode(f.ownerId)
                + "&owneridx=" + encode(f.ownerIdx) + "&shareno=" + f.no + "&path=" + encode(path);
    }

    /** A page of pageSize entries, or those after messageTimeKey when pagingMode is "next". */
    private Answer list(Call c) {
        List<Entry> all = entries(user(c));
        String after = c.param("messageTimeKey");
        int from = 0;
        if (after != null && "next".equals(c.param("pagingMode"))) {
            while (from < all.size() && all.get(from).key.compareTo(after) >= 0) {
                from++;
            }
        }
        int to = Math.min(all.size(), from + Math.max(1, c.intParam("pageSize", 20)));
        List<Json> messages = new ArrayList<>();
        for (Entry e : all.subList(from, to)) {
            messages.add(new Json().put("serviceId", "ndrive").put("catId", e.catId).put("messageTimeKey", e.key)
                    .put("title", e.title).put("message", e.message).put("ago", ago(e.time)).put("createTime", e.time)
                    .put("url", e.url).put("murl", e.url));
        }
        boolean more = to < all.size();
        return Json.ok(new Json().put("next", Boolean.toString(more)).put("nextKey", more ? all.get(to - 1).key : "")
                .put("messageList", messages));
    }

    private Entry entry(Call c) {
        for (Entry e : entries(user(c))) {
            if (e.key.equals(c.param("messageTimeKey"))) {
                return e;
            }
        }
        return null;
    }

    private Answer deleteSingle(Call c) {
        Entry e = entry(c);
        if (e == null) {
            return error();
        }
        synchronized (deleted) {
            deleted.computeIfAbsent(user(c), u -> new HashSet<>()).add(e.key);
        }
        return Json.ok(new Json());
    }

    private Answer deleteAll(Call c) {
        List<Entry> all = entries(user(c));
        synchronized (deleted) {
            Set<String> gone = deleted.computeIfAbsent(user(c), u -> new HashSet<>());
            for (Entry e : all) {
                gone.add(e.key);
            }
        }
        return Json.ok(new Json());
    }

    private static Answer error() {
        return Json.error(1, "no such notification");
    }

    /** The relative time the list shows for a notification of the last day. */
    private static String ago(long time) {
        long minutes = Math.max(0, System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "just now";
        }
        return minutes < 60 ? minutes + " min ago" : minutes < 24 * 60 ? minutes / 60 + " h ago" : minutes / (24 * 60) + " d ago";
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
