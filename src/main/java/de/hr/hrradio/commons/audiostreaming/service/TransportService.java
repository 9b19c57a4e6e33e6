package de.hr.hrradio.commons.audiostreaming.service;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import de.hr.appcommonslibrary.util.SleepThread;

/**
 * Transport Funktionen für den Player
 */
public class TransportService implements Player.Listener {

    private static final String LOG_TAG = "TransportService";
    public static final float OFF_VOLUME = 0.0f;
    public static final float ON_VOLUME = 1.0f;

    private Player player;
    /**
     * Bound to the looper of the constructing thread; all player calls are posted to it.
     */
    private Handler handler = new Handler();
    private SleepThread doSteppingThread;
    /**
     * Starts as live. seekTo and stepping update it, while play, pause and resume leave it
     * unchanged.
     */
    private boolean isLive = true;
    /**
     * Schritte über der Steuertaste speichern und erst danach das MediaPlayer-steppen durchführen
     */
    private Long stepping = null;


    public TransportService(Player exoPlayer) {
        player = exoPlayer;
        player.addListener(this);
    }

    /**
     * Spielt den Player ab. Kommt nichts, startet der Player erst, sobald er einen Stream empfangen hat
     */
    public void play() {
        Log.i(LOG_TAG, "play when ready");
        performPlay();
    }

    /**
     * Only logs; playback state is not tracked here.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                Log.d(LOG_TAG, "ready to play --> " + playWhenReady);
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:
                break;
        }
    }

    public void stop() {
        Log.i(LOG_TAG, "stop");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "stop player");
                player.stop();
            }
        });
    }

    public void seekTo(final long millis) {
        //Der player hat seine seek-Position immer relativ zum HLS-Startzeitpunkt definiert,
        //darum muss der media playlist start abgezogen werden.
        Long startMs = getPlaylistStartMs();
        // Without a manifest no seek takes place, and the player stays live.
        if (startMs == null)
            return;
        isLive = false;

        final Long positionMs = millis - startMs;
        Log.i(LOG_TAG, "seek to " + positionMs);

        handler.post(new Runnable() {
            @Override
            public void run() {
                player.seekTo(positionMs);
            }
        });
    }

    /**
     * Gibt den aktuellen Playlist-Startzeitpunkt in Millisekunden zurück
     *
     * @return Playlist-Startzeitpunkt in Millisekunden
     */
    private Long getPlaylistStartMs() {
        Object manifest = player.getCurrentManifest();

        if (manifest == null || !(manifest instanceof HlsManifest))
            return null;

        HlsManifest hlsManifest = (HlsManifest) manifest;
        if (hlsManifest.mediaPlaylist != null) {
            // startTimeUs is in microseconds and is divided by 1000 to get ms.
            return hlsManifest.mediaPlaylist.startTimeUs / 1000;
        } else return null;
    }

    public void pause() {
        Log.i(LOG_TAG, "pausing at " + player.getCurrentPosition());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "pause player");
                player.setPlayWhenReady(false);
            }
        });
    }

    public void resume() {
        Log.i(LOG_TAG, "resuming at " + player.getCurrentPosition());
        performPlay();
    }

    /**
     * Führt einen Schritt aus. Wärend die Funktion mehrfach aufgerufen wird, steppt der Stack
     * (das berechnete Delta) erst durch und führt dann die eigentlich schwerfällige MediaPlayer-
     * Step-Aktion aus.
     *
     * @param millis Versatz in Millisekunden
     */
    public void step(final int millis) {
        Log.i(LOG_TAG, "step " + millis);

        // The first step starts from the current position; later steps within the delay add to the
        // pending target, a pending return to live counting from the end.
        if (stepping == null)
            stepping = player.getCurrentPosition() + millis;
        else if (stepping == C.TIME_UNSET)
            stepping = player.getDuration() + millis;
        else
            stepping += millis;

        if (millis > 0) {
            final Long maxPositionInMs = player.getDuration();
            Log.d(LOG_TAG, "maximum position = " + maxPositionInMs);

            // A forward step past the duration becomes C.TIME_UNSET, which means a return to live.
            if (stepping >= maxPositionInMs) {
                stepping = C.TIME_UNSET;
            }
        }

        // Each new step restarts the 200 ms delay, so rapid presses lead to a single seek to the
        // summed target.
        if (doSteppingThread != null) {
            doSteppingThread.cancel();
            doSteppingThread.interrupt();
            doSteppingThread = null;
        }

        // The value is copied because stepping may change again before the thread fires.
        final long stepTo = stepping;
        doSteppingThread = doStepsLater(stepTo, 200);
    }

    private SleepThread doStepsLater(final long stepTo, int delay) {
        SleepThread thread = new SleepThread(delay) {
            @Override
            public void doAfterSleep() {
                performStepping(stepTo);
            }
        };
        thread.start();
        return thread;
    }

    private void performPlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(true);
            }
        });
    }

    private void performStepping(final long steppingTo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (steppingTo == C.TIME_UNSET) {
                    //step into live
                    Log.i(LOG_TAG, "stepping into live");
                    player.seekToDefaultPosition();
                    isLive = true;
                } else {
                    Log.i(LOG_TAG, "stepping to " + steppingTo);
                    player.seekTo(steppingTo);
                    isLive = false;
                }
                // Cleared on the handler thread after the seek, so the next step starts again from
                // the player position.
                stepping = null;
            }
        });
    }

    /**
     * Gibt true zurück, wenn live gespielt wird;
     * gibt false zurück, wenn eine Time-Shift-Position gespielt wird
     */
    public boolean isLive() {
        return isLive;
    }
}
