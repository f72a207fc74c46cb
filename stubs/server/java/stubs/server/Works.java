package stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the works groups API family (/Works/*): the account belongs to one group, its works domain of
 * stubs.properties (account.domainName, account.domainId), whose group folder is a drive of its own
 * (dataDir/works) that the account manages. The group folder is a share of {@link Share} (its number is the domain
 * id, its owner "@" and the domain id), so the files inside it go through the share paths.
 */
public final class Works extends Family {
    private final Drive groupDrive;
    private final Share.Folder group;

    public Works(Account account, Drive drive) {
        super(account, drive);
        try {
            groupDrive = Drive.create(drive.dataDir().resolve("works"), List.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        group = new Share.Folder(Call.toLong(account.domainId), groupDrive, "/", "@" + account.domainId,
                account.domainId, account.domainName);
        Share.Member self = new Share.Member();
        self.userId = account.userId;
        self.nickName = account.displayName;
        self.memberType = "M";
        self.status = Share.ACCEPT;
        group.members.add(self);
        Share.Store store = Share.store(drive);
        synchronized (store) {
            store.folders.add(group);
        }
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/Works/GetWorksList.ndrive", c -> Xml.okInData(isMember(c) ? groupProp(new Xml()) : new Xml()));
        routes.put("/Works/GetWorksInfo.ndrive", this::worksInfo);
    }

    private boolean isMember(Call c) {
        return group.member(user(c)) != null;
    }

    private Answer worksInfo(Call c) throws IOException {
        if (!isMember(c)) {
            return Xml.error(600, "not a member of the group");
        }
        if (Call.toLong(c.param("shareno")) != group.no) {
            return Xml.error(202, "no such group folder");
        }
        return Xml.okInData(groupProp(new Xml()));
    }

    /** The group as GroupProp (and GetWorksInfo) read it. */
    private Xml groupProp(Xml x) throws IOException {
        Drive.Item root = groupDrive.item("/");
        long used = groupDrive.usedSpace();
        long recycled = groupDrive.wasteSize();
        long folders = groupDrive.children(root).stream().filter(i -> i.folder).count();
        return x.open("prop").el("href", "/" + account.domainName + "/").el("resourcetype", "collection")
                .el("resourceno", root.resourceNo).el("subfoldercnt", folders)
                .el("creationdate", DriveFiles.date(root.created)).el("shareno", group.no)
                .el("ownerid", group.ownerId).el("owneridx", group.ownerIdx).el("owneridc", "1").el("ownership", "W")
                .el("icontype", 1).el("domainid", account.domainId).el("domainstatus", "1").el("domaintype", "U")
                .el("domainType", "U").el("domainemail", account.userId + "@" + account.domainName)
                .el("membertype", "M").el("worksname", account.domainName).el("workstype", "G")
                .el("totalspace", DriveFiles.TOTAL_SPACE).el("usedspace", used)
                .el("unusedspace", DriveFiles.TOTAL_SPACE - used).el("recycledspace", recycled).close("prop");
    }
}
