package com.naver.android.ndrive.data.together;

import android.content.Context;
import com.naver.android.ndrive.StandInApp;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.data.model.together.CreateGroupResponse;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.GroupResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GroupListManagerTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Context context;
    private GroupListManager manager;

    @Before
    public void setUp() throws Exception {
        // Must run before any request, because the together API client builds its URLs from
        // UrlConstants.photoDomain.
        TogetherStandIn.pointPhotoDomain(server);
        context = RuntimeEnvironment.getApplication();
        manager = GroupListManager.getInstance(context);
        // getInstance hands out a shared instance, so a list left in memory by another test is
        // cleared here.
        manager.resultList = null;
    }

    @After
    public void tearDown() throws Exception {
        TogetherStandIn.restorePhotoDomain();
    }

    @Test
    public void loadsTheServersGroupsAndKeepsThemInTheStore() throws Exception {
        // Groups are created on the server in order, Family first and then Friends, and their ids
        // are kept for the lookups below.
        int family = createGroup("Family");
        int friends = createGroup("Friends");

        final List<GroupListResponse> answer = new ArrayList<>();
        // The callback records only the success answer; the other two paths do nothing, so a
        // failed request never fills answer.
        manager.requestGetGroupList(0, new GroupListManagerCallBack() {
            @Override
            public void onSuccess(GroupListResponse groupListResponse, Response response) {
                answer.add(groupListResponse);
            }

            @Override
            public void APIHelperIsSuccessFail() {
            }

            @Override
            public void onFail(RetrofitError error) {
            }
        });
        StandInApp.waitFor(() -> !answer.isEmpty());

        // Friends, the group created later, comes first in the loaded list.
        assertEquals(2, manager.getCount());
        assertEquals("Friends", manager.getItemByPosition(0).getGroupName());

        // a new process reads the groups back from the store
        manager.resultList = null;
        // With memory cleared, the count of 2 and the order Friends at index 0, Family at 1 both
        // come back from the store.
        assertEquals(2, manager.getCount());
        assertEquals("Family", manager.getItemByGroupId(family).getGroupName());
        assertEquals(1, manager.getIndexByGroupId(family));
        assertEquals(0, manager.getIndexByGroupId(friends));
    }

    @Test
    public void storesOnlyGroupsWithNegativeIds() {
        // Of the two groups, only the one with the negative id -3 survives the reload, and the
        // lookup of id 7 returns null.
        manager.setResultList(new ArrayList<>(Arrays.asList(group(-3, "kept"), group(7, "dropped"))));

        manager.resultList = null;
        assertEquals(1, manager.getCount());
        assertEquals("kept", manager.getItemByPosition(0).getGroupName());
        assertNull(manager.getItemByGroupId(7));
    }

    @Test
    public void putsUpdatedGroupsFirst() {
        manager.setResultList(new ArrayList<>(Arrays.asList(group(-1, "a"), group(-2, "b"), group(-3, "c"))));

        // The updated groups go first in their given order, followed by the rest; -3 is replaced
        // by c2 rather than listed twice, so three groups plus two gives four, not five.
        manager.updateResultList(new ArrayList<>(Arrays.asList(group(-3, "c2"), group(-4, "d"))));

        assertEquals(4, manager.getCount());
        assertEquals("c2", manager.getItemByPosition(0).getGroupName());
        assertEquals("d", manager.getItemByPosition(1).getGroupName());
        assertEquals("a", manager.getItemByPosition(2).getGroupName());
        assertEquals("b", manager.getItemByPosition(3).getGroupName());
    }

    private int createGroup(String name) throws InterruptedException {
        final List<CreateGroupResponse> answer = new ArrayList<>();
        new TogetherNphotoApiClient(context, TogetherNphotoApis.class).requestCreateGroupDefault(name, 1, new Callback<CreateGroupResponse>() {
            @Override
            public void success(CreateGroupResponse createGroupResponse, Response response) {
                answer.add(createGroupResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        StandInApp.waitFor(() -> !answer.isEmpty());
        return answer.get(0).getResultValue().getGroupId();
    }

    /**
     * Builds a GroupResponse with only its id and name set, which is all the list operations
     * tested here read.
     */
    private static GroupResponse group(int id, String name) {
        GroupResponse group = new GroupResponse();
        group.setGroupId(id);
        group.setGroupName(name);
        return group;
    }
}
