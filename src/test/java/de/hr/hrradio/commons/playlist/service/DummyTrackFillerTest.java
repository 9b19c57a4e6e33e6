/*
 * Runs DummyTrackFiller over a hand-built programme guide and playlist for HR3, then checks the
 * EPG entries it leaves in the track list. Every programme and track is placed by a minute offset
 * from a single `now`, so the expected starts and ends are computed from the same instant as the
 * inputs. programme and track build the inputs; find and assertEpg look results up by their exact
 * start time. The guide holds a talk programme without songs, then a morning and an evening
 * programme with songs.
 */
package de.hr.hrradio.commons.playlist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

/** Programmes without songs and gaps between tracks get EPG entries from the programme guide. */
@RunWith(RobolectricTestRunner.class)
public class DummyTrackFillerTest {

    /**
     * One minute in milliseconds. Because it is a long, an int offset times MIN is computed in
     * long, e.g. -240 * MIN = -14,400,000.
     */
    private static final long MIN = 60_000;
    /**
     * Taken once per test instance, so inputs and expected values share it; find matches start
     * times exactly and relies on this.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void talkProgrammesAndGapsAreFilledFromTheProgrammeGuide() throws Exception {
        // Offsets in minutes from now: talk runs from 4 h ago to 3 h ago, morning from 3 h ago to
        // 1 h ago, evening from 1 h ago to 1 h ahead.
        RadioProgramTeaser talk = programme("Talk", -240, -180, false);
        RadioProgramTeaser morning = programme("Früh", -180, -60, true);
        RadioProgramTeaser evening = programme("Abend", -60, 60, true);
        TimeGroupedTracks tracks = new TimeGroupedTracks();
        tracks.setChannel("HR3");
        // "in-talk" lies inside the talk programme. a ends at -65 and c starts at -50, a 15-minute
        // gap that crosses the evening's start at -60. c ends at -46 and d starts at -45, a
        // one-minute gap. d ends at -1, where the current track e starts, so there is no gap
        // there.
        tracks.setPrevious(Arrays.asList(track("in-talk", -210, -205), track("a", -70, -65),
                track("c", -50, -46), track("d", -45, -1)));
        tracks.setCurrent(track("e", -1, 3));

        new DummyTrackFiller(RuntimeEnvironment.getApplication(), Arrays.asList(talk, morning, evening),
                RadioStationManager.getInstance().getStation(Station.StationID.HR3)).fillWithDummyTracks(tracks);

        // The talk programme's song is dropped; one entry with its no-song text covers it.
        assertNull(find(tracks, now - 210 * MIN));
        // The entry spans the whole talk programme, from its start to its end.
        assertEpg(tracks, now - 240 * MIN, now - 180 * MIN, "Im Gespräch mit Talk");
        // The gap from a to c is split where the evening starts, each part titled by its programme.
        assertEpg(tracks, now - 65 * MIN + 1, now - 60 * MIN - 1, "Früh");
        // A filled gap starts 1 ms after the previous track ends and ends 1 ms before the next one
        // starts. The first part therefore runs from now-65min+1 to now-60min-1, just before the
        // evening begins. This evening part starts exactly at now-60min and ends 1 ms before c at
        // -50.
        Track evenings = assertEpg(tracks, now - 60 * MIN, now - 50 * MIN - 1, "Abend");
        // The entry's images come from the programme's "1to1" variant for the large image and from
        // "1to1_small" for the thumbnail.
        assertEquals("http://img/Abend-1to1", evenings.getArtistImage().getVariants().getL());
        assertEquals("http://img/Abend-1to1_small", evenings.getThumbnailUrl());
        // A one-minute gap inside the evening.
        assertEpg(tracks, now - 46 * MIN + 1, now - 45 * MIN - 1, "Abend");
    }

    /**
     * Builds a programme teaser from JSON with the given title and minute offsets. A programme
     * with songs gets an empty no-song text; one without gets "Im Gespräch mit " plus its title.
     */
    private RadioProgramTeaser programme(String title, int fromMinutes, int toMinutes, boolean songs) throws Exception {
        return new RadioProgramTeaser(new JSONObject()
                .put("jcr:primaryType", "hr-epg-nt:program").put("sophora:id", "prog-" + title).put("hr:title", title)
                .put("startingMsUtc", now + fromMinutes * MIN).put("endingMsUtc", now + toMinutes * MIN)
                .put("hr-epg:hasSongTitle", songs).put("hr-epg:noSongTitleText", songs ? "" : "Im Gespräch mit " + title)
                .put("hr-nt:image", new JSONObject().put("imageVariantUrls", new JSONObject()
                        .put("1to1", "http://img/" + title + "-1to1").put("1to1_small", "http://img/" + title + "-1to1_small"))));
    }

    /**
     * A MUSIC track from fromMinutes to toMinutes relative to now.
     */
    private Track track(String id, int fromMinutes, int toMinutes) {
        Track track = new Track(id, Track.Type.MUSIC);
        track.setStart(now + fromMinutes * MIN);
        track.setEnd(now + toMinutes * MIN);
        return track;
    }

    /**
     * Returns the first track in getAllTracksDesc whose start equals start exactly, or null if
     * there is none.
     */
    private static Track find(TimeGroupedTracks tracks, long start) {
        for (Track track : tracks.getAllTracksDesc()) {
            if (track.getStart() == start) {
                return track;
            }
        }
        return null;
    }

    /**
     * If no track starts at start, find returns null and the first check fails the test. The track
     * is returned so callers can check more of its fields.
     */
    private static Track assertEpg(TimeGroupedTracks tracks, long start, long end, String title) {
        Track track = find(tracks, start);
        assertEquals(Track.Type.EPG, track.getType());
        assertEquals(end, (long) track.getEnd());
        assertEquals(title, track.getTitle());
        return track;
    }
}
