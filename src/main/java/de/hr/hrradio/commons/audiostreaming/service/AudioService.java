/*
 * Exposes an empty browse tree to MediaBrowser clients and turns the session's transport controls
 * and custom actions into calls on a PlayerDevice, a TrackManager and an optional sleep timer.
 * Player state changes, track list changes, sleep timer ticks and resets all end in
 * fireCurrentState. It publishes a PlaybackStateCompat whose extras carry the player state, live
 * flag, offset to live, remaining sleep seconds, the station-grouped tracks and the station id. It
 * then refreshes the session metadata and the notification. Player state changes also move the
 * service into or out of the foreground.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import de.hr.hrradio.commons.modules.countdowntimer.CountDownTimer;
import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.service.StationTracksListener;
import de.hr.hrradio.commons.playlist.service.TrackManager;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Der AudioService empfaengt Commands von den (MediaBrowser)Clients und steuert damit den {@link PlayerDevice}.
 */
public class AudioService extends MediaBrowserServiceCompat {
    public static final String LOG_TAG = AudioService.class.getSimpleName();

    /**
     * Names matched in onCustomAction; the sleep timer action reads an int extra
     * "sleepTimeCountdownSeconds", the step actions an int "seconds" and skip a string "trackId".
     */
    public static final String ACTION_CONNECT_PLAYLIST_WEBSOCKET = "connectTrackPushReceiver";
    public static final String ACTION_DISCONNECT_PLAYLIST_WEBSOCKET = "disconnectTrackPushReceiver";
    public static final String ACTION_ACTIVATE_SLEEPTIMER = "activateSleepTimer";
    public static final String ACTION_STOP_SLEEPTIMER = "deactivateSleepTimer";
    public static final String ACTION_RESET = "reset";
    public static final String ACTION_SKIP = "skip";
    public static final String ACTION_STEP_FORWARD = "stepForward";
    public static final String ACTION_STEP_BACKWARD = "stepBackward";


    private PlayerDevice player;
    private MediaSessionCompat mediaSession;
    private AudioStreamNotificationManager audioStreamNotificationManager;
    private MediaSessionMetadataManager metadataManager;
    private TrackManager trackManager;

    /**
     * Null whenever no countdown is running; stopSleepTimer sets it back to null, and
     * fireCurrentState reads it to fill "sleepTimeSeconds".
     */
    private CountDownTimer sleepTimer;
    /**
     * Station that play, live and skip requests act on; null after reset, in which case
     * stepToLive, skipToTrack and delay updates only log and return.
     */
    private Station playingStation;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "AudioService created: " + this);
        // The player and track manager must exist before initMediaSession, because that method
        // calls fireCurrentState, which reads both.
        initPlayerDevice();
        initTrackManager();
        initMediaSession();
        initAudioNotificationManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after the system kills it; the start intent, including the
        // one from startAsForegroundService, carries no command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Vorerst NICHT mehr als ForegroundService ausfuehren & Benachrichtigung schliessen.
        stopForeground(true);

        // Aktive Eventlistener deregistrieren, bzw. verbindungen entfernen..
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        trackManager.releaseRessources();
        player.releaseResources();
        mediaSession.release();

        super.onDestroy();

        Log.i(LOG_TAG, "AudioService destroyed: " + this);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren returns an empty list for it, so
        // clients use the session token only for control and state.
        return new BrowserRoot("empty_root_id", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // This service lists no children.
        result.sendResult(new ArrayList<>());
    }

    private void initPlayerDevice() {
        player = new PlayerDevice(this, new MediaPlayer.Listener() {
            @Override
            public void stateChange(PlayerDevice.State newState, MediaPlayer player) {
                // The new state is published before the foreground switch, so the notification
                // built in startAsForegroundService reads the updated playback state.
                fireCurrentState();

                // INITIAL, PAUSING and ENDING leave the foreground but keep the notification;
                // PLAYING enters it; BUFFERING and any other state leave the foreground status as
                // it was.
                switch (newState) {
                    case INITIAL:
                    case PAUSING:
                    case ENDING:
                        stopForegroundService();
                        break;

                    case PLAYING:
                        startAsForegroundService();
                        break;
                }
            }

            @Override
            public void currentDateTimeChange(Date newDateTime, MediaPlayer player) {
                // The player reports the wall-clock time of the audio now heard; it becomes a
                // delay per station in the track manager.
                delegateDelayToTrackManager(newDateTime, player);
            }
        });
    }

    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, AudioService.class.getName());
        metadataManager = new MediaSessionMetadataManager(this, mediaSession);

        // Without the token, connected MediaBrowser clients cannot build a controller for this
        // session.
        setSessionToken(mediaSession.getSessionToken());

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPrepareFromMediaId(String mediaId, Bundle extras) {
                // Selects the station without starting playback; mediaId must be the decimal
                // number of a StationID, otherwise Integer.valueOf throws NumberFormatException.
                playingStation = RadioStationManager.getInstance().getStation(Station.StationID.find(Integer.valueOf(mediaId)));
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                play(mediaId);
            }

            @Override
            public void onCustomAction(@NonNull String action, @Nullable Bundle extras) {
                // Unknown actions are only logged. The sleep timer, step and skip actions read
                // from extras, so they need a non-null bundle; a missing int key yields 0.
                switch (action) {
                    case ACTION_CONNECT_PLAYLIST_WEBSOCKET:
                        trackManager.connectPushReceiver();
                        break;
                    case ACTION_DISCONNECT_PLAYLIST_WEBSOCKET:
                        trackManager.disconnectPushReceiver();
                        break;
                    case ACTION_ACTIVATE_SLEEPTIMER:
                        activateSleepTimer(extras.getInt("sleepTimeCountdownSeconds"));
                        break;
                    case ACTION_STOP_SLEEPTIMER:
                        stopSleepTimer();
                        break;
                    case ACTION_RESET:
                        reset();
                        break;
                    case ACTION_STEP_FORWARD:
                        player.stepForward(extras.getInt("seconds"));
                        break;
                    case ACTION_STEP_BACKWARD:
                        player.stepBackward(extras.getInt("seconds"));
                        break;
                    case ACTION_SKIP:
                        onSkipToTrack(extras.getString("trackId"));
                        break;
                    default:
                        Log.w(LOG_TAG, "CustomAction nicht bekannt :" + action);
                }
            }

            @Override
            public void onPlay() {
                // Play always restarts the current station at the live edge rather than resuming a
                // time-shifted position.
                stepToLive();
            }

            // Not a session callback override; it is reached only through the ACTION_SKIP custom
            // action.
            public void onSkipToTrack(String trackId) {
                skipToTrack(trackId);
            }

            @Override
            public void onStop() {
                stop();
            }

            @Override
            public void onPause() {
                // Pause behaves like stop: it ends playback and also cancels a running sleep
                // timer.
                stop();
            }

            private void reset() {
                // The qualifier is needed because this inner method has the same name and would
                // otherwise call itself.
                AudioService.this.reset();
            }
        });

        // The selected station is taken as the initial one, and the first playback state is
        // published before the session is activated.
        playingStation = RadioStationManager.getInstance().getSelectedStation();
        fireCurrentState();

        mediaSession.setActive(true);
    }

    private void initAudioNotificationManager() {
        audioStreamNotificationManager = new AudioStreamNotificationManager(this, mediaSession);
    }

    private void initTrackManager() {
        trackManager = new TrackManager(this);
        trackManager.addStationTracksListener(new StationTracksListener() {
            @Override
            public void stationTracksChanged(StationGroupedTracks stationGroupedTracks) {
                // Republishing puts the new track list into the state extras and lets the metadata
                // manager pick up a changed active track.
                fireCurrentState();
            }
        });
    }

    private void play(String mediaId) {
        Log.i(LOG_TAG, "onPlayFromMediaId " + mediaId);
        Station station = RadioStationManager.getInstance().getStation(Station.StationID.find(Integer.valueOf(mediaId)));
        // The field is set before player.play so state callbacks fired by the player already see
        // the new station.
        playingStation = station;
        player.play(station);
    }

    private void stepToLive() {
        if (playingStation == null) {
            Log.w(LOG_TAG, "Unerwarteter Zustand -> playingStation = null");
            return;
        }

        player.playLive(playingStation);
    }

    private void stop() {
        Log.i(LOG_TAG, "onStop");
        stopSleepTimer();
        player.end();
    }

    /**
     * Finds the track with this id among the playing station's tracks and jumps to its start
     * timestamp; an unknown id or no track list for the station does nothing.
     */
    private void skipToTrack(String trackId) {
        if (playingStation == null) {
            Log.w(LOG_TAG, "Unerwarteter Zustand -> playingStation = null");
            return;
        }

        StationGroupedTracks stationGroupedTracks = trackManager.getStationGroupedTracks();
        TimeGroupedTracks timeGroupedTracks = stationGroupedTracks.getTimeGroupedTracks(playingStation.getId());

        if (timeGroupedTracks != null) {
            Track track = TrackUtil.findTrackById(timeGroupedTracks.getAllTracksDesc(), trackId);
            if (track != null) {
                Long startTimestamp = track.getStart();
                player.jump(playingStation, startTimestamp);
            }
        }
    }

    private void activateSleepTimer(int sleepTimeSeconds) {
        // Starting a new timer cancels any running one first, so only one countdown exists at a
        // time.
        stopSleepTimer();
        // The seconds are widened to long before multiplying, so 1800 seconds becomes 1,800,000 ms
        // with a tick each 1000 ms; each tick republishes the countdown and the finish calls stop.
        sleepTimer = new CountDownTimer(sleepTimeSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                fireCurrentState();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                stop();
            }
        };
        sleepTimer.start();
    }

    private void stopSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            // State is republished only if a timer existed, so "sleepTimeSeconds" returns to null
            // in the extras.
            fireCurrentState();
        }
    }

    /**
     * Clears the station, resets the player, drops all artificial delays and publishes the
     * resulting state.
     */
    private void reset() {
        playingStation = null;
        player.reset();
        trackManager.resetArtificialDelays();
        fireCurrentState();
    }

    private void startAsForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the service is also started, not only bound. The notification is
            // attached only when a station is known, because its subtext is built from it.
            startForegroundService(new Intent(getApplicationContext(), AudioService.class));
        }

        if (playingStation != null) {
            startForeground(AudioStreamNotificationManager.NOTIFICATION_ID,
                    audioStreamNotificationManager.createAudioNotification(playingStation));
        }
    }

    private void stopForegroundService() {
        // false keeps the notification visible after leaving the foreground; onDestroy passes true
        // to remove it.
        stopForeground(false);
    }

    private void delegateDelayToTrackManager(Date newDateTime, MediaPlayer player) {
        if (playingStation == null) {
            Log.w(LOG_TAG, "Unerwarteter Zustand -> playingStation = null");
            return;
        }

        // Difference between now and the heard audio time; for example, now 12:00:30 and heard
        // 12:00:00 gives 30,000 ms. The parameter player is the MediaPlayer and shadows the field.
        long diff = System.currentTimeMillis() - newDateTime.getTime();

        // Live, the difference is the stream's natural delay and any artificial delay is cleared;
        // time-shifted, the whole difference is stored as the artificial delay.
        if (player.isLive()) {
            trackManager.setNaturalDelay(playingStation.getId(), diff);
            trackManager.setArtificialDelay(playingStation.getId(), null);
        } else {
            // Speichere den diff fuer zeitversetzte Wiedergabe
            trackManager.setArtificialDelay(playingStation.getId(), diff);
        }
    }

    private void fireCurrentState() {
        Log.i(LOG_TAG, "fire " + player.getState() + ", " + player.isLive() + ": " + this);

        // Locking on the session keeps a playback state and its metadata together, before another
        // caller's update is applied.
        synchronized (mediaSession) {
            Integer sleepTimeSeconds = null;

            if (sleepTimer != null) {
                if (sleepTimer.getRemaining() != null) {
                    // Remaining milliseconds are truncated to whole seconds, so 59,999 ms gives
                    // 59.
                    sleepTimeSeconds = (int) (sleepTimer.getRemaining() / 1000);
                }
            }

            PlaybackStateCompat playbackStateCompat = convertToPlaybackState(player.getState(), player.isLive(), player.getTimeOffsetToLive(), sleepTimeSeconds);
            mediaSession.setPlaybackState(playbackStateCompat);
            metadataManager.updateMetadataOnMediaSession(getActiveTrack(), this.playingStation);
        }

        // The notification is refreshed only once the player has left INITIAL and a station
        // exists; updateNotification further requires one to be posted already.
        if (player.getState() != PlayerDevice.State.INITIAL && playingStation != null) {
            audioStreamNotificationManager.updateNotification(playingStation);
        }
    }


    /**
     * Returns null when no station is set, no track list exists, or the list has no entry for the
     * station.
     */
    private Track getActiveTrack() {
        StationGroupedTracks stationTracks = trackManager.getStationGroupedTracks();

        if (playingStation != null && stationTracks != null) {
            TimeGroupedTracks timeGroupedStationTracks = stationTracks.getTimeGroupedTracks(playingStation.getId());

            if (timeGroupedStationTracks != null) {
                return timeGroupedStationTracks.getActiveTrack();
            }
        }

        return null;
    }

    private PlaybackStateCompat convertToPlaybackState(final PlayerDevice.State state, boolean isLive, long timeOffsetToLive, Integer sleepTimeSeconds) {

        // Position and speed are always 0, so clients take live status and offset from the extras
        // instead.
        final PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();

        builder.setExtras(createExtras(state, isLive, timeOffsetToLive, sleepTimeSeconds));

        // INITIAL and any unlisted state are reported as paused, ENDING as stopped.
        switch (state) {
            case PLAYING:
            case BUFFERING:
                if (state == PlayerDevice.State.BUFFERING) {
                    builder.setState(PlaybackStateCompat.STATE_BUFFERING, 0L, 0.0f);
                } else {
                    builder.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0f);
                }
                break;
            case PAUSING:
            case INITIAL:
                builder.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 0.0f);
                break;
            case ENDING:
                builder.setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0.0f);
                break;
            default:
                builder.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 0.0f);
                break;
        }

        // The same three actions are offered in every state.
        return builder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP).build();
    }

    private Bundle createExtras(PlayerDevice.State state, boolean isLive, long timeOffsetToLive, Integer sleepTimeSeconds) {
        Bundle extras = new Bundle();
        // Keys here are the ones PlaybackStateUtil reads; "sleepTimeSeconds" is stored even when
        // null, which PlaybackStateUtil treats as no timer.
        extras.putSerializable("psm", state);

        extras.putSerializable("isLive", isLive);
        extras.putSerializable("timeOffsetToLive", timeOffsetToLive);

        extras.putSerializable("sleepTimeSeconds", sleepTimeSeconds);

        if (trackManager != null) {
            extras.putSerializable("titleSetStationMapping", trackManager.getStationGroupedTracks());
        }

        if (playingStation != null) {
            extras.putSerializable("stationId", playingStation.getId());
        }

        return extras;
    }

}
