/*
 * Hosts the teaser list in a vertical RecyclerView, passes incoming teaser groups to a
 * TeaserListAdapter, and acts as a Scrollable screen that can jump to the top. A
 * ToolbarScrollHandler links the activity's toolbar container to the list's scrolling. The station
 * given to setStation is kept here and handed to the adapter on each updateView. A station must
 * therefore be set before updateView whenever the data contains a big teaser, since big cards read
 * its link color.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.Scrollable;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;

import java.util.List;

public class TeaserListView extends LayoutRessourceView implements Scrollable {

    private ScrollDetectableRecyclerView recyclerView;
    private FrameLayout contentContainer;
    private DpPixelUtil dpPixelUtil;
    private ToolbarScrollHandler toolbarScrollHandler;
    private Station station;

    private TeaserListAdapter teaserListAdapter;

    public TeaserListView(Context context) {
        super(context);
        init();
    }

    public TeaserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeaserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initLayout has to run first, because the other two steps use the views it looks up.
     */
    private void init() {
        this.dpPixelUtil = new DpPixelUtil(getContext());

        initLayout();
        initRecyclerView();
        initToolbarScrollHandler();
    }

    private void initLayout() {
        contentContainer = findViewById(R.id.contentContainer);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initRecyclerView() {
        // Only the bottom is padded here; setListTopPadding later changes just the top edge and
        // keeps this value.
        recyclerView.setPadding(0, 0, 0, dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Created without a fallback image; setStation supplies one from the selected station.
        teaserListAdapter = new TeaserListAdapter(getContext());
        recyclerView.setAdapter(teaserListAdapter);
    }

    private void initToolbarScrollHandler() {
        // The view's context must be a RootActivity, or this cast throws while the view is being
        // constructed.
        toolbarScrollHandler = new ToolbarScrollHandler(getContext(), ((RootActivity) getContext()).getToolbarContainer(), recyclerView);
    }


    @Override
    protected int getLayoutRessource() {
        return R.layout.view_teaser_list;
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
    public void jumpToTop() {
        recyclerView.scrollToTop();
    }

    public void updateView(List<TeaserGroup> teaserGroups, boolean showFirstTeaserAsBigTeaser) {
        // The adapter receives the station stored by setStation, which is still null if none was
        // set. New data always starts at the top of the list.
        teaserListAdapter.setData(teaserGroups, station, showFirstTeaserAsBigTeaser);

        recyclerView.scrollToTop();
    }

    public void setStation(Station selectedStation) {
        // Work happens only for the first station or for one with a different id, so re-selecting
        // the same station keeps the scroll position and the toolbar state. The new fallback image
        // reaches rows bound after this call; rows already bound keep theirs until they are
        // rebound.
        if(station == null || !selectedStation.getId().equals(station.getId())) {
            this.station = selectedStation;
            teaserListAdapter.setFallbackTeaserImgResId(selectedStation.getProgramFallbackImageResId());

            recyclerView.scrollToTop();
            toolbarScrollHandler.showToolbar();
        }
    }

    public int getListTopPadding() {
        return recyclerView.getPaddingTop();
    }

    public void setListTopPadding(int val) {
        recyclerView.setPadding(recyclerView.getPaddingLeft(), val, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    public interface OnClickListener {
        void onClick(TeaserBase teaserBase);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        teaserListAdapter.setOnClickListener(onClickListener);
    }

    public ScrollDetectableRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
