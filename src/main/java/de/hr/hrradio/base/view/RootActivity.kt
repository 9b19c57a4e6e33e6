/*
 * Hosts the app's main screen. onCreate builds the views, the playback controller, the program
 * dial and the station listener, then waits for the service URLs to load. Only after that load
 * does it set up the big player, restore the last content fragment, connect playback and show
 * onboarding. Bottom navigation and back presses route through pushFragment, which either scrolls
 * the shown fragment to the top or swaps in a new one and updates the tab bar, station logo and
 * swipe-to-refresh. Station changes recolor the logo, tabs and navigation, and viewInitialized
 * keeps onStart from reconnecting before the first load has finished.
 */
package de.hr.hrradio.base.view

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import de.hr.appcommonslibrary.networking.view.DataLoadingManager
import de.hr.appcommonslibrary.networking.view.ExtendedSwipeRefreshLayout
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.onboarding.OnboardingDialog
import de.hr.hrradio.bigplayer.bigplayerbottomsheet.view.BigPlayerDialog
import de.hr.hrradio.bigplayer.bigplayerbottomsheet.view.BigPlayerFragment
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.RadioStationManager.RadioStationChangeListener
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil
import de.hr.hrradio.more.view.MoreFragment
import de.hr.hrradio.news.view.NewsFragment
import de.hr.hrradio.programdial.view.ProgramDial
import de.hr.hrradio.programdial.view.ProgramDialListener
import de.hr.hrradio.radio.RadioFragment
import de.hr.hrradio.traffic.view.TrafficFragment
import de.hr.hrradio.weather.view.WeatherFragment

/**
 * Main activity which holds the bottom navigation and manages the other UI elements.
 */
class RootActivity : AppCompatActivity() {
    /**
     * Created in initProgramDial and released in onDestroy; it receives the same playback
     * controller the activity uses.
     */
    private var programDial: ProgramDial? = null
    var bottomNavigationView: BottomNavigationView? = null
        private set
    private var toolbar: Toolbar? = null
    var toolbarContainer: View? = null
        private set

    private var customToolbarStationTitleView: CustomToolbarStationTitleView? = null
    private var bigPlayerDialog: BigPlayerDialog? = null

    private var toolbarManager: ToolbarManager? = null
    private var bigPlayerFragmentContainer: FragmentContainerView? = null

    private lateinit var windowUtil: WindowUtil
    /**
     * Its enabled state is written from two places: adjustSwipeToRefresh on each fragment swap,
     * and the program dial listener whenever the dial opens or closes.
     */
    var swipeRefreshLayout: ExtendedSwipeRefreshLayout? = null
    private var programDialContainer: FrameLayout? = null
    var tabLayout: TabLayout? = null
        private set
    private var audioPlaybackController: AudioPlaybackController? = null
    private var dataLoadingManager: DataLoadingManager? = null
    /**
     * Last fragment shown in the content container. Only its class is saved across recreation, and
     * back handling, reload and scroll-to-top all act on it.
     */
    var currentFragment: Fragment? = null
        private set

    private var audioPlaybackListener: AudioPlaybackController.AudioPlaybackListener? = null

    private var radioStationChangeListener: RadioStationChangeListener? = null

    /**
     * Becomes true only inside the service URL callback, so onStart skips reconnecting until
     * initAfterConfigLoaded has run once.
     */
    private var viewInitialized = false
    /**
     * Kept because fragment restoration happens later, in the asynchronous URL callback, not in
     * onCreate.
     */
    private var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.savedInstanceState = savedInstanceState
        setContentView(R.layout.activity_root)
        initBeforeConfigLoaded()
        // Goes through the setTitle override below, so it also clears the text on the custom
        // station title view, which already exists at this point.
        title = ""

        loadServiceUrls()
    }

    private fun loadServiceUrls() {
        // On success, the callback runs the post-config setup and then sets the flag. The
        // DataLoadingManager's retry action calls this method again, so a failed load can be
        // retried from its UI.
        ServiceUrlLoader.getInstance().loadServiceUrls(this, {
            initAfterConfigLoaded()
            viewInitialized = true
        }, dataLoadingManager)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores only the fragment class, not its state; restoreFragmentState builds a fresh
        // instance from it.
        currentFragment?.let {
            outState.putSerializable(FRAGMENT_CLASS, it.javaClass)
        }
    }

    private fun restoreFragmentState(savedInstanceState: Bundle?) {
        val frmClass = RadioFragment::class.java

        // Null when there is no saved bundle or no key, in which case the RadioFragment class is
        // used instead.
        val lastFragment = savedInstanceState?.getSerializable(FRAGMENT_CLASS)

        pushFragment(lastFragment as Class<*>? ?: frmClass)
    }

    override fun onStart() {
        super.onStart()

        // On the first start this is still false, and the URL callback connects instead. On later
        // starts this reconnects and refreshes the URLs without a callback or loading UI.
        if (viewInitialized) {
            audioPlaybackController?.connect()
            ServiceUrlLoader.getInstance().loadServiceUrls(this, null, null)
        }
    }

    override fun onStop() {
        super.onStop()
        // Disconnects only when the connector reports it is not running. If isRunning is true, or
        // there is no connector (null), the controller stays connected.
        if (audioPlaybackController?.audioServiceUiConnector?.isRunning == false) {
            audioPlaybackController?.disconnect()
        }
    }

    override fun onDestroy() {
        // Teardown closes the dialog, frees the dial, unregisters the station listener, then
        // disconnects and detaches the playback listener before the superclass runs.
        bigPlayerDialog?.dismiss()
        programDial?.releaseRessources()
        radioStationChangeListener?.let { RadioStationManager.instance.removeRadioStationListener(it) }

        audioPlaybackController?.disconnect()
        audioPlaybackController?.removeListener(audioPlaybackListener)

        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes an open big player. On the radio screen it falls through to default
        // handling; on any other screen it returns to the radio screen and selects the home
        // navigation item.
        if (bigPlayerDialog?.isShowing == true) {
            bigPlayerDialog?.dismiss()
        } else {
            if (currentFragment?.javaClass === RadioFragment::class.java) {
                super.onBackPressed()
            } else {
                pushFragment(RadioFragment::class.java)
                bottomNavigationView?.selectedItemId = R.id.navigation_home
            }
        }
    }

    /**
     * The native title stays empty, and the text is shown by the custom station title view
     * instead.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle("")

        customToolbarStationTitleView?.setTitle(title.toString())
    }

    /**
     * Order matters. initLayout must look up the views before the later steps use them, windowUtil
     * must exist before the swipe distance is computed, and the playback controller must exist
     * before the program dial is given it.
     */
    private fun initBeforeConfigLoaded() {
        windowUtil = WindowUtil(this)

        initAudioPlaybackController()
        initLayout()
        initSwipeRefreshLayout()
        initDataLoadingManager()
        initToolbar()
        initToolbarManager()
        initBottomNavigationView()
        initProgramDial()
        initRadioStationManagerListener()
        // Notification channels exist only on API 26 and above. Id "radio" with low importance is
        // created on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(NotificationManager::class.java)
            val mChannel = NotificationChannel("radio",
                    "Radio", NotificationManager.IMPORTANCE_LOW)
            mNotificationManager.createNotificationChannel(mChannel)
        }
        // Makes the hardware volume keys control the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /**
     * Runs once the service URLs are available. The fragment restore uses the bundle saved in
     * onCreate.
     */
    private fun initAfterConfigLoaded() {
        adjustForTablet()
        initBigPlayer()
        restoreFragmentState(savedInstanceState)
        audioPlaybackController?.connect()
        handleOnboarding()
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    private fun initLayout() {
        setContentView(R.layout.activity_root)

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        toolbarContainer = findViewById(R.id.toolbarContainer)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tabLayout)
        customToolbarStationTitleView = findViewById(R.id.customToolbarStationTitleView)
        programDialContainer = findViewById(R.id.programDialContainer)
        bottomNavigationView = findViewById(R.id.navigation)
        bigPlayerFragmentContainer = findViewById(R.id.bigPlayerFragmentContainer)

        // Layout-fullscreen plus a transparent status bar lets content draw behind the status bar.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout?.setOnRefreshListener { reloadCurrentFragment() }

        // The pull distance is 30% of the window height, so a 2000 px tall window needs a 600 px
        // pull to trigger a reload.
        swipeRefreshLayout?.setDistanceToTriggerSync((windowUtil.windowHeightInPx * 0.3).toInt())
    }

    private fun initDataLoadingManager() {
        // Uses the color of whichever station is selected at startup; the manager is not recolored
        // on later station changes.
        val stationColorResId = RadioStationManager.instance.selectedStationLinkColorResId

        dataLoadingManager = DataLoadingManager(this, stationColorResId) { loadServiceUrls() }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
    }

    private fun initToolbarManager() {
        toolbarManager = ToolbarManager(this, toolbarContainer)
    }

    private fun initBottomNavigationView() {
        // Each item maps to one fragment class. Returning true shows the item as selected, while
        // an unknown id returns false and leaves the selection unchanged.
        bottomNavigationView?.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    pushFragment(RadioFragment::class.java)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_news -> {
                    pushFragment(NewsFragment::class.java)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_traffic -> {
                    pushFragment(TrafficFragment::class.java)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_weather -> {
                    pushFragment(WeatherFragment::class.java)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_more -> {
                    pushFragment(MoreFragment::class.java)
                    return@setOnNavigationItemSelectedListener true
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
        }
    }

    private fun initProgramDial() {
        programDial = ProgramDial(this, audioPlaybackController)

        // Full width and pinned to the bottom of its container, raised by 56 dp via the bottom
        // margin.
        programDial?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).also {
            it.gravity = Gravity.BOTTOM
            it.bottomMargin = DpPixelUtil.dpToPx(56)
        }
        programDialContainer?.addView(programDial)

        programDial?.setProgramDialListener(object : ProgramDialListener {
            override fun miniPlayerClicked() {
                bigPlayerDialog?.show()
            }

            // Pull-to-refresh is enabled only while the dial is CLOSED, which overrides whatever
            // adjustSwipeToRefresh set for the current fragment.
            override fun dialStateChanged(state: ProgramDial.State) {
                // Disable SwipeRefresh unless dial is closed
                swipeRefreshLayout?.let { layout ->
                    layout.isEnabled = state == ProgramDial.State.CLOSED
                }
            }
        })
    }

    private fun initBigPlayer() {
        // No dialog is created without a controller, so miniPlayerClicked and onBackPressed then
        // find bigPlayerDialog null. The landscape flag is true only for a non-tablet in
        // landscape; a tablet in landscape gives false.
        audioPlaybackController?.let { playbackController ->
            val isTablet = TabletSupportUtil.isTablet(this)
            val isLandscapeModeOnSmallDevice = !isTablet && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            bigPlayerDialog = BigPlayerDialog(this, playbackController, isLandscapeModeOnSmallDevice)
        }
    }

    private fun initAudioPlaybackController() {
        audioPlaybackController = AudioPlaybackController(this)

        val audioListener = object : AudioPlaybackController.AudioPlaybackListener {
            override fun onTracksChanged(stationGroupedTracks: StationGroupedTracks) {
                // Do nothing
            }

            override fun onPlayerStateChanged(playerState: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean, sleepTimeSeconds: Int?) {
                // When playback reaches ENDING while the activity is below RESUMED (for example,
                // in the background), the controller is disconnected.
                if (playerState == PlayerDevice.State.ENDING && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    audioPlaybackController?.disconnect()
                }
            }

            override fun backToLive() {
                // Do nothing
            }
        }
        audioPlaybackListener = audioListener

        // The same listener instance is kept in audioPlaybackListener so that onDestroy can remove
        // it.
        audioPlaybackController?.addListener(audioListener)

        (application as? MyApplication)?.setAudioPlaybackController(audioPlaybackController)
    }

    private fun initRadioStationManagerListener() {
        // Forwards station changes to onStationChange; the field keeps the reference so onDestroy
        // can unregister it.
        radioStationChangeListener = object : RadioStationChangeListener {
            override fun onStationChange(station: Station) {
                this@RootActivity.onStationChange(station)
            }
        }

        RadioStationManager.instance.addRadioStationChangeListener(radioStationChangeListener!!)
    }

    private fun adjustForTablet() {
        // The container exists only in layouts that define it. When present, a BigPlayerFragment
        // is placed in it, in addition to the dialog built in initBigPlayer.
        if (bigPlayerFragmentContainer == null) {
            return
        }

        val fragmentManager = supportFragmentManager

        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction
                .replace(R.id.bigPlayerFragmentContainer, BigPlayerFragment.newInstance())
                .commit()
    }

    private fun handleOnboarding() {
        // The preference defaults to true, so onboarding appears until the dialog is dismissed
        // once. Dismissal stores false and enables tracking.
        if (showOnboarding()) {
            val onboardingDialog = OnboardingDialog(this)
            onboardingDialog.setOnDismissListener {
                saveOnboardingSetting(false)
                (application as? MyApplication)?.tracking?.allowTracking()
            }
            onboardingDialog.show()
        }
    }

    private fun showOnboarding(): Boolean = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("showOnboarding", true)

    private fun saveOnboardingSetting(show: Boolean) = PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putBoolean("showOnboarding", show)
            .apply()

    private fun onStationChange(station: Station) {
        updateStationLogo(station)
        updateTabPageIndicatorColor(station)
        updateBottomNavigationTintColor(station)
    }

    private fun updateStationLogo(station: Station) {
        customToolbarStationTitleView?.setStationLogoFor(station)
    }

    private fun updateTabPageIndicatorColor(station: Station) {
        // Unselected tab text is gray, while the selected tab text and the indicator use the
        // station's link color.
        tabLayout?.setTabTextColors(resources.getColor(R.color.gray), resources.getColor(station.linkColor))
        tabLayout?.setSelectedTabIndicatorColor(resources.getColor(station.linkColor))
    }

    private fun updateBottomNavigationTintColor(station: Station) {
        val highlight = resources.getColor(station.linkColor)
        val fadedGray = resources.getColor(R.color.gray2)

        // The colors line up with the states by index: unchecked items get gray2 and the checked
        // item gets the station color.
        val colors = intArrayOf(fadedGray, highlight)
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
        )

        val navigationViewColors = ColorStateList(states, colors)

        bottomNavigationView?.itemIconTintList = navigationViewColors
        bottomNavigationView?.itemTextColor = navigationViewColors
    }

    private fun pushFragment(fragmentClass: Class<*>?) {
        // Classes that are not Fragment subclasses, and null, are ignored. The toolbar is shown
        // again on every accepted push, including a re-push of the current screen.
        fragmentClass?.takeIf { Fragment::class.java.isAssignableFrom(it) }?.let {
            // Re-selecting the shown screen scrolls it to the top only if it is Scrollable.
            // Otherwise a new instance is made, and injection may still reuse the existing one.
            if (currentFragment?.javaClass == fragmentClass && currentFragment is Scrollable) {
                scrollCurrentFragmentToTop()
            } else {
                // Needs a public no-argument constructor. If the result is not a Fragment, the
                // method returns without changing anything.
                val fragmentInstance = it.newInstance() as? Fragment?: return@pushFragment
                injectFragmentToContentContainer(fragmentInstance)
                adjustTabLayoutVisiblity(fragmentInstance)
                adjustCustomToolbarStationViewVisiblity(fragmentInstance)
                adjustSwipeToRefresh(fragmentInstance)
            }

            toolbarManager?.showToolbar()
        }
    }

    private fun injectFragmentToContentContainer(fragmentInstance: Fragment) {
        // The class name serves as the tag. If the FragmentManager still holds a fragment with
        // that tag, for example one it restored after recreation, that fragment becomes current
        // and the fresh instance is discarded without a transaction.
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(fragmentInstance.javaClass.name)
        if (fragment == null) {
            fragment = fragmentInstance

            supportFragmentManager
                    .beginTransaction()
                    .setPrimaryNavigationFragment(fragment)
                    .replace(R.id.contentContainer, fragment, fragment.javaClass.name)
                    .commit()
        }

        currentFragment = fragment
    }

    private fun adjustTabLayoutVisiblity(fragment: Fragment) {
        val rootFragment = fragment as? RootFragment
        // Tabs are visible only for a RootFragment that asks for them; every other fragment hides
        // them.
        if (rootFragment != null && rootFragment.needsRootTabLayout()) {
            tabLayout?.visibility = View.VISIBLE
        } else {
            tabLayout?.visibility = View.GONE
        }
    }

    private fun adjustCustomToolbarStationViewVisiblity(fragment: Fragment) {
        if (fragment is RadioFragment) {
            customToolbarStationTitleView?.setStationLogoVisibility(View.VISIBLE)
        } else {
            customToolbarStationTitleView?.setStationLogoVisibility(View.GONE)
        }
    }

    private fun adjustSwipeToRefresh(fragment: Fragment) {
        // Only Reloadable fragments can be pulled to refresh; the swipe listener calls
        // reloadCurrentFragment.
        swipeRefreshLayout?.isEnabled = fragment is Reloadable
    }

    private fun reloadCurrentFragment() {
        (currentFragment as? Reloadable)?.reload()
    }

    private fun scrollCurrentFragmentToTop() {
        (currentFragment as? Scrollable)?.jumpToTop()
        toolbarManager?.showToolbar()
    }

    fun setProgramDialWidth(width: Int) {
        // Changes the existing layout params in place. If the container or its params are null,
        // nothing happens.
        programDialContainer?.layoutParams?.width = width
    }

    fun setToolbarWidth(width: Int) {
        toolbarContainer?.layoutParams?.width = width
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores the current fragment class.
         */
        private const val FRAGMENT_CLASS = "lastFragmentClass"
    }
}
