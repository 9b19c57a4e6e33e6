package de.hr.hrradio.commons.playlist.service;

import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;

/**
 * BusinessLogik-Listener für neue interpretierte Playlisten Daten je Sender.
 */
public interface TimeGroupedTracksListener
{

	/**
	 * Called with the interpreted playlist of one station.
	 */
	void tracksChanged(TimeGroupedTracks trackData);

}
