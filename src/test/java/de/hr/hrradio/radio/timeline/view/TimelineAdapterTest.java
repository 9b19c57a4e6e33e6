/*
 * Checks that a push with the same row order updates the timeline adapter's list in place. The
 * shown list holds a programme row followed by tracks f, e and d, and the pushed list puts a new
 * track g on top and moves each track's state one step. An observer records each insert, change
 * and removal the adapter reports. The test then checks that the adapter keeps the same list
 * object, that it sends exactly one insert and three change events, and that every slot now holds
 * the pushed wrapper.
 */
package de.hr.hrradio.radio.timeline.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;
import de.hr.hrradio.radio.timeline.util.TimelineWrapperUtil;

/** A push updates the shown timeline in place: new rows inserted, rows of the same track rebound. */
@RunWith(RobolectricTestRunner.class)
public class TimelineAdapterTest {

    @Test
    public void pushUpdatesTheTimelineInPlace() throws Exception {
        // The programme row comes from a teaser read from JSON, with type "hr-epg-nt:program", id
        // "p" and start time 0.
        RadioTimelineWrapper programme = new RadioTimelineWrapper(new RadioProgramTeaser(new JSONObject()
                .put("jcr:primaryType", "hr-epg-nt:program").put("sophora:id", "p").put("startingMsUtc", 0)));
        // This is a mutable ArrayList because the adapter must edit this same object, which the
        // assertSame on getRadioTimelineWrappers checks later.
        List<RadioTimelineWrapper> shown = new ArrayList<>(Arrays.asList(programme,
                row("f", 300, Track.State.FUTURE), row("e", 200, Track.State.PRESENT), row("d", 100, Track.State.LAST)));
        TimelineAdapter adapter = new TimelineAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setRadioTimelineWrapper(shown, RadioStationManager.getInstance().getSelectedStation());
        List<String> events = new ArrayList<>();
        // Only inserts, changes and removals are recorded, and the count argument is ignored, so
        // one event can stand for a whole range.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("changed " + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start);
            }
        });

        // f is on air now: g is new and goes on top, f, e and d change state in their rows.
        List<RadioTimelineWrapper> pushed = Arrays.asList(programme, row("g", 400, Track.State.FUTURE),
                row("f", 300, Track.State.PRESENT), row("e", 200, Track.State.LAST), row("d", 100, Track.State.PAST));
        // The push counts as unchanged order, so the test covers the in-place path and not a full
        // reload.
        assertFalse(TimelineWrapperUtil.hasOrderChanged(pushed, shown));
        adapter.syncRadioTimelineWrappers(pushed);

        assertSame(shown, adapter.getRadioTimelineWrappers());
        // Trace: g is new at position 1, so there is one insert; f, e and d now sit at 2, 3 and 4
        // with new states, so there are three changes; the programme at 0 has no event and nothing
        // is removed.
        assertEquals("[inserted 1, changed 2, changed 3, changed 4]", events.toString());
        // Identity is checked, not equality, so each of the first five slots must hold the pushed
        // wrapper itself.
        for (int i = 0; i < pushed.size(); i++) {
            assertSame(pushed.get(i), shown.get(i));
        }
    }

    /**
     * Builds a MUSIC track that lasts 100 from its start. With starts 100, 200, 300 and 400, the
     * tracks follow each other with no gap.
     */
    private static RadioTimelineWrapper row(String id, long start, Track.State state) {
        Track track = new Track(id, Track.Type.MUSIC);
        track.setStart(start);
        track.setEnd(start + 100);
        track.setState(state);
        return new RadioTimelineWrapper(track);
    }
}
