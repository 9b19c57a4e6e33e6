/*
 * Keeps a Material Slider and the music stream volume in step in both directions. User drags on
 * the slider set the stream volume with no flags. The class also observes all system settings, and
 * on each change it re-reads the music volume and moves the slider only if that volume differs
 * from the last one seen. Values map linearly between the slider's range and the stream's minimum
 * to maximum. The observer is registered on the application context's resolver in init and stays
 * registered until releaseRessources is called.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import com.google.android.material.slider.Slider

class VolumeSeekBarSyncer(private val context: Context, private val volumeSlider: Slider) :
    ContentObserver(Handler()) {

    private val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    /**
     * Below Android P there is no minimum-volume query, so 0 is assumed.
     */
    private var streamMinVolume: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
    /**
     * The last volume applied to the slider from onChange; user drags do not update it.
     */
    private var previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    init {

        initSeekBar()

        // The second argument, true, also delivers changes on any URI below the settings root, not
        // only the root itself.
        context.applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            this
        )
    }

    private fun initSeekBar() {
        volumeSlider.value = convertToSliderValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))

        // The fromUser check stops programmatic value changes, such as those from onChange or
        // initSeekBar, from being written back to the stream.
        volumeSlider.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                convertToVolumeValue(slider.value),
                0
            )
        }
    }

    private fun convertToSliderValue(streamVolume: Int): Float {

        val sliderRange = volumeSlider.valueTo - volumeSlider.valueFrom
        val volumeRange = streamMaxVolume - streamMinVolume
        val volumeStep = volumeRange.toFloat()

        // With a slider from 0 to 100 and a stream from 0 to 15, volume 6 maps to 0 + 100 × (6 /
        // 15) = 40.
        return volumeSlider.valueFrom + sliderRange * ((streamVolume - streamMinVolume) / volumeStep)
    }

    private fun convertToVolumeValue(sliderValue: Float): Int {

        val sliderRange = volumeSlider.valueTo - volumeSlider.valueFrom
        val volumeRange = streamMaxVolume - streamMinVolume

        // toInt truncates: slider 50 on the same ranges gives 0 + 15 × 0.5 = 7.5, which becomes
        // volume 7.
        return (streamMinVolume + volumeRange * ((sliderValue - volumeSlider.valueFrom) / sliderRange)).toInt()
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)

        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // Settings changes unrelated to the music volume leave the slider untouched.
        if (previousVolume != currentVolume) {

            volumeSlider.value = convertToSliderValue(currentVolume)

            previousVolume = currentVolume
        }
    }

    fun releaseRessources() {
        context.applicationContext.contentResolver.unregisterContentObserver(this)
    }

}
