/*
 * A centred, small secondary-coloured label for the player state. When the stream is live it shows
 * the default play text; otherwise it shows the offset to live as a relative time string. All
 * three constructors apply the same fixed styling through init.
 */
package de.hr.hrradio.programdial.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.audiostreaming.util.TimeOffsetUtil

class PlayerStateTextView : AppCompatTextView {

    /**
     * Each constructor asserts a non-null context, so passing null throws before init runs.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        this.textAlignment = TEXT_ALIGNMENT_CENTER
        this.setTextColor(context.resources.getColor(R.color.textSecondary))
        this.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // The size is set in dip, not sp, so it does not follow the user's font scale.
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
        this.gravity = Gravity.CENTER
    }

    /**
     * Only isLive and timeOffsetToLive decide the text.
     */
    fun setPlayerState(playerState: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean) {
        // The playerState (buffering, loading.. etc) is not shown
        text = if (isLive) TimeOffsetUtil.getDefaultPlayText() else TimeOffsetUtil.getRelativeTimeOffsetString(timeOffsetToLive)
    }
}
