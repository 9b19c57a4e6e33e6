/*
 * Shows the program timeline for one radio station, built from its program guide entries and the
 * playback controller's current track data. setStation or reload clears the adapter and starts
 * LoadEpgTask, which fetches the guide into a shared field off the UI thread. handleData merges
 * that list with the grouped tracks through TimelineBuilder and passes the result to
 * updateTimeline, which resets or syncs the adapter. A listener on the playback controller
 * repaints the active track after player state changes, rebuilds on track changes and scrolls back
 * to the top on a return to live. releaseRessources must be called to remove that listener.
 */
package de.hr.hrradio.radio.timeline.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController.AudioPlaybackListener;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice.State;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.radio.epg.model.api.EpgApi;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;
import de.hr.hrradio.radio.timeline.util.TimelineWrapperUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineView extends LayoutRessourceView
        implements InjectableView, PageItem {

    private final DpPixelUtil dpPixelUtil;
    private final WindowUtil windowUtil;

    private DataLoadingManager dataLoadingManager;
    private FrameLayout contentContainer;
    private ScrollDetectableRecyclerView recyclerView;
    private LinearLayoutManager recyclerViewLayoutManager;
    private TimelineAdapter timelineAdapter;

    /**
     * Written by LoadEpgTask's background step and read by onTracksChanged; until the first load
     * succeeds it is null, so track changes are ignored by handleData's null check.
     */
    private List<RadioProgramTeaser> radioProgramTeasers;

    private Station station;

    private AudioPlaybackController audioPlaybackController;
    private AudioPlaybackListener audioPlaybackListener;
    /**
     * Holds the state from the previous callback, so only a change of state can trigger a repaint;
     * it is updated even when no repaint is scheduled.
     */
    private State lastPlayerState;
    /**
     * At most one refresh is pending, because each new one cancels the old; updateTimeline also
     * cancels it, since the captured index may point to a different row after the list changes.
     */
    private Timer notifyActiveTrackChangeTimer;

    private TimelineBuilder timelineBuilder;
    private ToolbarScrollHandler toolbarScrollHandler;

    public TimelineView(Context context) {
        super(context);

        dpPixelUtil = new DpPixelUtil(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException; init and
        // several callbacks rely on the same cast.
        windowUtil = new WindowUtil((Activity) context);

        // Runs after both utilities are assigned, because initRecyclerView uses them for padding.
        init();
    }

    @Override
    public void releaseRessources() {
        // Unregisters so the controller stops calling into a discarded view; the guard covers a
        // view whose listener was never created.
        if (audioPlaybackListener != null) {
            audioPlaybackController.removeListener(audioPlaybackListener);
        }
    }

    private void init() {
        audioPlaybackController = ((MyApplication) ((Activity) getContext()).getApplication()).getAudioPlaybackController();

        int highlightColorRes = RadioStationManager.getInstance().getSelectedStationLinkColorResId();

        // reload is handed to the manager as its callback.
        dataLoadingManager = new DataLoadingManager(getContext(), this, highlightColorRes, R.color.textPrimary, R.color.background, () -> reload());

        timelineBuilder = new TimelineBuilder();

        // Views are looked up first because every later step uses recyclerView; the listener is
        // registered last, so no callback can arrive before the adapter and toolbar handler exist.
        initLayout();
        initRecyclerView();
        initToolbarScrollHandler();
        initAudioPlaybackControllerListener();

        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(getContext(), recyclerView);
    }

    private void initLayout() {
        contentContainer = findViewById(R.id.contentContainer);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initRecyclerView() {
        // For example, a toolbar height of 168 px gives 336 px of top padding.
        int topPadding = windowUtil.getNavigationToolbarHeightInPx() * 2;
        int bottomPadding = dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP);
        recyclerView.setPadding(0, topPadding, 0, bottomPadding);

        recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        timelineAdapter = new TimelineAdapter(getContext(), audioPlaybackController);
        recyclerView.setAdapter(timelineAdapter);
    }

    private void initToolbarScrollHandler() {
        toolbarScrollHandler = new ToolbarScrollHandler(
                getContext(),
                ((RootActivity) getContext()).getToolbarContainer(),
                recyclerView);
    }

    private void initAudioPlaybackControllerListener() {
        audioPlaybackListener = new AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(State state, long timeOffsetToLive, boolean isLive, Integer sleepTime) {
                TimelineView.this.onPlayerStateChanged(state);
            }

            @Override
            public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {
                TimelineView.this.onTracksChanged();
            }

            @Override
            public void backToLive() {
                TimelineView.this.onBackToLive();
            }
        };
        audioPlaybackController.addListener(audioPlaybackListener);
    }

    private void onPlayerStateChanged(State playerState) {
        // Null when the adapter has no active track, which suppresses any repaint.
        Integer activeTrackIndex = timelineAdapter.getActiveTrackIndex();
        if (isActiveTrackRerenderNecessary(activeTrackIndex, playerState)) {
            // refresh the active track item after a short delay, on the UI thread
            cancelNotifyActiveTrackChangeTimer();

            // TimerTask runs on the timer's own thread, so the adapter call is posted to the UI
            // thread as RecyclerView requires; with the 250 ms delay and the cancel above, rapid
            // state changes produce only one repaint.
            notifyActiveTrackChangeTimer = new Timer();
            notifyActiveTrackChangeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the index captured when the task was scheduled, not the
                            // adapter's index at run time.
                            timelineAdapter.notifyItemChanged(activeTrackIndex);
                        }
                    });
                }
            }, 250);
        }

        lastPlayerState = playerState;
    }

    private boolean isActiveTrackRerenderNecessary(Integer activeTrackIndex, State playerState) {
        if (activeTrackIndex != null) {
            // True only for a non-null index, a state that differs from the last one and a new
            // state of PLAYING, PAUSING or ENDING; e.g. PAUSING to PLAYING repaints, PLAYING to
            // PLAYING does not, and a change to any other state does not.
            if (lastPlayerState == null || lastPlayerState != playerState) {
                if (playerState == State.PLAYING ||
                        playerState == State.PAUSING ||
                        playerState == State.ENDING) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onTracksChanged() {
        TimeGroupedTracks groupedTracks = getGroupedTracks();
        if (groupedTracks != null) {
            // Passes false, so a guide with no live or upcoming entries triggers a full reload
            // instead of an update.
            handleData(radioProgramTeasers, groupedTracks, false);
        }
    }

    private void onBackToLive() {
        // Scrolls only when the current or first past title is off screen; for example, with rows
        // 3 to 7 visible and that title at 5, nothing moves.
        if (!isCurrentOrFirstPastTitleInViewport()) {
            recyclerView.scrollToTop();
            toolbarScrollHandler.showToolbar();
        }
    }

    private void cancelNotifyActiveTrackChangeTimer() {
        if (notifyActiveTrackChangeTimer != null) {
            notifyActiveTrackChangeTimer.cancel();
            notifyActiveTrackChangeTimer = null;
        }
    }

    @Override
    public void reload() {
        dataLoadingManager.showActivityIndicator();
        recyclerView.scrollToTop();
        toolbarScrollHandler.showToolbar();

        // Emptying the adapter makes the next updateTimeline take the full-reset branch.
        timelineAdapter.setRadioTimelineWrapper(Collections.emptyList(), station);

        new LoadEpgTask().execute();
    }

    class LoadEpgTask extends BaseAsyncTask<Void, Void, Void> {

        public LoadEpgTask() {
            super(false);
        }

        @Override
        protected Void doInBackgroundImpl(Void unused) throws Exception {
            // Runs off the UI thread and needs a station, so reload before setStation fails here;
            // the fetched list is reversed in place before any use.
            radioProgramTeasers = EpgApi.getEpg(getContext(), station.getId());
            Collections.reverse(radioProgramTeasers);

            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) {
            handleData(radioProgramTeasers, getGroupedTracks(), true);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }
    }

    private void handleData(List<RadioProgramTeaser> radioProgramTeasers, TimeGroupedTracks groupedTracks, boolean isInitial) {
        // Nothing happens until a station is set, the manager has finished initializing, and both
        // the guide and the track data are present.
        if (station != null && !dataLoadingManager.isInitializingInProgress() &&
                radioProgramTeasers != null && groupedTracks != null) {

            // dismiss indicators
            dataLoadingManager.dismissActivityIndicator();
            if (getContext() instanceof RootActivity) {
                ((RootActivity) getContext()).getSwipeRefreshLayout().dismissActivityIndicator();
            }

            // The stale-guide check applies only to later updates, so a freshly fetched list is
            // always shown rather than fetched again at once.
            if (isCompleteReloadNecessary(radioProgramTeasers) && !isInitial) {
                reload();
            } else {
                updateTimeline(radioProgramTeasers, groupedTracks);
            }
        }
    }

    private void updateTimeline(List<RadioProgramTeaser> radioProgramTeasers, TimeGroupedTracks groupedTracks) {
        List<RadioTimelineWrapper> newRadioTimelineWrappers = timelineBuilder.buildTimeline(radioProgramTeasers, groupedTracks);
        // If the rebuilt list equals the shown one, the adapter and any pending repaint are left
        // untouched.
        if (!isEquals(timelineAdapter.getRadioTimelineWrappers(), newRadioTimelineWrappers)) {
            cancelNotifyActiveTrackChangeTimer();

            // A full reset is used for a new station, an adapter that is still empty after reload,
            // or a changed order; otherwise the adapter syncs the existing rows.
            if (isStationChange() || timelineAdapter.getRadioTimelineWrappers().isEmpty() ||
                    TimelineWrapperUtil.hasOrderChanged(newRadioTimelineWrappers, timelineAdapter.getRadioTimelineWrappers())) {
                // full reset
                timelineAdapter.setRadioTimelineWrapper(newRadioTimelineWrappers, station);
            } else {
                // sync
                timelineAdapter.syncRadioTimelineWrappers(newRadioTimelineWrappers);
            }
        }
    }

    private boolean isStationChange() {
        // An adapter without a station counts as a station change.
        return timelineAdapter.getStation() == null || timelineAdapter.getStation().getId() != station.getId();
    }

    private boolean isCompleteReloadNecessary(List<RadioProgramTeaser> radioProgramTeasers) {
        for (RadioProgramTeaser radioProgramTeaser : radioProgramTeasers) {
            // Stops at the first entry that is live or starts now or later; for example, a
            // non-live entry that started an hour ago does not count. An empty list returns true.
            if (radioProgramTeaser.isLive() || radioProgramTeaser.getStartingMs() >= new Date().getTime()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setStation(Station station) {
        // Reselecting the current station by id is ignored, so it does not reload; the argument
        // must not be null.
        if (this.station != null && station.getId().equals(this.station.getId())) { // reselect
            return;
        }
        this.station = station;
        reload();
    }

    @Override
    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    private TimeGroupedTracks getGroupedTracks() {
        if (station != null) {
            return audioPlaybackController.getAudioServiceUiConnector().getCurrentTrackData(station.getId());
        }
        return null;
    }

    private boolean isCurrentOrFirstPastTitleInViewport() {
        int firstVisiblePosition = recyclerViewLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = recyclerViewLayoutManager.findLastVisibleItemPosition();
        Integer currentOrFirstPastTitleIndex = timelineAdapter.getCurrentOrFirstPastTitleIndex();

        // Both bounds are inclusive, and a null index means the title is treated as not visible.
        return currentOrFirstPastTitleIndex != null && firstVisiblePosition <= currentOrFirstPastTitleIndex
                && lastVisiblePosition >= currentOrFirstPastTitleIndex;
    }

    private boolean isEquals(List<RadioTimelineWrapper> wrappers, List<RadioTimelineWrapper> otherWrappers) {
        if (wrappers.size() != otherWrappers.size()) {
            return false;
        }
        for (int i = 0; i < wrappers.size(); i++) {
            // Compares pairwise in order, passing false to the wrappers' two-argument equals, so
            // lists of different length are never equal.
            if (!wrappers.get(i).equals(otherWrappers.get(i), false)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_timeline;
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
    public String getPageTitle() {
        return "Live";
    }

    @Override
    public void trackPI() {
        ((MyApplication) ((Activity) getContext()).getApplication()).getTracking().trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "Timeline", null, "index");
    }
}
