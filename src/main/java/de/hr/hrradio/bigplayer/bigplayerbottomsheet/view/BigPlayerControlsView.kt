/*
 * Draws the big player's playback controls for one player state at a time. handlePlayerState sends
 * each state to a handler that sets the play-button icon and its spoken label, swaps the button
 * for an indeterminate spinner while buffering, shows or hides the live button, tints the two
 * step-button pairs and writes the status line. Every child view is looked up once from the
 * constructor, so all ids must exist by then. This class only changes clickability and tint;
 * owners attach the actual click actions through the setter methods, and updateTintColor recolours
 * the play icon and live-button background for a station.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.audiostreaming.util.TimeOffsetUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.TouchActionAnimator

class BigPlayerControlsView : LayoutRessourceView {

    private val LOG_TAG = "BigPlayerView"

    private lateinit var statusTextView: TextView

    private lateinit var playButton: View
    private lateinit var playButtonIcon: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var volumeSlider: VolumeSlider
    private lateinit var playLiveButton: View

    /**
     * Holds the live button; its background, not the button's, takes the station's interaction
     * colour in updateTintColor.
     */
    private lateinit var playLiveButtonContainer: FrameLayout

    /**
     * The four step buttons are always enabled and disabled as a forward pair and a backward pair,
     * never one by one.
     */
    private lateinit var step10ForwardButton: ImageView
    private lateinit var step60ForwardButton: ImageView
    private lateinit var step10BackwardButton: ImageView
    private lateinit var step60BackwardButton: ImageView

    /**
     * All three constructors end in init, so the child lookup runs whether the view is built in
     * code or from XML.
     */
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        initLayout()
    }

    /**
     * Each tappable control gets a TouchActionAnimator with the button scale size and the instance
     * is not kept; the spinner, status text, volume slider and container get none.
     */
    private fun initLayout() {
        playButton = findViewById(R.id.playButton)
        TouchActionAnimator(playButton, TouchActionAnimator.SCALE_SIZE_BUTTON)
        playButtonIcon = findViewById(R.id.playButtonIcon)
        playLiveButton = findViewById(R.id.playLiveButton)
        TouchActionAnimator(playLiveButton, TouchActionAnimator.SCALE_SIZE_BUTTON)
        step10ForwardButton = findViewById(R.id.step10ForwardButton)
        TouchActionAnimator(step10ForwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)
        step10BackwardButton = findViewById(R.id.step10BackwardButton)
        TouchActionAnimator(step10BackwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)
        step60ForwardButton = findViewById(R.id.step60ForwardButton)
        TouchActionAnimator(step60ForwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)
        step60BackwardButton = findViewById(R.id.step60BackwardButton)
        TouchActionAnimator(step60BackwardButton, TouchActionAnimator.SCALE_SIZE_BUTTON)
        progressBar = findViewById(R.id.progressBar)
        statusTextView = findViewById(R.id.statusTextView)
        volumeSlider = findViewById(R.id.volumeSlider)
        playLiveButtonContainer = findViewById(R.id.playLiveButtonContainer)
    }

    /**
     * ENDING, INITIAL and DESTROYED share one branch and get the same idle look. timeOffsetToLive and isLive
     * are only read while PLAYING.
     */
    fun handlePlayerState(state: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean) {
        when (state) {
            PlayerDevice.State.PLAYING -> {
                handlePlaying(isLive, timeOffsetToLive)
            }
            PlayerDevice.State.BUFFERING -> {
                handleBuffering()
            }
            PlayerDevice.State.PAUSING -> {
                handlePausing()
            }
            PlayerDevice.State.ENDING,
            PlayerDevice.State.INITIAL,
            PlayerDevice.State.DESTROYED -> {
                handleEnding()
            }
        }
    }

    /**
     * Only the spinner and the backward pair change, so the forward buttons, live button and
     * status text keep whatever the previous state left.
     */
    private fun handleBuffering() {
        showProgressBar()
        enableBackward()
    }

    /**
     * showPlay also hides any spinner, but the live button's visibility is left as it was.
     */
    private fun handlePausing() {
        showPlay(" Stream fortsetzen")
        // Pausentext unten anzeigen
        setStatusText(TimeOffsetUtil.getPauseText())
        disableForward()
        disableBackward()
    }

    /**
     * On a livestream the stop icon shows, the live button is hidden and only backward steps work.
     * On a shifted stream the pause icon shows, the live button appears, both directions work and
     * the status line shows the current offset.
     */
    private fun handlePlaying(isLivestream: Boolean, timeOffset: Long) {
        if (isLivestream) {
            showStop(" Livestream stoppen")
            hidePlayLive()
            disableForward()
            enableBackward()
            setStatusText(TimeOffsetUtil.getDefaultPlayText())
        } else {
            // The pause text doubles as the button's accessibility suffix here, not a fixed phrase
            // as in the other branches.
            showPause(TimeOffsetUtil.getPauseText())
            showPlayLive()
            enableForward()
            enableBackward()
            //Text unter dem Player ist auf den aktuellen Offset gesetzt
            setStatusText(TimeOffsetUtil.getRelativeTimeOffsetString(timeOffset))
        }
    }

    /**
     * The idle look for ENDING, INITIAL and DESTROYED: both step pairs are disabled and the live
     * button is hidden.
     */
    private fun handleEnding() {
        showPlay(" Livestream starten")
        hidePlayLive()
        disableForward()
        disableBackward()
        setStatusText(TimeOffsetUtil.getDefaultPlayText())
    }

    /**
     * The three show methods differ only in the drawable. Each labels the button with the selected
     * station's title plus addText, so a title "Radio" and " Livestream stoppen" give "Radio
     * Livestream stoppen", the leading space separating them. Each also undoes showProgressBar.
     */
    private fun showStop(addText: String) {
        playButtonIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_media_stop_24dp))
        playButton.contentDescription = RadioStationManager.getInstance().selectedStation.title + addText
        playButton.visibility = View.VISIBLE
        hideProgressBar()
    }

    private fun showPlay(addText: String) {
        playButtonIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_media_play_48dp))
        playButton.contentDescription = RadioStationManager.getInstance().selectedStation.title + addText
        playButton.visibility = View.VISIBLE
        hideProgressBar()
    }

    private fun showPause(addText: String) {
        playButtonIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_media_pause_48dp))
        playButton.contentDescription = RadioStationManager.getInstance().selectedStation.title + addText
        playButton.visibility = View.VISIBLE
        hideProgressBar()
    }

    private fun showProgressBar() {
        // INVISIBLE keeps the button's layout space, while hideProgressBar uses GONE for the
        // spinner.
        playButton.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
        progressBar.isIndeterminate = true
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
        progressBar.isIndeterminate = false
    }

    private fun setStatusText(text: String) {
        statusTextView.text = text
    }

    private fun showPlayLive() {
        playLiveButton.visibility = View.VISIBLE
    }

    /**
     * Public, so an owner can hide the live button outside a state change.
     */
    fun hidePlayLive() {
        playLiveButton.visibility = View.GONE
    }

    fun enableForward() {
        Log.d(LOG_TAG, "enable forward")
        enableImageViewButton(step10ForwardButton)
        enableImageViewButton(step60ForwardButton)
    }

    fun disableForward() {
        Log.d(LOG_TAG, "disable forward")
        disableImageViewButton(step10ForwardButton)
        disableImageViewButton(step60ForwardButton)
    }

    fun enableBackward() {
        Log.d(LOG_TAG, "enable backward")
        enableImageViewButton(step10BackwardButton)
        enableImageViewButton(step60BackwardButton)
    }

    fun disableBackward() {
        Log.d(LOG_TAG, "disable backward")
        disableImageViewButton(step10BackwardButton)
        disableImageViewButton(step60BackwardButton)
    }

    /**
     * View.setOnClickListener makes a view clickable, so a step listener attached after a disable
     * call makes that button clickable again while it keeps the disabled tint.
     */
    private fun enableImageViewButton(imageViewButton: ImageView) {
        imageViewButton.setColorFilter(context.resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
        imageViewButton.isClickable = true
    }

    /**
     * Disabled buttons get a fixed literal colour instead of the white resource and no longer take
     * clicks.
     */
    private fun disableImageViewButton(imageViewButton: ImageView) {
        imageViewButton.setColorFilter(Color.parseColor("#81FFFFFF"), PorterDuff.Mode.SRC_IN)
        imageViewButton.isClickable = false
    }

    /**
     * Only the play icon and the live-button background follow the station; the volume slider is
     * always set to white and the step buttons are not retinted here.
     */
    fun updateTintColor(station: Station) {
        val buttonColor = ContextCompat.getColor(context, station.linkColor)

        val buttonBackgroundColor = ContextCompat.getColor(context, station.linkInteractionColor)

        ContextCompat.getColor(context, station.primaryLogoColor)

        playButtonIcon.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN)

        //sliders
        volumeSlider.setTint(ContextCompat.getColor(context, R.color.white))

        //PlayLiveButton
        playLiveButtonContainer.setBackgroundColor(buttonBackgroundColor)
    }

    /**
     * These setters only forward listeners; whether a step button fires depends on the
     * clickability set by the enable and disable methods.
     */
    fun setPlayBtnOnClickListener(listener: OnClickListener) {
        playButton.setOnClickListener(listener)
    }

    fun setPlayLiveBtnOnClickListener(listener: OnClickListener) {
        playLiveButton.setOnClickListener(listener)
    }

    fun setStep10ForwardOnClickListener(listener: OnClickListener) {
        step10ForwardButton.setOnClickListener(listener)
    }

    fun setStep60ForwardOnClickListener(listener: OnClickListener) {
        step60ForwardButton.setOnClickListener(listener)
    }

    fun setStep10BackwardOnClickListener(listener: OnClickListener) {
        step10BackwardButton.setOnClickListener(listener)
    }

    fun setStep60BackwardOnClickListener(listener: OnClickListener) {
        step60BackwardButton.setOnClickListener(listener)
    }

    /**
     * The layout that must contain every id looked up in initLayout.
     */
    override fun getLayoutRessource() = R.layout.view_big_player_controls

}
