/*
 * Callback receiving the playlists of all stations together after a change.
 */
package de.hr.hrradio.commons.playlist.service;

import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;

public interface StationTracksListener
{

	void stationTracksChanged(StationGroupedTracks stationGroupedTracks);

}
