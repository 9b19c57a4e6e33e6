/*
 * Static helpers that fit layouts to large screens: they pad content so it stays within a maximum
 * width, cap the width of dialogs, and report tablet or reduced mode. Width-based changes wait for
 * a global layout pass, because a view's size is only known after layout. Each listener removes
 * itself, so it runs only once.
 */
package de.hr.hrradio.commons.uicommons.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TableLayout

import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.R

class TabletSupportUtil {
    companion object {

        const val MAX_DIALOG_WIDTH_DP = 550
        const val MAX_WIDTH_DP = 800
        const val TABLET_HEIGHT_INDICATOR = 560
        const val TABLET_WIDTH_INDICATOR = 800

        /**
         * Set the main content to an appropriate width, if the screen is large enough
         */
        @JvmStatic
        fun addSpaceForLargeScreenAfterLayouting(context: Context?, view: View?) {
            view?.also {
                view.viewTreeObserver?.also {
                    it.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            view.viewTreeObserver?.also {
                                // The listener is removed before any padding is set, so the
                                // padding is applied once, after the first layout pass.
                                it.removeOnGlobalLayoutListener(this)
                            }
                            addSpaceForLargeScreen(context, view)
                        }
                    })
                }
            }
        }

        /**
         * Set the main content to an appropriate width, if the screen is large enough
         */
        @JvmStatic
        fun addSpaceForLargeScreen(context: Context?, contentView: View?) {
            // Only activities are handled. Any other context, including null, leaves the view
            // unchanged.
            if (context !is Activity) {
                return
            }
            val dpPixelUtil = DpPixelUtil(context)
            contentView?.also {
                val widthDp = dpPixelUtil.pxToDp(contentView.width.toFloat())
                if (widthDp > MAX_WIDTH_DP) {
                    // The excess width is split evenly between the two sides. For example, a 1000
                    // dp wide view has 200 dp of excess, so about 100 dp (in pixels) goes on each
                    // side. Top and bottom padding stay as they were.
                    val padding = dpPixelUtil.dpToPx(widthDp - MAX_WIDTH_DP) / 2
                    contentView.setPadding(padding, contentView.paddingTop, padding,
                            contentView.paddingBottom)
                }
            }
        }

        @JvmStatic
        fun setMaxWidthForDialg(dialog: Dialog, activity: Activity, contentView: View) {
            val windowUtil = WindowUtil(activity)
            val dpPixelUtil = DpPixelUtil(contentView.context)
            // The dialog is capped only when the window is at least MAX_DIALOG_WIDTH_DP wide. On
            // narrower windows it keeps its default size.
            if (windowUtil.windowWidthInPx >= dpPixelUtil.dpToPx(MAX_DIALOG_WIDTH_DP)) {
                contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        dialog.window?.also {
                            // The width is fixed to 550 dp in pixels, and the height wraps the
                            // content.
                            it.setLayout(dpPixelUtil.dpToPx(MAX_DIALOG_WIDTH_DP), TableLayout.LayoutParams.WRAP_CONTENT);
                        }
                    }
                })
            }
        }

        @JvmStatic
        fun isTablet(context: Context): Boolean {
            val tablet = context.resources.getBoolean(R.bool.isTablet)
            Log.d("TabletSupportUtil", " --> isTablet: $tablet")
            return tablet
        }

        @JvmStatic
        fun reducedModeIsActive(context: Context): Boolean {
            val displayMetrics = context.resources.displayMetrics
            // Pixels divided by density give dp. For example, 2400 px at density 3 is 800 dp,
            // which meets the width threshold. The height threshold must also hold.
            val widthDp = displayMetrics.widthPixels / displayMetrics.density
            val heightDp = displayMetrics.heightPixels / displayMetrics.density
            return widthDp >= TABLET_WIDTH_INDICATOR && heightDp >= TABLET_HEIGHT_INDICATOR
        }
    }
}
