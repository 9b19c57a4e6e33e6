package de.hr.hrradio.commons.audiostreaming.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;
import de.hr.hrradio.commons.playlist.util.TimeShiftedTrackNotifier;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device, das komplett als Player fungiert.
 */
public class PlayerDevice implements MediaPlayer.Listener {

    private final String LOG_TAG = "PlayerDevice";
    /**
     * Built once in the constructor so that the same request object is used for every focus
     * request; one focus listener stays registered.
     */
    private final AudioFocusRequestCompat audioFocusRequest;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.Listener listener;
    private Context context;
    private Station currentStation;
    private Timer endPlayerTimer;
    /**
     * Wird der Player gemutet durch Verlust von Audiofocus, speichert dieses Flag, ob der Player
     * wieder unmuted/resumed werden soll, wenn der Audiofocus wieder verfügbar wird
     */
    private boolean unmutePlaybackOnAudioFocusGain = false;
    /**
     * Ein Listener, wenn jump() aufgerufen wird, bis das echte Event-Handling verwendet werden kann
     */
    private MediaPlayer.Listener tempListener = null;

    public PlayerDevice(Context context, MediaPlayer.Listener listener) {
        this.context = context;
        this.listener = listener;
        audioFocusRequest = createAudioFocusRequestObj();
    }

    /**
     * Requests permanent focus for music playback; with setWillPauseWhenDucked(false) the system
     * may duck the volume itself instead of reporting a duck to this class.
     */
    private AudioFocusRequestCompat createAudioFocusRequestObj() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC).build();

        return new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setWillPauseWhenDucked(false)
                .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        PlayerDevice.this.onAudioFocusChange(focusChange);
                    }
                }, new Handler())
                .build();
    }

    /**
     * Only GAIN, LOSS and LOSS_TRANSIENT are acted on; any other focus change, such as a duck, is
     * ignored here.
     */
    private void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Unmute only if the earlier transient loss muted the player, so a gain never restarts
            // audio that the user stopped.
            if (mediaPlayer != null && unmutePlaybackOnAudioFocusGain) {
                cancelEndPlayerTimer();
                mediaPlayer.unmute();
            }
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // A transient loss while playing or buffering mutes the player and keeps the stream
            // alive for 30 s. A permanent loss, or a transient loss in any other state, calls
            // end() at once.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && mediaPlayer != null &&
                    (mediaPlayer.getState() == State.PLAYING || mediaPlayer.getState() == State.BUFFERING)) {
                // Bei vorübergehendem Verlust stummschalten und erst nach 30 s beenden
                unmutePlaybackOnAudioFocusGain = true;
                mediaPlayer.mute();
                queueEndPlayerTimer(30_000);
            } else {
                end();
            }
        }
    }

    private void cancelEndPlayerTimer() {
        try {
            if (endPlayerTimer != null)
                endPlayerTimer.cancel();
        } catch (Exception e) {
            Log.e(TimeShiftedTrackNotifier.class.getName(), "endPlayerTimer can't be canceled", e);
        }
    }

    /**
     * Any pending timer is cancelled first, so at most one delayed end() can be queued at a time.
     */
    private void queueEndPlayerTimer(int delay) {
        cancelEndPlayerTimer();
        endPlayerTimer = new Timer();
        try {
            endPlayerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer thread, so end() is posted to the main
                    // looper where the player is used.
                    new Handler(Looper.getMainLooper()).post(() -> end());
                }
            }, delay);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error on endPlayerTimer schedule", e);
        }
    }

    public enum State {
        INITIAL("neu"), BUFFERING("puffert"), PLAYING("spielt"),
        PAUSING("pausiert"), ENDING("endet"), DESTROYED("abgeschlossen");

        State(String name) {
            this.name = name;
        }

        String name;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Leitet eine Zustandsänderung des MediaPlayers an den Listener weiter.
     *
     * @param oldState    Der Zustand aus Sicht des MediaPlayers
     * @param mediaPlayer MediaPlayer, der die Änderung gemeldet hat
     */
    @Override
    public void stateChange(State oldState, MediaPlayer mediaPlayer) {
        if (listener != null)
            this.listener.stateChange(oldState, mediaPlayer);
    }

    /**
     * Das aktuelle Datum und die aktuelle Uhrzeit des Streams haben sich geändert.
     *
     * @param currentDateTime MediaPlayer.getCurrentDateTime()
     * @param mediaPlayer     MediaPlayer, der dieses Informationsobjekt gesendet hat
     */
    @Override
    public void currentDateTimeChange(Date currentDateTime, MediaPlayer mediaPlayer) {
        if (listener != null) {
            this.listener.currentDateTimeChange(currentDateTime, mediaPlayer);
        }
        long offset = System.currentTimeMillis() - currentDateTime.getTime();
        Log.d(LOG_TAG, "Stream-Versatz " + offset + " ms auf " + (currentStation != null ? currentStation.getId() : ""));
    }

    /**
     * Resumes a paused time-shifted stream of the same station; otherwise starts the stream live.
     */
    public void play(Station station) {
        play(station, false);
    }

    /**
     * Always restarts live, even if the same station is paused in time-shift.
     */
    public void playLive(Station station) {
        play(station, true);
    }

    /**
     * Startet die Wiedergabe eines Senders oder setzt eine pausierte zeitversetzte Wiedergabe
     * desselben Senders fort.
     *
     * @param station der abzuspielende Sender
     * @param live    wenn true, wird immer live gestartet, auch wenn der Sender zeitversetzt
     *                pausiert ist
     */
    private void play(Station station, boolean live) {

        // Stations are matched by getId() using ==, and the first call has no current station, so
        // it never counts as the same stream.
        boolean sameStream = (currentStation != null && station.getId() == currentStation.getId());

        // If focus is refused, nothing is started, but currentStation is still set to the new
        // station below.
        if (requestAudioFocus()) {
            if (mediaPlayer != null) {
                // A player is reused only to resume the same station from a time-shift pause; in
                // every other case it is ended and replaced.
                if (!sameStream || live || !isPaused()) {
                    //Wir wechseln live in live, oder in einen anderen Sender
                    mediaPlayer.end();
                    mediaPlayer = null;
                } else {
                    Log.i(LOG_TAG, "zeitversetzt fortsetzen");
                    mediaPlayer.resume();
                    return;
                }
            }
            Log.i(LOG_TAG, "live starten");
            // MediaPlayer verwalten und starten
            mediaPlayer = new MediaPlayer(context, this);
            // Stream-Url ermitteln
            RadioStationManager rsm = RadioStationManager.getInstance();
            String streamUrl = rsm.getStreamUrl(context, station);
            Log.i(PlayerDevice.class.getName(), "Stream-URL: " + streamUrl);
            // The boolean passed to prepare is true for live start here and false in jump().
            mediaPlayer.prepare(streamUrl, true, null);
        }

        // aktuellen Sender merken
        currentStation = station;
    }

    /**
     * Paused here means a time-shifted stream in state PAUSING; a live player never counts as
     * paused.
     */
    private boolean isPaused() {
        return mediaPlayer != null && mediaPlayer.getState() != null && !mediaPlayer.isLive() && mediaPlayer.getState() == State.PAUSING;
    }

    /**
     * Live streams are released, but time-shifted streams are only paused, so the player and its
     * position are kept for a later play() of the same station.
     */
    public void end() {
        unmutePlaybackOnAudioFocusGain = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isLive()) {
                Log.i(LOG_TAG, "live stoppen");
                mediaPlayer.end();
                mediaPlayer = null;
            } else {
                // zeitversetzte Streams werden nur pausiert
                Log.i(LOG_TAG, "zeitversetzt pausieren");
                mediaPlayer.pause();
            }
        }
        abandonAudioFocus();
    }

    /**
     * Unlike end(), this always releases the player and forgets the station, so the next play()
     * starts fresh.
     */
    public void reset() {
        cancelEndPlayerTimer();
        unmutePlaybackOnAudioFocusGain = false;
        currentStation = null;
        if (mediaPlayer != null) {
            mediaPlayer.end();
            mediaPlayer = null;
        }
        abandonAudioFocus();
    }

    /**
     * Starts the station time-shifted at millis. The jump waits until the first date/time event,
     * when the stream is prepared.
     */
    public void jump(final Station station, final Long millis) {
        if (!requestAudioFocus())
            return;

        // MediaPlayer beenden
        if (mediaPlayer != null) {
            // The old player is released at once and not through end().
            mediaPlayer.releaseRessources();
            mediaPlayer = null;
        }
        // neuen MediaPlayer definieren
        Log.i(LOG_TAG, "zeitversetzt starten");
        // Created with no listener; prepareListener forwards state changes until the first
        // date/time event swaps in this object.
        mediaPlayer = new MediaPlayer(context, null);
        MediaPlayer.Listener prepareListener = new MediaPlayer.Listener() {
            @Override
            public void stateChange(State state, MediaPlayer mediaPlayer) {
                PlayerDevice.this.stateChange(state, mediaPlayer);
            }

            @Override
            public void currentDateTimeChange(Date date, MediaPlayer mediaPlayer) {
                // Listener neu setzen
                PlayerDevice.this.mediaPlayer.removeListener(PlayerDevice.this.tempListener);
                PlayerDevice.this.mediaPlayer.addListener(PlayerDevice.this);
                PlayerDevice.this.mediaPlayer.jump(millis);
            }
        };

        tempListener = prepareListener;

        mediaPlayer.addListener(tempListener);

        // Stream-Url ermitteln
        RadioStationManager rsm = RadioStationManager.getInstance();
        String streamUrl = rsm.getStreamUrl(context, station);
        Log.i(PlayerDevice.class.getName(), "Stream-URL: " + streamUrl);
        mediaPlayer.prepare(streamUrl, false, null);

        // aktuellen Sender merken
        currentStation = station;
    }

    /**
     * Request the audio manager that whatever will happen next can be heard...
     *
     * @return {@code true} if audio focus request was granted, {@code false} otherwise
     */
    private boolean requestAudioFocus() {
        // Every new play or jump cancels a pending end timer and clears the mute-on-loss state
        // before asking for focus again.
        cancelEndPlayerTimer();
        unmutePlaybackOnAudioFocusGain = false;
        if (mediaPlayer != null)
            mediaPlayer.unmute();
        int result = AudioManagerCompat.requestAudioFocus((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), audioFocusRequest);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives the focus back once playback stops, so other apps' audio may play again.
     */
    private void abandonAudioFocus() {
        AudioManagerCompat.abandonAudioFocusRequest((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), audioFocusRequest);
    }

    /**
     * steps are seconds, for example 5 steps gives -5000 ms. mediaPlayer must not be null here.
     */
    public void stepBackward(int steps) {
        Log.i(LOG_TAG, "step backward");
        int millis = -steps * 1000;
        mediaPlayer.step(millis);
    }

    public void stepForward(int steps) {
        Log.i(LOG_TAG, "step forward");
        // A live stream has nothing ahead of it, so forward steps are ignored; isLive() is also
        // true when no player exists.
        if (isLive()) {
            Log.w(LOG_TAG, "Vorwärts geht nicht.");
            return;
        }
        int millis = steps * 1000;
        mediaPlayer.step(millis);
    }


    public State getState() {
        if (mediaPlayer != null) {
            return (mediaPlayer.getState());
        }
        return State.INITIAL;
    }

    /**
     * Counts as live when there is no player at all.
     */
    public Boolean isLive() {
        return mediaPlayer == null || mediaPlayer.isLive();
    }

    public long getTimeOffsetToLive() {
        if (mediaPlayer != null) {
            return mediaPlayer.getTimeOffsetToLive();
        }
        return 0;
    }

    /**
     * Ends playback and drops the listener, so state events from any remaining player are no
     * longer forwarded.
     */
    public void releaseResources() {
        end();
        listener = null;
    }
}
