package com.nhn.android.ndrive.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.core.FinishActivity;
import com.naver.android.ndrive.prefs.PasscodePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.ui.common.PasscodeLockActivity;
import com.naver.android.ndrive.ui.dialog.CommonDialog;
import com.naver.android.ndrive.ui.folder.MyFolderActivity;
import com.naver.android.ndrive.ui.folder.ProtectedFolderActivity;
import com.naver.android.ndrive.ui.setting.SettingPasscodeLockActivity;
import com.naver.android.ndrive.utils.AESCrypt;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServerRule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the LAUNCHER activity signs in, registers the user with the server stand-in and opens the folder screen
 * with the drive's files (its action bar as wide as the window); on a first run it asks for storage before signing in;
 * after the passcode it goes on once; with the server down it shows the app's error dialog and closes. On the folder
 * screen it opened, the menu button opens the slide menu, and an entry of it starts its screen as the new root of the
 * task. An inner screen that another app names as the next one is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final StandInServerRule server = new StandInServerRule().seed(Path.of("stubs/launcher/seed"));
    private boolean serverUp = true;

    /** The stand-in runs for each test but the one with the server down. */
    @Rule
    public final TestRule serverUnlessDown = (base, test) -> test.getMethodName().contains("ServerDown") ? base : server.apply(base, test);

    private final Application app = RuntimeEnvironment.getApplication();

    /** What a test before in this JVM may have left in the app's (static) preferences. */
    @Before
    public void freshSettings() {
        SettingsPreferences.getInstance(app).setPasscodeLock(false);
        SettingsPreferences.getInstance(app).setFirstScreen(701);
    }

    @Test
    public void theLauncherActivityOpensTheFolderScreenWithTheDrivesFiles() {
        allowStorage();
        Intent next = nextScreen(launch().get());
        assertEquals(MyFolderActivity.class.getName(), next.getComponent().getClassName());

        Activity folders = Robolectric.buildActivity(MyFolderActivity.class, next).setup().get();
        StandInApp.waitFor(() -> texts(folders.getWindow().getDecorView()).containsAll(List.of("Documents", "Photos", "Readme.txt")));
        // the bar of the screen spans the window
        assertEquals(folders.getWindow().getDecorView().getWidth(), folders.getActionBar().getCustomView().getWidth());
    }

    @Test
    public void theSlideMenuOfTheFolderScreenStartsTheChosenScreen() {
        allowStorage();
        MyFolderActivity folders = Robolectric.buildActivity(MyFolderActivity.class, nextScreen(launch().get())).setup().get();
        folders.findViewById(com.nhn.android.works.drive.R.id.actionbar_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("menu not shown", folders.getSlidingMenu().isMenuShowing());

        ExpandableListView menu = (ExpandableListView) folders.findViewById(com.nhn.android.works.drive.R.id.gnb_menu_listview);
        String favourites = folders.getString(com.nhn.android.works.drive.R.string.gnb_child_favorate);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            View entry = menu.getExpandableListAdapter().getGroupView(i, false, null, menu);
            if (texts(entry).contains(favourites)) {
                menu.performItemClick(entry, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)),
                        menu.getExpandableListAdapter().getGroupId(i));
            }
        }
        Intent next = shadowOf(folders).getNextStartedActivity();
        assertNotNull("no entry " + favourites, next);
        assertEquals(ProtectedFolderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void aFirstRunAsksForStorageBeforeSigningIn() {
        ActivityController<? extends Activity> splash = launch();
        Intent request = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // the system's permission screen covers the splash screen until the user answers
        splash.pause();
        runFor(1500);
        assertNull("started before storage was allowed", shadowOf(splash.get()).getNextStartedActivity());

        allowStorage();
        splash.get().onRequestPermissionsResult(217, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES), new int[2]);
        splash.resume();
        assertEquals(MyFolderActivity.class.getName(), nextScreen(splash.get()).getComponent().getClassName());
    }

    @Test
    public void afterThePasscodeTheStartGoesOnOnce() throws Exception {
        allowStorage();
        PasscodePreferences.getInstance(app).setUserPasscode(AESCrypt.encrypt("1234"));
        SettingsPreferences.getInstance(app).setPasscodeLock(true);
        ActivityController<? extends Activity> splash = launch();
        Intent lock = nextScreen(splash.get());
        assertEquals(PasscodeLockActivity.class.getName(), lock.getComponent().getClassName());

        // the lock screen on top, then its answer as the user typed the passcode
        onTop(PasscodeLockActivity.class);
        splash.pause().stop();
        runFor(200);
        splash.restart();
        shadowOf(splash.get()).receiveResult(lock, Activity.RESULT_OK, null);
        splash.resume();
        assertEquals(MyFolderActivity.class.getName(), nextScreen(splash.get()).getComponent().getClassName());
        runFor(1500);
        assertNull("a second start", shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void anotherAppCannotNameAnInnerScreenToOpenNext() {
        allowStorage();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("next_activity", SettingPasscodeLockActivity.class.getName())
                .putExtra("add_next_activity", SettingPasscodeLockActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(MyFolderActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertNull("a sub screen opened", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheErrorDialogClosesTheApp() {
        allowStorage();
        Activity splash = launch().get();
        StandInApp.waitFor(() -> dialog(splash) != null && dialog(splash).getDialog() != null && dialog(splash).getDialog().isShowing());
        assertTrue(texts(dialog(splash).getDialog().getWindow().getDecorView()).contains(splash.getString(com.nhn.android.works.drive.R.string.dialog_message_unknown_error)));

        dialog(splash).getDialog().cancel();
        assertEquals(FinishActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    /** What the home screen does: the package's LAUNCHER activity, resolved by the package manager. */
    private ActivityController<? extends Activity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the activity manager reports while a screen of the app is on top. */
    private void onTop(Class<? extends Activity> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private void allowStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The next screen of the app that the activity starts (the system's permission screen aside). */
    private static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        StandInApp.waitFor(() -> {
            for (Intent i; next[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent() != null ? i : null;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static CommonDialog dialog(Activity activity) {
        return (CommonDialog) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(CommonDialog.TAG);
    }

    private static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        StandInApp.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
