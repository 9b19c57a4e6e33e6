/*
 * Holds one timeline entry, which is either a radio program teaser or a track, and defines when
 * two entries count as the same. Entries with program teasers match on Sophora id and starting
 * time. Entries with tracks defer to the track's own equality, in a deep or a plain form. Adapter
 * lists use this equality through indexOf and contains to find entries.
 */
package de.hr.hrradio.radio.timeline.model;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.Track;

import java.util.Objects;

public class RadioTimelineWrapper {

    private RadioProgramTeaser radioProgramTeaser;
    private Track radioTrack;

    public RadioTimelineWrapper(Track radioTrack) {
        this.radioTrack = radioTrack;
    }

    public RadioTimelineWrapper(RadioProgramTeaser radioProgramTeaser) {
        this.radioProgramTeaser = radioProgramTeaser;
    }

    public RadioProgramTeaser getRadioProgramTeaser() {
        return radioProgramTeaser;
    }

    public void setRadioProgramTeaser(RadioProgramTeaser radioProgramTeaser) {
        this.radioProgramTeaser = radioProgramTeaser;
    }

    public Track getRadioTrack() {
        return radioTrack;
    }

    public void setRadioTrack(Track radioTrack) {
        this.radioTrack = radioTrack;
    }

    @Override public boolean equals(Object obj) {
        return equals(obj, true);
    }

    /**
     * When both sides carry a teaser, compareSubObjects is ignored and only id and start are
     * compared. When both carry a track, true selects Track.equals(other, true) and false selects
     * the one-argument Track.equals. The teaser check runs first, so an entry holding both is
     * compared as a program.
     */
    public boolean equals(Object obj, boolean compareSubObjects) {
        if (obj instanceof RadioTimelineWrapper) {
            RadioTimelineWrapper toCompare = (RadioTimelineWrapper) obj;
            if (radioProgramTeaser != null && toCompare.getRadioProgramTeaser() != null) {
                return Objects.equals(radioProgramTeaser.getSophoraId(),
                        toCompare.getRadioProgramTeaser().getSophoraId()) && Objects.equals(
                        radioProgramTeaser.getStartingMs(), toCompare.getRadioProgramTeaser().getStartingMs());
            } else if (radioTrack != null && toCompare.getRadioTrack() != null) {
                return compareSubObjects ? radioTrack.equals(toCompare.getRadioTrack(), true) : radioTrack.equals(
                        toCompare.getRadioTrack());
            }
        }
        // Mixed pairs, such as a teaser entry against a track entry, and non-wrapper objects fall
        // back to identity, so they are equal only to the same instance.
        return super.equals(obj);
    }

    @Override public String toString() {
        if (radioProgramTeaser != null) {
            return radioProgramTeaser.toString();
        } else if (radioTrack != null) {
            return radioTrack.toString();
        }
        // Returns an empty string when neither a teaser nor a track is set.
        return "";
    }
}
