/*
 * A FrameLayout button that builds, in code, a rounded CardView holding a centered row with a
 * white sleep icon and a countdown label. It switches between two states. When idle, only the icon
 * shows, with the card's background alpha at 0 and the row transparent. When counting, the label
 * shows mm:ss and the row takes the station's alternative color. init builds the card, then the
 * row inside it, then the icon and label, and it ends in the idle state. updateTintColor remembers
 * the station, so a later showSleepTimeCountdown can apply its color.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.R
import de.hr.hrradio.commons.radiostations.Station

class SleepTimerButton : FrameLayout {

    /**
     * The last station given to updateTintColor; it stays null until then, and while null, showing
     * the countdown adds no color.
     */
    private var stationForTint: Station? = null

    private lateinit var cardView: CardView
    private lateinit var contentContainer: LinearLayout
    private lateinit var sleepTimeInfoLabel: TextView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init() {
        initCardView()
        initContentContainer()
        initSleepIcon()
        initSleepTimeCountdownLabel()

        // Every new button starts idle, with the label gone and no background.
        hideSleepTimeCountdown()
    }

    private fun initCardView() {

        val dpPixelUtil = DpPixelUtil(context)

        cardView = CardView(context)
        cardView.apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // 10 dp corner radius converted to pixels, for example 30 px when dpToPx scales by 3.
            radius = dpPixelUtil.dpToPx(10).toFloat()
            // Zero elevation keeps the card flat, with no shadow.
            elevation = 0f
        }

        addView(cardView)
    }

    private fun initContentContainer() {

        contentContainer = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }

        // The row lives inside the card, not directly in the frame, unlike the icon and label,
        // which live inside the row.
        cardView.addView(contentContainer)
    }

    private fun initSleepIcon() {

        val sleepIcon = ImageView(context)
        sleepIcon.setImageResource(R.drawable.ic_sleeptimer_24dp)
        sleepIcon.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        sleepIcon.imageTintList = resources.getColorStateList(R.color.white)

        contentContainer.addView(sleepIcon)
    }

    private fun initSleepTimeCountdownLabel() {
        sleepTimeInfoLabel = TextView(context)
        // Placeholder text until showSleepTimeCountdown writes the real remaining time.
        sleepTimeInfoLabel.text = "00:00"
        sleepTimeInfoLabel.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        sleepTimeInfoLabel.setTextColor(resources.getColor(R.color.white))
        sleepTimeInfoLabel.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        contentContainer.addView(sleepTimeInfoLabel)
    }

    fun showSleepTimeCountdown(countdownSeconds: Int) {
        // Made visible before updateTintColor runs below, because that method only paints the
        // background when the label is visible.
        sleepTimeInfoLabel.visibility = VISIBLE
        // For example, 125 seconds gives "02:05"; minutes are not capped, so 3725 seconds gives
        // "62:05".
        val displayString = formatToMMSS(countdownSeconds)
        sleepTimeInfoLabel.text = displayString
        // Re-applies the remembered station's color now that the label is visible.
        stationForTint?.let {
            updateTintColor(it)
        }
        cardView.background.alpha = 1
    }

    fun hideSleepTimeCountdown() {
        sleepTimeInfoLabel.visibility = GONE
        // Both backgrounds are cleared, so a color set by updateTintColor does not linger after
        // hiding.
        cardView.background.alpha = 0
        contentContainer.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun formatToMMSS(totalCountdownSeconds: Int): String {

        val minutes = totalCountdownSeconds / 60
        val seconds = totalCountdownSeconds % 60

        // String.format uses the device's default locale for the digits.
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * The station is stored even while hidden, but it only colors the row when the countdown is
     * visible; otherwise it waits for the next showSleepTimeCountdown.
     */
    fun updateTintColor(station: Station) {
        stationForTint = station
        if (sleepTimeInfoLabel.visibility == VISIBLE) {
            contentContainer.setBackgroundColor(
                context.resources.getColor(
                    station.primaryAlternativeColor
                )
            )
        }
    }

    /**
     * Like RegioStreamButton, this routes the listener to the inner row, which fills the button.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        contentContainer.setOnClickListener(l)
    }
}
