/*
 * Hosts the traffic screen as two ViewPager pages, with favorite-route messages at position 0 and
 * all messages at position 1, whose tabs appear in the root activity's tab layout. onViewCreated
 * calls init, which builds both TransportMessagesView instances before the adapter is installed,
 * because the adapter only hands back those two existing views. The selected page is written to
 * default shared preferences on every page change and restored when the view is created. Each
 * change also shows the toolbar and, once the fragment is resumed, records a page impression.
 * Reload and jump-to-top requests go to whichever page is current.
 */
package de.hr.hrradio.traffic.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.traffic.model.api.TransportUserPreferenceManager
import de.hr.hrradio.traffic.view.favorites.FavoriteTransportRoutesDialog
import de.hr.hrradio.traffic.view.message.TransportMessagesView

class TrafficFragment: Fragment(), Reloadable, Scrollable, RootFragment {

    private var viewPager: ViewPager? = null
    private var viewPagerAdapter: TrafficFragmentViewPagerAdapter? = null
    private var allMessagesView: TransportMessagesView? = null
    private var favoriteMessagesView: TransportMessagesView? = null
    private var toolbarManager: ToolbarManager? = null
    private var favoriteTransportRoutesDialog: FavoriteTransportRoutesDialog? = null
    /**
     * Reads and stores the user's favorite transport routes; it seeds the favorites view and
     * refreshes it after the dialog reports a change.
     */
    private var transportUserPreferenceManager: TransportUserPreferenceManager? = null

    //Lifecycle Methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle("Verkehr")
        return inflater.inflate(R.layout.fragment_traffic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    // Options menu
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_traffic_fragment, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_edit_traffic_favorites) {
            // Stays null, so the menu item does nothing, when the fragment's context is not an
            // Activity.
            favoriteTransportRoutesDialog?.show()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // check every time fragment is shown if data is outdated (time to refresh list)
        if (allMessagesView?.dataLoadingManager?.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN) == true) {
            // Only a view whose data is older than DATA_STALE_LIMIT_IN_MIN reloads; each view is
            // checked on its own.
            allMessagesView?.reload()
        }
        if (favoriteMessagesView?.dataLoadingManager?.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN) == true) {
            favoriteMessagesView?.reload()
        }

        trackPI()
    }

    private fun init() {
        transportUserPreferenceManager = TransportUserPreferenceManager(context)
        allMessagesView = TransportMessagesView(context)
        // The favorites are read only once here; later changes reach the view through the dialog
        // listener set in initFavoriteTrafficTypeChooserView.
        favoriteMessagesView =
            TransportMessagesView(context, transportUserPreferenceManager?.loadFavoriteTransportRoutes(context))
        setHasOptionsMenu(true)
        initLayout()
        initToolbarManager()
        // Must follow initLayout, which finds the pager, and the creation of both message views,
        // which the adapter returns.
        initViewPager()
        initFavoriteTrafficTypeChooserView()
        // Runs after the adapter is set, so the stored index refers to existing pages; a change
        // here fires onPageSelected before the fragment is resumed.
        restoreLastTabPosition()
        (context as? RootActivity)?.setProgramDialWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        (context as? RootActivity)?.setToolbarWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun initLayout() {
        viewPager = view?.findViewById(R.id.viewPager)
    }

    private fun initToolbarManager() {
        toolbarManager = ToolbarManager(context, (context as? RootActivity)?.toolbarContainer)
    }

    // region initialize ViewPager
    private fun initViewPager() {
        viewPagerAdapter = TrafficFragmentViewPagerAdapter()
        viewPager?.adapter = viewPagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                toolbarManager?.showToolbarWithAnimation()
                persistLastTabSelection(position)
                // Restoring the tab before onResume is tracked there, not twice.
                if (isResumed) trackPI()
            }

            // Pull-to-refresh in the root activity is enabled only while the pager is idle, so it
            // is off while a page is being dragged or is settling.
            override fun onPageScrollStateChanged(state: Int) {
                (context as? RootActivity)?.swipeRefreshLayout?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
            }
        })

        // integrate viewpager into the root activity's tab layout
        (activity as? RootActivity)?.tabLayout?.setupWithViewPager(viewPager)
    }
    // endregion

    private fun initFavoriteTrafficTypeChooserView() {
        val activity = context as? Activity ?: return
        favoriteTransportRoutesDialog = FavoriteTransportRoutesDialog(activity)
        // The !! holds because the dialog was assigned on the line above.
        favoriteTransportRoutesDialog!!.setFavoriteTrafficChooserListener {
            // Reloads the favorites from preferences whenever the dialog reports a change and
            // hands them to the favorites page.
            val favoriteTransportRoutes = transportUserPreferenceManager?.loadFavoriteTransportRoutes(context)
            // set favorite transport routes of the favorite messages section
            favoriteMessagesView?.setFavoriteTransportRoutes(favoriteTransportRoutes)
        }
    }

    private fun persistLastTabSelection(tabPosition: Int) {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
            putInt("trafficLastTabPosition", tabPosition)
        }
    }

    /**
     * Defaults to 0, so the favorites tab opens when no position has been stored yet.
     */
    private fun loadLastTabPosition() =
        PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("trafficLastTabPosition", 0)

    private fun restoreLastTabPosition() {
        viewPager?.currentItem = loadLastTabPosition()
    }

    private fun trackPI() {
        val myApplication = activity?.application as? MyApplication
        val tracking = myApplication?.tracking

        // Positions 0 and 1 map to the Favorites and Overview impressions; any other value tracks
        // nothing.
        if (viewPager?.currentItem == 0) {
            tracking?.trackPageImpression(WandaLevel2.TRANSPORT.level2Value, "Favorites", null, "index")
        } else if (viewPager?.currentItem == 1) {
            tracking?.trackPageImpression(WandaLevel2.TRANSPORT.level2Value, "Overview", null, "index")
        }
    }

    //Public methods
    override fun reload() {
        // reload tab shown
        if (viewPager?.currentItem == 0) {
            favoriteMessagesView?.reload()
        } else {
            // Every position other than 0 is treated as the all-messages page.
            allMessagesView?.reload()
        }
    }

    override fun jumpToTop() {
        if (viewPager?.currentItem == 0) {
            favoriteMessagesView?.jumpToTop()
        } else {
            allMessagesView?.jumpToTop()
        }
    }

    override fun needsRootTabLayout(): Boolean {
        return true
    }

    // region viewpager adapter
    inner class TrafficFragmentViewPagerAdapter : ExtendedPagerAdapter<View>() {
        override fun createView(position: Int, container: ViewGroup): View? {
            return if (position == 0) {
                // Returns the views built in init instead of creating new ones; if init has not
                // run yet, null is returned.
                favoriteMessagesView
            } else {
                allMessagesView
            }
        }

        override fun getCount(): Int {
            // Must match the two positions handled in createView, getPageTitle, trackPI and
            // reload.
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) {
                " Favoriten "
            } else {
                " Alle Meldungen "
            }
        }
    }
    // endregion
}
