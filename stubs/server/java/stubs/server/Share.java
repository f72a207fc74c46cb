package stubs.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;

/**
 * Stand-in for the share API family (the share paths of constants/UrlConstants on the CMS domain): folders of the
 * account's drive shared with other users, their members and invitations, and the files inside a share (also a
 * works group's folder, see {@link Works}). Shares are kept in memory for the life of the server, beside the drive.
 * The user of a request is its {@code userid} parameter (the account, or a user the account invited, by the e-mail
 * address, phone number or id it was invited with). Result codes are those of NDriveApiResultCode.
 */
public final class Share extends Family {

    /** A shared folder: a folder of an owner's drive, and the users it is shared with. */
    static final class Folder {
        final long no;
        final Drive drive;
        String href;
        final String ownerId;
        final String ownerIdx;
        final String ownerName;
        final long created = System.currentTimeMillis();
        boolean read;
        final List<Member> members = new ArrayList<>();

        Folder(long no, Drive drive, String href, String ownerId, String ownerIdx, String ownerName) {
            this.no = no;
            this.drive = drive;
            this.href = href;
            this.ownerId = ownerId;
            this.ownerIdx = ownerIdx;
            this.ownerName = ownerName;
        }

        String name() {
            String key = Drive.key(href);
            return key.equals("/") ? ownerName : key.substring(key.lastIndexOf('/') + 1);
        }

        boolean isGroup() {
            return ownerId.startsWith("@");
        }

        Member member(String user) {
            for (Member m : members) {
                if (m.is(user)) {
                    return m;
                }
            }
            return null;
        }

        /** The members that haven't refused the invitation. */
        List<Member> invited() {
            List<Member> list = new ArrayList<>(members);
            list.removeIf(m -> m.status.equals(REJECT));
            return list;
        }
    }

    /** A user a folder is shared with: status 0 invited, 1 accepted, 2 refused; ownership W or R. */
    static final class Member {
        String userId;
        String email;
        String phone;
        String nickName;
        String memberType = "U";
        String ownership = "W";
        String status = REQUEST;
        long inviteNo;
        String inviteKey;
        long inviteDate = System.currentTimeMillis();
        long acceptDate;

        String address() {
            return !empty(email) ? email : !empty(phone) ? phone : userId;
        }

        boolean is(String user) {
            return !empty(user) && (user.equalsIgnoreCase(userId) || user.equalsIgnoreCase(email) || user.equals(phone));
        }
    }

    /** The shares of one drive (the account's), with the group folders {@link Works} adds. */
    static final class Store {
        final List<Folder> folders = new ArrayList<>();
        /** Users the account has shared with, by address. */
        final Map<String, Member> partners = new LinkedHashMap<>();
        long nextNo = 1;
        long nextInvite = 1;

        synchronized Folder byNo(long no) {
            for (Folder f : folders) {
                if (f.no == no) {
                    return f;
                }
            }
            return null;
        }

        /** The share of the account's drive whose folder is href, or null. */
        synchronized Folder byHref(Drive drive, String href) {
            String key = Drive.key(href);
            for (Folder f : folders) {
                if (f.drive == drive && !f.isGroup() && Drive.key(f.href).equals(key)) {
                    return f;
                }
            }
            return null;
        }
    }

    static final String REQUEST = "0";
    static final String ACCEPT = "1";
    static final String REJECT = "2";

    private static final Map<Drive, Store> STORES = new WeakHashMap<>();

    /** The share store of a drive (one per server, as the drive is). */
    static Store store(Drive drive) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(drive, d -> new Store());
        }
    }

    private final Store store;

    public Share(Account account, Drive drive) {
        super(account, drive);
        store = store(drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/ShareFolder.ndrive", this::shareFolder);
        routes.put("/AddShareUser.ndrive", this::addShareUser);
        routes.put("/GetSharingUserList.ndrive", c -> userList(c, true));
        routes.put("/GetSharedUserList.ndrive", c -> userList(c, false));
        routes.put("/RemoveSharingFolder.ndrive", this::removeSharingFolder);
        routes.put("/RemoveSharedFolder.ndrive", this::removeSharedFolder);
        routes.put("/UpdateShareInvitation.ndrive", this::updateShareInvitation);
        routes.put("/ChangeUserOwnerShip.ndrive", this::changeUserOwnership);
        routes.put("/DeleteShareUser.ndrive", this::deleteShareUser);
        routes.put("/CheckShareSubFolder.ndrive", this::checkShareSubFolder);
        routes.put("/GetAlreadyShareUserList.ndrive", this::alreadyShareUserList);
        routes.put("/AcceptShare.ndrive", c -> answerInvitation(c, true));
        routes.put("/RejectShare.ndrive", c -> answerInvitation(c, false));
        routes.put("/SetReadSharingFolder.ndrive", this::setReadSharingFolder);
        routes.put("/GetNewShareCount.ndrive", c -> Xml.ok(new Xml().el("count", shared(c, REQUEST).size())));
        routes.put("/GetSharingFolderFileListCount.ndrive", c -> Xml.ok(new Xml().el("count", sharing(c).size())));
        routes.put("/GetSharingFolderFileList.ndrive", this::sharingFolderList);
        routes.put("/Share/GetSharedFolderListCount.ndrive", c -> Xml.ok(new Xml().el("count", shared(c, ACCEPT).size())
                .el("updatecnt", shared(c, REQUEST).size())));
        routes.put("/Share/GetSharedFolderList.ndrive", this::sharedFolderList);
        routes.put("/Share/GetNewShareAndSharedList.ndrive", this::newShareAndSharedList);
        routes.put("/Share/GetListCount.ndrive", c -> list(c, true));
        routes.put("/Share/GetList.ndrive", c -> list(c, false));
        routes.put("/Share/GetListExtensionCount.ndrive", c -> list(c, true));
        routes.put("/Share/GetListExtension.ndrive", c -> list(c, false));
        routes.put("/Share/GetProperty.ndrive", this::property);
        routes.put("/Share/SetProperty.ndrive", this::setProperty);
        routes.put("/Share/MakeFolder.ndrive", this::makeFolder);
        routes.put("/Share/DoSharedDelete.ndrive", this::delete);
        routes.put("/Share/DoRenameRoot.ndrive", this::renameRoot);
        routes.put("/Share/CheckDuplicate.ndrive", this::checkDuplicate);
        routes.put("/Share/DoCopy.ndrive", c -> copyOrMove(c, false));
        routes.put("/Share/DoMove.ndrive", c -> copyOrMove(c, true));
        routes.put("/Share/GetFileDown.ndrive", this::download);
        routes.put("/Share/CheckUpload.ndrive", c -> upload(c, false));
        routes.put("/Share/DoUpload.ndrive", c -> upload(c, true));
        routes.put("/Share/GetVersionList.ndrive", c -> versions(c, false));
        routes.put("/Share/GetVersionListCount.ndrive", c -> versions(c, true));
    }

    // --- who asks ---

    private boolean isAccount(Call c) {
        return user(c).equals(account.userId);
    }

    /** The share the request names (shareno) if its user owns it or is a member that has accepted it, else null. */
    Folder folderOf(Call c) {
        return folderOf(c, Call.toLong(c.param("shareno")));
    }

    private Folder folderOf(Call c, long no) {
        Folder f = store.byNo(no);
        if (f == null) {
            return null;
        }
        if (isAccount(c) && !f.isGroup()) {
            return f;
        }
        Member m = f.member(user(c));
        return m != null && m.status.equals(ACCEPT) ? f : null;
    }

    boolean canWrite(Folder f, Call c) {
        if (isAccount(c) && !f.isGroup()) {
            return true;
        }
        Member m = f.member(user(c));
        return m != null && m.ownership.equals("W");
    }

    // --- sharing a folder and its members ---

    private Answer shareFolder(Call c) throws IOException {
        Drive.Item item = drive.item(c.param("sharefolderpath"));
        if (item == null || !item.folder || item.href.equals("/")) {
            return Xml.error(item == null ? 11 : 12, "not a folder to share");
        }
        synchronized (store) {
            if (store.byHref(drive, item.href) != null) {
                return Xml.error(200, "already shared");
            }
            if (sharedAround(item.href) != null) {
                return Xml.error(216, "a folder above or below is shared");
            }
            if (sharing(c).size() >= DriveFiles.MAX_SHARE) {
                return Xml.error(201, "too many shared folders");
            }
            Folder f = new Folder(store.nextNo++, drive, item.href, account.userId, account.userIdNo, account.displayName);
            Answer refused = addMembers(f, c.param("userinfolist"));
            if (refused != null) {
                return refused;
            }
            store.folders.add(f);
        }
        return Xml.ok(null);
    }

    private Answer addShareUser(Call c) {
        synchronized (store) {
            Folder f = folderOf(c);
            if (f == null || !isAccount(c)) {
                return Xml.error(206, "not the owner of this share");
            }
            Answer refused = addMembers(f, c.param("userinfolist"));
            return refused != null ? refused : Xml.ok(null);
        }
    }

    /** Adds the users of a userinfolist (JSON array) that aren't members yet, the account itself left out. */
    private Answer addMembers(Folder f, String userInfoList) {
        List<Map<String, String>> users = Json.objects(userInfoList);
        List<Member> added = new ArrayList<>();
        for (Map<String, String> u : users) {
            Member m = new Member();
            m.userId = u.get("userId");
            m.email = u.get("userEmail");
            m.phone = u.get("phoneNo");
            m.nickName = empty(u.get("nickName")) ? u.get("naverNick") : u.get("nickName");
            m.memberType = empty(u.get("memberType")) ? "U" : u.get("memberType");
            m.ownership = "R".equals(u.get("ownership")) ? "R" : "W";
            if (empty(m.address()) || m.is(account.userId) || f.member(m.address()) != null) {
                continue;
            }
            added.add(m);
        }
        if (f.invited().size() + added.size() > DriveFiles.MAX_SHARE) {
            return Xml.error(230, "too many users");
        }
        for (Member m : added) {
            m.inviteNo = store.nextInvite++;
            m.inviteKey = f.no + "-" + m.inviteNo;
            f.members.add(m);
            store.partners.put(m.address(), m);
        }
        return null;
    }

    /** The members as ShareUserListItem's JSON names; a member's list starts with the owner. */
    private Answer userList(Call c, boolean owner) {
        Folder f = folderOf(c);
        if (f == null || owner != (isAccount(c) && !f.isGroup())) {
            return Json.error(206, "not a member of this share");
        }
        List<Json> items = new ArrayList<>();
        if (!owner) {
            items.add(new Json().put("userid", f.ownerId).put("username", f.ownerName).put("ownership", "W")
                    .put("shareStatus", ACCEPT).put("usertype", "M"));
        }
        for (Member m : owner ? f.invited() : accepted(f)) {
            items.add(new Json().put("userid", m.userId).put("username", m.nickName).put("useremail", m.email)
                    .put("userphone", m.phone).put("usertype", m.memberType).put("ownership", m.ownership)
                    .put("shareStatus", m.status).put("inviteKey", m.inviteKey).put("inviteNo", Long.toString(m.inviteNo))
                    .put("acceptDate", m.acceptDate == 0 ? null : DriveFiles.date(m.acceptDate)));
        }
        return Answer.json(new Json().put("resultcode", 0).put("message", "success").put("userlist", items).toString());
    }

    private static List<Member> accepted(Folder f) {
        List<Member> list = new ArrayList<>(f.members);
        list.removeIf(m -> !m.status.equals(ACCEPT));
        return list;
    }

    private Answer removeSharingFolder(Call c) {
        synchronized (store) {
            Folder f = folderOf(c);
            if (f == null || !isAccount(c) || f.isGroup()) {
                return Xml.error(202, "no such shared folder");
            }
            store.folders.remove(f);
        }
        return Xml.ok(null);
    }

    private Answer removeSharedFolder(Call c) {
        synchronized (store) {
            Folder f = folderOf(c);
            Member m = f == null ? null : f.member(user(c));
            if (m == null) {
                return Xml.error(202, "no such shared folder");
            }
            f.members.remove(m);
        }
        return Xml.ok(null);
    }

    /** The owner's member by invitekey, or by shareno and userEmail / phoneNo. */
    private Member ownersMember(Call c) {
        for (Folder f : store.folders) {
            if (f.isGroup() || !isAccount(c)) {
                continue;
            }
            for (Member m : f.members) {
                if (m.inviteKey.equals(c.param("invitekey"))
                        || f.no == Call.toLong(c.param("shareno")) && (m.is(c.param("userEmail")) || m.is(c.param("phoneNo")))) {
                    return m;
                }
            }
        }
        return null;
    }

    private Answer updateShareInvitation(Call c) {
        synchronized (store) {
            Member m = ownersMember(c);
            if (m == null) {
                return Xml.error(202, "no such invitation");
            }
            m.inviteDate = System.currentTimeMillis();
            if (m.status.equals(REJECT)) {
                m.status = REQUEST;
            }
        }
        return Xml.ok(null);
    }

    private Answer changeUserOwnership(Call c) {
        synchronized (store) {
            Member m = ownersMember(c);
            if (m == null) {
                return Xml.error(202, "no such member");
            }
            m.ownership = "R".equals(c.param("ownership")) ? "R" : "W";
            return Xml.ok(new Xml().el("ownership", m.ownership));
        }
    }

    private Answer deleteShareUser(Call c) {
        synchronized (store) {
            Member m = ownersMember(c);
            if (m == null) {
                return Xml.error(202, "no such member");
            }
            for (Folder f : store.folders) {
                f.members.remove(m);
            }
        }
        return Xml.ok(null);
    }

    /** The href of a shared folder above or below dstresource (a folder can't be shared inside another share). */
    private Answer checkShareSubFolder(Call c) {
        String href = drive.item(c.param("dstresource")) == null ? null : drive.item(c.param("dstresource")).href;
        if (href == null) {
            return Xml.error(11, "path not found");
        }
        Folder f = sharedAround(href);
        return Xml.ok(new Xml().el("href", f == null ? null : f.href));
    }

    private Folder sharedAround(String href) {
        String key = Drive.key(href).equals("/") ? "/" : Drive.key(href) + "/";
        for (Folder f : store.folders) {
            String other = Drive.key(f.href) + "/";
            if (f.drive == drive && !f.isGroup() && !other.equals(key) && (other.startsWith(key) || key.startsWith(other))) {
                return f;
            }
        }
        return null;
    }

    private Answer alreadyShareUserList(Call c) {
        Xml x = new Xml();
        for (Member m : store.partners.values()) {
            x.open("user").el("userId", m.userId).el("nickName", m.nickName).el("phoneNo", m.phone)
                    .el("userEmail", m.email).close("user");
        }
        return Xml.ok(x);
    }

    /** Accept (status 1) or refuse (2) an invitation; 206 / 202 when there is none for the user. */
    private Answer answerInvitation(Call c, boolean accept) {
        synchronized (store) {
            Folder f = store.byNo(Call.toLong(c.param("shareno")));
            Member m = f == null ? null : f.member(user(c));
            if (m == null || m.status.equals(REJECT)) {
                return Xml.error(accept ? 206 : 202, "no such invitation");
            }
            if (m.status.equals(accept ? ACCEPT : REJECT)) {
                return Xml.error(accept ? 226 : 227, "already answered");
            }
            m.status = accept ? ACCEPT : REJECT;
            m.acceptDate = accept ? System.currentTimeMillis() : 0;
        }
        return Xml.ok(null);
    }

    private Answer setReadSharingFolder(Call c) {
        Folder f = store.byHref(drive, c.param("orgresource"));
        if (f == null) {
            return Xml.error(202, "no such shared folder");
        }
        f.read = "Y".equalsIgnoreCase(c.param("readYN", "Y"));
        return Xml.ok(null);
    }

    // --- the share lists ---

    /** The account's shared folders. */
    private List<Folder> sharing(Call c) {
        List<Folder> list = new ArrayList<>();
        if (isAccount(c)) {
            synchronized (store) {
                for (Folder f : store.folders) {
                    if (!f.isGroup()) {
                        list.add(f);
                    }
                }
            }
        }
        return list;
    }

    /** The folders shared with the user, whose invitation is in the given status; newest first. */
    private List<Folder> shared(Call c, String status) {
        List<Folder> list = new ArrayList<>();
        synchronized (store) {
            for (Folder f : store.folders) {
                Member m = f.member(user(c));
                if (!f.isGroup() && m != null && m.status.equals(status)) {
                    list.add(f);
                }
            }
        }
        list.sort(Comparator.comparingLong((Folder f) -> f.created).reversed());
        return list;
    }

    private Answer sharingFolderList(Call c) throws IOException {
        List<Folder> folders = sharing(c);
        folders.sort(Comparator.comparingLong((Folder f) -> f.created).reversed());
        Xml x = new Xml();
        for (Folder f : c.page(folders)) {
            Drive.Item item = f.drive.item(f.href);
            if (item != null) {
                x.open("propstat").el("href", item.href).open("prop");
                DriveFiles.itemProps(x, item).el("sharedinfo", "N").el("shareno", f.no).el("root_shareno", f.no)
                        .el("shareusercnt", f.invited().size()).el("isnew", f.read ? "N" : "Y")
                        .el("sharecredate", DriveFiles.date(f.created)).el("sharestatus", ACCEPT)
                        .el("ownerid", f.ownerId).el("owneridx", f.ownerIdx).el("owneridc", "1").el("owner", f.ownerName)
                        .el("ownership", "W").close("prop").close("propstat");
            }
        }
        return Xml.ok(x);
    }

    /** One propstat of a folder shared with the user, as the shared root list reads it. */
    private Xml sharedProp(Xml x, Folder f, Call c) throws IOException {
        Member m = f.member(user(c));
        Drive.Item item = f.drive.item(f.href);
        x.open("propstat").el("href", "/" + f.name() + "/").open("prop");
        if (item != null) {
            DriveFiles.itemProps(x, item);
        }
        return x.el("subpath", "/").el("sharedinfo", "N").el("shareno", f.no).el("root_shareno", f.no)
                .el("sharestatus", m.status).el("inviteno", m.inviteNo).el("invitedate", DriveFiles.date(m.inviteDate))
                .el("isnew", m.status.equals(REQUEST) ? "Y" : "N").el("sharedfoldername", f.name())
                .el("ownerid", f.ownerId).el("owneridx", f.ownerIdx).el("owneridc", "1").el("owneridcnum", "1")
                .el("owner", f.ownerName).el("ownernickname", f.ownerName).el("ownership", m.ownership)
                .close("prop").close("propstat");
    }

    private Answer sharedFolderList(Call c) throws IOException {
        Xml x = new Xml();
        for (Folder f : c.page(shared(c, ACCEPT))) {
            sharedProp(x, f, c);
        }
        return Xml.ok(x);
    }

    private Answer newShareAndSharedList(Call c) throws IOException {
        List<Folder> invitations = shared(c, REQUEST);
        Xml x = new Xml().el("newsharecount", invitations.size()).open("newshare");
        for (Folder f : invitations) {
            sharedProp(x, f, c);
        }
        x.close("newshare").open("shared");
        for (Folder f : c.page(shared(c, ACCEPT))) {
            sharedProp(x, f, c);
        }
        return Xml.ok(x.close("shared"));
    }

    // --- inside a share ---

    /** The item at subpath (a path inside the share) of the share the request names, or null. */
    Drive.Item inShare(Folder f, String subPath) {
        String key = Drive.key(f.href + "/" + (subPath == null ? "" : subPath));
        return key == null ? null : f.drive.item(key);
    }

    /** The path of an item inside its share ("/" for the share's folder). */
    private static String subPath(Folder f, Drive.Item item) {
        String base = Drive.key(f.href);
        String sub = item.href.substring(base.equals("/") ? 0 : base.length());
        return sub.isEmpty() ? "/" : sub;
    }

    private Answer list(Call c, boolean count) throws IOException {
        Folder f = folderOf(c);
        if (f == null) {
            return Xml.error(206, "not a member of this share");
        }
        Drive.Item folder = inShare(f, c.param("subpath", c.param("orgresource", "/"))); // GetListExtension: orgresource
        if (folder == null || !folder.folder) {
            return Xml.error(folder == null ? 11 : 12, "not a folder");
        }
        List<Drive.Item> items = f.drive.children(folder);
        if ("1".equals(c.param("type"))) {
            items.removeIf(i -> !i.folder);
        }
        if (c.param("extension") != null) {
            items.removeIf(i -> !i.folder && !Links.extensionFilter(c.param("extension")).test(i.extension()));
        }
        if (count) {
            return Xml.ok(new Xml().el("count", items.size()).el("excludecount", 0));
        }
        items.sort(DriveFiles.order(c, true));
        Xml x = new Xml();
        for (Drive.Item item : c.page(items)) {
            sharedItem(x, f, item, c);
        }
        return Xml.ok(x);
    }

    /** An item inside a share: its href and subpath are its path inside the share. */
    private Xml sharedItem(Xml x, Folder f, Drive.Item item, Call c) throws IOException {
        String sub = subPath(f, item) + (item.folder && !subPath(f, item).endsWith("/") ? "/" : "");
        x.open("propstat").el("href", sub).open("prop");
        return DriveFiles.itemProps(x, item).el("subpath", sub).el("shareno", f.no).el("root_shareno", f.no)
                .el("sharedinfo", "S").el("sharestatus", ACCEPT).el("ownerid", f.ownerId).el("owneridx", f.ownerIdx)
                .el("owneridc", "1").el("owneridcnum", "1").el("owner", f.ownerName)
                .el("ownership", canWrite(f, c) ? "W" : "R").el("sharedfoldername", f.name())
                .close("prop").close("propstat");
    }

    private Answer property(Call c) throws IOException {
        Folder f = folderOf(c);
        Drive.Item item = f == null ? null : inShare(f, c.param("subpath", "/"));
        if (item == null) {
            return Xml.error(f == null ? 206 : 11, "not found");
        }
        Xml x = new Xml().el("href", subPath(f, item)).open("propstat").open("prop");
        DriveFiles.itemProps(x, item).el("subpath", subPath(f, item)).el("filetype", item.folder ? "0" : item.extension())
                .el("sharefoldername", f.name()).el("masternickname", f.ownerName).el("owneridc", "1")
                .el("ownership", canWrite(f, c) ? "W" : "R");
        return Xml.ok(DriveFiles.counts(x, f.drive, item).close("prop").close("propstat"));
    }

    /** The folder the request names to change in, after the write right is checked; the answer when refused. */
    private Object writable(Call c) {
        Folder f = folderOf(c);
        if (f == null) {
            return Xml.error(206, "not a member of this share");
        }
        return canWrite(f, c) ? f : Xml.error(210, "read only");
    }

    private Answer setProperty(Call c) throws IOException {
        Object w = writable(c);
        if (w instanceof Answer) {
            return (Answer) w;
        }
        Folder f = (Folder) w;
        Drive.Item item = inShare(f, c.param("subpath"));
        if (item == null) {
            return Xml.error(11, "path not found");
        }
        if (c.param("protect") != null) {
            f.drive.setProtect(item, "Y".equalsIgnoreCase(c.param("protect")));
        }
        return Xml.ok(sharedItem(new Xml(), f, f.drive.item(item.href), c));
    }

    private Answer makeFolder(Call c) throws IOException {
        Object w = writable(c);
        if (w instanceof Answer) {
            return (Answer) w;
        }
        Folder f = (Folder) w;
        String key = Drive.key(f.href + "/" + c.param("subpath", ""));
        if (key == null || key.equals(Drive.key(f.href))) {
            return Xml.error(16, "not a folder name");
        }
        Drive.Item existing = f.drive.item(key);
        if (existing != null) {
            return Xml.error(existing.folder ? 8 : 9, "already exists");
        }
        Drive.Item parent = f.drive.item(Drive.parentOf(key));
        if (parent == null || !parent.folder) {
            return Xml.error(1, "parent folder not found");
        }
        return Xml.ok(sharedItem(new Xml(), f, f.drive.makeFolder(key), c));
    }

    private Answer delete(Call c) throws IOException {
        Object w = writable(c);
        if (w instanceof Answer) {
            return (Answer) w;
        }
        Folder f = (Folder) w;
        Drive.Item item = inShare(f, c.param("subpath"));
        if (item == null || item.href.equals(f.drive.item(f.href).href)) {
            return Xml.error(item == null ? 11 : 17, "can't delete this");
        }
        if (item.protect) {
            return Xml.error(item.folder ? 6 : 7, "protected");
        }
        f.drive.toWaste(item);
        return Xml.ok(null);
    }

    /** Renames the shared folder itself (its owner only). */
    private Answer renameRoot(Call c) throws IOException {
        synchronized (store) {
            Folder f = folderOf(c);
            if (f == null || !isAccount(c) || f.isGroup()) {
                return Xml.error(206, "not the owner of this share");
            }
            Drive.Item root = f.drive.item(f.href);
            String key = Drive.key(root.parent() + c.param("newname", ""));
            if (key == null || key.equals(Drive.key(root.parent()))) {
                return Xml.error(16, "not a folder name");
            }
            Drive.Item existing = f.drive.item(key);
            if (existing != null) {
                return Xml.error(existing.folder ? 8 : 9, "already exists");
            }
            f.href = f.drive.move(root, key).href;
        }
        return Xml.ok(null);
    }

    /** A place a copy or move names: "shareno|path" inside a share, or a path of the account's drive. */
    private static final class Place {
        final Drive drive;
        final String key;
        final Folder folder;

        Place(Drive drive, String key, Folder folder) {
            this.drive = drive;
            this.key = key;
            this.folder = folder;
        }
    }

    private Place place(Call c, String spec) {
        if (spec == null) {
            return null;
        }
        int bar = spec.indexOf('|');
        long no = bar < 0 ? 0 : Call.toLong(spec.substring(0, bar));
        String path = bar < 0 ? spec : spec.substring(bar + 1);
        if (no <= 0) {
            String key = Drive.key(path);
            return key == null ? null : new Place(drive, key, null);
        }
        Folder f = folderOf(c, no);
        if (f == null) {
            return null;
        }
        String key = Drive.key(f.href + "/" + path);
        return key == null ? null : new Place(f.drive, key, f);
    }

    private Answer checkDuplicate(Call c) throws IOException {
        Place from = place(c, c.param("frompath"));
        Place to = place(c, c.param("topath"));
        if (from == null || from.drive.item(from.key) == null) {
            return Xml.error(46, "source not found");
        }
        if (to == null) {
            return Xml.error(47, "destination folder not found");
        }
        Drive.Item target = to.drive.item(to.key);
        if (target == null) {
            return Xml.ok(null);
        }
        return DriveFiles.exists(target.protect ? (target.folder ? 6 : 7) : (target.folder ? 8 : 9), target.href, target);
    }

    /**
     * Copy or move from frompath to topath (a folder to put it in, or the new path itself), across shares and the
     * account's drive; overwrite "T" replaces what is in the way.
     */
    private Answer copyOrMove(Call c, boolean move) throws IOException {
        Place from = place(c, c.param("frompath"));
        Place to = place(c, c.param("topath"));
        Drive.Item src = from == null ? null : from.drive.item(from.key);
        if (src == null || from.folder != null && src.href.equals(from.folder.drive.item(from.folder.href).href)) {
            return Xml.error(46, "source not found");
        }
        if (to == null) {
            return Xml.error(47, "destination folder not found");
        }
        if (to.folder != null && !canWrite(to.folder, c) || move && from.folder != null && !canWrite(from.folder, c)) {
            return Xml.error(210, "read only");
        }
        Drive.Item dst = to.drive.item(to.key);
        String target = dst != null && dst.folder && !(to.drive == from.drive && dst.href.equals(src.href))
                ? Drive.key(dst.href + src.name()) : to.key;
        Drive.Item parent = to.drive.item(Drive.parentOf(target));
        if (parent == null || !parent.folder || to.drive == from.drive && (target + "/").startsWith(Drive.key(src.href) + "/")) {
            return Xml.error(47, "destination folder not found");
        }
        Drive.Item existing = to.drive.item(target);
        if (existing != null) {
            if (!"T".equalsIgnoreCase(c.param("overwrite"))) {
                return Xml.error(existing.folder ? 8 : 9, "already exists");
            }
            to.drive.remove(existing);
        }
        if (to.drive == from.drive) {
            if (move) {
                from.drive.move(src, target);
            } else {
                from.drive.copy(src, target);
            }
        } else {
            transfer(from.drive, src, to.drive, target);
            if (move) {
                from.drive.remove(src);
            }
        }
        return Xml.ok(null);
    }

    /** Copies an item (a folder with its content) from one drive to another. */
    private static void transfer(Drive from, Drive.Item src, Drive to, String target) throws IOException {
        if (src.folder) {
            to.makeFolder(target);
            for (Drive.Item child : from.children(src)) {
                transfer(from, child, to, target + "/" + child.name());
            }
        } else {
            try (java.io.InputStream in = Files.newInputStream(src.file)) {
                to.store(target, in, src.lastModified());
            }
        }
    }

    /** A file of a share by its subpath, or the thumbnail of an image in it (subpath "/.thumbnail/...", as DoDownload). */
    private Answer download(Call c) throws IOException {
        Folder f = folderOf(c);
        Matcher m = DriveFiles.THUMBNAIL_PATH.matcher(c.param("subpath", ""));
        if (f != null && m.matches()) {
            Drive.Item image = f.drive.byResourceNo(Long.parseLong(m.group(1)));
            boolean inside = image != null && image.href.startsWith(f.drive.item(f.href).href);
            return DriveFiles.thumbnail(inside ? image : null, m.group(2), m.group(3));
        }
        Drive.Item item = f == null ? null : inShare(f, c.param("subpath"));
        return item == null || item.folder ? Answer.status(404) : Answer.file(item.file);
    }

    /** CheckUpload (store false) and DoUpload of a file at subpath, as the drive family's upload into the account's drive. */
    private Answer upload(Call c, boolean store) throws IOException {
        Object w = writable(c);
        if (w instanceof Answer) {
            return (Answer) w;
        }
        Folder f = (Folder) w;
        String sub = c.param("subpath", ""); // DoUpload's arrives URL-encoded once more
        String key = Drive.key(f.href + "/" + (sub.startsWith("/") ? sub : URLDecoder.decode(sub, StandardCharsets.UTF_8)));
        Drive.Item parent = key == null || key.equals(Drive.key(f.href)) ? null : f.drive.item(Drive.parentOf(key));
        if (parent == null || !parent.folder) {
            return Xml.error(1, "parent folder not found");
        }
        Drive.Item existing = f.drive.item(key);
        if (existing != null && (existing.folder || existing.protect || !"T".equalsIgnoreCase(c.param("overwrite")))) {
            return DriveFiles.exists(existing.folder ? 8 : existing.protect ? 7 : 9, subPath(f, existing), existing);
        }
        if (!store) {
            return Xml.ok(new Xml().el("href", subPath(f, parent) + key.substring(key.lastIndexOf('/') + 1)).el("offset", 0));
        }
        if (c.file == null) {
            return Xml.error(3010, "no file");
        }
        Drive.Item item = f.drive.store(key, new java.io.ByteArrayInputStream(c.file), DriveFiles.parseDate(c.param("getlastmodified")));
        return Xml.ok(sharedItem(new Xml(), f, item, c));
    }

    /** The versions of a file in a share, newest first, as the drive family lists them. */
    private Answer versions(Call c, boolean count) throws IOException {
        Folder f = folderOf(c);
        Drive.Item item = f == null ? null : inShare(f, c.param("subpath"));
        return DriveFiles.versions(c, f == null ? null : f.drive, item, item == null ? null : subPath(f, item), count);
    }

    // --- small helpers ---

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
