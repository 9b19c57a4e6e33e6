/*
 * Shows the news teaser groups loaded from the configured news URL in a list, and keeps that
 * list's station in line with the globally selected radio station. onViewCreated sets up, in
 * order, the size helpers, the loading manager, the views, the list padding and click handling,
 * and the station listener. It then starts the first load. Loading runs through
 * LoadNewsTeaserListTask, which fetches the groups and fills the list on success. The task reports
 * through the shared DataLoadingManager, which onResume also asks whether the data is stale. The
 * station listener is added for each new view and removed again in onDestroyView.
 */
package de.hr.hrradio.news.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import de.hr.appcommonslibrary.networking.view.BaseAsyncTask
import de.hr.appcommonslibrary.networking.view.DataLoadingManager
import de.hr.appcommonslibrary.networking.view.InjectableView
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup
import de.hr.appcommonslibrary.sophora.service.TeaserService
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.document.DocumentUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.teaser.TeaserListView
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil

class NewsFragment : Fragment(), RootFragment, InjectableView, Scrollable {

    companion object {
        fun newInstance(): NewsFragment {
            return NewsFragment()
        }
    }

    /**
     * Created in initDataLoadingManager before any load starts; the task reads it with a non-null
     * assertion, so no task may run before onViewCreated has set it.
     */
    private var dataLoadingManager: DataLoadingManager? = null

    private var newsTeaserList: TeaserListView? = null

    private var radioStationListener: RadioStationManager.RadioStationChangeListener? = null

    private var contentContainer: FrameLayout? = null
    /**
     * Set in onViewCreated before initNewsTeaserList reads it to compute the list's top padding.
     */
    private lateinit var windowUtil: WindowUtil

    private lateinit var dpPixelUtil: DpPixelUtil

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the context is a non-null object that is not an Activity; a null
        // context passes through as null.
        windowUtil = WindowUtil(context as Activity?)
        dpPixelUtil = DpPixelUtil(context)

        activity?.title = "News"

        // Order matters: initLayout must run before the list and listener setup, because those act
        // on newsTeaserList, which only initLayout assigns.
        initDataLoadingManager()
        initLayout()
        initNewsTeaserList()
        initRadioStationManager()

        // Runs after initLayout, so the list and its recycler view have already been looked up.
        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(context, newsTeaserList?.recyclerView)

        (context as? RootActivity)?.setProgramDialWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        (context as? RootActivity)?.setToolbarWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        // Every new view loads at once; onResume only reloads when the data has gone stale.
        reload()
    }

    override fun onDestroyView() {
        // Registered with each new view, so removed with it.
        radioStationListener?.let { RadioStationManager.getInstance().removeRadioStationListener(it) }
        super.onDestroyView()
    }


    private fun initDataLoadingManager() {
        val stationColorResId = RadioStationManager.getInstance().selectedStationLinkColorResId
        // The station link colour is read once, at creation. The trailing lambda is the manager's
        // reload action and starts a fresh task, just as reload does.
        dataLoadingManager = DataLoadingManager(context, this, stationColorResId, R.color.textPrimary, R.color.background) { LoadNewsTeaserListTask().execute() }
    }

    private fun initRadioStationManager() {
        radioStationListener = object : RadioStationManager.RadioStationChangeListener {
            override fun onStationChange(station: Station) {
                // Only hands the station to the list; no new load is started here.
                newsTeaserList?.setStation(station)
            }
        }
        // The listener is kept in a field so onDestroyView can remove the same instance; it is
        // created here, so the non-null assertion cannot fail.
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationListener!!)
    }

    private fun initLayout() {
        // Both lookups stay null if the view is missing or the layout lacks the id; the later
        // calls on the list use safe calls.
        contentContainer = view?.findViewById(R.id.contentContainer)
        newsTeaserList = view?.findViewById(R.id.newsTeaserList)
    }

    private fun initNewsTeaserList() {
        // The padding is the navigation toolbar height plus 16 dp converted to pixels, so the
        // first teaser starts below the toolbar.
        newsTeaserList?.setListTopPadding(windowUtil.getNavigationToolbarHeightInPx() + dpPixelUtil.dpToPx(16))
        newsTeaserList?.setOnClickListener(TeaserListView.OnClickListener { document ->
            val context = context ?: return@OnClickListener
            DocumentUtil.openSophoraDocument(context, document, false, WandaLevel2.NEWS)
        })
    }

    override fun onResume() {
        super.onResume()
        // The comparison with true treats a missing manager as fresh, so no reload happens then.
        if (dataLoadingManager?.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN) == true) {
            reload()
        }
        // track page impression
        (activity?.application as? MyApplication)?.tracking?.trackPageImpression(
                WandaLevel2.NEWS.level2Value, "News", null, "index")
    }

    /**
     * Valid only after initLayout has found the container; before that, the assertion throws.
     */
    override fun getContentView(): FrameLayout {
        return contentContainer!!
    }

    override fun getContentTopPaddingPx(): Int? {
        return 0
    }

    override fun jumpToTop() {
        newsTeaserList?.jumpToTop()
    }

    override fun needsRootTabLayout(): Boolean {
        return false
    }

    /**
     * Builds a new task object on each call.
     */
    fun reload() {
        LoadNewsTeaserListTask().execute()
    }

    // --------------------------------------------------------------------------------------------------------------
    // Data loading
    // --------------------------------------------------------------------------------------------------------------

    inner class LoadNewsTeaserListTask : BaseAsyncTask<Void, Void, List<TeaserGroup>>() {

        /**
         * Reads the news URL from the shared URL configuration and fetches the teaser groups with
         * the fragment's current context.
         */
        override fun doInBackgroundImpl(params: Void?): List<TeaserGroup> {
            val url = ServiceUrlLoader.URL_CONFIG.news
            return TeaserService.getTeaser(context, url)
        }

        override fun onSuccess(teaserGroups: List<TeaserGroup>) {
            newsTeaserList?.updateView(teaserGroups, false)
        }

        /**
         * Gives the task the fragment's manager; the assertion requires initDataLoadingManager to
         * have run.
         */
        override fun getDataReloadableManager(): DataLoadingManager {
            return dataLoadingManager!!
        }
    }
}
