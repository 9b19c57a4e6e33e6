package de.hr.hrradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.programdial.view.MiniPlayerView;
import de.hr.hrradio.radio.epg.view.EpgAdapter;

/** The radio tab's pages from the start: station change, pull-to-refresh, reload of stale pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioFragmentTest {

    private AppHost host;
    private ViewPager pager;
    /**
     * The pages are taken from the adapter once after start and read by position.
     */
    private final PageItem[] pages = new PageItem[3];

    @After
    public void tearDown() {
        // The next start begins with the first station again, as a new process would.
        RadioStationManager.getInstance().setSelectedStationIndex(0);
        host.shutdown();
        // Real drawing is a static Robolectric switch, so it is turned off again for the tests
        // that follow.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void stationChangeReloadsThePagesAndShowsTheFirst() throws Exception {
        RootActivity activity = start();
        long[] loaded = loadedAt();

        // Open the dial at the mini player's logo and turn the next station to the top.
        ViewGroup dial = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.programDialContainer)).getChildAt(0);
        dial.findViewById(R.id.stationLogo).performClick();
        host.waitSeconds(1);
        float[] from = centre(dial, Station.StationID.HR2);
        float[] to = centre(dial, Station.StationID.HR1);
        // Dragging hr2's dot onto hr1's spot at the top selects hr2. hr1 starts there because
        // tearDown resets the selection to index 0.
        host.swipe(from[0], from[1], to[0], to[1]);
        host.waitSeconds(3);

        assertEquals(Station.StationID.HR2, RadioStationManager.getInstance().getSelectedStation().getId());
        assertEquals(0, pager.getCurrentItem());
        // The third tab's title belongs to hr2, padding spaces included.
        assertEquals(" Entdecken ", ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
        long[] reloaded = loadedAt();
        for (int i = 0; i < 3; i++) {
            // Strictly later: every page must have reloaded, not only the shown one.
            assertTrue("page " + i, reloaded[i] > loaded[i]);
        }
    }

    @Test
    public void pullToRefreshReloadsTheShownPageAndResumeReloadsStalePages() throws Exception {
        // Android draws every frame; the pull-to-refresh spinner asks for the reload only when its
        // animation ends while drawn, so this test needs Robolectric's real drawing (as the start).
        ShadowView.setUseRealDrawTraversals(true);
        start();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        // The date tab is labelled "dd.MM", so yesterday is picked on the Programm page before
        // going back to Live.
        host.tap(new SimpleDateFormat("dd.MM").format(calendar.getTime()));
        host.waitSeconds(2);
        host.tap(" Live ");
        host.waitSeconds(1);
        long[] loaded = loadedAt();

        // A drag from near the top of the 800dp screen to its bottom pulls to refresh the shown
        // Live page.
        host.swipe(200, 120, 200, 790);
        host.waitSeconds(2);
        assertTrue(loadedAt()[0] > loaded[0]);
        // Pull-to-refresh leaves the other pages untouched.
        assertEquals(loaded[1], loadedAt()[1]);

        // On resume a page whose data is older than 15 minutes reloads (the chosen day), a younger one not.
        long now = System.currentTimeMillis();
        // The 15-minute limit lies between these two: 16 minutes old is stale, 14 minutes is not.
        page(1).getDataLoadingManager().setInitializingTimestamp(now - 16 * 60_000L);
        page(2).getDataLoadingManager().setInitializingTimestamp(now - 14 * 60_000L);
        host.activities.get(0).pause().resume();
        host.waitSeconds(2);
        // At or after now proves page 1 reloaded on resume.
        assertTrue(loadedAt()[1] >= now);
        // Page 2 keeps exactly the timestamp it was given, so it did not reload.
        assertEquals(now - 14 * 60_000L, loadedAt()[2]);
        EpgAdapter programmes = (EpgAdapter) ((RecyclerView) ((View) page(1)).findViewById(R.id.recyclerView)).getAdapter();
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        // The reload keeps the chosen day: every programme on page 1 starts yesterday.
        for (RadioProgramTeaser programme : programmes.getRadioProgramTeasers()) {
            assertEquals(yesterday, new SimpleDateFormat("yyyy-MM-dd").format(new Date(programme.getStartingMs())));
        }
    }

    @Test
    public void aViewMadeAgainHasItsThreePagesAndOneStationListener() throws Exception {
        RootActivity activity = start();
        int listeners = AppHost.stationListeners();

        // Detached and attached again, the fragment makes its view anew.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment radio = fragments.findFragmentByTag(RadioFragment.class.getName());
        fragments.beginTransaction().detach(radio).commitNow();
        fragments.beginTransaction().attach(radio).commitNow();
        host.waitSeconds(2);

        // The new view again has all three pages.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(listeners, AppHost.stationListeners());
    }

    private RootActivity start() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        RootActivity activity = host.launch(RootActivity.class);
        host.waitSeconds(3);
        host.passOnboarding();
        pager = activity.findViewById(R.id.viewPager);
        host.tap(" Programm ");
        // The pages are kept by the fragment; the pager holds only the shown one and its neighbours.
        for (int i = 0; i < 3; i++) {
            // Read from the adapter and not from the pager, so the pages off screen are reached
            // too.
            pages[i] = (PageItem) ((ExtendedPagerAdapter<?>) pager.getAdapter()).getView(i);
        }
        return activity;
    }

    private PageItem page(int position) {
        return pages[position];
    }

    /** When each page's data was last loaded. */
    private long[] loadedAt() {
        long[] times = new long[3];
        for (int i = 0; i < 3; i++) {
            // The initializing timestamp marks each page's last load.
            times[i] = page(i).getDataLoadingManager().getInitializingTimestamp();
        }
        return times;
    }

    /** The centre of a station's dot on the opened dial, in window coordinates. */
    private static float[] centre(ViewGroup dial, Station.StationID station) {
        for (int i = 0; i < dial.getChildCount(); i++) {
            View dot = dial.getChildAt(i);
            // The dial's station dots are its MiniPlayerView children, matched here by station ID.
            if (dot instanceof MiniPlayerView && ((MiniPlayerView) dot).getStation().getId() == station) {
                int[] location = new int[2];
                dot.getLocationInWindow(location);
                return new float[] {location[0] + dot.getWidth() / 2f, location[1] + dot.getHeight() / 2f};
            }
        }
        // Fails the test when the dial has no dot for the station.
        throw new AssertionError("no dot " + station);
    }
}
