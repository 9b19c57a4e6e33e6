/*
 * Connects an Activity to AudioService through a MediaBrowserCompat, installs a
 * MediaControllerCompat on that Activity once the browser is connected, and turns user commands
 * into transport controls or named custom actions such as "skip", "stepForward" and "reset".
 * Playback updates come back through the controller callback; PlaybackStateUtil splits each
 * PlaybackStateCompat into tracks, player state, offset to live, live flag and sleep time, and
 * every registered listener gets them. Each command first looks up the controller on the Activity
 * and does nothing if none is set, so commands sent before the connection completes are dropped.
 * Starting playback may first show a background-restriction dialog, whose "start anyway" button
 * reruns the same command with the check turned off.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.hr.hrradio.BuildConfig;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.commons.audiostreaming.service.AudioService;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.Tracking;
import de.hr.hrradio.commons.tracking.WandaLevel2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse bildet die Brücke, um passende Events des Aktivität-Lifecycle umzusetzen und die Verbindung zum Audioservice zu
 * erzeugen bzw. zu trennen.
 */
public class AudioServiceUiConnector {

    private static final String LOG_TAG = "AudioServiceUiConnector";
    /**
     * Keeps a second MediaBrowserCompat from being built while one is still pending. It is cleared
     * on suspension, on failure and in disconnect, but not on success; after success isConnected
     * is true, so connect still takes the replay branch.
     */
    private boolean isConnecting = false;

    /**
     * The Activity is the Context for the browser and also the holder of the
     * MediaControllerCompat. setMediaController stores the controller on it and getMediaController
     * reads it back.
     */
    private final Activity context;
    private MediaBrowserCompat mediaBrowser;

    private MediaBrowserCompat.ConnectionCallback connectionCallback;
    private MediaControllerCompat.Callback mediaControllerCallback;
    /**
     * Listeners are called in the order they were added. Duplicates are not filtered, so a
     * listener added twice gets every event twice.
     */
    private final List<AudioPlaybackController.AudioPlaybackListener> listeners = new ArrayList<>();
    private final Tracking tracking;

    public AudioServiceUiConnector(final Activity context) {
        this.context = context;
        // The application object must be a MyApplication, or this cast throws and the connector is
        // never built.
        tracking = ((MyApplication) context.getApplication()).getTracking();
    }

    public void connect() {
        // If a connection is already pending or open, no new browser is made. The current state is
        // replayed to the listeners instead. While no controller is set yet, that replay carries
        // null state and tracks, offset 0 and live true.
        if (!isConnecting && !isConnected()) {
            Log.i(LOG_TAG, "connect");

            isConnecting = true;

            connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

                @Override
                public void onConnected() {
                    Log.i(LOG_TAG, "onConnected");

                    onMediaBrowserConnectionEstablished();
                }

                @Override
                public void onConnectionSuspended() {
                    isConnecting = false;
                }

                @Override
                public void onConnectionFailed() {
                    isConnecting = false;
                }

            };

            // The ComponentName points the browser at AudioService. The null argument means no
            // root hints are sent.
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, AudioService.class), connectionCallback,
                    null);
            mediaBrowser.connect();
        } else {
            fireCurrentState();
        }
    }

    /**
     * Runs only after onConnected, because the session token is not valid before then. The
     * controller must be stored on the Activity before fireCurrentState, since every getter reads
     * it through getMediaController. Listeners therefore get the current state before the
     * "connectTrackPushReceiver" action is sent.
     */
    private void onMediaBrowserConnectionEstablished() {
        MediaControllerCompat mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());

        MediaControllerCompat.setMediaController(context, mediaController);

        mediaControllerCallback = new MediaControllerCompat.Callback() {

            @Override
            public void onPlaybackStateChanged(final PlaybackStateCompat state) {
                fireState(state);
            }

        };
        mediaController.registerCallback(mediaControllerCallback);

        fireCurrentState();

        getMediaController().getTransportControls().sendCustomAction("connectTrackPushReceiver", null);
    }

    /**
     * "disconnectTrackPushReceiver" is sent and the callback is removed while the controller is
     * still usable, and only then is the browser disconnected. The controller stays stored on the
     * Activity.
     */
    public void disconnect() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController != null) {
            mediaController.getTransportControls().sendCustomAction("disconnectTrackPushReceiver", null);
            if (mediaControllerCallback != null) {
                mediaController.unregisterCallback(mediaControllerCallback);
            }
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            isConnecting = false;
        }
    }

    public MediaControllerCompat getMediaController() {
        return MediaControllerCompat.getMediaController(context);
    }

    /**
     * Returns true if the caller may go on. It returns false only on API 28 or higher when the
     * preference is on and the system reports this app as background restricted; in that case it
     * shows the dialog. The negative button runs the given listener with a null View to start the
     * stream anyway. The positive button opens this application's details screen in system
     * settings and starts nothing.
     */
    private boolean checkBackgroundRestriction(View.OnClickListener playStreamButtonClickListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (showBackgroundRestrictionDialogUserPreference() && activityManager != null && activityManager.isBackgroundRestricted()) {
                new AlertDialog.Builder(context)
                        .setTitle("Keine Hintergrund-Berechtigung")
                        .setMessage("Die App hat keine Berechtigung im Hintergrund zu laufen. " +
                                "Dadurch kann der Radio-Stream nach kurzer Zeit abbrechen. Öffnen Sie bitte in den App-Einstellungen den Menüpunkt Akku und erlauben die Hintergrundnutzung/Hintergrundaktivität. " +
                                "Sollten Sie diese Einstellung bewusst gesetzt haben, kann diese Meldung im Mehr-Bereich deaktiviert werden.")
                        .setNegativeButton("Stream trotzdem starten", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                playStreamButtonClickListener.onClick(null);
                            }
                        })
                        .setPositiveButton("App-Einstellungen öffnen", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        })
                        .show();

                return false;
            }
        }
        return true;
    }

    /**
     * The key defaults to true, so the dialog shows until the user turns this setting off.
     */
    private boolean showBackgroundRestrictionDialogUserPreference() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("background.restrictionCheck", true);
    }

    /**
     * Wechseln zwischen Play und Stop.
     */
    public void togglePlayPause() {
        // Running means BUFFERING or PLAYING, as isRunning decides. When paused, play is called
        // without the background check. For example, state PAUSING gives play(selected, false),
        // which goes straight to playFromMediaId.
        if (isRunning()) {
            Log.i(LOG_TAG, "toggle Stop");

            stop();

            tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "stop");
        } else {
            Log.i(LOG_TAG, "toggle Play");
            play(RadioStationManager.getInstance().getSelectedStation(), getCurrentPlayerState() != PlayerDevice.State.PAUSING);

            tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "start");
        }
    }

    /**
     * The retry listener passes false, so the dialog appears at most once per request. Declining
     * both buttons leaves playback unstarted.
     */
    private void play(Station station, boolean checkBackgroundRestriction) {
        if (getMediaController() == null){
            return;
        }

        // Prüfen, ob HR1 im Hintergrund laufen kann
        if (checkBackgroundRestriction && !checkBackgroundRestriction(new View.OnClickListener() { // Wenn nicht, den Nutzer darauf hinweisen, Rückgabe ist false
            @Override
            public void onClick(View v) {
                play(station, false); // Den Nutzer trotzdem streamen lassen. Diesesmal aber ohne die Prüfung erneut durchzuführen
            }
        })) return;

        // The media id is the station id's id field as a string. The same string is used for
        // prepareFromMediaId in reset.
        getMediaController().getTransportControls().playFromMediaId(String.valueOf(station.getId().id), null);
    }

    /**
     * Stoppt den Audiostream.
     */
    public void stop() {
        if (getMediaController() == null)
            return;

        // Stoppt den Audiostream
        getMediaController().getTransportControls().stop();
    }

    /**
     * Springt in der Playlist-History zum Track.
     */
    public void skipToTrack(final String trackId) {
        // The background check is only needed when nothing is playing yet. A running stream has
        // already passed it or skipped it.
        skipToTrack(trackId, !isRunning());
    }

    public void skipToTrack(final String trackId, boolean checkBackgroundRestriction) {
        if (getMediaController() == null){
            return;
        }

        // Prüfen, ob HR1 im Hintergrund laufen kann
        if (checkBackgroundRestriction && !checkBackgroundRestriction(new View.OnClickListener() { // Wenn nicht, den Nutzer darauf hinweisen, Rückgabe ist false
            @Override
            public void onClick(View v) {
                skipToTrack(trackId, false); // Den Nutzer trotzdem streamen lassen. Diesesmal aber ohne die Prüfung erneut durchzuführen
            }
        })) return;

        Bundle bundle = new Bundle();
        bundle.putString("trackId", trackId);
        // The service gets the track id under the bundle key "trackId". Tracking only happens
        // after the action is sent, so a request held by the dialog is tracked once, when it is
        // rerun.
        getMediaController().getTransportControls().sendCustomAction("skip", bundle);

        tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "jumpInHistory");
    }

    /**
     * Springt wieder zum Live-Stream zurück.
     */
    public void playLive() {
        // Same rule as skipToTrack: check only if not running.
        playLive(!isRunning());
    }

    public void playLive(boolean checkBackgroundRestriction) {
        if (getMediaController() == null){
            return;
        }

        // Prüfen, ob HR1 im Hintergrund laufen kann
        if (checkBackgroundRestriction && !checkBackgroundRestriction(new View.OnClickListener() { // Wenn nicht, den Nutzer darauf hinweisen, Rückgabe ist false
            @Override
            public void onClick(View v) {
                playLive(false); // Den Nutzer trotzdem streamen lassen. Diesesmal aber ohne die Prüfung erneut durchzuführen
            }
        })) return;

        // Going back to live uses a plain play() with no media id.
        getMediaController().getTransportControls().play();

        tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "backToLive");
    }

    public void switchTo(Station station) {
        // The previous id is read before the selection changes and is used only in the log line.
        Station.StationID previousId = RadioStationManager.getInstance().getSelectedStation().getId();

        // The new station is made the selected one first, so later togglePlayPause calls start
        // this station.
        RadioStationManager.getInstance().setSelectedStationIndex(RadioStationManager.getInstance().getStationIndex(station));

        // This is read before reset so that the choice to restart rests on the state before the
        // switch.
        boolean isPlaying = isRunning();

        // unabhängig davon, ob gespielt wird, erfolgen ein reset und ein prepare der neuen Station
        reset(station);

        if (isPlaying) {
            Log.i(LOG_TAG, "Wellenwechsel während des Streamings von " + previousId + " nach " + station.getId());
            // The stream was already running, so the background check is skipped.
            play(station, false);
        }
    }

    /**
     * "reset" is sent before prepareFromMediaId for the new station, in that order. With no
     * controller, neither is sent.
     */
    private void reset(Station station) {
        if (getMediaController() == null){
            return;
        }

        getMediaController().getTransportControls().sendCustomAction("reset", null);
        getMediaController().getTransportControls().prepareFromMediaId(String.valueOf(station.getId().id), null);
    }

    /**
     * Überspringt x Sekunden in der Playlist-History zurück.<br/>
     *
     * @param seconds
     *         Sekunden der Sprungweite
     */
    public void stepBackward(int seconds) {
        // The seconds value goes to the service as-is under "seconds", with no range check here.
        // Both step directions are tracked as "seekInHistory".
        if (getMediaController() == null){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("seconds", seconds);
        getMediaController().getTransportControls().sendCustomAction("stepBackward", bundle);

        tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "seekInHistory");
    }

    /**
     * Überspringt x Sekunden in der Playlist-History nach vorne.<br/>
     *
     * @param seconds
     *         Sekunden der Sprungweite
     */
    public void stepForward(int seconds) {
        if (getMediaController() == null){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("seconds", seconds);
        getMediaController().getTransportControls().sendCustomAction("stepForward", bundle);

        tracking.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "AudioController", null, "seekInHistory");
    }

    /**
     * @param sleepTimeSeconds
     *         Countdown in Sekunden
     */
    void activateSleepTimer(final int sleepTimeSeconds) {
        // The countdown is sent under "sleepTimeCountdownSeconds". Unlike the playback commands,
        // neither sleep-timer action is tracked.
        if (getMediaController() == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("sleepTimeCountdownSeconds", sleepTimeSeconds);

        getMediaController().getTransportControls().sendCustomAction("activateSleepTimer", bundle);
    }

    void stopSleepTimer() {
        if (getMediaController() == null) {
            return;
        }
        getMediaController().getTransportControls().sendCustomAction("deactivateSleepTimer", null);
    }

    /**
     * This is false before the first connect, because no browser exists yet.
     */
    public boolean isConnected() {
        return mediaBrowser != null && mediaBrowser.isConnected();
    }

    /**
     * Reads the PlayerDevice.State stored as a Serializable under "psm" in the playback state's
     * extras. It is false with no controller, no playback state or no "psm" value. Only BUFFERING
     * and PLAYING count as running.
     */
    public boolean isRunning() {
        if (getMediaController() == null || getMediaController().getPlaybackState() == null){
            return false;
        }

        final Serializable serializable = getMediaController().getPlaybackState().getExtras().getSerializable("psm");
        if (serializable == null) {
            return false;
        }
        PlayerDevice.State state = (PlayerDevice.State)serializable;
        switch (state) {
        case BUFFERING:
        case PLAYING:
            return true;

        default:
            return false;
        }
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
     * Pulls each value from the controller's current playback state, one getter at a time. With no
     * controller, the getters give the defaults below.
     */
    private void fireCurrentState() {
        fireState(getCurrentStationGroupedTracks(), getCurrentPlayerState(), getCurrentTimeOffsetToLive(), isLive(), getSleepTimeSeconds());
    }

    /**
     * Takes the values from a pushed PlaybackStateCompat rather than reading the controller again.
     */
    private void fireState(final PlaybackStateCompat state) {
        fireState(PlaybackStateUtil.extractStationGroupedTracks(state), PlaybackStateUtil.extractPlayerState(state),
                PlaybackStateUtil.extractTimeOffsetToLive(state), PlaybackStateUtil.extractIsLiveState(state),
                PlaybackStateUtil.extractSleepTime(state));
    }

    /**
     * Each listener gets the player state first and then the tracks, on the calling thread. Either
     * value may be null; AudioPlaybackController filters nulls out.
     */
    private void fireState(StationGroupedTracks stationGroupedTracks, PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive, Integer sleepTime) {
        for (AudioPlaybackController.AudioPlaybackListener l : listeners) {
            l.onPlayerStateChanged(playerState, timeOffsetToLive, isLive, sleepTime);
            l.onTracksChanged(stationGroupedTracks);
        }
    }

    public StationGroupedTracks getCurrentStationGroupedTracks() {
        if (getMediaController() != null) {
            PlaybackStateCompat state = getMediaController().getPlaybackState();
            return PlaybackStateUtil.extractStationGroupedTracks(state);
        }
        return null;
    }

    /**
     * Looks up one station's TimeGroupedTracks in the current grouped tracks. Returns null if
     * there is no controller or no grouped tracks.
     */
    public TimeGroupedTracks getCurrentTrackData(Station.StationID id) {
        StationGroupedTracks stationGroupedTracks = getCurrentStationGroupedTracks();
        if (stationGroupedTracks != null) {
            return stationGroupedTracks.getTimeGroupedTracks(id);
        }
        return null;
    }

    public PlayerDevice.State getCurrentPlayerState() {
        MediaControllerCompat controller = getMediaController();

        if (controller != null) {
            return PlaybackStateUtil.extractPlayerState(controller.getPlaybackState());
        }
        return null;
    }

    public long getCurrentTimeOffsetToLive() {
        MediaControllerCompat controller = getMediaController();

        if (controller != null) {
            return PlaybackStateUtil.extractTimeOffsetToLive(controller.getPlaybackState());
        }
        // With no controller the defaults are offset 0, isLive true and sleep time null.
        return 0;
    }

    public boolean isLive() {
        MediaControllerCompat controller = getMediaController();

        if (controller != null) {
            return PlaybackStateUtil.extractIsLiveState(controller.getPlaybackState());
        }
        return true;
    }

    public Integer getSleepTimeSeconds() {
        MediaControllerCompat controller = getMediaController();

        if (controller != null) {
            return PlaybackStateUtil.extractSleepTime(controller.getPlaybackState());
        }
        return null;
    }
}
