package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the together (group album) API family: the /ndrivemobileapps/nphoto/*.json paths of
 * api/TogetherNphotoApis on the photo domain that the together tests call (the works build sets no photo domain, so
 * only they reach it), and the images it hands out (covers, profiles, stickers, downloads under /together/, and the
 * thumbnails of posted photos by image id on the thumbnail domain). Answers are JSON as the models of
 * data/model/together read them ({"resultcode":0,"message":...,"resultvalue":{...}}).
 *
 * <p>It keeps the account's groups, members, contents, photos and comments in memory for the server's lifetime; the
 * photos posted to a group are copied under dataDir/together, so they stay when the drive's files change. Group ids
 * are negative, as the app keeps only those. The stand-in has one real account: invited contacts join at once as
 * members without a drive.
 */
public final class Together extends Family {
    static final String API = "/ndrivemobileapps/nphoto/";
    static final String FILES = "/together/";

    /** Result codes of the nphoto server, as ui/dialog/ErrorDialogHelper names them. */
    static final int NO_LOGIN_COOKIE = 201;
    static final int NOT_GROUP_USER = 210;
    static final int BANISHED_USER = 211;
    static final int INVALID_PARAMETER = 306;
    static final int NO_GROUP = 315;
    static final int INVALID_NAME = 333;
    static final int MAX_IMAGE_COUNT = 369;
    static final int NOT_ADDABLE = 410;

    static final int MAX_IMAGES = 100;
    static final int STICKER_VERSION = 1;
    static final String[] STICKER_PACKAGES = {"basic", "animal"};
    static final int STICKERS_PER_PACKAGE = 8;

    private final Path store;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private int nextGroupId = -1;
    private long nextContentId = 1;
    private long nextCommentId = 1;
    private long nextUserIdx;
    private final User me;

    /** A person in the groups: the account, or a contact it invited. */
    static final class User {
        long idx;
        String id;
        String nickName;
    }

    static final class Member {
        User user;
        long joined;
        long access;
    }

    static final class Group {
        int id;
        String name;
        int skinType;
        int coverType;
        int coverVersion;
        long owner;
        String key;
        long updated;
        final List<Member> members = new ArrayList<>();
        final Set<Long> banned = new HashSet<>();
        final List<Content> contents = new ArrayList<>();
    }

    /** A post: text (T), one photo (I), several photos (C) or a join/leave notice (S); a C post's photos are I children. */
    static final class Content {
        long id;
        long parentId;
        String type;
        String text;
        User owner;
        long created;
        long updated;
        Photo photo;
        String notice;
        final List<Content> children = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        List<Content> photos() {
            List<Content> list = new ArrayList<>();
            if (photo != null) {
                list.add(this);
            }
            list.addAll(children);
            return list;
        }
    }

    static final class Photo {
        long imageId;
        String name;
        Path file;
        int width;
        int height;
        String token;
    }

    static final class Comment {
        long id;
        User user;
        long date;
        String text;
        String stickerId;
    }

    public Together(Account account, Drive drive) {
        super(account, drive);
        store = drive.dataDir().resolve("together");
        me = new User();
        me.idx = Long.parseLong(account.userIdNo);
        me.id = account.userId;
        me.nickName = account.displayName;
        users.put(me.idx, me);
        nextUserIdx = me.idx + 100000;
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        api(routes, "shareGroup_getGroupList.json", this::groupList);
        api(routes, "shareGroup_createGroup.json", this::createGroup);
        api(routes, "shareGroup_modifyGroupName.json", this::modifyGroupName);
        api(routes, "shareGroup_addUser.json", this::addUser);
        api(routes, "shareGroupURL_generateUrl.json", this::generateUrl);
        api(routes, "shareGroup_getPushConfig.json", this::pushConfig);
        api(routes, "shareGroup_getRecommendSendGift.json", this::recommendSendGift);
        api(routes, "shareGroup_addImage.json", this::addImage);
        api(routes, "shareGroupManagerInfo_getList.json", this::contentList);
        api(routes, "member_getAllMember.json", this::members);
        api(routes, "member_leaveGroup.json", this::leaveGroup);
        api(routes, "member_banMember.json", this::banMember);
        api(routes, "member_adjustRecentAccessHistory.json", this::adjustAccess);
        api(routes, "content_writeContent.json", this::writeContent);
        api(routes, "content_deleteContent.json", this::deleteContent);
        api(routes, "content_getAllImages.json", this::allImages);
        api(routes, "content_getAlbumImages.json", this::albumImages);
        api(routes, "content_getInfo.json", this::contentInfo);
        api(routes, "comment_register.json", this::writeComment);
        api(routes, "comment_getList.json", this::commentList);
        routes.put(FILES + "*", call -> {
            synchronized (this) {
                return file(call);
            }
        });
        // the thumbnail domain's "/<imageId>?type=..&t=.." (TogetherListPresenter.getThumbnailUrl); other paths 404
        routes.put("/*", call -> {
            synchronized (this) {
                Photo photo = call.path.matches("/\\d+") ? storedPhoto(Long.parseLong(call.path.substring(1))) : null;
                return photo == null || !account.isSignedIn(call.header("Cookie")) ? Answer.status(404) : image(photo.file);
            }
        });
    }

    @Override
    protected Answer notSignedIn() {
        return Json.error(NO_LOGIN_COOKIE, "no login cookie");
    }

    /** The catch-all "/*" answers unknown paths 404 with or without the cookie (it checks the cookie itself). */
    @Override
    protected boolean needsSignIn(String path) {
        return !"/*".equals(path);
    }

    private interface Api {
        Answer handle(Call call) throws IOException, Failure;
    }

    /** A request the server refuses with one of its result codes. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void api(Map<String, Handler> routes, String name, Api api) {
        routes.put(API + name, call -> {
            synchronized (this) {
                try {
                    return api.handle(call);
                } catch (Failure f) {
                    return Json.error(f.code, f.getMessage());
                }
            }
        });
    }

    // ---- groups

    private Answer groupList(Call call) {
        List<Group> mine = new ArrayList<>();
        for (Group g : groups.values()) {
            if (member(g, me) != null) {
                mine.add(g);
            }
        }
        mine.sort((a, b) -> Long.compare(b.updated, a.updated));
        List<Json> list = new ArrayList<>();
        for (Group g : page(mine, call.intParam("startIndex", 0), call.intParam("displayCount", mine.size()))) {
            list.add(new Json().put("groupId", g.id).put("groupName", g.name).put("updateCount", updateCount(g))
                    .put("coverUrl", coverUrl(call, g)).put("skinType", g.skinType));
        }
        return Json.ok(new Json().put("totalCount", mine.size()).put("groupList", list));
    }

    private Answer createGroup(Call call) throws IOException, Failure {
        String name = name(call.param("groupName"));
        Group g = new Group();
        g.id = nextGroupId--;
        g.name = name;
        g.skinType = 1 + (-g.id - 1) % 8;
        g.owner = me.idx;
        g.key = token();
        g.updated = System.currentTimeMillis();
        setCover(g, call);
        Member m = new Member();
        m.user = me;
        m.joined = g.updated;
        m.access = g.updated;
        g.members.add(m);
        groups.put(g.id, g);
        return Json.ok(new Json().put("groupId", g.id).put("coverUrl", coverUrl(call, g)));
    }

    private Answer modifyGroupName(Call call) throws Failure {
        Group g = myGroup(call);
        g.name = name(call.param("groupName"));
        return Json.ok(null);
    }

    /** type D: a default cover, by its number (coverType). */
    private void setCover(Group g, Call call) throws Failure {
        String type = call.param("type", "D");
        if (!"D".equals(type)) {
            throw new Failure(INVALID_PARAMETER, "unknown cover type " + type);
        }
        g.coverType = call.intParam("coverType", 1);
        g.coverVersion++;
    }

    // ---- members

    private Answer members(Call call) throws Failure {
        Group g = myGroup(call);
        List<Member> list = new ArrayList<>(g.members);
        Member mine = member(g, me);
        list.remove(mine);
        list.sort((a, b) -> Long.compare(a.joined, b.joined));
        list.add(0, mine);
        List<Json> out = new ArrayList<>();
        for (Member m : list) {
            out.add(new Json().put("nickName", m.user.nickName).put("userIdx", m.user.idx)
                    .put("profileImageUrl", profileUrl(call, m.user)).put("userId", m.user.id)
                    .put("accessDate", date(m.access)).put("updateDate", date(m.joined))
                    .put("bannable", g.owner == me.idx && m.user != me));
        }
        return Json.ok(new Json().put("memberList", out));
    }

    /** Each user is ":contact:N" (a phone number or an e-mail address); the contact joins the group. */
    private Answer addUser(Call call) throws Failure {
        Group g = myGroup(call);
        List<String> values = call.params("user");
        if (values.isEmpty()) {
            throw new Failure(INVALID_PARAMETER, "no user");
        }
        for (String value : values) {
            String[] parts = value.split(":");
            String contact = parts.length > 1 ? parts[1] : "";
            if (contact.isEmpty()) {
                throw new Failure(INVALID_PARAMETER, "invalid user " + value);
            }
            User user = null;
            for (User u : users.values()) {
                if (contact.equalsIgnoreCase(u.id)) {
                    user = u;
                }
            }
            if (user == null) {
                user = new User();
                user.idx = nextUserIdx++;
                user.id = contact;
                user.nickName = contact.contains("@") ? contact.substring(0, contact.indexOf('@')) : contact;
                users.put(user.idx, user);
            }
            if (member(g, user) == null) {
                g.banned.remove(user.idx);
                join(g, user);
            }
        }
        return Json.ok(null);
    }

    private Answer generateUrl(Call call) throws Failure {
        Group g = myGroup(call);
        String url = "https://" + call.host() + FILES + "invite?groupId=" + g.id + "&key=" + g.key;
        return Json.ok(new Json().put("url", url).put("coverUrl", coverUrl(call, g)));
    }

    private Answer leaveGroup(Call call) throws Failure {
        Group g = myGroup(call);
        g.members.remove(member(g, me));
        if (g.members.isEmpty()) {
            groups.remove(g.id);
        } else {
            if (g.owner == me.idx) {
                g.owner = g.members.get(0).user.idx;
            }
            notice(g, me, "LEAVE", me.nickName + " left the group.");
        }
        return Json.ok(null);
    }

    private Answer banMember(Call call) throws Failure {
        Group g = myGroup(call);
        long idx = call.intParam("banUserIdx", 0);
        Member m = null;
        for (Member each : g.members) {
            if (each.user.idx == idx) {
                m = each;
            }
        }
        if (g.owner != me.idx || m == null || m.user == me) {
            throw new Failure(INVALID_PARAMETER, "cannot ban " + idx);
        }
        g.members.remove(m);
        g.banned.add(idx);
        return Json.ok(null);
    }

    private Answer adjustAccess(Call call) throws Failure {
        Group g = myGroup(call);
        member(g, me).access = System.currentTimeMillis();
        return Json.ok(null);
    }

    // ---- push settings and the gift banner

    /** Nothing is blocked: the works build changes no push setting of the groups. */
    private Answer pushConfig(Call call) throws Failure {
        if (call.param("groupId") != null) {
            myGroup(call);
        }
        return Json.ok(new Json().put("blockedGroup", List.of()).put("blockedPushType", List.of()));
    }

    /** Recommends the account itself once its drive is 90% full; the invited contacts have no drive. */
    private Answer recommendSendGift(Call call) throws IOException, Failure {
        myGroup(call);
        boolean full = drive.usedSpace() * 10 >= DriveFiles.TOTAL_SPACE * 9;
        User user = full ? me : null;
        return Json.ok(new Json().put("userIdx", user == null ? 0 : user.idx).put("userId", user == null ? null : user.id)
                .put("nickname", user == null ? null : user.nickName)
                .put("profileUrl", user == null ? null : profileUrl(call, user)));
    }

    // ---- contents

    /**
     * Adds photos as one post: files of the drive (fileId "resourceNo:userIdx"), or the photos of another group's
     * post (ownerGroupId, contentId) less excludeFileId. Options: groupId, title.
     */
    private Answer addImage(Call call) throws IOException, Failure {
        Group g = myGroup(call);
        List<Photo> photos = new ArrayList<>();
        if (call.param("ownerGroupId") != null) {
            Group source = member(call.intParam("ownerGroupId", 0));
            Content post = content(source, parseLong(call.param("contentId")));
            Set<Long> excluded = new HashSet<>();
            for (String id : call.params("excludeFileId")) {
                excluded.add(parseLong(id.split(":")[0]));
            }
            for (Content c : post.photos()) {
                if (!excluded.contains(c.photo.imageId)) {
                    photos.add(c.photo);
                }
            }
        } else if (!call.params("sourceAlbumId").isEmpty()) {
            throw new Failure(NOT_ADDABLE, "albums are not kept by this stand-in");
        } else {
            for (String id : call.params("fileId")) {
                photos.add(photo(driveImage(id)));
            }
        }
        if (photos.isEmpty()) {
            throw new Failure(NOT_ADDABLE, "no photo to add");
        }
        if (photos.size() > MAX_IMAGES) {
            throw new Failure(MAX_IMAGE_COUNT, "at most " + MAX_IMAGES + " photos");
        }
        Content post = post(g, photos.size() == 1 ? "I" : "C", call.param("title", ""));
        if (photos.size() == 1) {
            post.photo = photos.get(0);
        } else {
            for (Photo p : photos) {
                Content child = new Content();
                child.id = nextContentId++;
                child.parentId = post.id;
                child.type = "I";
                child.text = "";
                child.owner = me;
                child.created = post.created;
                child.updated = post.created;
                child.photo = p;
                post.children.add(child);
            }
        }
        return Json.ok(new Json().put("groupId", g.id).put("count", photos.size()));
    }

    private Answer contentList(Call call) throws Failure {
        Group g = myGroup(call);
        List<Content> list = new ArrayList<>(g.contents);
        list.sort((a, b) -> Long.compare(b.updated, a.updated));
        int previews = call.intParam("imageCount", 6);
        List<Json> out = new ArrayList<>();
        for (Content c : page(list, call.intParam("startIndex", 0), call.intParam("displayCount", list.size()))) {
            List<Json> preview = new ArrayList<>();
            for (Content p : page(c.photos(), 0, previews)) {
                preview.add(new Json().put("userIdx", p.owner.idx).put("contentId", p.id).put("imageId", p.photo.imageId)
                        .put("fileId", fileId(p)).put("createDate", date(p.created)).put("updateDate", date(p.updated))
                        .put("viewHeight", p.photo.height).put("viewWidth", p.photo.width).put("token", "")
                        .put("idcNo", 0));
            }
            Json item = new Json().put("groupId", g.id).put("contentId", c.id).put("parentContentId", c.parentId)
                    .put("count", c.photos().size()).put("userIdx", c.owner.idx).put("contentType", c.type)
                    .put("update", date(c.updated)).put("userId", c.owner.id).put("userNickName", c.owner.nickName)
                    .put("profileImageUrl", profileUrl(call, c.owner)).put("text", c.text)
                    .put("nocache", Long.toString(c.updated)).put("previewImageList", preview)
                    .put("commentList", comments(call, c, Long.MAX_VALUE, 3)).put("commentsTotalCount", c.comments.size());
            if (c.notice != null) {
                item.put("context", new Json().put("id", c.notice).put("title", g.name).put("memberCount", g.members.size())
                        .put("imageCount", imageCount(g)).put("contentCount", g.contents.size()).put("nickName", c.owner.nickName));
            }
            out.add(item);
        }
        return Json.ok(new Json().put("coverUrl", coverUrl(call, g)).put("groupName", g.name).put("contentsList", out)
                .put("totalCount", list.size()));
    }

    private Answer writeContent(Call call) throws Failure {
        Group g = myGroup(call);
        String text = call.param("contentText", "");
        if (text.isBlank()) {
            throw new Failure(INVALID_PARAMETER, "empty text");
        }
        return Json.ok(new Json().put("contentId", post(g, "T", text).id));
    }

    /** Deletes posts, or single photos of a post; only the account's own. A post left without photos goes too. */
    private Answer deleteContent(Call call) throws Failure {
        Group g = myGroup(call);
        List<Content> found = new ArrayList<>();
        for (String id : call.params("contentId")) {
            Content c = content(g, parseLong(id));
            if (c.owner != me) {
                throw new Failure(INVALID_PARAMETER, "not your post");
            }
            found.add(c);
        }
        if (found.isEmpty()) {
            throw new Failure(INVALID_PARAMETER, "no content");
        }
        for (Content c : found) {
            if (c.parentId == 0) {
                g.contents.remove(c);
            } else {
                Content parent = content(g, c.parentId);
                parent.children.remove(c);
                if (parent.children.isEmpty()) {
                    g.contents.remove(parent);
                }
            }
        }
        return Json.ok(null);
    }

    private Answer allImages(Call call) throws Failure {
        Group g = myGroup(call);
        List<Content> photos = new ArrayList<>();
        List<Content> posts = new ArrayList<>(g.contents);
        posts.sort((a, b) -> Long.compare(b.created, a.created));
        for (Content c : posts) {
            photos.addAll(c.photos());
        }
        int start = call.intParam("startIndex", 0);
        List<Json> out = new ArrayList<>();
        for (Content p : page(photos, start, call.intParam("displayCount", photos.size()))) {
            out.add(photoJson(call, g, p, false).put("clusterYN", "N"));
        }
        return Json.ok(new Json().put("groupId", g.id).put("contentsList", out).put("startIndex", start)
                .put("displayCount", out.size()).put("totalCount", photos.size()));
    }

    private Answer albumImages(Call call) throws Failure {
        Group g = myGroup(call);
        Content c = content(g, parseLong(call.param("contentId")));
        List<Content> photos = c.photos();
        List<Json> out = new ArrayList<>();
        for (Content p : page(photos, call.intParam("startIndex", 0), call.intParam("displayCount", photos.size()))) {
            out.add(photoJson(call, g, p, true));
        }
        return Json.ok(new Json().put("groupId", g.id).put("contentType", c.type).put("clusterYN", "N")
                .put("contentTitle", c.text).put("contentsList", out).put("totalCount", photos.size()));
    }

    private Answer contentInfo(Call call) throws Failure {
        Group g = myGroup(call);
        List<Json> out = new ArrayList<>();
        for (String id : call.params("contentId")) {
            for (Content p : content(g, parseLong(id)).photos()) {
                out.add(photoJson(call, g, p, true));
            }
        }
        return Json.ok(new Json().put("groupId", g.id).put("contentsList", out));
    }

    // ---- comments and stickers

    private Answer writeComment(Call call) throws Failure {
        Group g = myGroup(call);
        Content c = content(g, parseLong(call.param("contentId")));
        Comment comment = new Comment();
        String sticker = call.param("stickerId");
        if (sticker != null && !sticker.isEmpty()) {
            if (stickerFile(sticker) == null) {
                throw new Failure(INVALID_PARAMETER, "unknown sticker " + sticker);
            }
            comment.stickerId = sticker;
        } else {
            comment.text = call.param("comment", "");
            if (comment.text.isBlank()) {
                throw new Failure(INVALID_PARAMETER, "empty comment");
            }
        }
        comment.id = nextCommentId++;
        comment.user = me;
        comment.date = System.currentTimeMillis();
        c.comments.add(comment);
        c.updated = comment.date;
        g.updated = comment.date;
        return Json.ok(new Json().put("commentId", comment.id));
    }

    /** Newest first; with commentId, only the comments older than that one (the next page). */
    private Answer commentList(Call call) throws Failure {
        Group g = myGroup(call);
        Content c = content(g, parseLong(call.param("contentId")));
        long before = call.param("commentId") == null ? Long.MAX_VALUE : parseLong(call.param("commentId"));
        return Json.ok(new Json().put("commentList", comments(call, c, before, call.intParam("displayCount", 20)))
                .put("commentsTotalCount", c.comments.size()));
    }

    private List<Json> comments(Call call, Content c, long before, int count) {
        List<Json> out = new ArrayList<>();
        for (int i = c.comments.size() - 1; i >= 0 && out.size() < count; i--) {
            Comment m = c.comments.get(i);
            if (m.id >= before) {
                continue;
            }
            Json json = new Json().put("contentId", c.id).put("commentId", m.id).put("userId", m.user.id)
                    .put("userIdx", m.user.idx).put("userNickname", m.user.nickName)
                    .put("userProfileImageUrl", profileUrl(call, m.user)).put("registerDate", date(m.date))
                    .put("comment", m.text).put("stickerComment", m.stickerId != null);
            if (m.stickerId != null) {
                String[] ids = m.stickerId.split(":");
                json.put("sticker", new Json().put("stickerId", m.stickerId).put("stickerNo", ids[2])
                        .put("keyImage", ids[1] + "_" + ids[2] + "_key.png").put("originalImage", ids[1] + "_" + ids[2] + ".png")
                        .put("resourceDomain", stickerDomain(call)));
            }
            out.add(json);
        }
        return out;
    }

    /** The colour of a sticker named "version:package:no" or of a sticker image file; null if there is none. */
    private static Color stickerFile(String stickerId) {
        String[] ids = stickerId.split(":");
        if (ids.length < 3 || !String.valueOf(STICKER_VERSION).equals(ids[0])) {
            return null;
        }
        int pack = List.of(STICKER_PACKAGES).indexOf(ids[1]);
        int no;
        try {
            no = Integer.parseInt(ids[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        return pack < 0 || no < 1 || no > STICKERS_PER_PACKAGE ? null : Color.getHSBColor((pack * 8 + no) / 17f, 0.6f, 0.9f);
    }

    // ---- files under /together/: covers, profiles, stickers, photo downloads

    private Answer file(Call call) throws IOException {
        String path = call.path.substring(FILES.length()).replaceAll("/+", "/");
        String[] p = path.split("/");
        if (path.startsWith("cover/")) {
            Group g = groups.get((int) Call.toLong(p[1].replace(".png", "")));
            if (g == null || member(g, me) == null) {
                return Answer.status(404);
            }
            return png(Color.getHSBColor(g.coverType / 5f, 0.5f, 0.85f));
        } else if (path.startsWith("profile/")) {
            User user = users.get(Call.toLong(p[1].replace(".png", "")));
            return user == null ? Answer.status(404) : png(Color.getHSBColor((user.idx % 7) / 7f, 0.3f, 0.8f));
        } else if (path.startsWith("image/") && p.length >= 3) {
            Photo photo = storedPhoto(Call.toLong(p[1]));
            if (photo == null || !photo.token.equals(call.param("t"))) {
                return Answer.status(404);
            }
            return Answer.file(photo.file);
        } else if (path.startsWith("sticker/stamp_v")) {
            // stamp_v<version>/<package>/android/<package>_<no>[_key].png
            String[] no = p[p.length - 1].replace(".png", "").split("_");
            Color color = no.length >= 2 ? stickerFile(p[1].substring("stamp_v".length()) + ":" + p[2] + ":" + no[1]) : null;
            return color == null ? Answer.status(404) : png(color);
        }
        return Answer.status(404);
    }

    private static Answer image(Path file) throws IOException {
        String name = file.getFileName().toString().toLowerCase();
        return Answer.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    /** A plain square in one colour: the stand-in's covers, profiles and stickers. */
    private static Answer png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Answer.bytes("image/png", out.toByteArray());
    }

    // ---- helpers

    private Group member(int groupId) throws Failure {
        Group g = groups.get(groupId);
        if (g == null) {
            throw new Failure(NO_GROUP, "no group " + groupId);
        }
        if (g.banned.contains(me.idx)) {
            throw new Failure(BANISHED_USER, "banished from " + groupId);
        }
        if (member(g, me) == null) {
            throw new Failure(NOT_GROUP_USER, "not a member of " + groupId);
        }
        return g;
    }

    private Group myGroup(Call call) throws Failure {
        return member(call.intParam("groupId", 0));
    }

    private static Member member(Group g, User user) {
        for (Member m : g.members) {
            if (m.user == user) {
                return m;
            }
        }
        return null;
    }

    private void join(Group g, User user) {
        Member m = new Member();
        m.user = user;
        m.joined = System.currentTimeMillis();
        m.access = m.joined;
        g.members.add(m);
        notice(g, user, "JOIN", user.nickName + " joined the group.");
    }

    private void notice(Group g, User user, String id, String text) {
        Content c = post(g, "S", text);
        c.owner = user;
        c.notice = id;
    }

    private Content post(Group g, String type, String text) {
        Content c = new Content();
        c.id = nextContentId++;
        c.type = type;
        c.text = text;
        c.owner = me;
        c.created = System.currentTimeMillis();
        c.updated = c.created;
        g.contents.add(c);
        g.updated = c.created;
        return c;
    }

    /** A post of the group, or one photo of a post, by content id. */
    private static Content content(Group g, long id) throws Failure {
        for (Content c : g.contents) {
            if (c.id == id) {
                return c;
            }
            for (Content child : c.children) {
                if (child.id == id) {
                    return child;
                }
            }
        }
        throw new Failure(INVALID_PARAMETER, "no content " + id);
    }

    private int updateCount(Group g) {
        Member mine = member(g, me);
        int count = 0;
        for (Content c : g.contents) {
            if (c.owner != me && c.updated > mine.access) {
                count++;
            }
        }
        return count;
    }

    private static int imageCount(Group g) {
        int count = 0;
        for (Content c : g.contents) {
            count += c.photos().size();
        }
        return count;
    }

    /** A file of the drive named by "resourceNo[:userIdx]" that is an image. */
    private Drive.Item driveImage(String fileId) throws Failure, IOException {
        Drive.Item item = fileId == null ? null : drive.byResourceNo(Call.toLong(fileId.split(":")[0]));
        if (item == null || item.folder || ImageIO.read(item.file.toFile()) == null) {
            throw new Failure(NOT_ADDABLE, "no image " + fileId);
        }
        return item;
    }

    /** The group's copy of a drive image (one per resource number). */
    private Photo photo(Drive.Item item) throws IOException {
        Photo photo = storedPhoto(item.resourceNo);
        if (photo != null) {
            return photo;
        }
        photo = new Photo();
        photo.imageId = item.resourceNo;
        photo.name = item.name();
        photo.file = store.resolve("images").resolve(item.resourceNo + "." + item.extension());
        Files.createDirectories(photo.file.getParent());
        Files.copy(item.file, photo.file);
        BufferedImage image = ImageIO.read(photo.file.toFile());
        photo.width = image.getWidth();
        photo.height = image.getHeight();
        photo.token = token();
        return photo;
    }

    private Photo storedPhoto(long imageId) {
        for (Group g : groups.values()) {
            for (Content c : g.contents) {
                for (Content p : c.photos()) {
                    if (p.photo.imageId == imageId) {
                        return p.photo;
                    }
                }
            }
        }
        return null;
    }

    private Json photoJson(Call call, Group g, Content p, boolean detail) {
        Json json = new Json().put("groupId", g.id).put("contentId", p.id).put("fileId", fileId(p))
                .put("imageId", p.photo.imageId).put("href", FILES + "image/" + p.photo.imageId + "/" + p.photo.name)
                .put("downloadToken", p.photo.token).put("userIdx", p.owner.idx).put("token", "")
                .put("createDate", date(p.created)).put("updateDate", date(p.updated)).put("nocache", Long.toString(p.updated))
                .put("viewHeight", p.photo.height).put("viewWidth", p.photo.width).put("fileSize", size(p.photo.file))
                .put("commentCount", p.comments.size());
        if (detail) {
            json.put("idcNo", 0).put("ownerId", p.owner.id).put("commentList", comments(call, p, Long.MAX_VALUE, 3))
                    .put("commentsTotalCount", p.comments.size());
        }
        return json;
    }

    private static String fileId(Content p) {
        return p.photo.imageId + ":" + p.owner.idx;
    }

    private static long size(Path file) {
        try {
            return Files.size(file);
        } catch (IOException e) {
            return 0;
        }
    }

    private String name(String name) throws Failure {
        if (name == null || name.isBlank() || name.length() > 40) {
            throw new Failure(INVALID_NAME, "invalid group name");
        }
        return name.trim();
    }

    private String coverUrl(Call call, Group g) {
        return "https://" + call.host() + FILES + "cover/" + g.id + ".png?v=" + g.coverVersion;
    }

    private String profileUrl(Call call, User user) {
        return "https://" + call.host() + FILES + "profile/" + user.idx + ".png";
    }

    private String stickerDomain(Call call) {
        return "https://" + call.host() + FILES + "sticker";
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A page of the list; a count of 0 or less means up to the end (the app asks the group list so for all). */
    private static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        return list.subList(from, count <= 0 ? list.size() : Math.min(list.size(), from + count));
    }

    private static long parseLong(String s) throws Failure {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Failure(INVALID_PARAMETER, "not a number: " + s);
        }
    }

    /** nphoto dates: yyyyMMddHHmmss in Korean time (utils/DateConverter reads them with +0900). */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(new Date(millis));
    }
}
