/*
 * Builds the flat timeline: each program teaser that is live or past by the clock becomes one
 * program entry, followed by its tracks. Future programs are skipped entirely. Tracks are picked
 * per program from the non-future tracks, and non-active dummy tracks are dropped. A live program
 * with a song title gets one upcoming track put in front of its tracks.
 */
package de.hr.hrradio.radio.timeline.view;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TimelineBuilder {

    public List<RadioTimelineWrapper> buildTimeline(List<RadioProgramTeaser> radioProgramTeasers,
                                                    TimeGroupedTracks timeGroupedTracks) {
        List<RadioTimelineWrapper> radioTimelineWrappers = new ArrayList<>();
        for (RadioProgramTeaser radioProgramTeaser : radioProgramTeasers) {
            // Uses the clock-based checks and keeps the teasers' input order.
            if (RadioProgramUtil.isLive(radioProgramTeaser) || RadioProgramUtil.isPast(radioProgramTeaser)) {
                radioTimelineWrappers.add(new RadioTimelineWrapper(radioProgramTeaser));
                List<RadioTimelineWrapper> timelineTitles = buildTracksForProgram(timeGroupedTracks, radioProgramTeaser);
                radioTimelineWrappers.addAll(timelineTitles);
            }
        }
        return radioTimelineWrappers;
    }

    private List<RadioTimelineWrapper> buildTracksForProgram(TimeGroupedTracks timeGroupedTracks,
                                                             RadioProgramTeaser radioProgramTeaser) {
        // Without track data the timeline holds program entries only.
        if (timeGroupedTracks == null) {
            return Collections.emptyList();
        }
        List<Track> tracks = TrackUtil.findTracksForRadioProgram(timeGroupedTracks.getNonFutureTracksDesc(), radioProgramTeaser);
        tracks = TrackUtil.removeNonActiveDummyTracks(tracks);
        // Uses the teaser's own isLive() flag, unlike the clock check in buildTimeline.
        if (radioProgramTeaser.isLive() && radioProgramTeaser.hasSongTitle()) {
            Track firstFutureTrack = getFirstFutureTrack(timeGroupedTracks);
            if (firstFutureTrack != null) {
                // Inserting at position 0 requires the list from removeNonActiveDummyTracks to be
                // modifiable.
                tracks.add(0, firstFutureTrack);
            }
        }
        return convertToRadioTimelineWrappers(tracks);
    }

    private Track getFirstFutureTrack(TimeGroupedTracks timeGroupedTracks) {
        // Drops DUMMY and EPG tracks from the upcoming tracks and takes the last remaining
        // element; for [X,Y,Z] that is Z.
        List<Track> nextTracks = TrackUtil.remove(timeGroupedTracks.getNextDesc(), Arrays.asList(Track.Type.DUMMY, Track.Type.EPG));
        if (!nextTracks.isEmpty()) {
            return nextTracks.get(nextTracks.size() - 1);
        }
        return null;
    }

    private List<RadioTimelineWrapper> convertToRadioTimelineWrappers(List<Track> tracks) {
        List<RadioTimelineWrapper> radioTimelineWrappers = new ArrayList<>();
        // Wraps each track in list order, one entry per track.
        for (Track track : tracks) {
            radioTimelineWrappers.add(new RadioTimelineWrapper(track));
        }
        return radioTimelineWrappers;
    }
}
