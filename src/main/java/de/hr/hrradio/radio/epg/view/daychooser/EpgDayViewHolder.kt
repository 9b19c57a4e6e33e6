/*
 * Shows one day in the program guide's day chooser as a card: a background tinted with the station
 * color, a border on the selected day, and either "Heute" for today or a two-letter weekday plus
 * day and month. The card's click listener is attached once in init and reads clickedDay, which
 * every bind call replaces, so a recycled holder reports the date it was last bound to. bind sets
 * the background, then the border, then the text.
 */
package de.hr.hrradio.radio.epg.view.daychooser

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import de.hr.appcommonslibrary.util.DateUtil
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.R
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.util.ColorUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // region member variables
    private var background: View? = null
    private var dayTextView: TextView? = null
    private var dateTextView: TextView? = null
    private var cardView: MaterialCardView? = null

    private var onClickListener: OnClickListener? = null
    private var clickedDay: Date? = null
    private val dpPixelUtil = DpPixelUtil(itemView.context)
    private val context: Context = itemView.context
    // endregion

    // region init
    init {
        initLayout(itemView)
        // Runs after initLayout because it needs cardView; if the layout has no dayCardView, no
        // click is delivered.
        initCardView()
    }

    private fun initLayout(view: View) {
        background = view.findViewById(R.id.background)
        dayTextView = view.findViewById(R.id.dayTextView)
        dateTextView = view.findViewById(R.id.dateTextView)
        cardView = view.findViewById(R.id.dayCardView)
    }

    private fun initCardView() {
        cardView?.setOnClickListener {
            onClickListener?.onClick(clickedDay)
        }
    }
    // endregion

    fun bind(date: Date?, isSelected: Boolean, station: Station) {
        clickedDay = date
        adjustBackground(station)
        adjustBorder(isSelected)
        bindDate(date)
    }

    private fun adjustBackground(currentStation: Station) {
        // If resources or configuration is null, the comparison below becomes null ==
        // UI_MODE_NIGHT_YES, which is false, so the light-mode tint is used.
        val nightModeFlags: Int? = context.resources?.configuration?.uiMode
        val isNightMode =
            (nightModeFlags?.and(Configuration.UI_MODE_NIGHT_MASK)) == Configuration.UI_MODE_NIGHT_YES

        val stationColor = context.resources.getColor(currentStation.linkColor)

        // The station color goes through ColorUtil.adjustAlpha with 0.8 in night mode and 0.16
        // otherwise.
        if (isNightMode) {
            background?.setBackgroundColor(ColorUtil.adjustAlpha(stationColor, 0.8f))
        } else {
            background?.setBackgroundColor(ColorUtil.adjustAlpha(stationColor, 0.16f))
        }
    }

    private fun adjustBorder(isSelected: Boolean) {
        if (isSelected) {
            // The border color comes from the manager's currently selected station, not from the
            // station passed to bind.
            val currentStation = RadioStationManager.getInstance().selectedStation
            val stationColor = context.resources.getColor(currentStation.linkColor)
            cardView?.strokeWidth = dpPixelUtil.dpToPx(3)
            cardView?.setStrokeColor(stationColor)
        } else {
            // A width of 0 removes the border, so a recycled card that was selected before loses
            // it.
            cardView?.strokeWidth = 0
        }
    }

    // region bind ui data
    private fun bindDate(date: Date?) {
        val dayOfWeek = SimpleDateFormat("E", Locale.GERMANY).format(date)
        val dayAndMonth = SimpleDateFormat("dd.MM", Locale.GERMANY).format(date)

        if (DateUtil.isToday(date)) {
            dayTextView?.text = "Heute"
            dateTextView?.visibility = View.GONE
        } else {
            // Pattern E with the German locale gives a short weekday name such as "Mo.", which
            // substring(0, 2) cuts to "Mo"; a date of 5 March gives "05.03" for the second line.
            dayTextView?.text = dayOfWeek.substring(0, 2)
            dateTextView?.text = dayAndMonth
            dateTextView?.visibility = View.VISIBLE
        }
    }
    // endregion

    // region getter / setter
    fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    interface OnClickListener {
        fun onClick(date: Date?)
    }
    // endregion
}
