/*
 * Custom view that looks up a Material slider and two icon views from its layout and hands the
 * slider to a VolumeSeekBarSyncer. Every constructor runs init, which must find the views before
 * the syncer is built around the slider. setTint colours the slider and both icons with one
 * colour. releaseRessources forwards to the syncer, which exists only if the slider view was
 * found.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import com.google.android.material.slider.Slider
import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.hrradio.R
import kotlin.math.roundToInt

/**
 * Volume slider with volume down/up icons, kept in sync with the playback volume
 */
class VolumeSlider : LayoutRessourceView {

    private var materialSlider: Slider? = null

    private var volumeDownIcon: ImageView? = null

    private var volumeUpIcon: ImageView? = null

    /**
     * Assigned only in initVolumeSlider when both context and slider are non-null, so
     * releaseRessources relies on that having happened.
     */
    private lateinit var syncer: VolumeSeekBarSyncer

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Order matters: initLayout must fill materialSlider before initVolumeSlider reads it, or the
     * syncer is never created.
     */
    private fun init() {
        this.initLayout()
        this.initVolumeSlider()
    }

    private fun initLayout() {
        this.materialSlider = this.findViewById(R.id.materialSlider)
        this.volumeDownIcon = this.findViewById(R.id.volumeDownIcon)
        this.volumeUpIcon = this.findViewById(R.id.volumeUpIcon)
    }

    private fun initVolumeSlider() {
        val context = this.context
        if (context != null) {
            val materialSlider = this.materialSlider
            if (materialSlider != null) {
                this.syncer = VolumeSeekBarSyncer(context, materialSlider)
                // Label shows the value rounded to a whole percent, e.g. 42.6 becomes "43%".
                materialSlider.setLabelFormatter { value: Float ->
                    "${value.roundToInt()}%"
                }
            }
        }
    }

    /**
     * setzt Liniens/hintergrundfarbe des Volumeslider
     *
     * @param color tint color
     */
    fun setTint(color: Int) {
        // Thumb and active track share the colour; the inactive track keeps its own tint.
        this.materialSlider?.setThumbTintList(ColorStateList.valueOf(color))
        this.materialSlider?.setTrackActiveTintList(ColorStateList.valueOf(color))
        // SRC_IN keeps each icon's shape (alpha) and replaces its pixels with the tint colour.
        this.volumeDownIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        this.volumeUpIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * method to release the volume slider ressources
     */
    fun releaseRessources() {
        this.syncer.releaseRessources()
    }

    /**
     * The layout must contain the materialSlider, volumeDownIcon and volumeUpIcon ids, otherwise
     * the matching fields stay null.
     */
    override fun getLayoutRessource(): Int {
        return R.layout.view_volume_slider
    }
}
