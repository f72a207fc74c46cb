package com.naver.android.ndrive.ui.folder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.folder.share.InviteUserActivity;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServerRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder screens as the app opens them from the slide menu, against the server stand-in: my folders (open a
 * folder, go up, rename from the row menu), the invite screen sharing a folder, and the shared folders the invited
 * user sees; the groups screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderScreensTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void drive() throws IOException {
        UrlConstants.resetCmsDomain();
        ItemFetchManager.getInstance().removeAllFetchers();
        server.drive().makeFolder("/Docs");
        server.drive().makeFolder("/Team");
        server.drive().store("/Docs/report.txt", new ByteArrayInputStream("r".getBytes(StandardCharsets.UTF_8)), 0);
    }

    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The names the list shows, once its rows are loaded. */
    private static String names(BaseFolderActivity activity) {
        until(() -> activity.adapter != null && activity.adapter.getCount() > 0
                && activity.adapter.getItem(activity.adapter.getCount() - 1) != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            sb.append(sb.length() == 0 ? "" : ",").append(activity.adapter.getItem(i).getName());
        }
        return sb.toString();
    }

    private static int position(BaseFolderActivity activity, String name) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (activity.adapter.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void myFoldersOpenAFolderGoUpAndRenameAFile() {
        MyFolderActivity activity = Robolectric.buildActivity(MyFolderActivity.class).setup().get();
        assertEquals("Docs,Team", names(activity));

        activity.onItemClick(position(activity, "Docs"));
        assertEquals("report.txt", names(activity));

        activity.doRename(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("final");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> server.drive().item("/Docs/final.txt") != null);
        assertEquals("final.txt", names(activity));

        activity.onBackPressed();
        assertEquals("Docs,Team", names(activity));
    }

    @Test
    public void aFolderSharedFromTheInviteScreenReachesTheInvitedUser() {
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), InviteUserActivity.class).putExtra("path", "/Team/");
        InviteUserActivity inviteScreen = Robolectric.buildActivity(InviteUserActivity.class, invite).setup().get();
        ((EditText) inviteScreen.findViewById(R.id.input)).setText("kim@example.works");
        inviteScreen.findViewById(R.id.input_complete).performClick();
        inviteScreen.findViewById(R.id.invite_button).performClick();
        until(inviteScreen::isFinishing);

        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserId("kim@example.works");
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserIdx("300001");
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), ShareRootFolderActivity.class)
                .putExtra("item_type", ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
        ShareRootFolderActivity sharedScreen = Robolectric.buildActivity(ShareRootFolderActivity.class, shared).setup().get();
        assertEquals("Team", names(sharedScreen));
        assertTrue(sharedScreen.fetcher.getItem(0).getShareNo() > 0);
    }

    @Test
    public void theGroupsScreenOpensTheGroupFolder() {
        GroupDomainActivity groups = Robolectric.buildActivity(GroupDomainActivity.class).setup().get();
        assertEquals(server.account().domainName, names(groups));

        groups.onItemClick(0);
        Intent opened = shadowOf(groups).getNextStartedActivity();
        assertNotNull(opened);
        GroupFolderActivity group = Robolectric.buildActivity(GroupFolderActivity.class, opened).setup().get();
        until(() -> group.fetcher != null && group.fetcher.getItemCount() == 0);
        assertEquals(server.account().domainName, group.fetchShareName);
    }
}
