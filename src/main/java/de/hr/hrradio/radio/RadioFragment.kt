/*
 * Pages the timeline, EPG and today views in a view pager, whose titles feed the root activity's
 * tab layout. It keeps all three pages on the selected station. onViewCreated runs init, which
 * builds the layout, the page list, the toolbar manager, the adapter and the station listener in
 * that order. The pageItems list is the shared state that the adapter, the station listener,
 * tracking and reload all index by pager position. onResume reloads stale pages and tracks the
 * visible page. onDestroyView releases and clears the pages and removes the listener.
 */
package de.hr.hrradio.radio

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import de.hr.appcommonslibrary.paging.DisableableViewPager
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.R
import de.hr.hrradio.base.view.PageItem
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.radio.epg.view.EpgView
import de.hr.hrradio.radio.timeline.view.TimelineView
import de.hr.hrradio.radio.today.view.TodayView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Pages the timeline, EPG and today views of the selected station.
 */
class RadioFragment : Fragment(), RootFragment, Scrollable, Reloadable {

    /**
     * List order is tab order: timeline at 0, EPG at 1, today at 2. Each item must also be a View,
     * because the adapter casts it to one.
     */
    private val pageItems = mutableListOf<PageItem>()
    private var viewPagerAdapter: RadioFragmentViewPagerAdapter? = null

    private var viewPager: DisableableViewPager? = null
    private var toolbarManager: ToolbarManager? = null

    private var radioStationChangeListener: RadioStationManager.RadioStationChangeListener? = null

    lateinit var windowUtil: WindowUtil
    lateinit var dpPixelUtil: DpPixelUtil

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Formats the current date in the default locale as weekday name, day number and month
        // name.
        activity?.title = SimpleDateFormat("EEEE, d. MMMM").format(Date())

        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The safe cast yields null when the context is not an Activity.
        windowUtil = WindowUtil(context as? Activity)
        dpPixelUtil = DpPixelUtil(context)

        init()
    }

    override fun onResume() {
        super.onResume()

        // Pages without a data loading manager are never reloaded here; each stale page reloads on
        // its own.
        pageItems.forEach {
            val dataLoadingManager = it.dataLoadingManager
            if (dataLoadingManager != null && dataLoadingManager.isDataStale(DATA_STALE_LIMIT_MIN)) it.reload()
        }

        trackPIFromCurrentPage()
    }

    override fun onDestroyView() {
        // Pages release their resources before the station listener is removed, so later station
        // changes no longer reach released pages. Both are made anew with the next view.
        pageItems.forEach { it.releaseRessources() }
        pageItems.clear()
        radioStationChangeListener?.let { RadioStationManager.getInstance().removeRadioStationListener(it) }
        super.onDestroyView()
    }

    // --------------------------------------------------------------------------------------------------------------
    // Initialization
    // --------------------------------------------------------------------------------------------------------------

    private fun init() {
        // initLayout comes first because EpgView receives the pager. initPages must precede
        // initViewPager so the adapter's count sees all three pages.
        initLayout()
        initPages()
        initToolbar()
        initViewPager()
        initRadioManagerListener()
    }

    private fun initLayout() {
        viewPager = view?.findViewById(R.id.viewPager)
    }

    private fun initToolbar() {
        // Takes the root activity's toolbar container; that argument is null when the context is
        // not a RootActivity.
        toolbarManager = ToolbarManager(context, (context as? RootActivity)?.toolbarContainer)
    }

    private fun initPages() {
        pageItems.add(TimelineView(context))
        // Receives the pager found by initLayout; with the steps reordered, it would get null.
        pageItems.add(EpgView(context, viewPager))
        pageItems.add(TodayView(context))
    }

    private fun initViewPager() {
        viewPagerAdapter = RadioFragmentViewPagerAdapter()
        viewPager?.adapter = viewPagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // We disable the swipe to update when we scroll left or right on the viewpager.
                (context as? RootActivity)?.swipeRefreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageSelected(position: Int) {
                // Every page change shows the toolbar again and tracks the newly visible page.
                toolbarManager?.showToolbarWithAnimation()
                trackPIFromCurrentPage()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })


        (activity as? RootActivity)?.tabLayout?.setupWithViewPager(viewPager)
    }

    private fun initRadioManagerListener() {
        radioStationChangeListener = object : RadioStationManager.RadioStationChangeListener {
            override fun onStationChange(station: Station) {
                toolbarManager?.showToolbar()
                // Every page gets the station first; then the adapter is notified, so its views
                // and titles refresh.
                pageItems.forEach { it.setStation(station) }
                viewPagerAdapter?.notifyDataSetChanged()

                // switch back to the first page
                viewPager?.setCurrentItem(0)
            }
        }
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationChangeListener!!)
    }

    private fun trackPIFromCurrentPage() {
        // Returns early without a pager; getOrNull yields null instead of throwing when the
        // position has no page, such as after onDestroyView has cleared the list.
        val pageItem = pageItems.getOrNull(viewPager?.currentItem ?: return)
        pageItem?.trackPI()
    }

    override fun reload() {
        // Reloads only the visible page. The pager position indexes pageItems directly, so this
        // needs the pages from initPages.
        pageItems[viewPager?.currentItem ?: return].reload()
    }

    override fun jumpToTop() {
        pageItems.forEach { it.reload() }
    }

    override fun needsRootTabLayout(): Boolean {
        return true
    }

    // --------------------------------------------------------------------------------------------------------------
    // ViewPager Adapter
    // --------------------------------------------------------------------------------------------------------------

    inner class RadioFragmentViewPagerAdapter : ExtendedPagerAdapter<View>() {

        override fun createView(position: Int, container: ViewGroup): View {
            // The cast throws if a page item is not a View.
            return pageItems[position] as View
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Pads the page title with one space on each side, so "EPG" becomes " EPG ".
            return " ${pageItems[position].pageTitle} "
        }

        override fun getCount(): Int {
            return pageItems.size
        }
    }
}

/**
 * Threshold in minutes that onResume passes to each page's isDataStale check.
 */
private const val DATA_STALE_LIMIT_MIN = 15
