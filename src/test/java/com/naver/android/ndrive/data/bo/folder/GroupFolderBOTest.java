package com.naver.android.ndrive.data.bo.folder;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.fetcher.folder.GroupDomainItemFetcher;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.GetWorksList;
import com.naver.android.ndrive.data.model.folder.GroupProp;
import com.naver.android.ndrive.data.model.folder.ShareGetListCount;
import com.naver.android.ndrive.data.model.folder.group.GetWorksInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.naver.android.ndrive.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's groups (works domains) and a group's folder, as the group screens load them. */
@RunWith(RobolectricTestRunner.class)
public class GroupFolderBOTest {
    @Rule
    public final StandInApp app = new StandInApp();

    @Test
    public void theGroupIsListedAndItsFolderOpens() {
        GroupDomainItemFetcher groups = new GroupDomainItemFetcher();
        groups.fetch(app.activity, 0);
        // The fetch answers later, so the test waits until an item has arrived; without the wait,
        // getItem(0) would read an empty list.
        StandInApp.waitFor(() -> groups.getItemCount() > 0);
        PropStat group = groups.getItem(0);
        // The group's href is the account's domain name between slashes, so a domain "d" gives
        // "/d/".
        assertEquals("/" + app.server.account().domainName + "/", group.getHref());
        assertTrue(group.isGroupFolder());

        // One map carries shareno, ownerid and owneridx to both requests, and subpath is added
        // only before the second, so the works info request sees just those three keys.
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareno", group.getShareNo());
        params.put("ownerid", group.getOwnerId());
        params.put("owneridx", group.getOwnerIdx());
        GetWorksInfo info = (GetWorksInfo) await(l -> GroupFolderBO.requestWorksInfo(app.activity, params, l, true));
        assertEquals(app.server.account().domainName, info.getWorksName());

        // With subpath "/" the count covers the group folder's root, which holds nothing here, so
        // the answer is count 0 with result code 0.
        params.put("subpath", "/");
        ShareGetListCount count = (ShareGetListCount) await(l -> ShareFolderBO.requestGetListCount(app.activity, params, l, true));
        assertEquals(0, count.getResultCode());
        assertEquals(0, count.getCount());
    }

    @Test
    public void theSpaceOfEachGroupAndAnUnknownGroupFolder() {
        GetWorksList list = (GetWorksList) await(l -> GroupFolderBO.requestWorksList(app.activity, l, false));
        GroupProp group = list.getGroupPropWorksList().get(0);
        assertTrue(group.getTotalspace() > 0);
        // Only the first group is checked: its total space is above zero and none of it is used.
        assertEquals(0, group.getUsedspace());

        HashMap<String, Object> params = new HashMap<>();
        // Share number 1 matches no group in this setup and is the only key sent, so the answer is
        // read as a plain BaseNDriveResult, not a GetWorksInfo.
        params.put("shareno", 1L);
        BaseNDriveResult unknown = (BaseNDriveResult) await(l -> GroupFolderBO.requestWorksInfo(app.activity, params, l, true));
        assertEquals(202, unknown.getResultCode());
    }
}
