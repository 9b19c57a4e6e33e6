package de.hr.hrradio.commons.playlist.entity;

import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The playlists of all stations, one {@link TimeGroupedTracks} per station. Written and read on
 * different threads (socket, timers, main), hence the concurrent map.
 */
public class StationGroupedTracks implements Serializable {

	private final Map<Station.StationID, TimeGroupedTracks> timeGroupedTracksByStation = new ConcurrentHashMap<>();

	public StationGroupedTracks() {
	}

	/**
	 * Replaces the playlist of the station; null removes it.
	 */
	public void put(Station.StationID stationID, TimeGroupedTracks timeGroupedTracks) {
		// ConcurrentHashMap rejects null keys and values. A null station is therefore ignored, and
		// a null playlist removes the entry instead of being stored.
		if (stationID == null) {
			return;
		}
		if (timeGroupedTracks == null) {
			timeGroupedTracksByStation.remove(stationID);
		} else {
			timeGroupedTracksByStation.put(stationID, timeGroupedTracks);
		}
	}

	/**
	 * Null when no playlist of the station is known.
	 */
	public TimeGroupedTracks getTimeGroupedTracks(Station.StationID stationID) {
		// ConcurrentHashMap.get throws on a null key, hence the check.
		if (stationID == null) {
			return null;
		}
		return timeGroupedTracksByStation.get(stationID);
	}

	/**
	 * A copy of the stations with a playlist, safe to iterate while others are put.
	 */
	public Collection<Station.StationID> getStationIDs() {
		return new ArrayList<>(timeGroupedTracksByStation.keySet());
	}
}
