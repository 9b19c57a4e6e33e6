/*
 * Builds the whole screen in code, with no layout resource: a vertical column of a raised toolbar
 * above the station switch animation, which takes all the height left. The toolbar becomes the
 * support action bar, so its up arrow calls onSupportNavigateUp, which finishes the activity.
 */
package de.hr.hrradio.more.view

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.R
import de.hr.hrradio.base.view.onboarding.StationSwitchAnimationView

/**
 * Help page of the More tab: the onboarding's station switch animation with its headline and
 * description, below a toolbar that closes the page. Needs a NoActionBar theme.
 */
class StationSwitchHelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = Toolbar(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@StationSwitchHelpActivity, R.color.background))
            // View elevation is in pixels, so the 4 dp are converted for the device density first.
            elevation = DpPixelUtil(this@StationSwitchHelpActivity).dpToPxF(4)
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(this@StationSwitchHelpActivity, R.color.background))
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 lets the animation fill whatever height the toolbar leaves
            // free.
            addView(StationSwitchAnimationView(this@StationSwitchHelpActivity), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(layout)

        // Makes the toolbar the action bar, so the up arrow enabled next and the title set below
        // appear in it.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Sender wechseln"
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
