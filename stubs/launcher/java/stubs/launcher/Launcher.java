package stubs.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.mpatric.mp3agic.Mp3File;
import com.naver.android.ndrive.prefs.PasscodePreferences;
import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.utils.AESCrypt;
import com.nhn.android.welogin.WELogin;
import com.nhn.android.works.drive.R;
import com.nhn.npush.NPushBaseIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.StubSettings;
import stubs.server.Drive;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher (README, Start): starts the server stand-in (seeded with stubs/launcher/seed), then the app under
 * Robolectric as Android would: the Application of the manifest (Robolectric makes it), then the LAUNCHER activity
 * that the package manager resolves, with the main looper running in step with real time. It does what the app asks
 * of the system: starts the activities (and services) the app starts, as a task stack with their results, finishes
 * what finishes, answers the storage permission request as a user who allows it. Each screen that comes up and
 * settles is saved as target/screens/TRY/NN-Activity.png (its window and dialogs), and the stack is logged.
 * Each try (a test method) runs in its own JVM: stubs/start runs them one by one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private static final long STEP_MS = 20;
    private static final long SETTLED_MS = 1500;
    private static final long WAIT_MS = 30000;

    /** An activity of the task stack, with who waits for its result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry resultTo;
        final ComponentName component;
        boolean resumed;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry resultTo) {
            this.controller = controller;
            this.intent = intent;
            this.resultTo = resultTo;
            this.component = new ComponentName(RuntimeEnvironment.getApplication(), controller.get().getClass());
        }

        Activity activity() {
            return controller.get();
        }

        String name() {
            return activity().getClass().getSimpleName();
        }
    }

    @Rule
    public final TestName tryName = new TestName();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>(); // bottom first
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Activity anyActivity;
    private StandInServer server;
    private int shots;
    private Bitmap lastSaved;
    private final List<Path> phonePhotos = new ArrayList<>();
    private final List<Path> phoneVideos = new ArrayList<>();

    /**
     * The device: on Wi-Fi; its shared storage mounted with room (4 GB of 8 GB free) and holding the files of
     * stubs/launcher/phone; its media store, with the camera's photos and videos; its media player, which plays any MP3 stream it is given,
     * and its music volume, at half.
     */
    @Before
    public void device() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 21, 1 << 20, 1 << 20);
        Path phone = Path.of("stubs/launcher/phone");
        try (Stream<Path> files = Files.walk(phone)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path to = Environment.getExternalStorageDirectory().toPath().resolve(phone.relativize(file).toString());
                Files.createDirectories(to.getParent());
                Files.copy(file, to);
            }
        }
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        cameraFiles();
        ShadowMediaPlayer.setMediaInfoProvider(Launcher::song);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0); // Robolectric's is 0
    }

    /** What Android's media player finds in a stream: its length, read from the MP3 it holds (as the signed-in user). */
    private static ShadowMediaPlayer.MediaInfo song(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String address = (String) field.get(source);
            URLConnection stream = new URL(address).openConnection();
            stream.setRequestProperty("Cookie", WELogin.getCookie());
            Path file = Files.createTempFile("song", ".mp3");
            try (InputStream in = stream.getInputStream()) {
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
            int length = (int) new Mp3File(file.toString()).getLengthInMilliseconds();
            Files.delete(file);
            log("media player: %d ms of MP3 in %s", length, address);
            return new ShadowMediaPlayer.MediaInfo(length, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The media store as Android's answers: Robolectric's (its rows, inserts and queries), but a delete deletes the
     * rows that match it, and none (0) for a file that it does not index.
     */
    public static final class MediaStoreHost extends ContentProvider {
        private static final Map<String, String> TYPES = Map.of("images", "image", "video", "video", "audio", "audio");
        private final ContentProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            store.attachInfo(getContext(), null);
            return true;
        }

        /** A media type's table (images, video, audio) holds that type's rows only; Robolectric's has one for all. */
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
            String type = uri.getPathSegments().size() > 1 ? TYPES.get(uri.getPathSegments().get(1)) : null;
            if (type != null) {
                args = args == null ? new Bundle() : new Bundle(args);
                String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
                String[] selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
                // the store puts the selection in brackets: the type's own bracket closes before it
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                        MediaStore.MediaColumns.MIME_TYPE + " LIKE ?" + (TextUtils.isEmpty(selection) ? "" : ") AND (" + selection));
                List<String> allArgs = new ArrayList<>(List.of(type + "/%"));
                allArgs.addAll(selectionArgs == null ? List.of() : List.of(selectionArgs));
                args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, allArgs.toArray(new String[0]));
            }
            return store.query(uri, projection, args, cancel);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return store.insert(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return store.update(uri, values, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return store.openFile(uri, mode);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int deleted = 0;
            try (Cursor rows = query(uri, new String[] {BaseColumns._ID}, selection, selectionArgs, null)) {
                while (rows.moveToNext()) {
                    Uri row = ContentUris.withAppendedId(MediaStore.Files.getContentUri(uri.getPathSegments().get(0)), rows.getLong(0));
                    deleted += store.delete(row, null, null);
                }
            }
            return deleted;
        }
    }

    /**
     * The photos and videos taken with the phone's camera (stubs/launcher/camera): files in DCIM/Camera, each with the
     * media store row that Android's scanner makes of it: its folder (bucket), size, date taken (a photo's EXIF, a
     * video's creation time) and a video's length.
     */
    private void cameraFiles() throws Exception {
        try (DirectoryStream<Path> shots = Files.newDirectoryStream(Path.of("stubs/launcher/camera"))) {
            for (Path shot : shots) {
                boolean video = shot.toString().endsWith(".mp4");
                Path file = Environment.getExternalStorageDirectory().toPath().resolve(Environment.DIRECTORY_DCIM + "/Camera/" + shot.getFileName());
                Files.createDirectories(file.getParent());
                Files.copy(shot, file);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, shot.getFileName().toString());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, Files.getLastModifiedTime(shot).toMillis() / 1000);
                Uri row = app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                (video ? phoneVideos : phonePhotos).add(file);
                ContentValues scanned = new ContentValues();
                scanned.put(MediaStore.MediaColumns.DATA, file.toString()); // the file itself, not a name the store makes up
                scanned.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toString().toLowerCase().hashCode());
                scanned.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParent().getFileName().toString());
                scanned.put(MediaStore.MediaColumns.SIZE, Files.size(file));
                Metadata metadata = ImageMetadataReader.readMetadata(file.toFile());
                if (video) {
                    Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
                    scanned.put(MediaStore.MediaColumns.DATE_TAKEN, movie.getDate(Mp4Directory.TAG_CREATION_TIME).getTime());
                    scanned.put(MediaStore.MediaColumns.DURATION,
                            movie.getLong(Mp4Directory.TAG_DURATION) * 1000 / movie.getLong(Mp4Directory.TAG_TIME_SCALE));
                } else {
                    Date taken = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class).getDateOriginal(TimeZone.getDefault());
                    scanned.put(MediaStore.MediaColumns.DATE_TAKEN, taken.getTime());
                }
                app.getContentResolver().update(row, scanned, null, null);
                log("camera: %s, %s", file, scanned);
            }
        }
    }

    /**
     * The native graphics' JNI constants (classes such as FileDescriptor and the NIO buffers) are looked up once, on
     * first use, with the JNIEnv of the last thread that asked: when two of the app's decoder threads ask at once, the
     * lookup runs with the other thread's JNIEnv, fails and aborts the JVM. As on Android, where they are ready before
     * the app starts, they are looked up here on the main thread first (a decode of an empty file needs them).
     */
    @Before
    public void graphics() throws Exception {
        Path empty = Files.createTempFile("launcher", ".png");
        BitmapFactory.decodeFile(empty.toString());
        Files.delete(empty);
    }

    /**
     * A first start on fresh data by a user not signed in yet (the sign-in stand-in's login screen), then a later
     * start once the first reached its screen and the user left.
     */
    @Test
    public void first() throws Exception {
        serve();
        WELogin.logout();
        log("sign-in stand-in: no account signed in yet");
        start("first start");
        waitSettled();
        leave();
        start("later start");
        waitSettled();
    }

    /** A start with the passcode lock set, as an earlier session's settings left it; the user types it. */
    @Test
    public void passcode() throws Exception {
        serve();
        String code = "1234";
        PasscodePreferences.getInstance(app).setUserPasscode(AESCrypt.encrypt(code));
        SettingsPreferences.getInstance(app).setPasscodeLock(true);
        log("passcode lock set to %s (the app's passcode preferences)", code);
        start("start with a passcode");
        waitSettled();
        log("user types the passcode");
        for (char digit : code.toCharArray()) {
            View key = top().activity().getWindow().getDecorView().findViewWithTag(String.valueOf(digit));
            if (key == null) {
                log("no passcode key %s on %s", digit, top().name());
                return;
            }
            key.performClick();
        }
        waitSettled();
    }

    /** A start signed in; the user opens the Photos folder and taps an image: the photo viewer draws it. */
    @Test
    public void photos() throws Exception {
        serve();
        start("start");
        waitSettled();
        tap("Photos");
        waitSettled();
        tap("beach.png");
        waitSettled();
        back();
        waitSettled();
        tap("Upload");
        waitSettled();
        tap("Upload photos");
        waitSettled();
        tap("Photos");
        waitSettled();
        tap("Camera");
        waitSettled();
        tap("All");
        tap("Upload");
        waitSettled();
        for (Path photo : phonePhotos) {
            Drive.Item stored = server.drive().item("/Photos/" + photo.getFileName());
            log("drive: /Photos/%s %s (on the phone: %s)", photo.getFileName(), stored == null ? "not there" : size(stored.file), size(photo));
            if (stored == null) {
                throw new AssertionError(photo.getFileName() + " did not reach the drive");
            }
        }
    }

    /**
     * The camera's photos and video on the phone: Upload > Upload photos lists each under its own type, the video
     * uploaded from Videos reaches the drive; then a NOTICE push of photos not uploaded, tapped, opens the photo
     * screen's device page, where the photos stand under the dates they were taken.
     */
    @Test
    public void camera() throws Exception {
        serve();
        start("start");
        waitSettled();
        tap("Upload");
        waitSettled();
        tap("Upload photos");
        waitSettled();
        List<String> gate = rows();
        log("rows: %s", gate);
        tap("Photos");
        waitSettled();
        log("photo albums: %s", rows());
        back();
        waitSettled();
        tap("Videos");
        waitSettled();
        log("video albums: %s", rows());
        tap("Camera");
        waitSettled();
        tap("All");
        tap("Upload");
        waitSettled();
        for (Path video : phoneVideos) {
            Drive.Item stored = server.drive().item("/" + video.getFileName());
            log("drive: /%s %s (on the phone: %d bytes)", video.getFileName(), stored == null ? "not there" : stored.file.toFile().length() + " bytes", video.toFile().length());
            if (stored == null) {
                throw new AssertionError(video.getFileName() + " did not reach the drive");
            }
        }
        noticePush();
        waitSettled();
        List<String> texts = views(top().activity().getWindow().getDecorView(), TextView.class).stream().filter(View::isShown)
                .map(t -> t.getText().toString()).filter(t -> !t.isEmpty()).collect(Collectors.toList());
        log("texts: %s", texts);
        if (!gate.equals(List.of("Photos " + phonePhotos.size(), "Videos " + phoneVideos.size())) || texts.contains("1970.01.01")) {
            throw new AssertionError("upload gate: " + gate + "; device page: " + texts);
        }
    }

    /**
     * File search: a name found, Search inside documents turned on, then a name that no file has: "No results" and none
     * of the first search's rows; then a name found again shows its rows.
     */
    @Test
    public void search() throws Exception {
        serve();
        start("start");
        waitSettled();
        tap("Search");
        run(SETTLED_MS); // the field's cursor blinks: the screen does not settle
        search("notes");
        List<String> found = rows();
        tap("Turn on");
        waitSettled();
        search("banana");
        List<String> none = rows();
        search("budget");
        if (found.isEmpty() || !none.isEmpty() || rows().isEmpty() || find("No results") == null) {
            throw new AssertionError("notes: " + found + "; banana: " + none + "; budget: " + rows());
        }
    }

    /** A NOTICE push of the photos not uploaded in the last 10 years; the user taps the notification it shows. */
    private void noticePush() throws Exception {
        log("push: NOTICE, the photos not uploaded in the last 10 years");
        app.startService(new Intent(NPushBaseIntentService.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(NPushBaseIntentService.EXTRA_PUSH_TYPE, 17).putExtra("type", "NOTICE").putExtra("targetUserCd", "1")
                .putExtra("countPeriod", "3650").putExtra("title", "Photos").putExtra("content", "%d photos are not in your drive yet"));
        waitSettled();
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> String.valueOf(shadowOf(n).getContentText()).contains("not in your drive")).findFirst()
                .orElseThrow(() -> new AssertionError("no notification of the NOTICE push"));
        log("user taps the notification: %s", shadowOf(notice).getContentText());
        notice.contentIntent.send();
    }

    /** The user types words into the screen's text field and presses the keyboard's search key. */
    private void search(String words) throws Exception {
        log("user types %s and presses search", words);
        TextView field = views(top().activity().getWindow().getDecorView(), EditText.class).get(0);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitSettled();
        log("rows: %s", rows());
    }

    /**
     * The user closes what the photo screen shows over its device page: the error dialogs of its other tabs (they ask
     * for the photo domain that this build does not set; README, camera), the device page's guide (Later), and with
     * back the progress window that stays after the errors.
     */
    private void closeDialogs() throws Exception {
        waitSettled();
        for (int i = 0; i < 8 && !dialogs(top()).isEmpty(); i++) {
            String button = find("OK") != null ? "OK" : find("Later") != null ? "Later" : null;
            if (button != null) {
                tap(button);
            } else {
                log("a progress window stays over the page; the user presses back");
                back();
            }
            run(400);
        }
        waitSettled();
    }

    /** An image file's width x height and bytes. */
    private static String size(Path image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.toString(), bounds);
        return String.format("%dx%d, %d bytes", bounds.outWidth, bounds.outHeight, image.toFile().length());
    }

    /** A start with the server stand-in down; the user backs out of what the app shows. */
    @Test
    public void down() throws Exception {
        log("server stand-in: not started");
        start("start with the server down");
        waitSettled();
        log("user presses back");
        back();
        waitSettled();
    }

    /**
     * The user signs in on a first start, opens the drive's Music folder and taps a song; it plays, then Next plays
     * the folder's next song and Previous the one before.
     */
    @Test
    public void music() throws Exception {
        serve();
        WELogin.logout();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start("first start");
        waitSettled();
        tap("Music");
        waitSettled();
        log("rows: %s", rows());
        String first = rows().get(0).split(" ")[0];
        tap(first);
        String playing = playing(players, null);
        tap("Next");
        String next = playing(players, playing);
        tap("Previous");
        String previous = playing(players, next);
        if (!previous.equals(playing)) {
            throw new AssertionError("Previous plays " + previous + ", not " + playing);
        }
    }

    /**
     * A first start by a user not signed in (the sign-in stand-in's login finishes in its onCreate), who then turns
     * the passcode lock on in Settings (typing a code twice) and leaves; at the next start one lock screen asks once.
     */
    @Test
    public void lock() throws Exception {
        serve();
        WELogin.logout();
        log("sign-in stand-in: no account signed in yet");
        start("first start");
        waitSettled();
        tap("Menu");
        waitSettled();
        tap("Settings");
        waitSettled();
        tap("Passcode lock");
        waitSettled();
        tap("Use a passcode");
        waitSettled();
        for (int i = 0; i < 2; i++) {
            log("user types the passcode 1234");
            keys("1234");
            waitSettled();
        }
        leave();
        start("later start");
        waitSettled();
        long locks = stack.stream().filter(e -> e.name().equals("PasscodeLockActivity")).count();
        log("lock screens: %d", locks);
        log("user types the passcode 1234");
        keys("1234");
        waitSettled();
        if (locks != 1 || top().name().equals("PasscodeLockActivity")) {
            throw new AssertionError("lock screens: " + locks + ", then " + stackText());
        }
    }

    /**
     * Slide menu > Device storage: the user long-presses a phone file, Delete, Yes; the file goes from the phone and the
     * list, and the delete ends (nothing checked, Delete disabled, no progress window).
     */
    @Test
    public void storage() throws Exception {
        serve();
        start("start");
        waitSettled();
        tap("Menu");
        waitSettled();
        tap("Device storage");
        waitSettled();
        reached("StorageActivity");
        log("rows: %s", rows());
        longPress("memo.txt");
        waitSettled();
        log("rows: %s; Delete enabled: %s", rows(), find("Delete").isEnabled());
        tap("Delete");
        waitSettled();
        tap("Yes");
        waitSettled();
        List<String> rows = rows();
        boolean gone = !new File(Environment.getExternalStorageDirectory(), "Works Drive/memo.txt").exists();
        boolean done = !find("Delete").isEnabled() && dialogs(top()).isEmpty(); // the delete reported its end
        log("rows: %s; memo.txt gone from the phone: %s; Delete enabled: %s; dialogs: %d", rows, gone,
                find("Delete").isEnabled(), dialogs(top()).size());
        if (rows.stream().anyMatch(r -> r.startsWith("memo.txt")) || !gone || !done) {
            throw new AssertionError("memo.txt still listed or on the phone, or the delete did not end: " + rows);
        }
    }

    /**
     * The app's buttons in their states, each screen saved: a folder's row menu (Share) and a favourite file's
     * (Favourite on); Copy to inside a folder (its up button); the search bar empty, with text typed, then searched; the
     * music player playing, paused, in its three repeat modes and muted; the photo viewer's bottom bar and More menu; a
     * folder shared through the app's share flow: its row menu, its member's Can edit on and off; Device storage; the
     * photo screen's device page (from a NOTICE push) in normal mode and in edit mode, with no photo and one checked.
     */
    @Test
    public void buttons() throws Exception {
        serve();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = app.getSystemService(AudioManager.class);
        start("start");
        waitSettled();
        log("rows: %s", rows());

        // the row menus: a folder's (Share), a favourite file's (Favourite on); Copy to, inside a folder (Up)
        tap(inRow("Documents", R.id.open_edit_menu), "Documents' More");
        waitSettled();
        back();
        waitSettled();
        tap(inRow("Readme.txt", R.id.open_edit_menu), "Readme.txt's More");
        waitSettled();
        tap(inRow("Readme.txt", R.id.protect_button), "Readme.txt's Favourite");
        waitSettled();
        tap(inRow("Readme.txt", R.id.open_edit_menu), "Readme.txt's More");
        waitSettled();
        log("rows: %s", rows());
        tap(inRow("Readme.txt", R.id.copy_button), "Readme.txt's Copy");
        waitSettled();
        reached("FindFolderActivity");
        tap("Documents");
        waitSettled();
        byId(R.id.find_folder_up_button); // shown inside a folder only
        for (int i = 0; i < 3; i++) { // back goes up to My folders, closes the picker, then the row's menu
            back();
            waitSettled();
        }

        // the search bar: empty, text typed, searched
        tap("Search");
        run(SETTLED_MS); // the field's cursor blinks: the screen does not settle
        reached("FileSearchActivity");
        save(draw());
        log("user types notes");
        ((TextView) byId(R.id.edit_search)).setText("notes");
        run(SETTLED_MS);
        save(draw());
        tap(byId(R.id.search_btn_layout), "the search button");
        run(SETTLED_MS);
        save(draw());
        back();
        waitSettled();

        // the music player: playing, paused, its three repeat modes, muted
        tap("Music");
        waitSettled();
        tap(rows().get(0).split(" ")[0]);
        playing(players, null);
        tap(byId(R.id.music_player_play_button), "Pause");
        waitSettled();
        for (int i = 0; i < 3; i++) {
            tap(byId(R.id.music_player_repeat_button), "Repeat");
            waitSettled();
            log("repeat mode: %d", SettingsPreferences.getInstance(app).getMusicPlayerRepeat());
        }
        tap(byId(R.id.music_player_volume_button), "Volume");
        log("user presses the volume down key until the music is muted");
        for (int i = 0; i < 20 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0; i++) {
            key(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        run(500); // the volume bar hides 3 s after the last key
        save(draw());
        log("music volume: %d", audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
            throw new AssertionError("the music is not muted");
        }
        for (int i = 0; i < 2; i++) { // to the Music folder, then My folders
            back();
            waitSettled();
        }

        // the photo viewer: its bottom bar, its More menu
        tap("Photos");
        waitSettled();
        tap("beach.png");
        waitSettled();
        reached("PhotoViewerActivity");
        tap(byId(R.id.option), "More");
        waitSettled();
        for (int i = 0; i < 3; i++) { // back closes the menu, the viewer, then the Photos folder
            back();
            waitSettled();
        }

        // a folder shared through the app's share flow with a colleague of the address book; its members
        Files.write(server.drive().dataDir().resolve("contacts.tsv"), List.of("Mina Park\tmina@" + server.account().domainName));
        tap(inRow("Documents", R.id.open_edit_menu), "Documents' More");
        waitSettled();
        tap(inRow("Documents", R.id.share_folder_button), "Documents' Share");
        run(SETTLED_MS); // the field's cursor blinks: the screen does not settle
        reached("InviteUserActivity");
        log("user types Mina");
        ((TextView) byId(R.id.input)).setText("Mina");
        run(SETTLED_MS);
        log("rows: %s", rows());
        tap("Mina Park");
        run(SETTLED_MS);
        tap(byId(R.id.invite_button), "Invite");
        waitSettled();
        log("rows: %s", rows());
        tap(inRow("Documents", R.id.open_edit_menu), "Documents' More");
        waitSettled();
        tap(inRow("Documents", R.id.share_folder_button), "Documents' Share");
        waitSettled();
        reached("ShareFolderInfoActivity");
        log("members: %s", rows());
        tap(inRow("Mina Park", R.id.editable), "Mina Park's Can edit");
        waitSettled();
        back();
        waitSettled();

        // Device storage
        tap("Menu");
        waitSettled();
        tap("Device storage");
        waitSettled();

        // the photo screen's device page, as a NOTICE push's notification opens it; then its edit mode
        noticePush();
        closeDialogs();
        reached("PhotoActivity");
        swipe(byId(R.id.photo_view_pager), -0.6f); // the page opened this way has no edit mode until it is swiped to
        closeDialogs();
        swipe(byId(R.id.photo_view_pager), 0.6f);
        closeDialogs();
        tap("Select");
        waitSettled();
        byId(R.id.photo_edit_mode_layout); // the edit mode bar
        tap(byId(R.id.device_media_image), "a photo");
        waitSettled();
    }

    @After
    public void end() {
        log("stack at the end: %s", stackText());
        if (server != null) {
            server.stop();
        }
    }

    private void serve() throws Exception {
        Path hosts = Path.of(System.getProperty("jdk.net.hosts.file"));
        Path keystore = Path.of(System.getProperty("javax.net.ssl.trustStore"));
        Path data = Path.of(StubSettings.get("server.dataDir"));
        server = StandInServer.start(StandInServer.addressOf(hosts), keystore, data, List.of(Path.of("stubs/launcher/seed")));
        log("server stand-in: %s:443, drive in %s (seeded from stubs/launcher/seed)", StandInServer.addressOf(hosts).getHostAddress(), data);
    }

    /** The user taps the view showing this text (or content description) on the screen: a touch on its centre. */
    private void tap(String text) {
        log("user taps %s", text);
        touch(text, 50);
    }

    /** The user presses the view showing this text and holds it: a long press. */
    private void longPress(String text) {
        log("user long-presses %s", text);
        touch(text, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** The user types on the screen's keys. */
    private void keys(String keys) {
        for (char key : keys.toCharArray()) {
            touch(String.valueOf(key), 50);
        }
    }

    /** The user taps a view (what names it in the log). */
    private void tap(View view, String what) {
        log("user taps %s", what);
        touch(view, 50);
    }

    /** The user drags a finger from a view's centre across a part of its width (negative: to the left), as a swipe. */
    private void swipe(View view, float part) {
        log("user swipes %s %s", app.getResources().getResourceEntryName(view.getId()), part < 0 ? "left" : "right");
        touch(view, part, 0);
    }

    /** Fails the try when the screen on top is not this activity: a screen the try captures was not reached. */
    private void reached(String activity) {
        if (!top().name().equals(activity)) {
            throw new AssertionError(activity + " not reached: " + stackText());
        }
    }

    /** A finger on the centre of the view showing this text, held for holdMs (the app runs meanwhile), then lifted. */
    private void touch(String text, long holdMs) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + stackText());
        }
        touch(view, holdMs);
    }

    /** A finger on the centre of a view, held for holdMs, then lifted. */
    private void touch(View view, long holdMs) {
        touch(view, 0, holdMs);
    }

    /** A finger on the centre of a view, held for holdMs and moved across a part of its width (in ten steps), then lifted. */
    private void touch(View view, float part, long holdMs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(holdMs);
        for (int i = 1; part != 0 && i <= 10; i++) {
            run(STEP_MS);
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + view.getWidth() * part * i / 10, y, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + view.getWidth() * part, y, 0));
        run(STEP_MS);
    }

    /** The view on the screen (its dialogs first) that shows this text or content description; null if none. */
    private View find(String text) {
        List<View> roots = new ArrayList<>(dialogs(top()));
        Collections.reverse(roots);
        roots.add(top().activity().getWindow().getDecorView());
        for (View root : roots) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (int i = found.size() - 1; i >= 0; i--) {
                View view = found.get(i);
                CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
                if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && text.equalsIgnoreCase(String.valueOf(shown))) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The shown view with this id on the screen (its dialogs first). */
    private View byId(int id) {
        List<View> roots = new ArrayList<>(dialogs(top()));
        Collections.reverse(roots);
        roots.add(top().activity().getWindow().getDecorView());
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + stackText());
    }

    /** The view with this id in the list row that has a text (shown, or slid aside by the row's open menu). */
    private View inRow(String text, int id) {
        View found = null;
        for (AdapterView<?> list : views(top().activity().getWindow().getDecorView(), AdapterView.class)) {
            for (int i = 0; found == null && list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (views(row, TextView.class).stream().anyMatch(t -> text.contentEquals(t.getText()))) {
                    found = row.findViewById(id);
                }
            }
        }
        if (found == null) {
            throw new AssertionError("no row " + text + " with " + app.getResources().getResourceEntryName(id) + " on " + stackText());
        }
        return found;
    }

    /** The rows of the screen's (first shown) list as the user reads them: the texts of each row. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (AdapterView<?> list : views(top().activity().getWindow().getDecorView(), AdapterView.class)) {
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                if (covered(list.getChildAt(i))) {
                    continue;
                }
                rows.add(views(list.getChildAt(i), TextView.class).stream().filter(View::isShown)
                        .map(t -> t.getText().toString()).filter(t -> !t.isEmpty()).collect(Collectors.joining(" ")));
            }
            if (!rows.isEmpty()) {
                return rows;
            }
        }
        return rows;
    }

    /** Whether a view drawn later with a background of its own (a sibling of the view or of a parent) hides its centre. */
    private static boolean covered(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                Rect over = new Rect();
                if (above.isShown() && above.getBackground() != null && above.getGlobalVisibleRect(over)
                        && over.contains(rect.centerX(), rect.centerY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The views of a type in a view's tree, in drawing order. */
    private static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Runs until a media player plays a song other than the one before, for a second; logs the player screen's title. */
    private String playing(List<MediaPlayer> players, String before) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            run(250);
            MediaPlayer player = players.isEmpty() ? null : players.get(players.size() - 1);
            View title = top().activity().findViewById(R.id.music_player_title_text);
            if (player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && title != null) {
                String shown = ((TextView) title).getText().toString();
                if (!shown.isEmpty() && !shown.equals(before)) {
                    run(1000);
                    save(draw());
                    log("playing: %s on %s", shown, top().name());
                    return shown;
                }
            }
        }
        throw new AssertionError("no other song plays: " + stackText());
    }

    /** What the home screen does: the package's LAUNCHER activity, in a new task. */
    private void start(String what) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log("== %s: %s", what, launch.getComponent().getClassName());
        launch(launch, null, -1);
    }

    /** The user presses back until the app's last screen is gone (a root screen asks for a second press). */
    private void leave() {
        for (int i = 0; i < 6 && !stack.isEmpty(); i++) {
            log("user presses back");
            back();
            run(400);
        }
        if (!stack.isEmpty()) {
            throw new AssertionError("the app did not close on back: " + stackText());
        }
        log("the app closed");
    }

    /** The user presses a key of the device (a volume key). */
    private void key(int keyCode) {
        View target = top().activity().getWindow().getDecorView();
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(STEP_MS);
    }

    private void back() {
        View target = top().activity().getWindow().getDecorView();
        for (View root : dialogs(top())) {
            target = root;
        }
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs until the stack is empty or the top screen has not changed for SETTLED_MS (at most WAIT_MS). */
    private void waitSettled() throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        Entry seenTop = null;
        Bitmap seen = null;
        long since = System.currentTimeMillis();
        while (!stack.isEmpty() && System.currentTimeMillis() < end) {
            run(250);
            if (stack.isEmpty()) {
                break;
            }
            Bitmap now = draw();
            if (top() != seenTop || seen == null || !now.sameAs(seen) || busy()) {
                seenTop = top();
                seen = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= SETTLED_MS) {
                save(now);
                log("settled on %s", stackText());
                return;
            }
        }
        if (stack.isEmpty()) {
            log("no screen left (the app closed)");
        } else {
            save(draw());
            log("still changing after %d s: %s", WAIT_MS / 1000, stackText());
        }
    }

    /** Whether a thread of the app other than the main one is at work (a request in flight, a retry's wait). */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || t.getKey().getState() == Thread.State.WAITING) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.naver.") || name.startsWith("com.nhn.") || name.startsWith("com.zalvirix.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper in step with real time for ms, doing what the app asks of the system. */
    private void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            system();
        } while (System.currentTimeMillis() < end);
    }

    /** One round of the system's work: started activities and services, permission requests, finished activities. */
    private void system() {
        boolean changed = true;
        while (changed) {
            changed = startRequested() | finished() | servicesRequested();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean startRequested() {
        if (anyActivity == null) {
            return false;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(anyActivity).getNextStartedActivityForResult()) != null; ) {
            started.add(next);
        }
        shadowOf(app).clearNextStartedActivities();
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult next : started) {
            launch(next.intent, stack.isEmpty() ? null : top(), next.requestCode);
        }
        return !started.isEmpty();
    }

    /** Starts an activity as the activity manager would, for the task stack's top (from) when it asks a result. */
    private void launch(Intent intent, Entry from, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && from != null) {
            permissionDialog(intent, from);
            return;
        }
        String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) {
                e.activity().finish();
            }
        }
        finished();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Launcher.<Activity>type(name), intent);
        Entry below = stack.isEmpty() ? null : top();
        if (below != null) {
            shoot(below);
            pause(below);
        }
        Entry entry = new Entry(controller, intent, requestCode >= 0 ? from : null);
        stack.add(entry);
        tasks();
        Activity created = controller.get();
        anyActivity = created;
        controller.create();
        if (!created.isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            entry.resumed = true;
        } else {
            entry.stopped = true; // finished in onCreate: never started, so Android never stops it
        }
        if (below != null) {
            stop(below);
        }
        log("started %s%s; stack: %s", created.getClass().getSimpleName(), requestCode >= 0 ? " (for a result)" : "", stackText());
    }

    /** The system's permission screen over the app: the user allows what the app asks; the answer goes back as a result. */
    private void permissionDialog(Intent request, Entry from) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        log("system: %s asks for %s; the user allows", from.name(), String.join(", ", names));
        shoot(from);
        pause(from);
        tasks(new ComponentName(String.valueOf(request.getPackage()), "GrantPermissionsActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(from.activity()).receiveResult(request, Activity.RESULT_OK, answer);
        resume(from);
    }

    private void tasks() {
        tasks(stack.isEmpty() ? null : top().component);
    }

    /** What the activity manager reports of the running task: its top and base activities (none once it is gone). */
    private void tasks(ComponentName top) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top;
            task.baseActivity = stack.isEmpty() ? top : stack.get(0).component;
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** Finished activities leave the stack; a result goes to who asked, the new top resumes. */
    private boolean finished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            any = true;
            boolean wasTop = e == top();
            if (wasTop) {
                shoot(e);
            }
            pause(e);
            stack.remove(e);
            tasks();
            Entry below = stack.isEmpty() || top().activity().isFinishing() ? null : top();
            if (below != null && below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (e.resultTo != null && stack.contains(e.resultTo)) {
                ShadowActivity finishing = shadowOf(e.activity());
                log("result %d of %s to %s", finishing.getResultCode(), e.name(), e.resultTo.name());
                shadowOf(e.resultTo.activity()).receiveResult(e.intent, finishing.getResultCode(), finishing.getResultIntent());
            }
            if (wasTop && below != null) {
                resume(below);
            }
            stop(e);
            e.controller.destroy();
            log("finished %s; stack: %s", e.name(), stackText());
        }
        return any;
    }

    /** Services the app starts run as Android runs them: created once, each start handed to onStartCommand. */
    private boolean servicesRequested() {
        boolean any = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            any = true;
            String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Launcher.<Service>type(name), intent).create();
                services.put(name, service);
                log("service %s created", service.get().getClass().getSimpleName());
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            any |= stopService(intent.getComponent() == null ? null : intent.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                any |= stopService(e.getKey());
            }
        }
        return any;
    }

    private boolean stopService(String name) {
        ServiceController<? extends Service> service = name == null ? null : services.remove(name);
        if (service == null) {
            return false;
        }
        service.destroy();
        log("service %s stopped", service.get().getClass().getSimpleName());
        return true;
    }

    private void pause(Entry e) {
        if (e.resumed) {
            e.controller.pause();
            e.resumed = false;
        }
    }

    private void resume(Entry e) {
        if (!e.resumed) {
            e.controller.resume().topActivityResumed(true);
            e.resumed = true;
        }
    }

    private void stop(Entry e) {
        if (!e.stopped) {
            pause(e);
            e.controller.stop();
            e.stopped = true;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> type(String name) {
        try {
            return (Class<? extends T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private String stackText() {
        return stack.isEmpty() ? "(empty)" : stack.stream().map(Entry::name).collect(Collectors.joining(" > "));
    }

    /** Saves the screen of an activity that is about to be left, unless just that was saved. */
    private void shoot(Entry e) {
        if (e == top() && e.resumed) {
            save(draw());
        }
    }

    private void save(Bitmap screen) {
        if (lastSaved != null && lastSaved.sameAs(screen)) {
            return;
        }
        lastSaved = screen;
        String name = String.format("%02d-%s%s.png", ++shots, top().name(), dialogs(top()).isEmpty() ? "" : "-dialog");
        Path file = Path.of("target/screens", tryName.getMethodName(), name);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        log("screen: %s", file);
    }

    /** The screen as the user sees it: the top activity's window, then its dialogs. */
    private Bitmap draw() {
        int width = Math.max(1, app.getResources().getDisplayMetrics().widthPixels);
        int height = Math.max(1, app.getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        top().activity().getWindow().getDecorView().draw(canvas);
        for (View root : dialogs(top())) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The other windows (dialogs) shown over an activity's window. */
    private List<View> dialogs(Entry e) {
        List<View> found = new ArrayList<>();
        View decor = e.activity().getWindow().getDecorView();
        Object token = e.activity().getWindow().getAttributes().token;
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object o : new ArrayList<>((List<?>) views.get(instance))) {
                View root = (View) o;
                if (root != decor && root.isShown() && root.getWindowToken() != null
                        && root.getLayoutParams() instanceof WindowManager.LayoutParams
                        && ((WindowManager.LayoutParams) root.getLayoutParams()).token == token) {
                    found.add(root);
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        return found;
    }

    private static final long STARTED = System.currentTimeMillis();

    private static void log(String format, Object... args) {
        System.out.printf("launcher %5.1fs: %s%n", (System.currentTimeMillis() - STARTED) / 1000.0, String.format(format, args));
    }
}
