package de.hr.hrradio.commons.audiostreaming.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stellt Methoden für die Steuerung der Audiowiedergabe bereit.<br/>
 * Es können beliebig viele Listener die Informationen zur laufenden Wiedergabe erhalten:
 * {@link AudioPlaybackListener}
 */
public class AudioPlaybackController implements Serializable {

    /**
     * Wird ausgelöst bei Änderung des Player-Status und der Trackdaten.
     */
    public interface AudioPlaybackListener {

        /**
         * Wird ausgelöst bei Änderung des Player-Status.
         *
         * @param timeOffsetToLive die Anzahl der Sekunden die zwischen der Stream-Position und dem Live-Timestamp liegt.
         * @param sleepTime        Schlaf-Timer. Restzeit in Sekunden.
         * @param playerState      Allgemeiner Abspielstatus
         */
        void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive, Integer sleepTime);

        /**
         * Wird ausgelöst bei Änderung der Trackdaten.
         */
        void onTracksChanged(StationGroupedTracks item);

        /**
         * Fired once after playLive() was requested and a later state update reports live playback
         * while running. The flag is then cleared, so each playLive() call gives at most one
         * event.
         */
        void backToLive();
    }

    private final Activity context;
    private AudioServiceUiConnector audioServiceUiConnector;
    /**
     * Listeners owned by this controller. Every callback is delivered on the main thread through
     * firePlayerStateChanged and firePlaylistItemChanged. Copy on write: a listener may remove
     * itself when told (a teaser preview stops on PLAYING).
     */
    private final List<AudioPlaybackListener> listeners = new CopyOnWriteArrayList<>();

    // flag, ob nach dem Player-Status-Update die Live position wieder erreicht wurde und deshalb ein Event zu feuern ist
    private transient boolean backToLive = false;

    /**
     * Builds the connector at once, but no service connection is made until connect() is called.
     */
    public AudioPlaybackController(final Activity context) {
        this.context = context;
        initAudioServiceUiConnector(context);
    }

    private void initAudioServiceUiConnector(Activity context) {
        audioServiceUiConnector = new AudioServiceUiConnector(context);
        // Relays connector events to this controller's listeners. Null player states and tracks are
        // dropped here, so listeners of this controller never get a null.
        audioServiceUiConnector.addListener(new AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive, Integer sleepTime) {
                if (playerState != null) {
                    firePlayerStateChanged(playerState, timeOffsetToLive, isLive, sleepTime);
                }
            }

            @Override
            public void onTracksChanged(StationGroupedTracks item) {
                if (item != null) {
                    firePlaylistItemChanged(item);
                }
            }

            @Override
            public void backToLive() {  //Wird nicht benötigt
            }
        });
    }

    /**
     * Verbindung zur Audiowiedergabe herstellen.
     */
    public void connect() {
        // The connector checks this again itself. Calling connect() while already connected or
        // connecting only replays the current state to the connector's listener.
        if (!audioServiceUiConnector.isConnected()) {
            audioServiceUiConnector.connect();
        }
    }

    /**
     * Trennung der Verbindung zur Audiowiedergabe herbeiführen.
     */
    public void disconnect() {
        audioServiceUiConnector.disconnect();
    }

    /**
     * Wechselt zur angegebenen Station.
     */
    public void switchTo(Station station) {
        audioServiceUiConnector.switchTo(station);
    }

    /**
     * Wechseln zwischen Play und Stop.
     */
    public void togglePlayPause() {
        // Any manual play/pause cancels a pending backToLive event.
        backToLive = false;

        audioServiceUiConnector.togglePlayPause();
    }

    /**
     * Stoppt den Audiostream.
     */
    public void stop() {
        audioServiceUiConnector.stop();
    }

    /**
     * Springt in der Playlist-History zum Track.
     */
    public void jumpToTrack(String trackId) {
        // Jumping into history also cancels a pending backToLive event, so the next live update
        // does not count as a return to live.
        backToLive = false;
        audioServiceUiConnector.skipToTrack(trackId);

    }

    /**
     * Springt wieder zum Live-Stream zurück.
     */
    public void playLive() {
        // The flag is set before the request, so the first state update that shows live playback
        // fires backToLive().
        backToLive = true;
        audioServiceUiConnector.playLive();

    }

    /**
     * Überspringt x Sekunden in der Playlist-History nach vorne.<br/>
     *
     * @param seconds
     *         Sekunden der Sprungweite
     */
    public void stepForward(int seconds) {
        audioServiceUiConnector.stepForward(seconds);
    }

    /**
     * Überspringt x Sekunden in der Playlist-History zurück.<br/>
     *
     * @param seconds
     *         Sekunden der Sprungweite
     */
    public void stepBackward(int seconds) {
        audioServiceUiConnector.stepBackward(seconds);

    }

    /**
     * @param sleepTimeSeconds
     *         Countdown in Sekunden
     */
    public void activateSleepTimer(int sleepTimeSeconds) {
        audioServiceUiConnector.activateSleepTimer(sleepTimeSeconds);
    }

    public void stopSleepTimer() {
        audioServiceUiConnector.stopSleepTimer();
    }

    public boolean isRunning() {
        return audioServiceUiConnector.isRunning();
    }

    public Integer getSleepTimeSeconds() {
        return audioServiceUiConnector.getSleepTimeSeconds();
    }

    /**
     * Registriert einen Listener für Änderungen des Status der Audiowiedergabe.
     */
    public void addListener(final AudioPlaybackListener audioPlaybackListener) {
        // The new listener gets the current state and tracks right away, not only on the next
        // change. Either callback is skipped while its value is still null, for example before the
        // service is connected.
        listeners.add(audioPlaybackListener);

        PlayerDevice.State currentPlayerState = audioServiceUiConnector.getCurrentPlayerState();
        long timeOffsetToLive = audioServiceUiConnector.getCurrentTimeOffsetToLive();
        boolean isLive = audioServiceUiConnector.isLive();
        Integer sleepTimeSeconds = audioServiceUiConnector.getSleepTimeSeconds();

        if (currentPlayerState != null) {
            audioPlaybackListener.onPlayerStateChanged(currentPlayerState, timeOffsetToLive, isLive, sleepTimeSeconds);
        }

        StationGroupedTracks currentStationGroupedTracks = audioServiceUiConnector.getCurrentStationGroupedTracks();

        if (currentStationGroupedTracks != null) {
            audioPlaybackListener.onTracksChanged(currentStationGroupedTracks);
        }
    }

    /**
     * Entfernt einen Listener für Änderungen des Status der Audiowiedergabe.
     */
    public void removeListener(final AudioPlaybackListener audioPlaybackListener) {
        listeners.remove(audioPlaybackListener);
    }

    private void firePlayerStateChanged(final PlayerDevice.State playerState, final long timeOffsetToLive, final boolean isLive, final Integer sleepTime) {
        // Connector callbacks may arrive on another thread. Posting to the main looper keeps
        // listener calls and the listener list on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            for (AudioPlaybackListener l : listeners) {
                l.onPlayerStateChanged(playerState, timeOffsetToLive, isLive, sleepTime);
            }

            // wenn der backToLive veranlasst wurde und diese position auch erreicht wurde, dann muss das Event
            // "backToLive" gefeuert werden
            if (backToLive && isLive && isRunning()) {
                for (AudioPlaybackListener listener : listeners) {
                    listener.backToLive();
                }

                backToLive = false;
            }
        });
    }

    private void firePlaylistItemChanged(final StationGroupedTracks stationGroupedTracks) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Track updates are posted to the main thread just like state updates. Their order
        // relative to state events follows the order in which they were posted.
        handler.post(new Runnable() {
            public void run() {
                for (AudioPlaybackListener l : listeners) {
                    l.onTracksChanged(stationGroupedTracks);
                }
            }
        });
    }

    public AudioServiceUiConnector getAudioServiceUiConnector() {
        return audioServiceUiConnector;
    }

}
