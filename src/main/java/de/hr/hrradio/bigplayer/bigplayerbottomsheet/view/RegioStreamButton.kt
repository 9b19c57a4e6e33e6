/*
 * A FrameLayout that builds its own content in code: a centered horizontal row holding a
 * white-tinted icon, followed by a label naming the selected regional stream. Every constructor
 * calls init, so the content exists however the view is created. The label stays empty until
 * updateSelectedRegioStream supplies a stream. Click listeners go to the inner row rather than the
 * frame itself.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlConfig

class RegioStreamButton: FrameLayout {

    private lateinit var cardView: CardView
    private lateinit var contentContainer: LinearLayout
    /**
     * Lateinit, and assigned in initRegioStreamLabel; updateSelectedRegioStream relies on init
     * having run.
     */
    private lateinit var regioStreamLabel: TextView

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

    /**
     * The order is required: the icon and label are added into contentContainer, so it must exist
     * first, and the icon ends up left of the label.
     */
    private fun init() {
        initContentContainer()
        initIcon()
        initRegioStreamLabel()
    }

    private fun initContentContainer() {

        // Fills the whole button, so its click area and centered gravity cover the full frame.
        contentContainer = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }

        addView(contentContainer)
    }

    private fun initIcon() {

        val regioStreamIcon = ImageView(context)
        regioStreamIcon.setImageResource(R.drawable.ic_regio_stream_24dp)
        regioStreamIcon.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // White tint matches the label's text color.
        regioStreamIcon.imageTintList = resources.getColorStateList(R.color.white)

        contentContainer.addView(regioStreamIcon)
    }

    private fun initRegioStreamLabel() {
        regioStreamLabel = TextView(context)
        regioStreamLabel.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        regioStreamLabel.setTextColor(resources.getColor(R.color.white))
        regioStreamLabel.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        contentContainer.addView(regioStreamLabel)

    }

    /**
     * Only the stream's name is shown; the rest of the RegioStream is not read.
     */
    fun updateSelectedRegioStream(regioStream: ServiceUrlConfig.RegioStream) {
        regioStreamLabel.text = regioStream.name
    }

    /**
     * Not passed to super, so the listener sits on the full-size inner row, which is what actually
     * receives the taps.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        contentContainer.setOnClickListener(l)
    }
}
