/*
 * Plays stations on a Cast receiver through the shared CastContext session manager. connect
 * registers a session listener. When a session starts, that listener registers a RemoteMediaClient
 * callback and stops the receiver. Each status update then becomes a PlayerDevice.State, sent to
 * listeners with offset 0, live true and no sleep time. play loads the selected station's stream
 * URL as buffered HLS media titled with the station name. isRunning always returns false, so
 * togglePlayPause always calls play, and switchTo never reloads.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.List;

public class CastPlaybackController {

    /**
     * Listeners are called directly from the session and status callbacks, in the order they were
     * added.
     */
    private final List<AudioPlaybackController.AudioPlaybackListener> listeners = new ArrayList<>();

    private SessionManagerListenerImpl sessionManagerListener;
    private final Context context;

    public CastPlaybackController(final Context context) {
        this.context = context;
    }

    public void connect() {
        // Each connect builds a new listener, and disconnect removes only the one stored by the
        // latest connect, so calls should be paired.
        sessionManagerListener = new SessionManagerListenerImpl();
        CastContext.getSharedInstance(context).getSessionManager().addSessionManagerListener(sessionManagerListener);
    }

    public void disconnect() {
        CastContext.getSharedInstance(context).getSessionManager().removeSessionManagerListener(sessionManagerListener);
    }

    public void togglePlayPause() {
        if (isRunning()) {
            stop();
        } else {
            // Always reached, because isRunning returns false.
            play(RadioStationManager.getInstance().getSelectedStation());
        }
    }

    public void play(final Station station) {
        // Without a current Cast session nothing is loaded and no error is reported.
        final CastSession castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession != null) {
            final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            final MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, station.getTitle());
            // The stream URL comes from the loaded URL config, looked up by station id. The
            // content type marks it as an HLS playlist.
            final String streamUrl = ServiceUrlLoader.URL_CONFIG.getStreams().getForStation(station.getId());

            final MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("application/vnd.apple.mpegurl")
                    .setMetadata(mediaMetadata)
                    .build();

            remoteMediaClient.load(mediaInfo);
        }
    }

    public void stop() {
        stop(CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession());
    }

    /**
     * Does nothing if the session or its remote client is null.
     */
    public void stop(final CastSession castSession) {
        if (castSession != null && castSession.getRemoteMediaClient() != null) {
            castSession.getRemoteMediaClient().stop();
        }
    }

    public void switchTo(Station station) {
        // The selection changes right away. Since isRunning is false, play is not called here, and
        // the new station is used on the next play.
        RadioStationManager.getInstance().setSelectedStationIndex(RadioStationManager.getInstance().getStationIndex(station));
        if (isRunning()) {
            play(station);
        }
    }

    /**
     * Keine Verwendung, da Cast aktuell nur für unseren Livestream ohne zusätzlich mitgelieferte Trackdaten verwendet wird.
     *
     * @return false
     */
    public boolean isActive() {
        return false;
    }

    /**
     * Keine Wiedergabe, da Cast aktuell nur für unseren Livestream ohne zusätzlich mitgelieferte Trackdaten verwendet wird.
     *
     * @return false
     */
    public boolean isRunning() {
        return false;

    }

    /**
     * Registriert einen Listener für Änderungen des Status der Audiowiedergabe.
     */
    public void addListener(final AudioPlaybackController.AudioPlaybackListener audioPlaybackListener) {
        listeners.add(audioPlaybackListener);
    }

    /**
     * Entfernt einen Listener für Änderungen des Status der Audiowiedergabe.
     */
    public void removeListener(final AudioPlaybackController.AudioPlaybackListener audioPlaybackListener) {
        listeners.remove(audioPlaybackListener);
    }

    /**
     * BUFFERING and LOADING both become BUFFERING, IDLE becomes INITIAL, PAUSED becomes PAUSING
     * and PLAYING stays PLAYING. A null status or any other code gives INITIAL.
     */
    private PlayerDevice.State convertToPlayerDeviceState(final MediaStatus mediaStatus) {
        if (mediaStatus != null) {
            final int playerState = mediaStatus.getPlayerState();
            switch (playerState) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return PlayerDevice.State.BUFFERING;

            case MediaStatus.PLAYER_STATE_IDLE:
                return PlayerDevice.State.INITIAL;

            case MediaStatus.PLAYER_STATE_LOADING:
                return PlayerDevice.State.BUFFERING;

            case MediaStatus.PLAYER_STATE_PAUSED:
                return PlayerDevice.State.PAUSING;

            case MediaStatus.PLAYER_STATE_PLAYING:
                return PlayerDevice.State.PLAYING;

            default:
                break;
            }
        }
        return PlayerDevice.State.INITIAL;
    }

    /**
     * Offset is always 0 and sleep time null. isLive is unboxed for the listener, and every caller
     * passes true.
     */
    private void firePlayerStateChanged(final PlayerDevice.State state, Boolean isLive) {
        for (AudioPlaybackController.AudioPlaybackListener l : listeners) {
            l.onPlayerStateChanged(state, 0, isLive, null);
        }
    }

    /**
     * The callback field holds the one RemoteMediaClient callback this listener has registered.
     * Null means none is registered.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        private RemoteMediaClient.Callback callback;

        @Override
        public void onSessionStarting(Session session) {

        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            registerCallback(session);

            // A newly started session is stopped right away, so the receiver plays only after an
            // explicit play.
            stop((CastSession)session);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {

        }

        @Override
        public void onSessionEnding(Session session) {
            // Listeners get ENDING before the status callback is removed.
            firePlayerStateChanged(PlayerDevice.State.ENDING, true);

            if (callback != null) {
                final RemoteMediaClient remoteMediaClient = ((CastSession)session).getRemoteMediaClient();
                remoteMediaClient.unregisterCallback(callback);
                callback = null;
            }
        }

        @Override
        public void onSessionEnded(Session session, int error) {

        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            // The callback is only registered if none exists, so a resumed session does not get a
            // second one.
            if (callback == null) {
                registerCallback(session);
            }
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionSuspended(Session session, int reason) {

        }

        private void registerCallback(Session session) {
            final RemoteMediaClient remoteMediaClient = ((CastSession)session).getRemoteMediaClient();

            // The assignment inside the argument keeps the callback so onSessionEnding can
            // unregister it.
            remoteMediaClient.registerCallback(callback = new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    final PlayerDevice.State state = convertToPlayerDeviceState(remoteMediaClient.getMediaStatus());
                    firePlayerStateChanged(state, true);
                }
            });
        }
    }
}
