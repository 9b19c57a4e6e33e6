/*
 * Receives playlist pushes for all stations over one websocket and fans them out to listeners.
 * Each playlist message is parsed with Jackson, marked with timecode reliability and artist
 * display strings, stored as the latest data for its station, and then passed to every registered
 * listener. A listener added later is first handed the stored data of every station.
 */
package de.hr.hrradio.commons.playlist.service;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.modules.websocket.WebSocketManager;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teil "1" des Push- bzw. Impuls-Systems für Trackdaten (also "hr1", "hr"3, etc., alle sendern zusammen).
 */
public class TrackPushReceiver
{

	/**
	 * Called in registration order on the thread that delivers socket messages.
	 */
	private List<TimeGroupedTracksListener> timeGroupedTracksListeners = new ArrayList<>();

	/**
	 * Holds only the latest playlist per station; each push replaces the earlier one.
	 */
	private StationGroupedTracks stationGroupedTracks = new StationGroupedTracks();

	private WebSocketManager webSocketManager;

	public void connect()
	{
		// An existing open socket is kept, so repeated connect calls open no second connection.
		if (webSocketManager != null && !webSocketManager.isWebSocketClosed())
		{
			return;
		}
		webSocketManager = new WebSocketManager(
				ServiceUrlLoader.URL_CONFIG.getPlaylistWSv2(),
				new WebSocketListener()
				{
					@Override
					public void onMessage(WebSocket webSocket, String text)
					{
						// Any failure while handling one message is logged and swallowed, so the
						// socket keeps running for later messages.
						try
						{
							handleSocketMessage(text);
						}
						catch (Exception e)
						{
							Log.e(TrackPushReceiver.class.getName(),
									"Socket onMessage konnte nicht verarbeitet werden", e);
						}
					}
				});
	}

	public void disconnect()
	{
		if (webSocketManager != null)
		{
			webSocketManager.closeWebSocketConnection();
		}
	}

	private void handleSocketMessage(String message) throws JSONException, IOException
	{
        // Messages with another type or with no type match no case and are dropped.
        switch (new JSONObject(message).optString("type")) {
            case "playlist":
                handlePlaylistSocketMessage(message);
				break;
            case "voting":
				// ignorieren
                break;
        }
	}

	private void handlePlaylistSocketMessage(String message) throws IOException
	{
		Log.i(TrackPushReceiver.class.getName(), "handlePlaylistSocketMessage");

		ObjectMapper mapper = new ObjectMapper();
		// Unknown enum values in the message are read as the enum's default value instead of
		// failing the whole message.
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
		TimeGroupedTracks timeGroupedTracks = mapper.readValue(message, TimeGroupedTracks.class);
		// Messages without a resolvable station are dropped without notifying anyone.
		if (timeGroupedTracks != null && timeGroupedTracks.getStation() != null)
		{
			// The flags and display strings are set before storing and notifying, so listeners
			// only see finished tracks.
			calculateReliableTcs(timeGroupedTracks);
			calculateArtistDisplayString(timeGroupedTracks);
			stationGroupedTracks
					.put(timeGroupedTracks.getStation().getId(), timeGroupedTracks);

			fireTracksChanged(timeGroupedTracks);
		}
	}

	private void calculateReliableTcs(TimeGroupedTracks timeGroupedTracks)
	{
		// zukünftige Tracks: Timecodes nicht verlässlich
		for (Track track : timeGroupedTracks.getNext())
		{
			// Upcoming tracks are marked unreliable, while past and current tracks are marked
			// reliable.
			track.setReliableTcs(false);
		}
		// vergangene Tracks: Timecodes aus Impuls
		for (Track track : timeGroupedTracks.getPrevious())
		{
			track.setReliableTcs(true);
		}
		// aktueller Track: Timecodes aus Impuls
		if (timeGroupedTracks.getCurrent() != null)
		{
			timeGroupedTracks.getCurrent().setReliableTcs(true);
		}
	}

	private void calculateArtistDisplayString(TimeGroupedTracks timeGroupedTracks)
	{
		// Only HR2 shows composers in the artist line.
		boolean isHr2 = timeGroupedTracks.getStation().getId() == Station.StationID.HR2;
		calculateArtistDisplayString(timeGroupedTracks.getNextDesc(), isHr2);
		calculateArtistDisplayString(timeGroupedTracks.getPreviousDesc(), isHr2);
		if (timeGroupedTracks.getCurrent() != null)
		{
			calculateArtistDisplayString(Collections.singletonList(timeGroupedTracks.getCurrent()), isHr2);
		}
	}

	private void calculateArtistDisplayString(List<Track> trackList, boolean isHr2)
	{
		for (Track track : trackList)
		{
			if (isHr2 && track.getComposer() != null && !track.getComposer().trim().isEmpty() && track.getArtist() != null) // <-- hr2
			{
				// Example: composer "A" and artist "B" give "A · B".
				track.setArtistDisplayString(track.getComposer() + " \u00b7 " + track.getArtist());
			}
			else
			{
				// Otherwise the plain artist is used, which may be null.
				track.setArtistDisplayString(track.getArtist());
			}
		}
	}

	public void addTimeGroupedTracksListener(TimeGroupedTracksListener listener)
	{
		// The new listener is called at once, on the caller's thread, for each station already
		// stored.
		timeGroupedTracksListeners.add(listener);
		for (Station.StationID stationID : stationGroupedTracks.getStationIDs())
		{
			listener.tracksChanged(stationGroupedTracks.getTimeGroupedTracks(stationID));
		}
	}

	public void removeTimeGroupedTracksListener(TimeGroupedTracksListener listener)
	{
		timeGroupedTracksListeners.remove(listener);
	}

	private void fireTracksChanged(TimeGroupedTracks timeGroupedTracks)
	{
		for (TimeGroupedTracksListener listener : timeGroupedTracksListeners)
		{
			listener.tracksChanged(timeGroupedTracks);
		}
	}

	public TimeGroupedTracks getTimeGroupedTracks(Station.StationID stationId)
	{
		return stationGroupedTracks.getTimeGroupedTracks(stationId);
	}

}
