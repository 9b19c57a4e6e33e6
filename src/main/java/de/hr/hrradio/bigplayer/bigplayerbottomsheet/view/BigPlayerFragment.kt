/*
 * Hosts a BigPlayerView built around the application's audio playback controller inside a
 * placeholder frame of the inflated layout. After the first layout pass, it tells that view how
 * much height the artist image may use. onCreateView must run before onViewCreated, because it
 * creates the dp converter that the layout listener reads later. If the application is not
 * MyApplication, has no controller, or the context is null, no player view is added and no
 * listener is registered.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R

class BigPlayerFragment : Fragment() {

    private lateinit var dpPixelUtil: DpPixelUtil
    private var bigPlayerView: BigPlayerView? = null
    private lateinit var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    companion object {

        @JvmStatic
        fun newInstance() = BigPlayerFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Lateinit, and set here so the layout listener in onViewCreated can convert dp to pixels.
        dpPixelUtil = DpPixelUtil(context)

        return inflater.inflate(R.layout.fragment_big_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as? MyApplication
        // Returning here leaves the placeholder empty and bigPlayerView null.
        val playbackController = app?.audioPlaybackController ?: return

        // The four boolean flags are positional, and their meaning comes from BigPlayerView's
        // constructor.
        bigPlayerView =
            BigPlayerView(context ?: return, playbackController, false, true, false, false)

        view.findViewById<FrameLayout>(R.id.bigPlayerViewPlaceholder)
            .addView(bigPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Size the artist image once the fragment's view has been measured
        onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the sizing runs once, since global layout listeners otherwise
                // fire on every later layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val viewHeight = this@BigPlayerFragment.view?.height ?: return

                // Reserves 60 dp below the image: a 1200 px view with dpToPx(60) returning 180
                // gives 1020 px.
                bigPlayerView?.adjustArtistImageSize(viewHeight - dpPixelUtil.dpToPx(60))
            }

        }

        view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }
}
