package com.naver.android.ndrive.ui.alarm;

import android.Manifest;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.AlarmConstants;
import com.naver.android.ndrive.data.model.alarm.AlarmMessage;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.nhn.android.works.drive.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification list shows what the stand-in holds for the user: the account shares a folder with a friend, the
 * friend's list shows the invitation, accepting it from the list joins the share, and the account's list then tells
 * that the friend joined. A deleted notification is gone for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private static final String FRIEND = "friend@example.com";

    @Rule
    public final StandInApp app = new StandInApp();

    private AlarmActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.server.drive().makeFolder("/Team/");
        shareWithFriend("/Team/");

        app.signIn();
        activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.alarm_listview);
        // the account's own list: nobody has answered yet
        StandInApp.waitFor(() -> activity.findViewById(R.id.noneLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anInvitationIsListedAcceptedAndTheOwnerIsTold() throws Exception {
        showListOf(FRIEND);
        AlarmMessage invitation = (AlarmMessage) messages().getItem(0);
        assertEquals(AlarmConstants.SHARE_INVITE, invitation.getCatId());
        View row = messages().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.alarm_message_text)).getText().toString().contains("Team"));

        row.findViewById(R.id.share_ok_button).performClick();
        StandInApp.waitFor(() -> activity.getString(R.string.alarm_share_ok).equals(ShadowToast.getTextOfLatestToast()));

        showListOf(app.server.account().userId);
        AlarmMessage joined = (AlarmMessage) messages().getItem(0);
        assertEquals(AlarmConstants.SHARE_ACCEPT, joined.getCatId());
        assertTrue(joined.getMessage().contains("Team"));
    }

    @Test
    public void aDeletedNotificationIsGone() throws Exception {
        showListOf(FRIEND);
        messages().getView(0, null, list).findViewById(R.id.alarm_delete_button).performClick();
        StandInApp.waitFor(() -> messages().getCount() == 0 && activity.findViewById(R.id.noneLayout).getVisibility() == View.VISIBLE);

        String left = post("drive.zalvirix.com", "/api/noti/appRetrieveIntegratedNoti.nhn", "userid=" + URLEncoder.encode(FRIEND, "UTF-8"));
        assertTrue(left, left.contains("\"messageList\":[]"));
    }

    /** Reloads the list as the given user (the app's user id picks whose notifications the server answers). */
    private void showListOf(String userId) throws InterruptedException {
        UserPreferences.getInstance(activity).setUserId(userId);
        activity.getAlarmList(null, null, true);
        StandInApp.waitFor(() -> messages().getCount() == 1 && list.getVisibility() == View.VISIBLE && matches(userId));
        // a screen of an earlier test may have stored the account's registration meanwhile: the next action is this user's
        UserPreferences.getInstance(activity).setUserId(userId);
    }

    private boolean matches(String userId) {
        int cat = ((AlarmMessage) messages().getItem(0)).getCatId();
        return userId.equals(FRIEND) ? cat == AlarmConstants.SHARE_INVITE : cat == AlarmConstants.SHARE_ACCEPT;
    }

    private ListAdapter messages() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** What the folder share screen asks the server: share a folder with a user by e-mail. */
    private void shareWithFriend(String folder) throws Exception {
        String users = "[{\"userEmail\":\"" + FRIEND + "\",\"nickName\":\"Friend\",\"ownership\":\"W\"}]";
        String answer = post(app.server.account().setting("server.cmsDomain", ""), "/ShareFolder.ndrive",
                "sharefolderpath=" + URLEncoder.encode(folder, "UTF-8") + "&userinfolist=" + URLEncoder.encode(users, "UTF-8"));
        assertTrue(answer, answer.contains("<resultcode>0</resultcode>"));
    }

    private String post(String host, String path, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + host + path).openConnection();
        c.setRequestProperty("Cookie", app.server.account().cookie);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

}
