/*
 * Drives the app through its screens in Robolectric and checks the page impressions that the Piano
 * SDK lists as sent. Each test first calls start, which records the size of the SDK's sent-event
 * list, launches RootActivity and waits for the consent screen, so sent() sees only the events
 * that follow. Sent events are compared as property maps built by impression(), and SDK
 * initialisation is counted from its log lines. The dial helpers find the shown mini player and
 * swipe across the opened dial to change the station.
 */
package de.hr.hrradio.commons.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.programdial.view.ProgramDial;
import io.piano.android.analytics.PianoAnalytics;
import io.piano.android.analytics.model.Event;
import io.piano.android.analytics.model.Property;

/** Page impressions from the app's screens to the Piano SDK, gated by the user's consent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
public class TrackingTest {

    private AppHost host;
    private RootActivity activity;
    /**
     * Size of the SDK's sent-event list when start ran; sent() skips that many entries.
     */
    private int sentBefore;

    @After
    public void tearDown() {
        // Every test must call start before this runs, because host is assigned only there.
        host.shutdown();
    }

    @Test
    public void withConsentTabsBigPlayerAndDialSwitchReachPiano() throws Exception {
        start();
        host.passOnboarding();
        host.tap("navigation_news");
        host.tap("navigation_more");
        host.tap("navigation_home");
        // Towards the middle of the six stations, and back.
        int direction = RadioStationManager.getInstance().getSelectedStationIndex() < 3 ? 1 : -1;
        // from is read before the turn and to after it; turning back by -direction returns to the
        // starting station before the big player is opened.
        String from = RadioStationManager.getInstance().getSelectedStation().getTitle();
        turnDial(direction);
        String to = RadioStationManager.getInstance().getSelectedStation().getTitle();
        turnDial(-direction);
        // Fails if the swipe did not change the station, which would leave the dial impression
        // below untested.
        assertNotEquals(from, to);
        tapAt(miniPlayer());

        // Other impressions are also sent, such as the home tab and the turn back, so the checks
        // use contains rather than equality, with the whole list as the failure message.
        List<Map<String, String>> sent = sent();
        assertTrue(sent.toString(), sent.contains(impression("index", "News", "News", null)));
        assertTrue(sent.toString(), sent.contains(impression("index", "Mehr", "Mehr", null)));
        // The dial impression names the page by both titles joined with an arrow: a turn from
        // station A to B gives page A->B with page_chapter2 B.
        assertTrue(sent.toString(), sent.contains(impression(from + "->" + to, "Radio", "Dial", to)));
        assertTrue(sent.toString(), sent.contains(impression("BigPlayer", "Radio", "BigPlayer", null)));
    }

    @Test
    public void beforeConsentTheSdkIsNotInitialisedAndNothingIsSent() throws Exception {
        start();
        // The one-second wait leaves time for any early init or send to appear before the zero
        // checks.
        host.waitSeconds(1);
        assertEquals(0, initCount());
        assertEquals(List.of(), sent());

        host.passOnboarding();
        // Accepting during onboarding initialises the SDK exactly once.
        assertEquals(1, initCount());
        host.tap("navigation_news");
        // Equality rather than contains: the News impression must be the only event, so nothing
        // from before the consent is sent afterwards.
        assertEquals(List.of(impression("index", "News", "News", null)), sent());
    }

    @Test
    public void switchedOffInMoreTabTheChoiceIsStoredAndTheSessionEnds() throws Exception {
        start();
        host.passOnboarding();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.app);
        host.tap("navigation_more");
        host.tap("Nutzungsanalyse");
        // The default true makes this fail when the key is missing, so it proves that false was
        // stored.
        assertFalse(preferences.getBoolean("tracking.userAccepted", true));
        int count = sent().size();
        host.tap("navigation_news");
        host.tap("navigation_more");
        // While tracking is off, leaving the tab and coming back adds no event.
        assertEquals(count, sent().size());

        host.tap("Nutzungsanalyse");
        // The default false means only a stored true passes.
        assertTrue(preferences.getBoolean("tracking.userAccepted", false));
        host.tap("navigation_news");
        // The ended session is started anew for the next impression.
        assertEquals(2, initCount());
        // Exactly one new event, the News impression sent after tracking was switched on again.
        assertEquals(count + 1, sent().size());
    }

    private void start() throws Exception {
        // Read before the launch so that impressions from the launch itself are counted in sent().
        sentBefore = PianoAnalytics.getSentEvents().size();
        host = new AppHost().startBackend().prepareDevice();
        activity = host.launch(RootActivity.class);
        host.waitUntil(() -> host.find("Akzeptieren und weiter") != null, 10);
    }

    private static long initCount() {
        // Relies on Robolectric's ShadowLog capturing the SDK's log calls under the tag
        // PianoAnalytics, and counts only messages that start with init.
        return ShadowLog.getLogsForTag("PianoAnalytics").stream().filter(log -> log.msg.startsWith("init")).count();
    }

    /** The events sent since the start, each as its properties. */
    private List<Map<String, String>> sent() {
        List<Event> events = PianoAnalytics.getSentEvents();
        List<Map<String, String>> sent = new ArrayList<>();
        for (Event event : events.subList(sentBefore, events.size())) {
            // Every sent event must be a page display, and any other name fails the test here.
            assertEquals("page.display", event.getName());
            Map<String, String> properties = new HashMap<>();
            for (Property property : event.getProperties()) {
                // Keyed by the property name's key; a repeated name keeps only its last value.
                properties.put(property.getName().getKey(), property.getValue());
            }
            sent.add(properties);
        }
        return sent;
    }

    private static Map<String, String> impression(String page, String level2, String chapter1, String chapter2) {
        // Map.of is immutable and rejects null values, so it is copied into a HashMap; a null
        // chapter2 leaves page_chapter2 out, so the map matches only events without it.
        Map<String, String> properties = new HashMap<>(Map.of("page", page, "site_level2", level2, "page_chapter1", chapter1));
        if (chapter2 != null) {
            properties.put("page_chapter2", chapter2);
        }
        return properties;
    }

    /** The mini player: the dial's one shown player with a size. */
    private View miniPlayer() {
        // shown returns the first laid-out station logo in the dial container; the loop then
        // climbs the parents to the direct child of ProgramDial.
        View logo = shown(activity.findViewById(R.id.programDialContainer), R.id.stationLogo);
        while (!(logo.getParent() instanceof ProgramDial)) {
            logo = (View) logo.getParent();
        }
        return logo;
    }

    /** Opens the dial by the mini player's logo and turns it by one station: 1 the next, -1 the previous. */
    private void turnDial(int direction) {
        tapAt(shown(miniPlayer(), R.id.stationLogo));
        // Gives the dial time to open before its position and size are read.
        host.waitSeconds(1);
        View dial = (View) miniPlayer().getParent();
        int[] at = new int[2];
        dial.getLocationInWindow(at);
        float middle = at[0] + dial.getWidth() / 2f;
        // The swipe runs through the dial's centre column, a quarter of its width above its bottom
        // edge; for a 1000 by 600 px dial at 0,0, middle is 500 and y is 600 - 250 = 350.
        float y = at[1] + dial.getHeight() - dial.getWidth() / 4f;
        // Right to left turns to the next station, left to right to the previous one.
        float step = dial.getWidth() * 0.075f * direction;
        // For the same dial, step is 75 px, so direction 1 swipes from 575 to 425.
        host.swipe(middle + step, y, middle - step, y);
        host.waitSeconds(1);
    }

    private static View shown(View view, int id) {
        // Depth first, with a parent before its children and the first match winning; a view
        // counts only if it is shown with a width above zero, and null is returned when nothing
        // matches.
        if (view.getId() == id && view.isShown() && view.getWidth() > 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tapAt(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Start and end are the same point at the view's centre, so the swipe acts as a tap there.
        host.swipe(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }
}
