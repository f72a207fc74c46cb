/*
 * Builds a legacy-style status-bar notification for the music player. Its custom layout shows the
 * track's title, artist and thumbnail plus previous, pause, play, next and close buttons. The
 * constructor makes a tap on the layout open MusicPlayerActivity and sends each button's action
 * Intent to MusicPlayService. It then picks dark text and icons when the system's notification
 * text color is dark. setMusicData, pause and start later change the same RemoteViews held in
 * contentView, and the thumbnail may arrive later from Glide. These changes reach the status bar
 * only when the notification is posted again.
 */
package com.naver.android.ndrive.ui.music.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.naver.android.base.image.ImageUtils;
import com.naver.android.base.utils.VersionUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.works.drive.R;

public class MusicNotification extends Notification {

    private static final String TAG = MusicNotification.class.getSimpleName();

    protected Context context;

    /**
     * The single layout instance that every method edits; it is also assigned to contentView,
     * which is where the notification reads it from.
     */
    private RemoteViews remoteView;

    public MusicNotification(Context context) {
        this.context = context;
        initRemoteView();
    }

    private void initRemoteView() {
        remoteView = new RemoteViews(context.getPackageName(), R.layout.music_play_notification_layout);

        // Sets the legacy public fields directly instead of using a builder;
        // FLAG_FOREGROUND_SERVICE marks the notification as belonging to a running foreground
        // service.
        this.flags = Notification.FLAG_FOREGROUND_SERVICE;
        this.icon = R.drawable.ic_stat_notify;
        this.contentView = remoteView;

        Intent startPlayerIntent = new Intent(context, MusicPlayerActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings back an existing player activity and removes
        // the activities above it, rather than stacking a new one.
        startPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startPlayerIntent,
                    0);

        remoteView.setOnClickPendingIntent(R.id.music_notification_layout, pendingIntent);

        // Every PendingIntent here uses request code 0, so only the distinct action strings keep
        // the five service intents apart.
        Intent previousIntent = new Intent(context, MusicPlayService.class);
        previousIntent.setAction("com.nhn.android.ndrive.PLAY_PREVIOUS");
        PendingIntent previousPendingIntent = PendingIntent.getService(context, 0,
                previousIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.music_notification_previous_button,
                previousPendingIntent);

        Intent pauseIntent = new Intent(context, MusicPlayService.class);
        pauseIntent.setAction("com.nhn.android.ndrive.PAUSE_MUSIC");
        PendingIntent pausePendingIntent = PendingIntent.getService(context, 0, pauseIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.music_notification_pause_button,
                pausePendingIntent);

        Intent playIntent = new Intent(context, MusicPlayService.class);
        playIntent.setAction("com.nhn.android.ndrive.PLAY_MUSIC");
        PendingIntent playPendingIntent = PendingIntent.getService(context, 0, playIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.music_notification_start_button, playPendingIntent);

        Intent nextIntent = new Intent(context, MusicPlayService.class);
        nextIntent.setAction("com.nhn.android.ndrive.PLAY_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.music_notification_next_button, nextPendingIntent);

        Intent stopIntent = new Intent(context, MusicPlayService.class);
        stopIntent.setAction("com.nhn.android.ndrive.STOP_MUSIC");
        PendingIntent stopPendingIntent = PendingIntent.getService(context, 0, stopIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.music_notification_finish_button, stopPendingIntent);

        // Dark default text implies a light notification background. Example: black 0xFF000000 has
        // luminance 0 and white 0xFFFFFFFF gives 255, so only black switches to a black title,
        // grey artist and the darker button drawables. A failed color lookup returns 0, which also
        // selects this branch.
        boolean isWhiteTheme = getLuminance(getNotificationDefaultTextColor()) < 127;

        if (isWhiteTheme) {
            try {
                remoteView.setTextColor(R.id.music_notification_title, Color.BLACK);
                remoteView.setTextColor(R.id.music_notification_artist, 0xFF71777F);
                remoteView.setImageViewResource(R.id.music_notification_pause_button,
                        R.drawable.icon_btn_pause_nomal_1);
                remoteView.setImageViewResource(R.id.music_notification_start_button,
                        R.drawable.icon_btn_play_nomal_1);
                remoteView.setImageViewResource(R.id.music_notification_finish_button, R.drawable.icon_player_x_1);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMusicData(final MusicData data) {
        try {
            // The description line always shows the app name, whatever the track.
            remoteView.setTextViewText(R.id.music_notification_description, context.getString(com.nhn.android.navernotice.R.string.app_name));

            if (StringUtils.isEmpty(data.getTitle())) {
                remoteView.setTextViewText(R.id.music_notification_title, context.getString(R.string.music_no_info_album));
            } else {
                remoteView.setTextViewText(R.id.music_notification_title, data.getTitle());
            }

            if (StringUtils.isEmpty(data.getArtist())) {
                remoteView.setTextViewText(R.id.music_notification_artist, context.getString(R.string.music_no_info_artist));
            } else {
                remoteView.setTextViewText(R.id.music_notification_artist, data.getArtist());
            }

            // Thumbnail order: a remote URL loaded later through Glide, then for file: URIs a
            // content URI looked up from the file path, and otherwise the placeholder image.
            if (StringUtils.isNotEmpty(data.getThumbnailUrl())) {
                downloadPhoto(data);
            } else {
                Uri uri = Uri.parse(data.getMusicUri());
                String scheme = uri.getScheme();
                if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    String originalAlbumArtUri = ImageUtils.getContentUriFromFilePath(uri, context.getContentResolver());
                    if (StringUtils.isNotEmpty(originalAlbumArtUri)) {
                        remoteView.setUri(R.id.music_notification_thumbnail_image, "setImageURI", Uri.parse(originalAlbumArtUri));
                    } else {
                        remoteView.setImageViewResource(R.id.music_notification_thumbnail_image, R.drawable.img_music_thumbnail_no_img);
                    }
                } else {
                    remoteView.setImageViewResource(R.id.music_notification_thumbnail_image, R.drawable.img_music_thumbnail_no_img);
                }
            }
        } catch (Exception e) {
            // Any failure stops the remaining updates but keeps those already applied, and the
            // caller is not told.
            e.printStackTrace();
        }

    }

    /**
     * Returns at once. The bitmap is set on remoteView after setMusicData has returned, so it
     * appears only once the notification is posted again.
     */
    private void downloadPhoto(final MusicData data) {
        // Glide has to be started on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(ScreenInfo.dp2px(48.0f), ScreenInfo.dp2px(48.0f)) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // No failure callback is overridden, so a failed load leaves the thumbnail
                        // as it was.
                        remoteView.setImageViewBitmap(R.id.music_notification_thumbnail_image, resource);
                    }
                };
                Glide.with(context)
                        .load(data.getThumbnailUrl())
                        .asBitmap()
                        .into(target);
            }
        });
    }

    /**
     * Hides pause and shows play, so the notification offers to resume; start does the reverse,
     * leaving exactly one of the two visible after either call.
     */
    public void pause() {
        try {
            remoteView.setViewVisibility(R.id.music_notification_pause_button, View.GONE);
            remoteView.setViewVisibility(R.id.music_notification_start_button, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            remoteView.setViewVisibility(R.id.music_notification_pause_button, View.VISIBLE);
            remoteView.setViewVisibility(R.id.music_notification_start_button, View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startServiceUpdateNotification() {
        try {
            Intent updateIntent = new Intent(context, MusicPlayService.class);
            updateIntent.setAction("com.nhn.android.ndrive.UPDATE_NOTIFICATION");
            context.startService(updateIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the platform notification title style to a throwaway TextView and reads back its
     * color: the Material style on Lollipop and later, and the older status-bar style before that.
     * Returns 0 if this fails.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int getNotificationDefaultTextColor() {
        int textColor = 0;
        try {
            TextView tv = new TextView(context);

            if (VersionUtils.hasLollipop()) {
                tv.setTextAppearance(context, android.R.style.TextAppearance_Material_Notification_Title);
            } else {
                tv.setTextAppearance(context, android.R.style.TextAppearance_StatusBar_EventContent_Title);
            }
            textColor = tv.getCurrentTextColor();
        } catch (Exception e){
            e.printStackTrace();
        }

        return textColor;
    }

    /**
     * Integer weights 77, 150 and 29 sum to 256, so the shift by 8 keeps the result in 0 to 255,
     * and the masks drop alpha. Example: 0xFF808080 gives (77+150+29)*128 >> 8 = 128.
     */
    public int getLuminance(int color) {
        return (77 * ((color >> 16) & 255) + 150 * ((color >> 8) & 255) + 29 * (color & 255)) >> 8;
    }
}
