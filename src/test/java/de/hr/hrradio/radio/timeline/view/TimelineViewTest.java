/*
 * Runs the app from launch through onboarding and inspects the first pager page's timeline. The
 * programme rows must fall in start time, the live programme must come first, and only the row
 * just below it may hold a future track. The test then taps tracks of each kind and checks the
 * toast text or the audio connector's running and live flags. Last, it taps the live programme's
 * card and expects a DocumentWebActivity opened with that programme's webview url. The helpers
 * read the list field, which the test sets before any tap.
 */
package de.hr.hrradio.radio.timeline.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioServiceUiConnector;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;

/** The "Live" page from the start: programmes with their tracks, and taps on tracks and programmes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
public class TimelineViewTest {

    /**
     * Created inside the test and shut down after each one, so every test gets its own backend and
     * device.
     */
    private AppHost host;
    private RecyclerView list;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void liveTimelineShowsProgrammesWithTracksAndAnswersTaps() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        RootActivity activity = host.launch(RootActivity.class);
        // Waits for the startup data to load before onboarding is passed.
        host.waitSeconds(4);
        host.passOnboarding();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The timeline is the RecyclerView inside the pager's first child.
        list = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recyclerView);
        List<RadioTimelineWrapper> rows = ((TimelineAdapter) list.getAdapter()).getRadioTimelineWrappers();

        // The live programme on top, the next track above the one on air, programmes newest first.
        RadioProgramTeaser live = rows.get(0).getRadioProgramTeaser();
        assertTrue(live.isLive());
        assertEquals(Track.State.FUTURE, rows.get(1).getRadioTrack().getState());
        // Starting at Long.MAX_VALUE lets the first programme pass the strict less-than check.
        long lastStart = Long.MAX_VALUE;
        for (int i = 0; i < rows.size(); i++) {
            Track track = rows.get(i).getRadioTrack();
            // A row with no track is a programme row. Because the check is strict, two programmes
            // with the same start time fail.
            if (track == null) {
                assertTrue(rows.get(i).getRadioProgramTeaser().getStartingMs() < lastStart);
                lastStart = rows.get(i).getRadioProgramTeaser().getStartingMs();
            } else {
                // Only row 1 may be FUTURE. A future track at row 3, or a present track at row 1,
                // fails this check.
                assertEquals(i == 1, track.getState() == Track.State.FUTURE);
            }
        }

        // A future track and a past music track each give a toast and nothing else. A jumpable
        // past track starts non-live playback, and the present track switches to live.
        tapTrack(t -> t.getState() == Track.State.FUTURE);
        assertEquals("Zukünftige Titel können nicht angesprungen werden", ShadowToast.getTextOfLatestToast());
        tapTrack(t -> t.getState() == Track.State.PAST && t.getType() == Track.Type.MUSIC);
        assertEquals("Aus rechtlichen Gründen können Musiktitel nicht direkt angesprungen werden", ShadowToast.getTextOfLatestToast());
        AudioServiceUiConnector connector = ((MyApplication) activity.getApplication())
                .getAudioPlaybackController().getAudioServiceUiConnector();
        tapTrack(t -> t.getState() == Track.State.PAST && t.isJumpable());
        // Gives playback time to start before the connector's flags are read.
        host.waitSeconds(5);
        assertTrue(connector.isRunning());
        assertFalse(connector.isLive());
        tapTrack(t -> t.getState() == Track.State.PRESENT);
        host.waitSeconds(5);
        assertTrue(connector.isRunning());
        assertTrue(connector.isLive());

        // Row 0 is the live programme checked at the top.
        tapRow(0);
        assertTrue(host.top() instanceof DocumentWebActivity);
        assertEquals(live.getWebviewUrl(), host.top().getIntent().getStringExtra("url"));
    }

    /** Taps the first track row that matches; found again after scrolling, as rows may move on a push. */
    private void tapTrack(Predicate<Track> match) {
        // Scrolling first lays the row out, because findViewHolderForAdapterPosition returns null
        // for a position that has no view.
        list.scrollToPosition(find(match));
        host.waitSeconds(0.3);
        tap(find(match));
    }

    /**
     * Skips programme rows through the null track check and returns the first match in list order.
     * If no row matches, it throws AssertionError, which fails the test.
     */
    private int find(Predicate<Track> match) {
        List<RadioTimelineWrapper> rows = ((TimelineAdapter) list.getAdapter()).getRadioTimelineWrappers();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getRadioTrack() != null && match.test(rows.get(i).getRadioTrack())) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Taps the card of a row as a finger would, after scrolling it into view. */
    private void tapRow(int position) {
        list.scrollToPosition(position);
        host.waitSeconds(0.3);
        tap(position);
    }

    private void tap(int position) {
        // The click goes to the row's cardView child, since the card carries the click handler
        // being tested.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
        // Lets the click's toast, playback or activity start settle before the caller checks.
        host.waitSeconds(0.3);
    }
}
