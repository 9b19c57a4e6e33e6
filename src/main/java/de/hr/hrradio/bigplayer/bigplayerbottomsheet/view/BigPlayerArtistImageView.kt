package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import de.hr.appcommonslibrary.image.ImageLoader
import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.hrradio.R
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.playlist.util.TrackUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station

class BigPlayerArtistImageView : LayoutRessourceView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var stationIconCard: CardView
    private lateinit var stationIcon: ImageView

    private lateinit var trackImageCard: CardView
    private lateinit var trackImageBackground: FrameLayout
    private lateinit var trackImageView: ImageView
    private lateinit var trackImageCopyright: TextView

    /**
     * The lateinit fields above are assigned here, so the layout must already be inflated into
     * this view when the subclass init block runs.
     */
    init {
        init()
    }

    private fun init() {

        initLayout()

    }

    private fun initLayout() {
        stationIconCard = findViewById(R.id.stationIconCard)
        stationIcon = findViewById(R.id.stationIcon)

        trackImageCard = findViewById(R.id.trackImageCard)
        trackImageBackground = findViewById(R.id.trackImageBackground)
        trackImageView = findViewById(R.id.trackImage)
        trackImageCopyright = findViewById(R.id.trackImageCopyright)
    }

    override fun getLayoutRessource(): Int {
        return R.layout.view_big_player_artist_image
    }

    fun clear() {
        trackImageView.setImageDrawable(null)
    }

    fun bind(track: Track?) {
        bindImage(track)
        bindCopyright(track)
    }

    private fun bindImage(track: Track?) {
        // A track with an l variant URL loads it through ImageLoader. A null track, a missing
        // artist image or a missing variant all fall back to a bundled icon resource, picked for
        // the track and the currently selected station and faded in with Glide.
        if (track?.artistImage?.variants?.l != null) {
            ImageLoader.load(context, track.artistImage?.variants?.l!!, trackImageView)
        } else {
            val resourceId = TrackUtil.getTrackIconResId(track, RadioStationManager.instance.selectedStation)

            Glide.with(context)
                .load(resourceId)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(trackImageView)
        }
    }

    private fun bindCopyright(track: Track?)  {
        if (track != null && track.artistImage?.copyright != null) {

            trackImageCopyright.text = "\u00A9 ${track.artistImage?.copyright}"
        } else {

            trackImageCopyright.text = ""
        }
    }

    fun updateStationIcon(station: Station) {
        stationIcon.setImageDrawable(context.resources.getDrawable(station.logoResId))
        stationIconCard.setCardBackgroundColor(context.resources.getColor(station.primaryLogoColor))
    }

    fun updateTintColor(station: Station) {
        val color = ContextCompat.getColor(context, station.linkColor)
        trackImageBackground.setBackgroundColor(color)
    }

    fun setImageSize(size: Int) {
        // The cast needs trackImageCard's direct parent to be a ConstraintLayout. The size only
        // caps the width, so the card can still be narrower.
        val params = trackImageCard.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintMaxWidth = size
    }
}
