/*
 * Wraps an ExoPlayer together with a PlayerView and a TransportService, and turns the player's
 * playback callbacks into PlayerDevice states that go to registered listeners. Construction builds
 * the player, then the view bound to it, and keeps the screen on when the context is an Activity.
 * Playback commands go out through the transport. State reports come back from ExoPlayer through
 * onPlayerStateChanged into changeState, which notifies listeners only when the state really
 * changes. Reaching the ended state, or idle after end(), releases the player, moves to DESTROYED
 * and clears the keep-screen-on flag.
 */
package de.hr.hrradio.commons.modules.mediaplayer

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.WindowManager

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView

import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.audiostreaming.service.TransportService

import java.util.Date

class MediaPlayer @JvmOverloads constructor(private val context: Context, listener: Listener? = null) {

    private val LOG_TAG = "MediaPlayer"

    /**
     * Starts at INITIAL and is only written by changeState, so every transition made inside the
     * class reaches the listeners.
     */
    var state = PlayerDevice.State.INITIAL
        private set

    interface Listener {
        fun stateChange(state: PlayerDevice.State, player: MediaPlayer)
        fun currentDateTimeChange(currentDateTime: Date, player: MediaPlayer)
    }

    /**
     * Listeners are notified in the order they were added, and adding the same listener twice
     * makes it receive each event twice.
     */
    private val listeners = ArrayList<Listener>()

    var exoPlayer: ExoPlayer? = null
        private set
    private var trackSelector: DefaultTrackSelector? = null
    private var transport: TransportService? = null
    var playerView: PlayerView? = null
        private set

    private val handler = Handler()

    init {
        // A listener passed to the constructor is registered before the player exists, but it gets
        // no initial event, because the state stays INITIAL and changeState is not called during
        // construction.
        if (listener != null) {
            addListener(listener)
        }
        init()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private fun init() {
        // The player must exist before the view is created, because initSimpleExoPlayerView
        // attaches the current exoPlayer to the new view.
        initExoPlayer()
        initSimpleExoPlayerView()
        if (context is Activity) {
            context.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun initExoPlayer() {
        exoPlayer = ExoPlayer.Builder(context).build()
        // Forwards the player's combined play-when-ready and playback-state callback to
        // onPlayerStateChanged, which maps it to PlayerDevice states.
        exoPlayer?.addListener(object : Player.Listener {
            @Deprecated("Deprecated in Java")
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                this@MediaPlayer.onPlayerStateChanged(playWhenReady, playbackState)
            }
        })
        // The transport is built from this same player instance, so commands sent through it act
        // on the player shown in playerView.
        transport = exoPlayer?.let { TransportService(it) }
    }

    /**
     * Replaces the current media item with the given URL and prepares it; playback is started
     * through the transport only when playWhenReady is true.
     */
    fun prepare(mediaUrl: String?, playWhenReady: Boolean, subtitleUrl: String?) {
        Log.i(LOG_TAG, "prepare " + playWhenReady)
        val uri = Uri.parse(mediaUrl)
        exoPlayer?.setMediaItem(MediaItem.fromUri(uri))
        exoPlayer?.prepare()
        if (playWhenReady) {
            transport?.play()
        }
    }

    private fun initSimpleExoPlayerView() {
        playerView = PlayerView(context)
        playerView?.setPlayer(exoPlayer)
        playerView?.setUseController(false)
    }

    /**
     * Release player resources.
     */
    fun releaseRessources() {
        // Failures while stopping or releasing are logged and swallowed, so the state still moves
        // to DESTROYED and the keep-screen-on flag is still cleared.
        try {
            if (exoPlayer != null) {
                exoPlayer?.stop()
                exoPlayer?.release()
            }
        } catch (e: Exception) {
            Log.e(MediaPlayer::class.java.name, "Ressourcen vom ExoPlayer konnten nicht abgebaut werden.", e)
        }
        changeState(PlayerDevice.State.DESTROYED)
        if (context is Activity) {
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.v(LOG_TAG, "onPlayerStateCanged: " + playWhenReady + " " + playbackState)
        // Mapping: idle becomes INITIAL, buffering becomes BUFFERING, ready becomes PLAYING or
        // PAUSING depending on playWhenReady, and ended goes through ENDING to DESTROYED.
        when (playbackState) {
            Player.STATE_IDLE -> {
                // Once end() has set ENDING, a following idle report is taken as the signal to
                // release the player, so the state ends in DESTROYED rather than going back to
                // INITIAL.
                if (state == PlayerDevice.State.ENDING) {
                    Log.d(LOG_TAG, state.toString() + " -> idle -> releaseRessources")
                    releaseRessources()
                } else {
                    Log.d(LOG_TAG, state.toString() + " -> idle")
                    changeState(PlayerDevice.State.INITIAL)
                }
            }
            Player.STATE_BUFFERING -> {
                Log.d(LOG_TAG, state.toString() + " -> buffering -> " + PlayerDevice.State.BUFFERING)
                changeState(PlayerDevice.State.BUFFERING)
            }
            Player.STATE_READY -> {
                if (playWhenReady) {
                    Log.d(LOG_TAG, state.toString() + " -> ready -> " + PlayerDevice.State.PLAYING)
                    changeState(PlayerDevice.State.PLAYING)
                } else {
                    Log.d(LOG_TAG, state.toString() + " -> ready -> " + PlayerDevice.State.PAUSING)
                    changeState(PlayerDevice.State.PAUSING)
                }
                // Each ready report also sends listeners the current program date, provided an HLS
                // manifest with a media playlist is available.
                fireCurrentDateTimeChange()
            }
            Player.STATE_ENDED -> {
                Log.w(LOG_TAG, "ended -> releasing ressources ")
                // ENDING is announced first and releaseRessources then moves on to DESTROYED, so
                // listeners see both states in that order.
                changeState(PlayerDevice.State.ENDING)
                this.releaseRessources()
            }
            else -> Log.w(LOG_TAG, "unbehandelter playbackState=" + playbackState)
        }
    }

    /**
     * Setzt den neuen Status des Abspielgeräts.
     * State Change Event wird getriggert.
     * @param nextState Nächster Status der Wiedergabe
     */
    private fun changeState(nextState: PlayerDevice.State) {
        // Setting the same state again is ignored, so repeated reports such as several buffering
        // callbacks produce a single event.
        if (state != nextState) {
            state = nextState
            for (listener in listeners) {
                listener.stateChange(state, this)
            }
        }
    }

    /**
     * Triggert ein Datums-Event.
     */
    private fun fireCurrentDateTimeChange() {
        val currentDateTime = currentDateTime
        // Nothing is sent when no date can be derived, for example for a stream without an HLS
        // manifest or without a media playlist.
        if (currentDateTime != null) {
            for (listener in listeners) {
                listener.currentDateTimeChange(currentDateTime, this)
            }
        }
    }

    /**
     * Gibt das Datum und die Uhrzeit zurück, welche momentan abgespielt wird.
     * Ohne HLS-Manifest wird null zurückgeliefert.
     * @return Datum und Uhrzeit zum aktuellen Sendungsbeitrag
     */
    private val currentDateTime: Date?
        get() {
            var currentDateTime: Date? = null
            if (exoPlayer != null) {
                if (exoPlayer!!.currentManifest is HlsManifest) {
                    val manifest = exoPlayer!!.currentManifest as HlsManifest
                    if (manifest.mediaPlaylist != null) {
                        // Uhrzeiten sind in Microsekunden
                        val startTime = manifest.mediaPlaylist.startTimeUs / 1000
                        val current = startTime + exoPlayer!!.currentPosition
                        currentDateTime = Date(current)
                    }
                }
            }
            return currentDateTime
        }

    /**
     * Stoppt die Wiedergabe.
     */
    fun end() {
        Log.i(LOG_TAG, "end")
        transport?.stop()
        // Setting ENDING here is what makes a later idle report release the player instead of
        // returning to INITIAL.
        changeState(PlayerDevice.State.ENDING)
    }

    /**
     * Springt zu gewünschter Sendungsbeitragsposition.
     *
     * @param programMs Sendungsbeitragsposition in MilliSekunden
     */
    fun jump(programMs: Long) {
        Log.d(LOG_TAG, "jump to " + programMs)
        // Seeks first and then starts playback, so a jump made while paused also resumes playing.
        transport?.seekTo(programMs)
        transport?.play()
    }

    /**
     * Pausiert die Wiedergabe.
     */
    fun pause() {
        Log.i(LOG_TAG, "pause")
        transport?.pause()
    }

    /**
     * Setzt die Wiedergabe fort.
     */
    fun resume() {
        Log.i(LOG_TAG, "resume")
        transport?.resume()
    }

    /**
     * Überspringt eine gewisse Zeit.
     *
     * @param durationMillis zu überspringende Zeit in Millisekunden
     */
    fun step(durationMillis: Int) {
        Log.d(LOG_TAG, "step " + durationMillis + " ms")
        // In any other state, such as PAUSING or INITIAL, the step is only logged and the position
        // stays unchanged.
        if (state == PlayerDevice.State.PLAYING || state == PlayerDevice.State.BUFFERING) {
            transport?.step(durationMillis)
        } else {
            Log.w(LOG_TAG, "Step wird nur im laufenden Zustand unterstützt.")
        }
    }

    fun mute() {
        // Volume 0 silences the output without pausing, so the position keeps advancing; unmute
        // restores full volume 1.
        exoPlayer?.volume = 0f
    }

    fun unmute() {
        exoPlayer?.volume = 1f
    }

    /**
     * Gibt zurück, ob gerade ein Livestream wiedergegeben wird.
     *
     * @return true, wenn es sich um einen Livestream handelt
     */
    val isLive: Boolean
        get() =
            transport?.isLive() ?: true

    /**
     * Gibt zukück, wie viel Zeit zum Live-Zeitpunkt fehlt.
     *
     * @return Zeit bis Live oder 0, wenn der Player nicht verfügbar ist.
     */
    val timeOffsetToLive: Long
        get() = exoPlayer?.let { it.duration - (exoPlayer?.currentPosition ?: 0L) } ?: 0
}
