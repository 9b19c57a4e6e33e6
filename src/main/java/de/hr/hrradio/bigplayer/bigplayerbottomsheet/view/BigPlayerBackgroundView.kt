/*
 * Draws the big player's backdrop: a blurred copy of the artist image, or of a fallback track
 * icon, over the station color, with a gradient overlay and optional rounded corners.
 * bindArtistImage skips repeats of the same track and otherwise starts a Glide bitmap load whose
 * target is kept in imageTarget. When a bitmap arrives, it is blurred on the view's message queue
 * and cross-faded in only if its target is still the newest one. updateTintColor and setRoundEdges
 * restyle the gradient and the card independently of any loading.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import de.hr.appcommonslibrary.view.LayoutRessourceView
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.R
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.playlist.util.TrackUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.util.BlurBuilder

class BigPlayerBackgroundView : LayoutRessourceView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var backgroundCardView: CardView
    private lateinit var gradientBackground: FrameLayout
    private lateinit var blurredArtistImage: ImageView

    /**
     * Holds the last track passed to bindArtistImage, compared by equality to skip reloading. It
     * starts as null, so binding null first does nothing.
     */
    private var currentTrack: Track? = null

    private var imageTarget: Target<Bitmap>? = null

    init {
        init()
    }

    private fun init() {

        initLayout()

    }

    private fun initLayout() {
        backgroundCardView = findViewById(R.id.backgroundCardView)
        blurredArtistImage = findViewById(R.id.blurredArtistImage)
        blurredArtistImage.setBackgroundColor(resources.getColor(RadioStationManager.instance.selectedStationLinkColorResId))

        gradientBackground = findViewById(R.id.gradientBackground)
    }

    override fun getLayoutRessource(): Int {
        return R.layout.view_big_player_background
    }

    fun bindArtistImage(track: Track?) {
        // Example: binding track A and then A again loads once, while binding A, then B, then A
        // loads three times, because only the last track is remembered.
        if (track == currentTrack) {
            return
        }

        loadArtistImageAndBlur(track)
        currentTrack = track
    }

    private fun loadArtistImageAndBlur(track: Track?) {
        // The station color is reset first, so it shows until a new blurred bitmap is faded in.
        blurredArtistImage.setBackgroundColor(resources.getColor(RadioStationManager.instance.selectedStationLinkColorResId))
        var glideBuilder: RequestBuilder<Bitmap>? = null

        var isLoadingImage = false

        if (track?.artistImage?.variants?.l != null) {
            glideBuilder = Glide.with(context).asBitmap().load(track.artistImage?.variants?.l!!)
            isLoadingImage = true
        }

        if (!isLoadingImage) {
            val resourceId = TrackUtil.getTrackIconResId(track, RadioStationManager.instance.selectedStation)
            glideBuilder = Glide.with(context).asBitmap().load(resourceId)
        }

        // submit() runs the load without attaching it to a view. When this is called from the
        // view's thread, the returned target is stored before the posted callback below can run,
        // which lets that callback tell the newest request from a stale one.
        imageTarget = glideBuilder!!.listener(object : RequestListener<Bitmap> {

            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                post {
                    // An older request that finishes after the latest one is dropped.
                    if (target == imageTarget) {
                        val blurredBitmap = BlurBuilder.blur(context, resource)

                        Glide.with(context)
                            .load(blurredBitmap)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(blurredArtistImage)
                    }
                    // The loaded bitmap goes back to Glide once it is blurred.
                    Glide.with(context).clear(target)
                }

                // Returning true tells Glide the result was handled here, so Glide does not
                // deliver the bitmap to the target itself.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                // A failed load is swallowed here. The view keeps its station color and whatever
                // blurred image it showed before.
                return true
            }
        }).submit()
    }

    fun updateTintColor(station: Station) {
        val color = ContextCompat.getColor(context, station.linkColor)
        // The gradient runs from fully transparent at the top to the station link color at the
        // bottom.
        val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(context.resources.getColor(android.R.color.transparent), color)
        )

        gradient.cornerRadius = 0f

        gradientBackground.background = gradient
    }

    fun setRoundEdges(roundEdges: Boolean) {
        if (roundEdges) {
            // 14 dp is converted to pixels for the current screen density, and false gives square
            // corners.
            backgroundCardView.radius = DpPixelUtil(context).dpToPxF(14)
        } else {
            backgroundCardView.radius = 0f
        }
    }
}
