package com.naver.android.ndrive.data.bo.folder;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.bo.share.ShareBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.ChangeUserOwnership;
import com.naver.android.ndrive.data.model.folder.CheckFolderShare;
import com.naver.android.ndrive.data.model.folder.GetNewShareAndSharedList;
import com.naver.android.ndrive.data.model.folder.GetShareUserList;
import com.naver.android.ndrive.data.model.folder.GetSharingFolderFileList;
import com.naver.android.ndrive.data.model.folder.ShareGetList;
import com.naver.android.ndrive.data.model.folder.ShareUserListItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static com.naver.android.ndrive.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sharing a folder of the drive, as the invite and share info screens and the shared lists do it. */
@RunWith(RobolectricTestRunner.class)
public class ShareFolderBOTest {
    /**
     * The invitee's address, used as userEmail in the invitation JSON, in the member requests and
     * as the login passed to actAs.
     */
    private static final String KIM = "kim@example.works";

    @Rule
    public final StandInApp app = new StandInApp();

    /**
     * Runs before each test, so every test starts with /Team/ holding one file two levels down.
     */
    @Before
    public void teamFolder() throws IOException {
        app.server.drive().makeFolder("/Team");
        app.server.drive().makeFolder("/Team/Plans");
        app.server.drive().store("/Team/Plans/q1.txt", new ByteArrayInputStream("q1".getBytes(StandardCharsets.UTF_8)), 0);
    }

    /**
     * Builds a map from alternating key and value arguments, so params("a", 1, "b", 2) gives {a=1,
     * b=2}. Keys must be Strings or the cast throws, a repeated key keeps its last value, and an
     * odd argument count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static HashMap<String, Object> params(Object... pairs) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * Shares /Team/ as the current user, sending a JSON array string with one user entry for KIM,
     * memberType "U" and ownership "W", and returns the result code so that callers can expect 0
     * on a first share and 200 on a repeat.
     */
    private int shareTeamWithKim() {
        String users = "[{\"userId\":null,\"nickName\":\"Kim\",\"naverNick\":\"Kim\",\"userEmail\":\"" + KIM
                + "\",\"phoneNo\":\"\",\"memberType\":\"U\",\"ownership\":\"W\"}]";
        BaseNDriveResult result = (BaseNDriveResult) await(l -> ShareFolderBO.requestShareFolder(app.activity,
                params("sharefolderpath", "/Team/", "invitemessage", "join", "usernickname", "Drive User", "userinfolist", users), l, true));
        return result.getResultCode();
    }

    @Test
    public void sharedFolderIsSeenAcceptedAndOpenedByTheInvitedUser() {
        assertEquals(0, shareTeamWithKim());

        // From here on the requests are made as KIM, the invitee.
        app.actAs(KIM, "300001");
        HashMap<String, Object> page = params("sort", "date", "order", "desc", "startnum", 0, "pagingrow", 100);
        // Before accepting, the share is counted among the new shares (count 1) and its href is
        // "/Team/".
        GetNewShareAndSharedList lists = (GetNewShareAndSharedList) await(l -> ShareFolderBO.requestGetNewShareAndSharedList(app.activity, page, l, true));
        assertEquals(1, lists.getNewShareCount());
        PropStat invitation = lists.getNewSharedPropStatList().get(0);
        assertEquals("/Team/", invitation.getHref());

        // The accept request is keyed by the owner id, owner index and share number read from the
        // invitation, not by the folder path.
        HashMap<String, Object> owner = params("ownerid", invitation.getOwnerId(), "owneridx", invitation.getOwnerIdx(), "shareno", invitation.getShareNo());
        assertEquals(0, ((BaseNDriveResult) await(l -> ShareBO.requestAcceptShare(app.activity, owner, l))).getResultCode());

        // After accepting, the new share count drops to 0 and the folder moves to the shared list.
        lists = (GetNewShareAndSharedList) await(l -> ShareFolderBO.requestGetNewShareAndSharedList(app.activity, page, l, true));
        assertEquals(0, lists.getNewShareCount());
        PropStat shared = lists.getSharedPropStatList().get(0);
        // subpath is relative to the shared folder, so "/Plans/" lists /Team/Plans/ and its file
        // comes back as "/Plans/q1.txt", not as the owner's full path.
        ShareGetList inside = (ShareGetList) await(l -> ShareFolderBO.requestGetList(app.activity, params("shareno", shared.getShareNo(),
                "subpath", "/Plans/", "ownerid", shared.getOwnerId(), "owneridx", shared.getOwnerIdx()), l, true));
        assertEquals("/Plans/q1.txt", inside.getPropStatList().get(0).getSubPath());

        // The member list of a share is read from the owner's side, so the test switches back to
        // the owner; KIM then shows share status "1" after accepting.
        app.actAs(app.server.account().userId, app.server.account().userIdNo);
        GetShareUserList members = (GetShareUserList) await(l -> ShareFolderBO.requestGetSharingUserList(app.activity, params("shareno", shared.getShareNo()), l, true));
        ShareUserListItem kim = members.getUserList().get(0);
        assertEquals(KIM, kim.getAddress());
        assertEquals("1", kim.getShareStatus());
    }

    @Test
    public void aFolderInsideASharedFolderCantBeSharedAgain() {
        assertEquals(0, shareTeamWithKim());

        // A folder inside /Team/ answers with its shared ancestor's href, and asking about "/"
        // also names /Team/, the share below it.
        CheckFolderShare check = (CheckFolderShare) await(l -> ShareFolderBO.requestCheckShareSubFolder(app.activity, params("dstresource", "/Team/Plans/"), l, true));
        assertEquals("/Team/", check.getHref());
        CheckFolderShare other = (CheckFolderShare) await(l -> ShareFolderBO.requestCheckShareSubFolder(app.activity, params("dstresource", "/"), l, true));
        assertEquals("/Team/", other.getHref());
        // Sharing /Team/ a second time is refused with result code 200.
        assertEquals(200, shareTeamWithKim());
    }

    @Test
    public void ownerChangesTheRightAndRemovesTheMember() {
        assertEquals(0, shareTeamWithKim());
        // /Team/ is the owner's only share, so the first entry of the sharing list gives the share
        // number for the changes below.
        GetSharingFolderFileList sharing = (GetSharingFolderFileList) await(l -> ShareFolderBO.requestGetSharingFolderFileList(app.activity,
                params("startnum", 0, "pagingrow", 100), l, true));
        long shareNo = sharing.getPropStatList().get(0).getShareNo();

        // Setting KIM's ownership to "R" returns the new value in the answer.
        ChangeUserOwnership changed = (ChangeUserOwnership) await(l -> ShareFolderBO.requestChangeUserOwnership(app.activity,
                params("shareno", shareNo, "userEmail", KIM, "ownership", "R"), l, true));
        assertEquals("R", changed.getOwnership());

        assertEquals(0, ((BaseNDriveResult) await(l -> ShareFolderBO.requestDeleteShareUser(app.activity,
                params("shareno", shareNo, "userEmail", KIM, "invitekey", "x"), l, true))).getResultCode());
        GetShareUserList members = (GetShareUserList) await(l -> ShareFolderBO.requestGetSharingUserList(app.activity, params("shareno", shareNo), l, true));
        // After the removal, the owner's member list is empty rather than null.
        assertTrue(members.getUserList().isEmpty());

        app.actAs(KIM, "300001");
        // Asked by the removed KIM, the shared user list answers 206 and carries no user list at
        // all.
        GetShareUserList notMember = (GetShareUserList) await(l -> ShareFolderBO.requestGetSharedUserList(app.activity, params("shareno", shareNo), l, true));
        assertEquals(206, notMember.getResultCode());
        assertNull(notMember.getUserList());
    }

    @Test
    public void theInvitedUserLeavesAndNoLongerSeesTheFolder() {
        assertEquals(0, shareTeamWithKim());
        app.actAs(KIM, "300001");
        // This page map sends no sort or order keys, unlike the one in the first test.
        HashMap<String, Object> page = params("startnum", 0, "pagingrow", 100);
        PropStat invitation = ((GetNewShareAndSharedList) await(l -> ShareFolderBO.requestGetNewShareAndSharedList(app.activity, page, l, true)))
                .getNewSharedPropStatList().get(0);
        HashMap<String, Object> owner = params("ownerid", invitation.getOwnerId(), "owneridx", invitation.getOwnerIdx(), "shareno", invitation.getShareNo());

        assertEquals(0, ((BaseNDriveResult) await(l -> ShareBO.requestAcceptShare(app.activity, owner, l))).getResultCode());
        // Leaving uses the same owner map as accepting.
        assertEquals(0, ((BaseNDriveResult) await(l -> ShareFolderBO.requestRemoveSharedFolder(app.activity, owner, l, true))).getResultCode());
        GetNewShareAndSharedList lists = (GetNewShareAndSharedList) await(l -> ShareFolderBO.requestGetNewShareAndSharedList(app.activity, page, l, true));
        assertEquals(0, lists.getNewShareCount());
        // Once KIM has left, the shared list is null, not empty, and a second accept with the old
        // invitation answers 206.
        assertNull(lists.getSharedPropStatList());
        assertEquals(206, ((BaseNDriveResult) await(l -> ShareBO.requestAcceptShare(app.activity, owner, l))).getResultCode());
    }
}
