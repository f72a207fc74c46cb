/*
 * Drives the folder screens in Robolectric against the StandInServerRule server, whose drive holds
 * /Docs with report.txt and an empty /Team. Each test builds a screen and waits for its adapter to
 * list the expected names. It then acts through the screen's own methods or views and checks both
 * the list and the server's drive. assertNames polls through StandInApp.waitFor, and
 * RecentFolderActivityTest reuses it. Setup resets state that outlives a test: the CMS domain, the
 * stored user preferences and the fetchers that ItemFetchManager keeps.
 */
package com.naver.android.ndrive.ui.folder;

import android.Manifest;
import com.naver.android.ndrive.StandInApp;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.PropStat;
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

import stubs.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
        // Clears the domain so that each test's screens sign in again; the invite test waits for
        // isCmsDomainSet to see that happen.
        UrlConstants.resetCmsDomain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // what the start screen stored at sign-in (the screens restart it when these differ from the server's)
        UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUseFolder("true");
        prefs.setDownloadAuth("false");
        // The fetchers belong to the ItemFetchManager singleton, so without this a screen could
        // show items fetched in an earlier test.
        ItemFetchManager.getInstance().removeAllFetchers();
        server.drive().makeFolder("/Docs");
        server.drive().makeFolder("/Team");
        server.drive().store("/Docs/report.txt", new ByteArrayInputStream("r".getBytes(StandardCharsets.UTF_8)), 0);
    }

    /** Waits until the list shows these names (comma separated, in order). */
    static void assertNames(BaseFolderActivity activity, String expected) {
        // waitFor ends with an AssertionError on timeout; the catch repeats the check with
        // assertEquals so that the failure shows both the expected and the actual names.
        try {
            StandInApp.waitFor(() -> expected.equals(names(activity)));
        } catch (AssertionError e) {
            assertEquals(expected, names(activity));
        }
    }


    /** The names the list shows now ("?" for a row not loaded yet). */
    private static String names(BaseFolderActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; activity.adapter != null && i < activity.adapter.getCount(); i++) {
            PropStat item = activity.adapter.getItem(i);
            // For example, rows Docs and Team with Team not loaded yet give "Docs,?".
            sb.append(sb.length() == 0 ? "" : ",").append(item == null ? "?" : item.getName());
        }
        return sb.toString();
    }

    private static int position(BaseFolderActivity activity, String name) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            // Called only after assertNames has seen every name, so no row is null here.
            if (activity.adapter.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void myFoldersOpenAFolderGoUpAndRenameAFile() {
        MyFolderActivity activity = Robolectric.buildActivity(MyFolderActivity.class).setup().get();
        assertNames(activity, "Docs,Team");

        activity.onItemClick(position(activity, "Docs"));
        assertNames(activity, "report.txt");

        // Position 0 is report.txt, the only row in Docs; the rename dialog is then taken as the
        // latest AlertDialog. Typing "final" leaves /Docs/final.txt on the server, so the
        // extension is kept without being typed.
        activity.doRename(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("final");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the drive itself first, so the list check below sees the refresh that follows
        // the rename.
        StandInApp.waitFor(() -> server.drive().item("/Docs/final.txt") != null);
        assertNames(activity, "final.txt");

        // Back from a subfolder returns to the root list, Docs and Team.
        activity.onBackPressed();
        assertNames(activity, "Docs,Team");
    }

    @Test
    public void aFolderSharedFromTheInviteScreenReachesTheInvitedUser() {
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), InviteUserActivity.class).putExtra("path", "/Team/");
        InviteUserActivity inviteScreen = Robolectric.buildActivity(InviteUserActivity.class, invite).setup().get();
        // The invite screen signs in on its own; the address is entered only once that is done.
        StandInApp.waitFor(UrlConstants::isCmsDomainSet); // signed in
        ((EditText) inviteScreen.findViewById(R.id.input)).setText("kim@example.works");
        // The typed address is confirmed with input_complete before invite_button is pressed; the
        // screen finishing marks the invite as sent.
        inviteScreen.findViewById(R.id.input_complete).performClick();
        inviteScreen.findViewById(R.id.invite_button).performClick();
        StandInApp.waitFor(inviteScreen::isFinishing);

        // Switches the stored user to the invited one, so the shared screen below fetches its list
        // as that user.
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserId("kim@example.works");
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserIdx("300001");
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), ShareRootFolderActivity.class)
                .putExtra("item_type", ItemFetchManager.ItemType.SHARED_ROOT_FOLDER);
        ShareRootFolderActivity sharedScreen = Robolectric.buildActivity(ShareRootFolderActivity.class, shared).setup().get();
        assertNames(sharedScreen, "Team");
        // A positive share number shows that Team came back as a share, and not only under the
        // same name.
        assertTrue(sharedScreen.fetcher.getItem(0).getShareNo() > 0);
    }

    @Test
    public void theGroupsScreenOpensTheGroupFolder() {
        GroupDomainActivity groups = Robolectric.buildActivity(GroupDomainActivity.class).setup().get();
        // The groups screen lists a single row, named after the account's domain.
        assertNames(groups, server.account().domainName);

        groups.onItemClick(0);
        // The click starts another screen by intent, and that intent is used to build
        // GroupFolderActivity below.
        Intent opened = shadowOf(groups).getNextStartedActivity();
        assertNotNull(opened);
        GroupFolderActivity group = Robolectric.buildActivity(GroupFolderActivity.class, opened).setup().get();
        // The test expects no items, so a fetcher reporting zero marks the end of the fetch.
        StandInApp.waitFor(() -> group.fetcher != null && group.fetcher.getItemCount() == 0);
        // The share name is the domain name with "/" appended.
        assertEquals(server.account().domainName + "/", group.fetchShareName);
    }
}
