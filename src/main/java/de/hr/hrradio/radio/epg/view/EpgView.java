/*
 * Page that shows one station's program guide for a chosen day, with a day chooser above a
 * scrolling list. setStation, day selection and the DataLoadingManager's reload callback all go
 * through reload(Date), which starts a LoadEpgTask; the task fetches that day's teasers through
 * EpgApi and gives them to EpgAdapter on success. Scrolling the list passes deltas to two
 * ToolbarManagers, one for the app toolbar and one for the day chooser. A one-time layout listener
 * applies tablet spacing and paddings once sizes are known.
 */
package de.hr.hrradio.radio.epg.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.toolbar.ToolbarManager;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.DeltaScrollListener;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.radio.epg.model.api.EpgApi;
import de.hr.hrradio.radio.epg.view.daychooser.EpgDayAdapter;
import de.hr.hrradio.radio.epg.view.daychooser.EpgDayChooserView;

import java.util.Date;
import java.util.List;

public class EpgView extends LayoutRessourceView implements PageItem {

    private final DpPixelUtil dpPixelUtil;
    private final WindowUtil windowUtil;
    private final DisableableViewPager parentViewPager;

    private DataLoadingManager dataLoadingManager;

    private FrameLayout contentContainer;

    private ScrollDetectableRecyclerView recyclerView;

    private EpgAdapter epgAdapter;

    private LinearLayoutManager layoutManager;

    private EpgDayChooserView epgDayChooserView;

    private Station station;

    private Date selectedDay;

    private ToolbarManager epgDayChooserViewHandler;
    private ToolbarManager toolbarViewHandler;


    public EpgView(Context context, DisableableViewPager parentViewPager) {
        super(context);

        this.dpPixelUtil = new DpPixelUtil(context);
        // The context must be an Activity; initToolbarScrollHandlers also casts it to
        // RootActivity.
        this.windowUtil = new WindowUtil((Activity) context);
        this.parentViewPager = parentViewPager;

        // init runs only after the final fields are assigned, because the layout and scroll setup
        // use them.
        init();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_epg;
    }

    @Override
    public void releaseRessources() {
    }

    private void init() {
        final int colorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
        dataLoadingManager = new DataLoadingManager(getContext(), this,
                colorResId, R.color.textPrimary, R.color.background, () -> reload());
        initLayout();
        initRecyclerView();
        initEpgDayChooserView();
        initToolbarScrollHandlers();

        // Spacing needs measured toolbar and tab heights, so it waits for the first layout pass.
        // The listener removes itself so it runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                TabletSupportUtil.addSpaceForLargeScreen(getContext(), recyclerView);
                TabletSupportUtil.addSpaceForLargeScreen(getContext(), epgDayChooserView);

                adjustEpgViewSpacing();

                // Runs after the spacing is applied, so the day chooser centers today within its
                // final size.
                epgDayChooserView.centerTodayInScrollArea();
            }
        });
    }

    private void initLayout() {
        contentContainer = findViewById(R.id.contentContainer);
        recyclerView = findViewById(R.id.recyclerView);
        epgDayChooserView = findViewById(R.id.epgDayChooserView);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        epgAdapter = new EpgAdapter();
        recyclerView.setAdapter(epgAdapter);

        // The handlers used here are created later in init; this works because scroll callbacks
        // arrive only after init has finished.
        recyclerView.setDeltaScrollListener(new DeltaScrollListener() {
            @Override
            public void onScroll(int deltaY) {
                epgDayChooserViewHandler.handleScrollActivity(deltaY);
                toolbarViewHandler.handleScrollActivity(deltaY);
            }
        });
    }

    private void initEpgDayChooserView() {
        epgDayChooserView.setOnDayChangeListener(new EpgDayAdapter.OnDayChangeListener() {
            @Override
            public void onDayChange(Date date) {
                selectedDay = date;
                reload(date);
            }
        });

        epgDayChooserView.setParentViewPager(parentViewPager);
    }

    /**
     * The tab layout height is added only when the host is a RootActivity; otherwise just the
     * toolbar height counts.
     */
    private int getToolbarAndTabHeight() {
        int toolbarAndTabHeight = windowUtil.getNavigationToolbarHeightInPx();
        if (getContext() instanceof RootActivity) {
            toolbarAndTabHeight += ((RootActivity) getContext()).getTabLayout().getHeight();
        }
        return toolbarAndTabHeight;
    }

    private void initToolbarScrollHandlers() {
        toolbarViewHandler = new ToolbarManager(getContext(),
                ((RootActivity) getContext()).getToolbarContainer(), false);

        epgDayChooserViewHandler = new ToolbarManager(getContext(), epgDayChooserView, true);
    }

    private void adjustEpgViewSpacing() {
        // The list starts below the toolbar, the tabs and a 78 dp band for the day chooser. For
        // example, toolbar 168 + tabs 144 + 234 px (78 dp at density 3) gives 546 px.
        final int topPaddingPx = getToolbarAndTabHeight() + dpPixelUtil.dpToPx(78);
        final int bottomPaddingPx = dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP);

        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPaddingPx, recyclerView.getPaddingLeft(), bottomPaddingPx);

        // EpgDayChooserView unter die Leiste einordnen
        int topMarginPx = getToolbarAndTabHeight();
        ((FrameLayout.LayoutParams) epgDayChooserView.getLayoutParams()).topMargin = topMarginPx;
    }

    private void updateViewData(List<RadioProgramTeaser> radioProgramTeasers) {
        epgAdapter.setEpg(radioProgramTeasers, station);
    }

    @Override
    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        return dpPixelUtil.dpToPx(0);
    }

    @Override
    public void setStation(Station station) {
        // Selecting the station that is already shown does nothing, which avoids a second load and
        // keeps the chosen day.
        if ((this.station != null) && (station.getId().equals(this.station.getId()))) {
            // Station ist bereits gesetzt
            return;
        }
        this.station = station;
        epgDayChooserView.setStation(station);
        // Changing the station clears the chosen day, so reload falls back to today.
        selectedDay = null;
        reload();
    }

    @Override
    public String getPageTitle() {
        return "Programm";
    }

    @Override
    public void reload() {
        reload(selectedDay != null ? selectedDay : new Date());
    }

    private void reload(Date date) {
        // The load runs asynchronously; scrolling to the top and showing both bars happen right
        // away, before the data arrives.
        new LoadEpgTask().execute(date);

        recyclerView.scrollToTop();
        toolbarViewHandler.showToolbar();
        epgDayChooserViewHandler.showToolbar();
    }

    @Override
    public void trackPI() {
        ((MyApplication) ((Activity) getContext()).getApplication()).getTracking()
                .trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "EPG", null, "index");
    }

    class LoadEpgTask extends BaseAsyncTask<Date, Void, List<RadioProgramTeaser>> {

        @Override
        protected List<RadioProgramTeaser> doInBackgroundImpl(Date date) throws Exception {
            // Reads the station field when the task runs, so it uses whichever station is set at
            // that moment.
            return EpgApi.getEpgForDay(date, EpgView.this.getContext(), station.getId());
        }

        @Override
        protected void onSuccess(List<RadioProgramTeaser> radioProgramTeasers) {
            updateViewData(radioProgramTeasers);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }
    }

}
