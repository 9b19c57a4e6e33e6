/*
 * Builds a music player screen that inflates a portrait or landscape layout, wires its buttons to
 * an AudioPlaybackController and shows the active track of a station. Construction runs fixed
 * steps in order: inflate, look up the child views, attach click listeners, disable both step
 * directions and register a playback listener. Station and regional stream changes come from
 * RadioStationManager listeners that are held only while the view is attached, while player state
 * and playlist updates come from the controller. Station changes and playlist updates end in
 * bindData, which refreshes image, title and background unless the activity is destroyed.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.app.MediaRouteButton

import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlConfig
import de.hr.hrradio.bigplayer.regiostream.view.RegioStreamSettingsDialog
import de.hr.hrradio.bigplayer.sleeptimer.view.SleepTimerSettingsDialog
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station

/**
 * View of the complete BigPlayer.
 */
class BigPlayerView(
    context: Context,
    private val audioPlaybackController: AudioPlaybackController,
    showCloseIcon: Boolean,
    showShareButton: Boolean,
    roundEdges: Boolean,
    landscapeMode: Boolean
) : FrameLayout(context) {
    /**
     * Cast from the constructor context in init, so a context that is not a FragmentActivity fails
     * at construction; used for the fragment manager of the dialogs and for the destroyed check in
     * bindData.
     */
    private val activity: FragmentActivity
    /**
     * This and the other lateinit views are assigned once in initLayout during construction,
     * before any listener can fire.
     */
    private lateinit var artistImageView: BigPlayerArtistImageView

    private lateinit var controlsView: BigPlayerControlsView

    private lateinit var backgroundView: BigPlayerBackgroundView

    private lateinit var titleTextView: TextView
    private lateinit var artistTextView: TextView
    private lateinit var statusTextView: TextView
    private lateinit var sleepTimerButton: SleepTimerButton
    private lateinit var regioStreamButton: RegioStreamButton

    /**
     * Close and share buttons are nullable and every use goes through a safe call, so a layout
     * without them simply skips those steps.
     */
    private var closeButton: ImageView? = null

    private var shareButton: View? = null

    private var mediaRouteButton: MediaRouteButton? = null

    private lateinit var trackMetadata: LinearLayout

    var station: Station? = null

    /**
     * When false, handlePlaylistChange returns early and playlist updates leave the shown track as
     * it is; initStationEnvironment still binds.
     */
    private var handlePlaylistChanges: Boolean = true

    fun setHandlePlaylistChanges(value: Boolean) { handlePlaylistChanges = value }

    init {
        // The listener properties declared further down are initialized after this block; that
        // works because they are first used in onAttachedToWindow.
        activity = context as FragmentActivity
        init(showCloseIcon, showShareButton, roundEdges, landscapeMode)
    }

    private fun init(
        showCloseIcon: Boolean,
        showShareButton: Boolean,
        roundEdges: Boolean,
        landscapeMode: Boolean
    ) {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // Landscape mode only swaps the inflated layout; all later lookups use the same ids, so
        // both layouts must provide them.
        var layoutId: Int = R.layout.view_big_player
        if (landscapeMode) {
            layoutId = R.layout.view_big_player_landscape
        }
        // Passing this as parent with attachToRoot false lets the XML root get FrameLayout params
        // before addView attaches it.
        addView(LayoutInflater.from(context).inflate(layoutId, this, false))

        // Must run first, since every following step uses the views looked up here.
        initLayout(showCloseIcon, showShareButton, roundEdges)

        initControlsView()

        initStepButtons()

        initShareButton()

        initSleepTimerButton()

        initRegioStreamButton()

        initAudioServiceCallback()
    }

    private fun initLayout(showCloseIcon: Boolean, showShareButton: Boolean, roundEdges: Boolean) {
        artistImageView = findViewById(R.id.artistImageView)
        controlsView = findViewById(R.id.controlsView)
        trackMetadata = findViewById(R.id.trackMetadata)
        titleTextView = findViewById(R.id.titleTextView)
        artistTextView = findViewById(R.id.artistTextView)
        statusTextView = findViewById(R.id.statusTextView)
        closeButton = findViewById(R.id.closeButton)
        sleepTimerButton = findViewById(R.id.sleepTimerButton)
        regioStreamButton = findViewById(R.id.regioStreamButton)

        // The buttons are only hidden when the flag is false; otherwise they keep the visibility
        // from the layout.
        if (showCloseIcon == false) {
            closeButton?.visibility = View.GONE
        }

        shareButton = findViewById(R.id.shareButton)

        if (showShareButton == false) {
            shareButton?.visibility = View.GONE
        }

        backgroundView = findViewById(R.id.backgroundView)
        backgroundView.setRoundEdges(roundEdges)
    }

    private fun initControlsView() {
        // Each control forwards straight to the controller; the step buttons pass the fixed
        // amounts 10 and 60.
        controlsView.setPlayBtnOnClickListener(View.OnClickListener {
            audioPlaybackController.togglePlayPause()
        })
        controlsView.setPlayLiveBtnOnClickListener(View.OnClickListener {
            audioPlaybackController.playLive()
        })
        controlsView.setStep10ForwardOnClickListener(OnClickListener {
            audioPlaybackController.stepForward(10)
        })
        controlsView.setStep60ForwardOnClickListener(OnClickListener {
            audioPlaybackController.stepForward(60)
        })
        controlsView.setStep10BackwardOnClickListener(OnClickListener {
            audioPlaybackController.stepBackward(10)
        })
        controlsView.setStep60BackwardOnClickListener(OnClickListener {
            audioPlaybackController.stepBackward(60)
        })
    }

    private fun initStepButtons() {
        // Both step directions start disabled and are only changed later by
        // controlsView.handlePlayerState or by backToLive.
        controlsView.disableForward()
        controlsView.disableBackward()
    }

    private fun initShareButton() {
        shareButton?.setOnClickListener {
            share()
        }
    }

    private fun initSleepTimerButton() {
        sleepTimerButton.setOnClickListener {
            // A new dialog is created on each tap and shown with a fixed tag on the activity's
            // fragment manager.
            SleepTimerSettingsDialog(audioPlaybackController).show(
                activity.supportFragmentManager, "SleepTimerSettingsDialog")
        }
    }

    private fun initRegioStreamButton() {
        regioStreamButton.setOnClickListener {
            RegioStreamSettingsDialog(context, audioPlaybackController).show(
                activity.supportFragmentManager, "RegioStreamSettingsDialog")
        }
    }

    private fun initAudioServiceCallback() {
        audioPlaybackController.addListener(
            object : AudioPlaybackController.AudioPlaybackListener {
                override fun onPlayerStateChanged(
                    playerState: PlayerDevice.State,
                    timeOffsetToLive: Long,
                    isLive: Boolean,
                    sleepTimeSeconds: Int?
                ) {
                    handlePlayerState(playerState, timeOffsetToLive, isLive, sleepTimeSeconds)
                }

                override fun onTracksChanged(stationGroupedTracks: StationGroupedTracks) {
                    handlePlaylistChange(stationGroupedTracks)
                }

                // At the live point playback is already at the live edge, so the play-live control
                // is hidden and stepping forward is disabled again.
                override fun backToLive() {
                    controlsView.hidePlayLive()
                    controlsView.disableForward()
                }
            }
        )
    }

    /**
     * Created once per view so the same instance can be removed in onDetachedFromWindow.
     */
    private val radioStationChangeListener = object : RadioStationManager.RadioStationChangeListener {
        override fun onStationChange(station: Station) {
            initStationEnvironment(station)
        }
    }

    private val regioStreamChangeListener = object : RadioStationManager.RegioStreamChangeListener {
        override fun onRegioStreamChange(regioStream: ServiceUrlConfig.RegioStream) {
            regioStreamButton.updateSelectedRegioStream(regioStream)
        }
    }

    // The manager is a singleton: it holds the listeners only while this view is shown, so it
    // keeps no view of a destroyed activity.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initRadioStationManager()
    }

    /**
     * Removes the same listener instances added on attach, before the superclass detaches.
     */
    override fun onDetachedFromWindow() {
        RadioStationManager.getInstance().removeRadioStationListener(radioStationChangeListener)
        RadioStationManager.getInstance().removeRegioStreamChangeListener(regioStreamChangeListener)
        super.onDetachedFromWindow()
    }

    private fun initRadioStationManager() {
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationChangeListener)
        RadioStationManager.getInstance().addRegioStreamChangeListener(regioStreamChangeListener)
    }

    /**
     * Called from outside or by the station change listener; it stores the station, retints the
     * children, sets the regional stream button and binds the current track. Missing track data
     * for the station id yields a null track, which shows the placeholder title.
     */
    fun initStationEnvironment(station: Station) {
        this.station = station

        artistImageView.updateStationIcon(station)
        updateTintColor(station)
        updateRegioStreamButtonAppearance(station)

        val currentTrackData = audioPlaybackController.audioServiceUiConnector.getCurrentTrackData(station.id)
        val currentTrack = currentTrackData?.activeTrack
        bindData(currentTrack)
    }

    private fun handlePlayerState(
        state: PlayerDevice.State,
        timeOffsetToLive: Long,
        isLive: Boolean,
        sleepTimeSeconds: Int?
    ) {
        Log.d(LOG_TAG, "$state timeOffsetToLive=$timeOffsetToLive")
        controlsView.handlePlayerState(state, timeOffsetToLive, isLive)
        if (sleepTimeSeconds != null) {
            sleepTimerButton.showSleepTimeCountdown(sleepTimeSeconds)
        } else {
            sleepTimerButton.hideSleepTimeCountdown()
        }
    }

    /**
     * Looks up tracks for the manager's selected station rather than the stored station field, so
     * the shown track follows the manager's selection; no time group gives a null track and the
     * placeholder.
     */
    private fun handlePlaylistChange(stationGroupedTracks: StationGroupedTracks) {
        if (handlePlaylistChanges == false) {
            return
        }

        val timeGroupedTracks = stationGroupedTracks.getTimeGroupedTracks(
            RadioStationManager.getInstance().selectedStation.id
        )
        val currentTrack = timeGroupedTracks?.activeTrack
        bindData(currentTrack)
    }
    /**
     * Gives the image whatever height is left after the text, controls, share button and margins.
     * Example: parent 1000, title height 40 counted twice as 80, metadata margins 8+8, controls
     * 200 with 16+16, share 48 with 8+8, image margins 16+16 gives 1000-80-16-200-32-64-32 = 576.
     * Heights are zero before layout, and a negative remainder is passed on unchanged.
     */
    fun adjustArtistImageSize(parentHeight: Int) {
        var available = parentHeight
        // Subtract title and artist height
        available -= (titleTextView.height * 2)
        // Subtract margins around trackMetadata
        available -= (trackMetadata.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // These casts throw if the params are not margin params, unlike the share button below,
        // whose safe cast falls back to 0.
        available -= (trackMetadata.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // Subtract controls
        available -= controlsView.height
        // Subtract margins around controlsView
        available -= (controlsView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        available -= (controlsView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // Subtract share button
        available -= shareButton?.height ?: 0
        // Subtract margins around shareButton
        available -= (shareButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        available -= (shareButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // Subtract margins around artistImageView
        available -= (artistImageView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        available -= (artistImageView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // Set image size
        artistImageView.setImageSize(available)
    }
    /**
     * Shares the active track of the manager's selected station; without one, a toast is shown
     * instead of the chooser.
     */
    private fun share() {
        val currentTrackData = audioPlaybackController.audioServiceUiConnector.getCurrentTrackData(RadioStationManager.getInstance().selectedStation.id)
        val currentTrack = currentTrackData?.activeTrack
        if (currentTrack != null) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                // An empty artist string sends only the title; otherwise title and artist are
                // joined, e.g. "Song - Artist".
                if (currentTrack.artistDisplayString.length == 0) {
                    putExtra(Intent.EXTRA_TEXT, currentTrack.title)
                } else {
                    putExtra(
                        Intent.EXTRA_TEXT,
                        currentTrack.title + " - " + currentTrack.artistDisplayString
                    )
                }
                type = "text/plain"
            }
            // A chooser lets the user pick the app that receives the plain text.
            context.startActivity(Intent.createChooser(sendIntent, "Teilen über"))
        } else {
            Toast.makeText(context, "Aktuell liegen keine Titelinformationen vor", Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindData(activeTrack: Track?) {
        // Binding is skipped once the activity is destroyed, so late callbacks do not touch its
        // views.
        if (activity.isDestroyed == false) {
            // The old image is cleared first so a null or new track does not leave the previous
            // artwork.
            artistImageView.clear()
            artistImageView.bind(activeTrack)
            bindTitle(activeTrack)
            backgroundView.bindArtistImage(activeTrack)
        }
    }

    private fun bindTitle(track: Track?) {
        if (track != null) {
            titleTextView.text = track.title
            // A null artist display string is shown as empty text.
            artistTextView.text = track.artistDisplayString ?: ""
        } else {
            // With no track the title shows a fixed placeholder and the artist line is emptied.
            titleTextView.text = "Keine Titelinfos"
            artistTextView.text = ""
        }

    }

    /**
     * The station's tint is pushed to every tinted child in one step.
     */
    private fun updateTintColor(station: Station) {
        artistImageView.updateTintColor(station)
        controlsView.updateTintColor(station)
        backgroundView.updateTintColor(station)
        sleepTimerButton.updateTintColor(station)
    }

    /**
     * The regional stream button is visible only when a preferred regional stream exists for this
     * station; otherwise it is removed from layout with GONE.
     */
    private fun updateRegioStreamButtonAppearance(station: Station) {
        val selectedRegioStream = RadioStationManager.getInstance()
            .getPreferenceRegioStream(context, station)
        if (selectedRegioStream != null) {
            regioStreamButton.updateSelectedRegioStream(selectedRegioStream)
            regioStreamButton.visibility = View.VISIBLE
        } else {
            regioStreamButton.visibility = View.GONE
        }
    }

    /**
     * A null listener clears the click handler; without a close button the call does nothing.
     */
    fun setOnCloseClickListener(onCloseClickListener: OnClickListener?) {
        closeButton?.setOnClickListener(onCloseClickListener)
    }

    companion object {
        private const val LOG_TAG = "BigPlayerView"
    }
}
