package de.hr.hrradio.commons.tracking

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.content.edit

import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station

import io.piano.android.analytics.Configuration
import io.piano.android.analytics.PianoAnalytics
import io.piano.android.analytics.model.Event
import io.piano.android.analytics.model.Property
import io.piano.android.analytics.model.PropertyName

/**
 * Encapsulates page impression tracking via Piano Analytics.
 *
 */
class Tracking(private val context: Context) {

    enum class InitState {
        NOT_INITIALIZED, INITIALIZED, TERMINATED
    }

    private var currentStation: Station? = null
    private var pa: PianoAnalytics? = null
    private var initState = InitState.NOT_INITIALIZED
    private var firstTrack : Boolean = true

    init {
        initRadioStationListener()
        startSessions()
    }

    private fun initRadioStationListener() {
        RadioStationManager.getInstance().addRadioStationChangeListener(object : RadioStationManager.RadioStationChangeListener {
            override fun onStationChange(newStation: Station) {
                // The first change event only records the station; a dial impression is sent only
                // for a real switch between two known stations.
                if (currentStation != null && newStation.id != currentStation!!.id) {
                    // Label reads "old->new", e.g. "A->B".
                    val acEvent = currentStation!!.title + "->" + newStation.title
                    trackPageImpression(WandaLevel2.RADIO.level2Value, "Dial", newStation.title, acEvent)
                }
                currentStation = newStation
            }
        })
    }

    fun startSessions() {
        if (isTrackingAllowed()) {
            try {
                initPianoSdk(context)
                // Reached only if init did not throw, so a failed init leaves the state unchanged
                // and the next page impression retries.
                initState = InitState.INITIALIZED
            } catch (e: Exception) {
                Log.e(TAG, "Tracking konnte nicht initialisiert werden", e)
            }

        }
    }

    private fun initPianoSdk(context: Context) {
        pa = PianoAnalytics.init(
            context,
            Configuration.Builder().collectDomain(ATI_TRACKING_HOST_SSL).site(RadioStationManager.getInstance().getStationForBuildFlavor().atInternetSiteId)
                .path("/hit.xiti").detectCrashes(true).build()
        )
    }

    fun terminateSessions() {
        // Does not clear pa, so events can still be sent; a later trackPageImpression re-runs
        // startSessions because the state is not INITIALIZED.
        initState = InitState.TERMINATED
    }

    /**
     * Track page impression by url. The first 2 parts after ".de/" will be used as chapter1 and chapter2. The last folder and the part
     * of the last element after the "," will be used as page name.
     *
     * @param level2 Level two value for this page.
     * @param url URL of page
     */
    fun trackPageImpression(level2: String, url: String) {
        // url might look like ".de/xml/das-system-doof-o/mein-name-is-hase-100,view3-xmlId-2da8a705-5b83-4682-9029-f845c870ffa6.html"
        // and will be extracted to "xml" and "das-system-doof-o" and url name "das-system-doof-o view3-xmlId-2da8a705-5b83-4682-9029-f845c870ffa6"
        // -> url name is made of name of last folder and the end of the last url path element
        var chapter1: String? = null
        var chapter2: String? = null
        var name: String? = null
        // Only the text after the first ".de/" is split; a URL without ".de/" is split whole, so
        // its first segment becomes chapter1.
        val paths = url.substringAfter(".de/").split("/").toTypedArray()
        val pathNames = ArrayList<String>()
        // Every segment but the last is a folder: index 0 is chapter1, index 1 is chapter2, deeper
        // folders only feed the name prefix. "xml/a/b-100,v3.html" gives chapter1 "xml", chapter2
        // "a", name "a v3".
        for ((i, path) in paths.withIndex()) {
            if (i + 1 < paths.size) {
                if (i == 0) {
                    chapter1 = path
                } else if (i == 1) {
                    chapter2 = path
                }
                pathNames.add(path)
            } else {
                // A URL with no "/" after ".de/" has no folder, so the name is just the cleaned
                // last segment and both chapters stay null.
                if (pathNames.isNotEmpty()) {
                    // prefix the name with the last folder
                    val pathPrefix = pathNames[pathNames.size - 1]
                    // substringAfter returns the whole segment when it holds no ",", so
                    // "index.html" becomes "index".
                    path
                        .substringAfter(",")
                        .replace(".json", "")
                        .replace(".html", "")
                        .apply { name = "$pathPrefix $this" }
                } else {
                    // no name prefix
                    path
                        .substringAfter(",")
                        .replace(".json", "")
                        .replace(".html", "")
                        .apply { name = this }
                }
            }
        }
        // name is set whenever the split yields a last segment, so this only skips tracking if
        // paths were empty.
        name?.also {
            trackPageImpression(level2, chapter1, chapter2, it)
        }
    }

    /**
     * Track a page impression. Depending on the type of page, the parameters are set accordingly.
     *
     * @param level2 Level two value for this page.
     * @param chapter1 Level one value. E.g. "Podcast" or "startseite". Can be null.
     * @param chapter2 Level two value. Can be null.
     * @param page The page name
     */
    fun trackPageImpression(level2: String, chapter1: String?, chapter2: String?, page: String) {
        try {
            if (isTrackingAllowed()) {
                // Lazily initialises after consent, since the constructor only starts sessions
                // when consent was already stored.
                if (initState != InitState.INITIALIZED) {
                    startSessions()
                }
                trackPiViaPiano(level2, chapter1, chapter2, page)
                // Set after a send attempt whether or not pa was non-null.
                firstTrack = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "pageImpression konnte nicht getrackt werden", e)
        }
    }

    private fun trackPiViaPiano(level2: String?, chapter1: String?, chapter2: String?, page: String) {
        val properties = mutableListOf<Property>()
        properties.add(Property(PropertyName("page"), page))
        properties.add(Property(PropertyName("site_level2"), level2))
        chapter1?.also { properties.add(Property(PropertyName("page_chapter1"), it)) }
        chapter2?.also { properties.add(Property(PropertyName("page_chapter2"), it)) }
        // A no-op while pa is null, e.g. when init failed.
        pa?.sendEvents(Event.Builder("page.display").properties(properties).build())
        Log.i(Tracking::class.qualifiedName, "Piano PI Event: Level-2: $level2, Page: $page")
    }

    /**
     * Defaults to false, so nothing is tracked until allowTracking stores consent.
     */
    fun isTrackingAllowed(): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tracking.userAccepted", false)

    fun allowTracking() {
        PreferenceManager.getDefaultSharedPreferences(context).edit { putBoolean("tracking.userAccepted", true) }
        // Starts the SDK at once so tracking works without restarting.
        startSessions()
    }

    companion object {

        /**
         * Public var so the collect domain can be changed before startSessions runs; later changes
         * do not affect an initialised SDK.
         */
        var ATI_TRACKING_HOST_SSL = "logs1187.xiti.com"
        private val TAG = Tracking::class.java.name
    }
}
