/*
 * Drives the folder shortcut flow. The shortcut screen, started with the create-shortcut action,
 * must start the folder picker. The test answers that request with a picked folder path and reads
 * the shortcut the screen hands back. The shortcut must carry the folder's last name as its label
 * and an intent to the splash screen that names the folder screen and the path. Running the splash
 * with that intent must start the folder screen on the same path.
 */
package com.naver.android.ndrive.ui.shortcut;

import android.app.Activity;
import android.content.Intent;

import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.ui.common.FindFolderActivity;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.nhn.android.ndrive.ui.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.ui.scheme.SchemeJobsTest.asTheStartLeavesIt;
import static com.naver.android.ndrive.ui.scheme.SchemeJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shortcut job: the home screen asks for a folder shortcut, the user picks a folder, and the shortcut handed back
 * opens that folder through the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        UrlConstants.resetCmsDomain();
        // Shared setup from the scheme jobs test, applied to the application before any screen is
        // built here.
        asTheStartLeavesIt(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFolderShortcutOpensThePickedFolder() {
        MakeFolderShortcutActivity activity = Robolectric.buildActivity(MakeFolderShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();

        // started returns the intent the screen sent to the picker, and that intent is reused
        // below as the request being answered.
        Intent pick = started(FindFolderActivity.class);
        // The result carries item_type and fetch_path, the extras under which the screen reads the
        // picked folder.
        Intent picked = new Intent().putExtra("item_type", ItemFetchManager.ItemType.MY_ONLY_FOLDER).putExtra("fetch_path", "/Trip/Rome/");
        // receiveResult delivers the answer as if the picker had finished with RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent shortcut = shadowOf(activity).getResultIntent();
        // For the path /Trip/Rome/, the label is Rome, the last non-empty segment.
        assertEquals("Rome", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(MyFolderActivity.class.getName(), opens.getStringExtra("next_activity"));
        assertEquals("/Trip/Rome/", opens.getStringExtra("path"));
        // The splash is run with the shortcut's own intent, as the launcher would run it.
        Robolectric.buildActivity(SplashActivity.class, opens).setup();
        assertEquals("/Trip/Rome/", started(MyFolderActivity.class).getStringExtra("path")); // the start opens the folder
    }
}
