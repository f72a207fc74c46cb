package com.nhn.android.navernotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.StubSettings;

/**
 * Stand-in for the notice library: fetches the app's notice list and update information from the notice server
 * ("notice.url" of stubs.properties; format in tools/notes/stubs.md), counts the notices not seen yet, and offers a
 * newer version of the app in a popup.
 */
public class NaverNoticeManager {
    private static final String TAG = "Notice";
    private static final String PREFS = "notice_stand_in";
    private static final String KEY_LAST_SEEN_ID = "lastSeenId";
    private static final String KEY_OFFERED_VERSION = "offeredVersion";

    public interface NewNoticeCountRequestHandler {
        void onNewNoticeCount(int count);
    }

    public interface CompletedNaverNotice {
        void onCompletedNaverNotice();
    }

    /** One notice of the list. */
    static class Notice {
        long id;
        String title;
        String date;
        String url;

        @Override
        public String toString() {
            return date == null ? title : title + "\n" + date;
        }
    }

    /** What the notice server answers. */
    static class NoticeList {
        final List<Notice> notices = new ArrayList<>();
        NaverNoticeData update;
    }

    interface Callback {
        /** On the main thread; null when the list can't be had. */
        void onNoticeList(NoticeList list);
    }

    private static final NaverNoticeManager instance = new NaverNoticeManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String appCode;
    private String userAgent;
    private String language;
    private String webViewUserAgentTag;
    private CompletedNaverNotice completedHandler;
    private NaverNoticeData savedUpdateInfo;
    private AlertDialog updateDialog;

    public static NaverNoticeManager getInstance() {
        return instance;
    }

    /** Starts afresh for the app. serverType and appUrl name the real servers and store page; notice.url is used. */
    public void init(int serverType, String appCode, String userAgent, String appUrl) {
        finish();
        this.appCode = appCode;
        this.userAgent = userAgent;
        language = null;
        webViewUserAgentTag = null;
        savedUpdateInfo = null;
    }

    public void setWebViewUserAgentTag(String tag) {
        webViewUserAgentTag = tag;
    }

    String getWebViewUserAgentTag() {
        return webViewUserAgentTag;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCompletedNaverNoticeHandler(CompletedNaverNotice handler) {
        completedHandler = handler;
    }

    /** Tells the handler how many notices are newer than the newest one the notice list has shown. */
    public void checkNewNoticeCount(final Context context, final NewNoticeCountRequestHandler handler) {
        final SharedPreferences prefs = prefs(context);
        fetch(new Callback() {
            @Override
            public void onNoticeList(NoticeList list) {
                if (list == null) {
                    return;
                }
                long lastSeenId = prefs.getLong(KEY_LAST_SEEN_ID, 0);
                int count = 0;
                for (Notice notice : list.notices) {
                    if (notice.id > lastSeenId) {
                        count++;
                    }
                }
                handler.onNewNoticeCount(count);
            }
        });
    }

    /** Fetches the update information, then tells the completed handler. */
    public void requestNaverNotice(Activity activity) {
        fetch(new Callback() {
            @Override
            public void onNoticeList(NoticeList list) {
                if (list != null) {
                    savedUpdateInfo = list.update;
                }
                if (completedHandler != null) {
                    completedHandler.onCompletedNaverNotice();
                }
            }
        });
    }

    public NaverNoticeData getSavedUpdateInfo() {
        return savedUpdateInfo;
    }

    /** Offers the saved newer version once: a popup whose button opens its link. */
    public void showUpdateNoticePopup(final Activity activity) {
        final NaverNoticeData update = savedUpdateInfo;
        if (update == null || isExecuteNotice() || activity.isFinishing()) {
            return;
        }
        final SharedPreferences prefs = prefs(activity);
        long version;
        try {
            version = Long.parseLong(update.getUpdateVersion());
            long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (version <= installed || version <= prefs.getLong(KEY_OFFERED_VERSION, 0)) {
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "update version " + update.getUpdateVersion(), e);
            return;
        }
        prefs.edit().putLong(KEY_OFFERED_VERSION, version).apply();

        String message = update.getMessage() != null ? update.getMessage() : update.getUpdateVersionName();
        updateDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.navernotice_update_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (update.getLinkURL() != null) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getLinkURL())));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateDialog = null;
                    }
                })
                .show();
    }

    /** A notice popup is showing. */
    public boolean isExecuteNotice() {
        return updateDialog != null && updateDialog.isShowing();
    }

    /** The app's last screen is closing: the popup goes and the handler is dropped. */
    public void finish() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        completedHandler = null;
    }

    /** The notice list has shown every notice up to this id. */
    void setLastSeenId(Context context, long id) {
        SharedPreferences prefs = prefs(context);
        if (id > prefs.getLong(KEY_LAST_SEEN_ID, 0)) {
            prefs.edit().putLong(KEY_LAST_SEEN_ID, id).apply();
        }
    }

    void fetch(final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NoticeList list = null;
                try {
                    list = parse(download());
                } catch (Exception e) {
                    Log.w(TAG, "notice list", e);
                }
                final NoticeList result = list;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNoticeList(result);
                    }
                });
            }
        });
    }

    private String download() throws Exception {
        Uri.Builder uri = Uri.parse(StubSettings.get("notice.url")).buildUpon();
        if (appCode != null) {
            uri.appendQueryParameter("appCode", appCode);
        }
        if (language != null) {
            uri.appendQueryParameter("lang", language);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static NoticeList parse(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        NoticeList list = new NoticeList();
        JSONArray notices = root.optJSONArray("notices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject item = notices.getJSONObject(i);
            Notice notice = new Notice();
            notice.id = item.getLong("id");
            notice.title = item.getString("title");
            notice.date = item.optString("date", null);
            notice.url = item.getString("url");
            list.notices.add(notice);
        }
        JSONObject update = root.optJSONObject("update");
        if (update != null) {
            list.update = new NaverNoticeData(update.getString("versionCode"), update.optString("versionName", null),
                    update.optString("linkUrl", null), update.optString("message", null));
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
