/*
 * Shows the weather screen by inflating a layout that holds a WeatherOverview and handing
 * scrolling, reloading and city lookup to that view. After the view is created, init finds the
 * overview and widens the host activity's program dial and toolbar to full width. On each resume
 * it reloads stale data, then records a page impression for the selected city. Calls on the
 * overview go through a nullable reference, so they are skipped until init has found it.
 */
package de.hr.hrradio.weather.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.tracking.Tracking
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.weather.model.City
import de.hr.hrradio.weather.view.forecast.WeatherOverview

class WeatherFragment : Fragment(), RootFragment, Scrollable, Reloadable {
    private var weatherOverview: WeatherOverview? = null

    override fun needsRootTabLayout(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle("Wetter")
        return inflater.inflate(R.layout.fragment_weather, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    override fun onResume() {
        super.onResume()

        // A missing overview or manager makes this comparison false, so a reload happens only when
        // staleness is confirmed.
        if (weatherOverview?.dataLoadingManager?.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN) == true) {
            weatherOverview?.reload()
        }
        trackPI()
    }

    private fun trackPI() {
        val tracking: Tracking? = (activity?.application as? MyApplication)?.tracking
        val selectedCity: City? = weatherOverview?.getSelectedCity()
        val publisherName: String? = selectedCity?.getName()

        // publisherName is null when no city is selected, and nothing is tracked unless the
        // application is a MyApplication.
        tracking?.trackPageImpression(WandaLevel2.WEATHER.level2Value,
                "Forecast", publisherName, "index")
    }

    private fun init() {
        weatherOverview = view?.findViewById(R.id.weatherOverview)

        (context as? RootActivity)?.setProgramDialWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        (context as? RootActivity)?.setToolbarWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun jumpToTop() {
        weatherOverview?.jumpToTop()
    }

    override fun reload() {
        weatherOverview?.reload()
    }
}
