package com.naver.android.ndrive.ui.together;

import android.Manifest;
import com.naver.android.ndrive.StandInApp;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.naver.android.ndrive.api.TogetherNphotoApiClient;
import com.naver.android.ndrive.api.TogetherNphotoApis;
import com.naver.android.ndrive.constants.UrlConstants;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.base.BaseActivity;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.BaseNPhotoResult;
import com.naver.android.ndrive.data.model.together.AddImageResponse;
import com.naver.android.ndrive.data.model.together.CommentListResponse;
import com.naver.android.ndrive.data.model.together.CreateGroupResponse;
import com.naver.android.ndrive.data.model.together.GetAllMemberResponse;
import com.naver.android.ndrive.data.model.together.GroupListResponse;
import com.naver.android.ndrive.data.model.together.TogetherComment;
import com.naver.android.ndrive.data.model.together.TogetherContent;
import com.naver.android.ndrive.data.model.together.TogetherContentList;
import com.naver.android.ndrive.data.model.together.TogetherDetailContentList;
import com.naver.android.ndrive.data.model.together.WriteContentResponse;
import com.naver.android.ndrive.data.together.GroupListManager;
import com.naver.android.ndrive.data.together.GroupListManagerCallBack;
import com.naver.android.ndrive.data.together.TogetherStandIn;
import com.naver.android.ndrive.database.Sticker;
import com.naver.android.ndrive.database.StickerPackage;
import com.naver.android.ndrive.database.DatabaseHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.photo.PhotoActivity;
import com.naver.android.ndrive.ui.sticker.StickerUtils;
import com.naver.android.ndrive.ui.together.group.GroupCreateCoverAndNameActivity;
import com.naver.android.ndrive.ui.together.group.GroupLeaveInfoActivity;
import com.naver.android.ndrive.ui.together.group.GroupListForMeActivity;
import com.naver.android.ndrive.ui.together.group.GroupMembersInfoActivity;
import com.naver.android.ndrive.ui.together.group.GroupModifyCoverAndNameActivity;
import com.naver.android.ndrive.ui.together.group.GroupSelectedDimmedActivity;
import com.naver.android.ndrive.ui.together.photoadd.PhotoAddManager;
import com.naver.android.ndrive.ui.together.photoadd.TogetherPhotoAddGateActivity;
import com.naver.android.ndrive.ui.transfer.DownloadListActivity;
import com.naver.android.ndrive.ui.widget.HeaderGridView;
import com.nhn.android.works.drive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import io.realm.Realm;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandInServerRule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The together jobs, each through its screen, against the server stand-in: a group is made, renamed and left, photos
 * are posted to it, its posts are listed, a post's photo is saved to the phone, a message is written, a post's photos
 * are shown and one deleted, a comment with a sticker is added and shown, a member is invited, the members are listed
 * and one removed.
 */
@RunWith(RobolectricTestRunner.class)
public class TogetherJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application app;
    private TogetherNphotoApiClient client;

    @Before
    public void setUp() throws Exception {
        TogetherStandIn.pointPhotoDomain(server);
        UrlConstants.resetCmsDomain();
        app = RuntimeEnvironment.getApplication();
        // Storage and contacts permissions are granted before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        client = new TogetherNphotoApiClient(app, TogetherNphotoApis.class);
        // signIn must come after the domain reset and before any screen, because screens expect
        // the register info to be stored already.
        signIn();
        BaseActivity.isCrashed = false; // the app is already running, past its start screen (the splash clears it)
        // GroupListManager is shared across tests, so its cached list is dropped; each test either
        // loads it through loadGroupList or runs without it.
        GroupListManager.getInstance(app).resultList = null;
        // The photo-add choice and the fetchers are shared singletons too, and are cleared so
        // nothing carries over from an earlier test.
        PhotoAddManager.getInstance().clearAll();
        ItemFetchManager.getInstance().removeAllFetchers();
    }

    @After
    public void tearDown() throws Exception {
        TogetherStandIn.restorePhotoDomain();
        UrlConstants.resetCmsDomain(); // as the next test's start expects it
    }

    @Test
    public void aGroupIsMadeAndOpens() throws Exception {
        // The create screen is started with the title and the CREATE type as extras.
        GroupCreateCoverAndNameActivity activity = start(GroupCreateCoverAndNameActivity.class,
                new Intent(app, GroupCreateCoverAndNameActivity.class)
                        .putExtra(GroupCreateCoverAndNameActivity.EXTRA_TITLE, "New group")
                        .putExtra(GroupCreateCoverAndNameActivity.EXTRA_CREATE_TYPE, GroupCreateCoverAndNameActivity.CreateType.CREATE));

        ((EditText) activity.findViewById(R.id.input)).setText("Weekend");
        click(activity.findViewById(R.id.complete));

        Intent next = awaitNextActivity(activity, TogetherListActivity.class);
        int groupId = next.getIntExtra(TogetherListActivity.EXTRA_GROUPID, 0);
        // The test expects the new group's id below zero, which also rules out 0, the value
        // returned when the extra is missing.
        assertTrue(groupId < 0);
        // The screen must also have put the new group into the shared group list under that id.
        assertEquals("Weekend", GroupListManager.getInstance(app).getItemByGroupId(groupId).getGroupName());
    }

    @Test
    public void photosArePostedToAGroup() throws Exception {
        int groupId = createGroup("Trip");
        // storePhoto returns the stored file's resource number, which the post's preview must
        // carry as its image id.
        long photo = storePhoto("/Photos/sea.png");
        // The photo to post is handed over through PhotoAddManager, not through the intent.
        PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, Arrays.asList(photo), null, null);

        GroupSelectedDimmedActivity activity = start(GroupSelectedDimmedActivity.class,
                new Intent(app, GroupSelectedDimmedActivity.class)
                        .putExtra(GroupSelectedDimmedActivity.EXTRA_GROUP_ID, groupId)
                        .putExtra(GroupSelectedDimmedActivity.EXTRA_URL, "https://example/cover.png")
                        .putExtra(GroupSelectedDimmedActivity.EXTRA_GROUP_NAME, "Trip")
                        .putExtra(GroupSelectedDimmedActivity.EXTRA_TITLE, "Beach"));

        final TextView description = activity.findViewById(R.id.description);
        // The description text appearing marks the end of posting, and it must report one photo.
        StandInApp.waitFor(() -> description.getText().length() > 0);
        assertEquals(app.getString(R.string.together_group_photo_add_number_of_result, 1), description.getText().toString());

        TogetherContent post = contents(groupId).get(0);
        assertEquals("Beach", post.getText());
        assertEquals(photo, post.getPreviewImageList().get(0).getImageId());
    }

    @Test
    public void theGroupTappedInARecycledCellIsTheOneChosen() throws Exception {
        createGroup("Trip");
        createGroup("Family");
        // Two groups are made and the shared list is loaded, so the gate grid has cells at
        // positions 0 and 1.
        loadGroupList();
        PhotoAddManager.getInstance().setPhotoAddParam(0, "", null, Arrays.asList(storePhoto("/Photos/sea.png")), null, null);

        TogetherPhotoAddGateActivity activity = start(TogetherPhotoAddGateActivity.class, new Intent(app, TogetherPhotoAddGateActivity.class));
        HeaderGridView grid = activity.findViewById(R.id.group_grid_view);
        // A cell is built for position 0 and its thumbnail tapped, which chooses the first group.
        View cell = grid.getOriginalAdapter().getView(0, null, grid);
        click(cell.findViewById(R.id.group_thumbnail_image));
        grid.getOriginalAdapter().getView(1, cell, grid); // scrolled: the cell now shows the other group
        // The same cell view, now bound to position 1, is tapped again; the screen must take the
        // group the cell shows now, not the one it was first built for.
        click(cell.findViewById(R.id.group_thumbnail_image));
        click(activity.findViewById(R.id.complete));

        Intent next = awaitNextActivity(activity, GroupSelectedDimmedActivity.class);
        // The id handed to the next screen must be that of position 1 in the shared list.
        assertEquals(GroupListManager.getInstance(app).getItemByPosition(1).getGroupId(), next.getIntExtra(GroupSelectedDimmedActivity.EXTRA_GROUP_ID, 0));
    }

    @Test
    public void theGroupsPostsAreListed() throws Exception {
        int groupId = createGroup("Family");
        writePost(groupId, "Hello, family");
        loadGroupList();

        TogetherListActivity activity = start(TogetherListActivity.class, new Intent(app, TogetherListActivity.class)
                .putExtra(TogetherListActivity.EXTRA_GROUPID, groupId)
                .putExtra(TogetherListActivity.EXTRA_COVERURL, "")
                .putExtra(TogetherListActivity.EXTRA_GROUPNAME, "Family"));

        final ListView list = activity.findViewById(R.id.list);
        // The adapter counts header rows as well, so the first post sits right after
        // getHeaderViewsCount.
        StandInApp.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Hello, family", ((TextView) row.findViewById(R.id.text_together_message)).getText().toString());
    }

    @Test
    public void aGroupNotYetInTheCachedListOpens() throws Exception {
        int groupId = createGroup("New");

        // setUp cleared the shared group list and this test never loads it, so the group is
        // missing from it; the starter must still build an intent that carries the id.
        Intent intent = intentOf(host -> TogetherListActivity.startActivity(host, 0, groupId, "", "New", 1));
        assertEquals(groupId, intent.getIntExtra(TogetherListActivity.EXTRA_GROUPID, 0));
    }

    @Test
    public void aCommentWithAStickerIsAddedAndShown() throws Exception {
        int groupId = createGroup("Friends");
        long contentId = writePost(groupId, "Sticker time");
        // The sticker domain is the first host in the account's whitespace-separated server.hosts
        // setting, followed by /together/sticker.
        keepStickers("https://" + server.account().settings.getProperty("server.hosts").trim().split("\\s+")[0] + "/together/sticker");

        final TogetherCommentActivity activity = start(TogetherCommentActivity.class, intentOf(host ->
                TogetherCommentActivity.startActivity(host, groupId, contentId, "sticker")));

        GridView stickers = null;
        // The pager's pages are searched for grids, and the last one with cells is kept; in
        // keepStickers the recent package gets no stickers and basic gets eight.
        for (GridView grid : gridsIn(activity.findViewById(R.id.sticker_viewpager))) {
            if (grid.getAdapter() != null && grid.getAdapter().getCount() > 0) {
                stickers = grid;
            }
        }
        assertNotNull(stickers);
        View cell = stickers.getAdapter().getView(2, null, stickers);
        // Position 2 is the third sticker, numbered 3; selecting it and tapping the preview image
        // sends it as the comment.
        stickers.performItemClick(cell, 2, 2);
        ((View) stickers.getParent()).findViewById(R.id.preview_image).performClick();

        final ListView list = activity.findViewById(R.id.together_comment_list);
        // Once the comment is posted, the list has a row after its headers.
        StandInApp.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // A sticker comment row shows the image and hides the text view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sticker_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.comment_text).getVisibility());

        TogetherComment stored = comments(groupId, contentId).get(0);
        assertTrue(stored.isStickerComment());
        // The stored id must be 1:basic:3, the same form that StickerUtilsTest resolves to an
        // image address.
        assertEquals("1:basic:3", stored.getSticker().getStickerId());
    }

    @Test
    public void aMemberIsInvited() throws Exception {
        int groupId = createGroup("Club");
        loadGroupList();

        TogetherInviteUserActivity activity = start(TogetherInviteUserActivity.class, intentOf(host ->
                TogetherInviteUserActivity.startActivity(host, groupId)));
        final TextView url = activity.findViewById(R.id.url);
        // The test waits until the url view has text before typing, so the taps below run on a
        // loaded screen.
        StandInApp.waitFor(() -> url.getText().length() > 0);

        ((EditText) activity.findViewById(R.id.input)).setText("friend@example.com");
        // The address is entered first, then the invite is sent with the invite button.
        click(activity.findViewById(R.id.input_complete));
        click(activity.findViewById(R.id.invite_button));

        StandInApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is formatted with the count 1 for the single invitee.
        assertEquals(app.getString(R.string.together_invite_toast, 1), ShadowToast.getTextOfLatestToast());
        List<GetAllMemberResponse.MemberResponse> members = members(groupId);
        // Two members: the account that made the group first, and the invitee second.
        assertEquals(2, members.size());
        assertEquals("friend@example.com", members.get(1).getUserId());
    }

    @Test
    public void aGroupIsLeft() throws Exception {
        int groupId = createGroup("Old class");
        loadGroupList();

        GroupLeaveInfoActivity activity = start(GroupLeaveInfoActivity.class, new Intent(app, GroupLeaveInfoActivity.class)
                .putExtra(GroupLeaveInfoActivity.EXTRA_GROUP_ID, groupId));
        click(activity.findViewById(R.id.content_check_box));
        click(activity.findViewById(R.id.group_exit));

        awaitNextActivity(activity, PhotoActivity.class);
        assertEquals(-1, GroupListManager.getInstance(app).getIndexByGroupId(groupId));
        assertEquals(0, groupList().getTotalCount());
    }


    @Test
    public void aPostsPhotoIsSavedToThePhone() throws Exception {
        int groupId = createGroup("Trip");
        long photo = storePhoto("/Photos/sea.png");
        String userIdx = server.account().userIdNo;
        Map<String, Object> options = new HashMap<>();
        options.put("groupId", groupId);
        options.put("title", "Sea");
        // Each image is given as resource number, a colon, then the user number, and the post is
        // titled Sea.
        this.<AddImageResponse>call(cb -> client.requestAddImageFileList(Arrays.asList(photo + ":" + userIdx), options, cb));
        loadGroupList();

        TogetherListActivity activity = start(TogetherListActivity.class, new Intent(app, TogetherListActivity.class)
                .putExtra(TogetherListActivity.EXTRA_GROUPID, groupId)
                .putExtra(TogetherListActivity.EXTRA_COVERURL, "")
                .putExtra(TogetherListActivity.EXTRA_GROUPNAME, "Trip"));
        final ListView list = activity.findViewById(R.id.list);
        // getChildCount counts rows that are actually laid out, so a post row exists as a real
        // view before its action layer is tapped.
        StandInApp.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        click(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.action_layer));
        // The action layer opens a popup, and its save-to-phone item queues the download.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_phone_save));

        // The download list screen starting marks the end of queueing.
        awaitNextActivity(activity, DownloadListActivity.class);
        String path;
        String token;
        // The queued row is found in the file_transfer table by file name; its album_file_id and
        // auth_token columns rebuild the download request.
        try (Cursor queued = DatabaseHelper.getInstance(app).query("file_transfer", null, "filename=?", new String[]{"sea.png"}, null)) {
            assertTrue(queued.moveToFirst());
            path = queued.getString(queued.getColumnIndex("album_file_id"));
            token = queued.getString(queued.getColumnIndex("auth_token"));
        }
        // the transfer's request brings the posted photo
        HttpsURLConnection download = (HttpsURLConnection) new URL(DriveURLs.getNPhotoDownloadUrl(path, token).toString()).openConnection();
        // The account's cookie goes with the request, and the body must equal the stored file byte
        // for byte.
        download.setRequestProperty("Cookie", server.account().cookie);
        try (InputStream in = download.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(server.drive().item("/Photos/sea.png").file), in.readAllBytes());
        }
    }

    @Test
    public void aMessageIsWritten() throws Exception {
        int groupId = createGroup("Neighbours");

        TogetherMessageActivity activity = start(TogetherMessageActivity.class, intentOf(host ->
                TogetherMessageActivity.startActivity(host, groupId)));
        ((EditText) activity.findViewById(R.id.edit_message)).setText("Dinner at seven");
        click(activity.findViewById(R.id.actionbar_confirm_button));

        // The screen finishes once the message is posted, after which the message must be the
        // group's first content.
        StandInApp.waitFor(activity::isFinishing);
        assertEquals("Dinner at seven", contents(groupId).get(0).getText());
    }

    @Test
    public void aPostsPhotosAreShownAndOneIsDeleted() throws Exception {
        int groupId = createGroup("Holiday");
        long first = storePhoto("/Photos/one.png");
        long second = storePhoto("/Photos/two.png");
        String userIdx = server.account().userIdNo;
        Map<String, Object> options = new HashMap<>();
        options.put("groupId", groupId);
        options.put("title", "Two photos");
        this.<AddImageResponse>call(cb -> client.requestAddImageFileList(Arrays.asList(first + ":" + userIdx, second + ":" + userIdx), options, cb));
        // Two images in one call make a single post, whose id is read back from the content list.
        long contentId = contents(groupId).get(0).getContentId();

        TogetherDetailListActivity activity = start(TogetherDetailListActivity.class, intentOf(host ->
                TogetherDetailListActivity.startActivity(host, groupId, contentId, "Two photos", Integer.parseInt(userIdx))));
        final ListView list = activity.findViewById(R.id.together_detail_list);
        // Two rows beyond the headers means one row per photo.
        StandInApp.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);

        // edit mode shows the grid; the first photo is checked there (its cells follow the header row)
        click(activity.findViewById(R.id.actionbar_editmode_button));
        final HeaderGridView grid = activity.findViewById(R.id.together_detail_grid_view);
        StandInApp.waitFor(() -> grid.getChildCount() > grid.getHeaderViewCount() * grid.getNumColumns());
        // The photo cells follow all header cells, counted here as headers times columns; for
        // example, one header in 3 columns puts the first photo at position 3.
        int firstPhoto = grid.getHeaderViewCount() * grid.getNumColumns();
        grid.performItemClick(grid.getChildAt(firstPhoto), firstPhoto, firstPhoto);
        click(activity.findViewById(R.id.edit_mode_delete_button));
        // The delete asks for confirmation, and only the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // photos throws checked exceptions, which the wait's supplier cannot, so they are wrapped
        // in AssertionError.
        StandInApp.waitFor(() -> {
            try {
                return photos(groupId, contentId).getTotalCount() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The photo left must be the second one, which shows that the first, checked photo was the
        // one deleted.
        assertEquals(second, photos(groupId, contentId).getContentsList().get(0).getImageId());
    }

    @Test
    public void aGroupIsRenamed() throws Exception {
        int groupId = createGroup("Family");
        loadGroupList();

        GroupModifyCoverAndNameActivity activity = start(GroupModifyCoverAndNameActivity.class, intentOf(host ->
                GroupModifyCoverAndNameActivity.startActivityForChange(host, "", "Family", groupId)));
        ((EditText) activity.findViewById(R.id.input)).setText("Big family");
        click(activity.findViewById(R.id.complete));

        awaitNextActivity(activity, TogetherListActivity.class);
        assertEquals("Big family", GroupListManager.getInstance(app).getItemByGroupId(groupId).getGroupName());
        assertEquals("Big family", groupList().getGroupList().get(0).getGroupName());
    }

    @Test
    public void theMembersAreListedAndOneIsRemoved() throws Exception {
        int groupId = createGroup("Team");
        loadGroupList();
        // A second member is added straight through the client, in the string form the add-user
        // call is given here.
        this.<BaseNPhotoResult>call(cb -> client.requestAddUser(groupId, new ArrayList<>(Arrays.asList(":friend@example.com:N")), cb));

        GroupMembersInfoActivity activity = start(GroupMembersInfoActivity.class, intentOf(host ->
                GroupMembersInfoActivity.startActivity(host, groupId)));
        final ListView list = activity.findViewById(R.id.listview);
        // More than one child means both the account's own row and the added member's row are laid
        // out.
        StandInApp.waitFor(() -> list.getChildCount() > 1);

        // The second row's out button opens a popup; its member_out item then asks for
        // confirmation.
        list.getChildAt(1).findViewById(R.id.member_out_btn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.member_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The removal toast marks the end of the call, after which only the group's maker remains.
        StandInApp.waitFor(() -> app.getString(R.string.together_member_out_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, members(groupId).size());
    }

    // ---- helpers

    /** What the app's start keeps of the account before any screen: its register info (else the base work restarts it). */
    private void signIn() throws Exception {
        // Any activity of the app can host the request; it is created but not resumed.
        BaseActivity host = Robolectric.buildActivity(GroupListForMeActivity.class).create().get();
        final List<Object> answer = new ArrayList<>();
        BaseWorkBO.requestGetRegisterUserInfo(host, new HttpListener() {
            @Override
            public void onSuccess(Object result) {
                answer.add(result);
            }

            @Override
            public void onError(int statusCode, InputStream content) {
                // An error records its status code instead, so the wait still ends and the cast
                // below fails the test.
                answer.add(statusCode);
            }

            @Override
            public void onCancel() {
            }
        });
        StandInApp.waitFor(() -> !answer.isEmpty());
        GetRegisterUserInfo info = (GetRegisterUserInfo) answer.get(0);
        UserPreferences.getInstance(app).setGetRegisterInfo(info);
        // The CMS domain cleared in setUp is set from the answer.
        UrlConstants.setCmsDomain(info.getCmsDomain());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Robolectric's setup runs create, start and resume with the given intent, so the extras
        // are present from onCreate onward.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, then the main looper runs (the view binder lets the next tap through only after that). */
    private static void click(View view) {
        // The click runs the listener, and the idle afterwards lets posted work run before the
        // next tap.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The intent a screen's own starter builds. */
    private Intent intentOf(Consumer<Activity> starter) {
        // A plain Activity hosts the starter; Robolectric records its startActivity call instead
        // of running it, and the recorded intent is read back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The next screen of the given class that the activity starts (passing over those the start opened before). */
    private static Intent awaitNextActivity(Activity activity, Class<?> screen) throws InterruptedException {
        final List<Intent> next = new ArrayList<>();
        StandInApp.waitFor(() -> {
            // Each poll takes one started intent off the queue, and intents for other classes are
            // dropped, so only the wanted screen ends the wait.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                next.add(intent);
            }
            return !next.isEmpty();
        });
        return next.get(0);
    }

    /**
     * Walks the view tree depth first and collects every GridView; a grid's own children are not
     * searched.
     */
    private static List<GridView> gridsIn(View view) {
        List<GridView> grids = new ArrayList<>();
        if (view instanceof GridView) {
            grids.add((GridView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                grids.addAll(gridsIn(group.getChildAt(i)));
            }
        }
        return grids;
    }

    private long storePhoto(String href) throws Exception {
        // The Photos folder is made only if missing, so a second photo in the same test does not
        // make it again.
        if (server.drive().item("/Photos/") == null) {
            server.drive().makeFolder("/Photos/");
        }
        // A blank 40 by 30 picture encoded as PNG gives a real image file.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The stored item's resource number is what the tests compare image ids against.
        return server.drive().store(href, new ByteArrayInputStream(png.toByteArray()), System.currentTimeMillis()).resourceNo;
    }

    /** What the sticker refresh of the naver build leaves in the store (this build never runs it). */
    private void keepStickers(String resourceDomain) {
        // The version and domain are stored before the Realm rows, which use the same domain in
        // their image paths.
        StickerUtils.setVersion(app, 1);
        StickerUtils.setResourceDomain(app, resourceDomain);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        StickerPackage recent = realm.createObject(StickerPackage.class);
        recent.setId(StickerPackage.RECENT_ID);
        // Integer.MIN_VALUE orders the recent package before basic; the recent package gets no
        // stickers.
        recent.setOrder(Integer.MIN_VALUE);
        StickerPackage basic = realm.createObject(StickerPackage.class);
        basic.setId("basic");
        basic.setOrder(1);
        basic.setVersion(1);
        // Eight stickers, basic_1 to basic_8, are ordered 0 to 7, and each image path is built the
        // way StickerUtils.getStickerUrl builds it for version 1.
        for (int no = 1; no <= 8; no++) {
            Sticker sticker = realm.createObject(Sticker.class);
            sticker.setId("basic_" + no);
            sticker.setNo(Integer.toString(no));
            sticker.setPackageId("basic");
            sticker.setOrder(no - 1);
            sticker.setVersion(1);
            sticker.setOriginalImageUrl(resourceDomain + "/stamp_v1/basic/android/basic_" + no + ".png");
        }
        realm.commitTransaction();
        // The rows are committed and this instance closed before any screen opens Realm itself.
        realm.close();
    }

    // the stand-in's state, read through the app's own client

    private int createGroup(String name) throws Exception {
        return this.<CreateGroupResponse>call(cb -> client.requestCreateGroupDefault(name, 1, cb)).getResultValue().getGroupId();
    }

    private long writePost(int groupId, String text) throws Exception {
        WriteContentResponse answer = call(cb -> client.requestWritePost(groupId, text, cb));
        // The result value is the new post's content id as text.
        return Long.parseLong(answer.getResultValue().toString());
    }

    private void loadGroupList() throws Exception {
        final List<GroupListResponse> answer = new ArrayList<>();
        // The list is loaded through GroupListManager itself, which fills the shared list the
        // screens read; only onSuccess records an answer, so a failure leaves the wait
        // unsatisfied.
        GroupListManager.getInstance(app).requestGetGroupList(0, new GroupListManagerCallBack() {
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
    }

    private GroupListResponse groupList() throws Exception {
        return call(cb -> client.requestGetGroupList(0, 30, cb));
    }

    private List<TogetherContent> contents(int groupId) throws Exception {
        return this.<TogetherContentList>call(cb -> client.requestGetContentList(groupId, 0, 30, 6, cb)).getContentsList();
    }

    private List<TogetherComment> comments(int groupId, long contentId) throws Exception {
        return this.<CommentListResponse>call(cb -> client.requestCommentList(groupId, contentId, 20, cb)).getCommentList();
    }

    private TogetherDetailContentList photos(int groupId, long contentId) throws Exception {
        return call(cb -> client.requestDetailContentList(groupId, contentId, 0, 30, cb));
    }

    private List<GetAllMemberResponse.MemberResponse> members(int groupId) throws Exception {
        return this.<GetAllMemberResponse>call(cb -> client.requestGetAllMember(groupId, "U", "A", cb)).getMemberList();
    }

    /**
     * Blocks the same way as the presenter test's call, but the bound to BaseNPhotoResult lets it
     * require result code 0, so an answer with any other code fails the test.
     */
    private <T extends BaseNPhotoResult> T call(Consumer<Callback<T>> request) throws Exception {
        final List<T> answer = new ArrayList<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer.add(t);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        StandInApp.waitFor(() -> !answer.isEmpty());
        assertEquals(0, answer.get(0).getResultCode());
        return answer.get(0);
    }
}
