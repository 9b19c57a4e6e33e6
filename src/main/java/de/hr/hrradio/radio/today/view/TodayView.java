/*
 * Shows teaser groups fetched from TodayApi in a TeaserListView and serves as a PageItem page.
 * Construction sets the list's padding and click handling and creates a DataLoadingManager whose
 * callback calls reload(). setStation stores the station and starts a load. Each load runs
 * LoadTodayTeaserListTask, which fetches the groups for the stored station's id and hands them to
 * the list on success.
 */
package de.hr.hrradio.radio.today.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.commons.document.DocumentUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.teaser.TeaserListView;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.radio.today.model.api.TodayApi;

import java.util.List;

public class TodayView extends LayoutRessourceView implements PageItem {

    private DataLoadingManager dataLoadingManager;
    private TeaserListView todayTeaserList;
    private Station station;
    private WindowUtil windowUtil;
    private DpPixelUtil dpPixelUtil;

    public TodayView(Context context) {
        super(context);
        init();
    }

    public TodayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TodayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The context must be an Activity, because WindowUtil is built from a cast to Activity.
     * initLayout has to run first, since initTodayTeaserList and the large-screen spacing call
     * both use todayTeaserList.
     */
    private void init() {
        windowUtil = new WindowUtil((Activity) getContext());
        dpPixelUtil = new DpPixelUtil(getContext());

        initLayout();
        initTodayTeaserList();
        initDataLoadingManager();
        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(getContext(), todayTeaserList.getRecyclerView());
    }

    private void initLayout() {
        todayTeaserList = findViewById(R.id.todayTeaserList);
    }

    private void initTodayTeaserList() {
        // The top padding is twice the toolbar height plus 16dp in pixels. With a 150px toolbar,
        // the list starts 300px plus that 16dp value down.
        int topPadding = 2 * windowUtil.getNavigationToolbarHeightInPx();
        todayTeaserList.setListTopPadding(topPadding + dpPixelUtil.dpToPx(16));
        todayTeaserList.setOnClickListener(new TeaserListView.OnClickListener() {
            @Override
            public void onClick(TeaserBase teaser) {
                DocumentUtil.openSophoraDocument(getContext(), teaser, true, WandaLevel2.RADIO);
            }
        });
    }

    private void initDataLoadingManager() {
        // The colours use the station selected at construction time, not a station passed later to
        // setStation. The final lambda lets the manager trigger reload().
        int linkColor = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
        dataLoadingManager = new DataLoadingManager(getContext(), this, linkColor, R.color.textPrimary, R.color.background, () -> {
            reload();
        });
    }

    @Override
    public void setStation(Station station) {
        // A station with the same id as the current one causes no reload. On the first call the
        // field is null, so the load always goes ahead. The argument must be non-null, because its
        // id is read.
        if (this.station != null && station.getId().equals(this.station.getId())) {
            return;
        }
        this.station = station;
        this.todayTeaserList.setStation(station);
        reload();
    }

    @Override
    public void reload() {
        // Each call starts a new task. The task reads station while it runs, so setStation must
        // already have been called.
        new LoadTodayTeaserListTask().execute();
    }

    @Override
    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    @Override
    public String getPageTitle() {
        // Until a station is set, the title falls back to a fixed string.
        if (station != null) {
            return station.getTodayTabTitle();
        }
        return "Highlights";
    }

    @Override
    public void trackPI() {
        ((MyApplication) ((Activity) getContext()).getApplication()).getTracking()
                .trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "Today", null, "index");
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_today;
    }

    @Override
    public void releaseRessources() {
        /* Nothing to do here */
    }

    /**
     * Fetches the groups in doInBackgroundImpl and renders them in onSuccess.
     * getDataReloadableManager gives the base task the same manager that getDataLoadingManager
     * returns.
     */
    class LoadTodayTeaserListTask extends BaseAsyncTask<Void, Void, List<TeaserGroup>> {

        @Override
        protected List<TeaserGroup> doInBackgroundImpl(Void unused) throws Exception {
            return TodayApi.getTodayTeasers(getContext(), station.getId());
        }

        @Override
        protected void onSuccess(List<TeaserGroup> teaserGroups) {
            todayTeaserList.updateView(teaserGroups, true);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }
    }
}
