/*
 * Shows a BigPlayerView with close icon, share button and rounded edges inside a bottom-sheet
 * dialog, and controls when that view reacts to playlist changes. Reacting is off while the dialog
 * is built, on from show and off again in dismiss. show waits for the view's next layout pass
 * before setting station colours and the navigation bar, records a page impression and then shows
 * the sheet.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.tracking.WandaLevel2

class BigPlayerDialog(val activity: Activity, audioPlaybackController: AudioPlaybackController,
                      landscapeMode: Boolean)
    : BottomSheetDialog(activity, R.style.BottomSheetTheme) {

    /**
     * Kotlin runs property initializers before the init block below, so the view exists when init
     * uses it.
     */
    private val bigPlayerView: BigPlayerView = BigPlayerView(
            activity, audioPlaybackController,
            showCloseIcon = true,
            showShareButton = true,
            roundEdges = true,
            landscapeMode = landscapeMode)

    init {
        // View darf noch nicht auf Veränderungen reagieren
        bigPlayerView.setHandlePlaylistChanges(false)
        setContentView(bigPlayerView)
        // The sheet behaviour belongs to the container the dialog puts the view into, so it can
        // only be looked up after setContentView.
        val parent = bigPlayerView.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        bottomSheetBehavior.peekHeight = DpPixelUtil(activity).dpToPx(800)

        // The close icon goes through the overridden dismiss, so playlist handling is switched off
        // first.
        bigPlayerView.setOnCloseClickListener { dismiss() }
    }

    /**
     * Playlist handling is switched on before super.show, so changes arriving while the sheet
     * opens are not missed.
     */
    override fun show() {
        // Nun aktuelle Playlist-Änderungen berücksichtigen
        bigPlayerView.setHandlePlaylistChanges(true)
        bigPlayerView.post { // Senderfarben und Systemleisten erst nach dem Layout setzen
            val station = RadioStationManager.getInstance().selectedStation
            bigPlayerView.initStationEnvironment(station)
            this@BigPlayerDialog.window?.navigationBarColor = ContextCompat.getColor(context, station.linkColor)
            this@BigPlayerDialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }

        trackPI()
        super.show()
    }

    /**
     * Nothing is tracked if the application is not MyApplication or has no tracking.
     */
    private fun trackPI() {
        (activity.application as? MyApplication)?.tracking?.trackPageImpression(
                WandaLevel2.RADIO.level2Value,
                "BigPlayer",
                null,
                "BigPlayer")
    }

    override fun dismiss() {
        // View darf nicht mehr auf Änderungen reagieren
        bigPlayerView.setHandlePlaylistChanges(false)
        super.dismiss()
    }
}
