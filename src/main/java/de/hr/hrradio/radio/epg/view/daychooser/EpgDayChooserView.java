/*
 * Horizontal day picker spanning six days before today to six days after, backed by EpgDayAdapter.
 * init builds the day list before any station is known, so the rows first refresh when setStation
 * is called. setStation also scrolls today into the middle of the view. The list is reset to its
 * start and then scrolled by a computed offset after a short delay. Day taps reach the listener
 * passed through setOnDayChangeListener.
 */
package de.hr.hrradio.radio.epg.view.daychooser;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.NestedRecyclerView;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EpgDayChooserView extends LayoutRessourceView {
    private NestedRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EpgDayAdapter epgDayAdapter;
    private boolean isCentering = false;

    /**
     * With 6 the list holds 13 days, and today sits at index 6.
     */
    private final int numberOfExtraDays = 6;
    private DpPixelUtil dpPixelUtil;
    private int edgePadding = 0;

    public EpgDayChooserView(Context context) {
        super(context);
        init();
    }

    public EpgDayChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgDayChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        // 25 dp of side padding on the list, which also enters the centering offset below.
        edgePadding = dpPixelUtil.dpToPx(25);

        initLayout();
        initRecyclerView();
        epgDayAdapter.setDays(createDays());
    }

    private List<Date> createDays() {
        final List<Date> days = new ArrayList<>();
        for (int i = -numberOfExtraDays; i <= numberOfExtraDays; i++) {
            // Each day is the current moment shifted by i days and keeps the current time of day;
            // for example, i = -6 gives six days ago at the same clock time.
            final Calendar dateToAdd = GregorianCalendar.getInstance();
            dateToAdd.add(Calendar.DATE, i);

            days.add(dateToAdd.getTime());
        }
        return days;
    }

    private void initLayout() {
        recyclerView = findViewById(R.id.dayRecyclerView);
    }

    private void initRecyclerView() {
        recyclerView.setPadding(edgePadding, 0, edgePadding, 0);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        epgDayAdapter = new EpgDayAdapter();
        recyclerView.setAdapter(epgDayAdapter);
    }

    public void setOnDayChangeListener(EpgDayAdapter.OnDayChangeListener onDayChangeListener) {
        epgDayAdapter.setOnDayChangeListener(onDayChangeListener);
    }

    public void setStation(Station station) {
        epgDayAdapter.setStation(station);
        centerTodayInScrollArea();
    }

    public void centerTodayInScrollArea() {
        // While a centering run is pending, further calls are ignored; the flag is reset only
        // inside the delayed runnable.
        if (!isCentering) {
            isCentering = true;
            final int elementPosition = 0;
            // Jumping to the first item makes the later scrollBy offset count from the start of
            // the list.
            layoutManager.scrollToPosition(elementPosition);

            // Runs 100 ms later; the offset depends on the list being at its start and on
            // getWidth.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scroll so that today's item (after the extra past days) sits in the middle of the view
                    final int itemWidth = dpPixelUtil.dpToPx(50);
                    final int itemMargin = dpPixelUtil.dpToPx(6);
                    // Left edge of today's item. At a density of 1 this is 25 + 6 × (50 + 12) + 6
                    // = 403 px.
                    double centeredX = edgePadding + numberOfExtraDays * (itemWidth + (2 * itemMargin)) + itemMargin;
                    // Continuing the example with a 360 px view and no padding: 403 − 180 + 25 =
                    // 248 px of scrolling, which puts today's centre at x = 180. The term
                    // itemWidth / 2 uses integer division.
                    centeredX = centeredX - (((float) getWidth() - (getPaddingLeft() + getPaddingRight())) / 2) + (itemWidth / 2);

                    // The cast to int truncates any fractional part of the offset.
                    recyclerView.scrollBy((int) centeredX, 0);
                    isCentering = false;
                }
            }, 100);
        }
    }

    public void setParentViewPager(DisableableViewPager disableableViewPager) {
        // Hands the pager on to the nested day list.
        recyclerView.setParentViewPager(disableableViewPager);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_epg_day_chooser;
    }
}
