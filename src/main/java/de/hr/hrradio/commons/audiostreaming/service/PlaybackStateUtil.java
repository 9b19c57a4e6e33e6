/*
 * Static readers for the extras AudioService writes into each PlaybackStateCompat, under the keys
 * "psm", "isLive", "timeOffsetToLive", "sleepTimeSeconds", "titleSetStationMapping" and
 * "stationId". Each reader falls back to a default when the extras or its key are missing: null,
 * live, or 0. The notification manager and session clients use them to rebuild the service's state
 * on their side.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.support.v4.media.session.PlaybackStateCompat;

import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;

public class PlaybackStateUtil {

    /**
     * Both track readers resolve the station's TimeGroupedTracks first and return null when none
     * are available.
     */
    public static Track extractCurrentTrack(PlaybackStateCompat playbackState) {
        TimeGroupedTracks timeGroupedTracks = extractTimeGroupedTracks(playbackState);

        if (timeGroupedTracks != null) {
            return timeGroupedTracks.getCurrent();
        }

        return null;
    }

    public static Track extractActiveTrack(PlaybackStateCompat playbackState) {
        TimeGroupedTracks timeGroupedTracks = extractTimeGroupedTracks(playbackState);

        if (timeGroupedTracks != null) {
            return timeGroupedTracks.getActiveTrack();
        }

        return null;
    }

    /*
     * Liefert die {@link TimeGroupedTracks} der uebergebenen Station (bzw. Wiedergabe)
     */
    public static TimeGroupedTracks extractTimeGroupedTracks(PlaybackStateCompat playbackState) {
        TimeGroupedTracks timeGroupedTracks = null;
        if (playbackState != null && playbackState.getExtras() != null) {

            StationGroupedTracks mapping = extractStationGroupedTracks(playbackState);

            Object stationId = playbackState.getExtras().getSerializable("stationId");
            if (stationId != null && stationId instanceof Station.StationID) {
                if (mapping != null) {
                    timeGroupedTracks = mapping.getTimeGroupedTracks((Station.StationID) stationId);
                }
            }
        }

        return timeGroupedTracks;
    }

    public static StationGroupedTracks extractStationGroupedTracks(PlaybackStateCompat playbackState) {
        StationGroupedTracks mapping = null;
        if (playbackState.getExtras() != null) {
            Serializable mappingSerialized = playbackState.getExtras().getSerializable("titleSetStationMapping");
            if (mappingSerialized != null) {
                mapping = (StationGroupedTracks) mappingSerialized;
            }
        }
        return mapping;
    }

    /**
     * Null when the key is missing or holds something other than a PlayerDevice.State.
     */
    public static PlayerDevice.State extractPlayerState(PlaybackStateCompat playbackState) {
        PlayerDevice.State playerState = null;
        if (playbackState.getExtras() != null) {
            Object object = playbackState.getExtras().getSerializable("psm");
            if (object != null && object instanceof PlayerDevice.State) {
                playerState = (PlayerDevice.State) object;
            }
        }
        return playerState;
    }

    public static boolean extractIsLiveState(PlaybackStateCompat playbackState) {
        if (playbackState.getExtras() != null && playbackState.getExtras().getSerializable("isLive") != null) {
            return playbackState.getExtras().getBoolean("isLive");
        }
        // With no value stored, playback counts as live.
        return true; // Standard: Live
    }

    public static long extractTimeOffsetToLive(PlaybackStateCompat playbackState) {
        if (playbackState.getExtras() != null && playbackState.getExtras().getSerializable("timeOffsetToLive") != null) {
            return playbackState.getExtras().getLong("timeOffsetToLive");
        }
        // Zero offset means live.
        return 0; // Live
    }

    /**
     * Null means no sleep timer runs; otherwise the remaining whole seconds.
     */
    public static Integer extractSleepTime(PlaybackStateCompat playbackState) {
        if (playbackState.getExtras() != null && playbackState.getExtras().getSerializable("sleepTimeSeconds") != null) {
            return playbackState.getExtras().getInt("sleepTimeSeconds");
        }
        return null;
    }

}
