/*
 * Builds and refreshes the media-style notification of the audio service. Its content is read back
 * from the session's current PlaybackStateCompat extras through PlaybackStateUtil: active track,
 * live flag and player state. The service must therefore publish its playback state before
 * requesting a notification. createAudioNotification supplies the foreground notification, while
 * updateNotification only replaces one already posted under NOTIFICATION_ID.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

public class AudioStreamNotificationManager {
    /**
     * Shared by startForeground and updateNotification, so an update replaces the foreground
     * notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 412;

    private Context context;
    private MediaSessionCompat mediaSession;

    public AudioStreamNotificationManager(Context context, MediaSessionCompat mediaSession) {
        this.context = context;
        this.mediaSession = mediaSession;
    }


    public Notification createAudioNotification(Station stationToPlay) {
        // The build flavor's station supplies icon and color; the station being played may differ
        // and only changes the subtext.
        Station station = RadioStationManager.getInstance().getStationForBuildFlavor();
        NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();

        // Reads back the state AudioService last set on the session, not the player directly.
        PlaybackStateCompat playbackStateCompat = mediaSession.getController().getPlaybackState();
        Track activeTrack = PlaybackStateUtil.extractActiveTrack(playbackStateCompat);
        boolean isLive = PlaybackStateUtil.extractIsLiveState(playbackStateCompat);

        mediaStyle.setMediaSession(mediaSession.getSessionToken());

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "radio");

        builder.setStyle(mediaStyle)
                .setSubText(buildSubtext(isLive, stationToPlay, station))
                .setShowWhen(false)
                .setContentTitle(buildContentTitle(activeTrack))
                .setContentText(buildContentText(activeTrack))
                .setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        new Intent(context, RootActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(station.getNotificationIconResId())
                .setColor(context.getResources().getColor(station.getPrimaryLogoColor()))
                .setColorized(true);

        // The one action is index 0, so the compact view shows it.
        androidx.core.app.NotificationCompat.Action browseAction = createAction(playbackStateCompat);
        if (browseAction != null) {
            builder.addAction(browseAction);
            mediaStyle.setShowActionsInCompactView(0);
        }

        return builder.build();
    }

    /**
     * With a played station titled "X" that differs from the flavor's station, the result is "X
     * LIVE" or "X zeitversetzt"; for the same station only "LIVE" or "zeitversetzt".
     */
    private String buildSubtext(boolean isLive, Station stationToPlay, Station station) {
        StringBuilder subText = new StringBuilder();

        if (stationToPlay.getId() != station.getId()) {
            subText.append(stationToPlay.getTitle() + " ");
        }

        if (isLive) {
            subText.append("LIVE");
        } else {
            subText.append("zeitversetzt");
        }

        return subText.toString();
    }

    private String buildContentTitle(Track activeTrack) {
        // Falls back to a fixed placeholder when there is no active track or it has no title.
        return activeTrack != null && activeTrack.getTitle() != null ? activeTrack.getTitle() : "Keine Titelinfos";
    }

    private String buildContentText(Track activeTrack) {
        // Null hides the second text line.
        return (activeTrack != null && activeTrack.getArtistDisplayString() != null) ?
                activeTrack.getArtistDisplayString() : null;
    }

    /**
     * Stop is offered while playing or buffering and Play otherwise; the intents go through
     * MediaButtonReceiver to the session callback, where play resumes live.
     */
    private androidx.core.app.NotificationCompat.Action createAction(PlaybackStateCompat playbackState) {
        PlayerDevice.State playerState = PlaybackStateUtil.extractPlayerState(playbackState);
        switch (playerState) {
            case PLAYING:
            case BUFFERING:
                return new androidx.core.app.NotificationCompat.Action(
                        R.drawable.ic_media_stop_24dp, "Stop",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP));

            default:
                return new androidx.core.app.NotificationCompat.Action(
                        R.drawable.ic_media_play_36dp, "Play",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));
        }
    }

    /**
     * Does nothing until a notification with NOTIFICATION_ID is posted, so updates never create
     * one.
     */
    public void updateNotification(Station station) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (existNotification(NOTIFICATION_ID)) {
            Notification notification = createAudioNotification(station);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private boolean existNotification(int id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Scans only the app's own active notifications for the id.
        StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();

        for (StatusBarNotification statusBarNotification : notifications) {
            if (statusBarNotification.getId() == id) {
                return true;
            }
        }

        return false;
    }

}
