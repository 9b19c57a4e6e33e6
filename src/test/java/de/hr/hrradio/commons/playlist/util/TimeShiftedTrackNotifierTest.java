/*
 * Checks in plain JUnit, without Robolectric, how TimeShiftedTrackNotifier sets track states and
 * picks the active track. A playlist built from second offsets around `now` goes to a notifier
 * with a 60 s stream delay. A listener collects every TimeGroupedTracks it sends, and the latest
 * one is inspected. An artificial delay is then set, and the test expects only the active track to
 * move. The queued event is cancelled in finally, whether the asserts pass or fail.
 */
package de.hr.hrradio.commons.playlist.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;

/** Track states follow the clock shifted by the stream delay, the active track the time-shift delay. */
public class TimeShiftedTrackNotifierTest {

    /**
     * One shared instant, so every track's start and end is set relative to the same time.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void statesFollowTheStreamDelayAndActiveTheTimeShift() {
        TimeGroupedTracks pushed = new TimeGroupedTracks();
        pushed.setChannel("HR3");
        // Timeline in seconds from now: a -600..-300, b (news) -300..-150, d (dummy) -150..-90, c
        // -90..-30. Then e runs -30..200 and f runs 200..400.
        pushed.setPrevious(Arrays.asList(track("a", Track.Type.MUSIC, -600, -300), track("b", Track.Type.NEWS, -300, -150),
                track("d", Track.Type.DUMMY, -150, -90), track("c", Track.Type.MUSIC, -90, -30)));
        // On air for 30 s, but with 60 s stream delay not heard yet.
        pushed.setCurrent(track("e", Track.Type.MUSIC, -30, 200));
        pushed.setNext(Arrays.asList(track("f", Track.Type.MUSIC, 200, 400)));

        List<TimeGroupedTracks> notified = new ArrayList<>();
        // With a 60 s stream delay the heard clock is now-60 s, which falls inside c (-90..-30).
        // That is why c, not the pushed current e, becomes current.
        TimeShiftedTrackNotifier notifier = new TimeShiftedTrackNotifier(60_000);
        notifier.addTimeGroupedTracksListener(notified::add);
        try {
            notifier.setTimeGroupedTracks(pushed);
            // Checks only the latest notification.
            TimeGroupedTracks heard = notified.get(notified.size() - 1);
            assertEquals("c", heard.getCurrent().getId());
            assertEquals("c", heard.getActiveTrack().getId());
            // The dummy after the present track is skipped for LAST.
            assertEquals("[f:FUTURE, e:FUTURE, c:PRESENT, d:PAST, b:LAST, a:PAST]", states(heard));

            // Time-shifted 250 s back: the active track moves, the states stay.
            notifier.setArtificialDelay(250_000L);
            // 250 s back lands at -250 s, inside b (-300..-150), so b becomes active while the
            // states computed from the stream delay stay the same.
            heard = notified.get(notified.size() - 1);
            assertEquals("b", heard.getActiveTrack().getId());
            assertEquals("[f:FUTURE, e:FUTURE, c:PRESENT, d:PAST, b:LAST, a:PAST]", states(heard));
        } finally {
            // Leaves no queued notifier event behind once the test ends.
            notifier.cancelQueuedEvent();
        }
    }

    /**
     * Offsets are in seconds; 1000L makes the product a long.
     */
    private Track track(String id, Track.Type type, int fromSeconds, int toSeconds) {
        Track track = new Track(id, type);
        track.setStart(now + fromSeconds * 1000L);
        track.setEnd(now + toSeconds * 1000L);
        return track;
    }

    /**
     * Lists the tracks in descending time order, next ones first, then the current one, then the
     * previous ones, as "id:STATE".
     */
    private static String states(TimeGroupedTracks tracks) {
        List<String> states = new ArrayList<>();
        for (Track track : tracks.getNextDesc()) {
            states.add(track.getId() + ":" + track.getState());
        }
        states.add(tracks.getCurrent().getId() + ":" + tracks.getCurrent().getState());
        for (Track track : tracks.getPreviousDesc()) {
            states.add(track.getId() + ":" + track.getState());
        }
        return states.toString();
    }
}
