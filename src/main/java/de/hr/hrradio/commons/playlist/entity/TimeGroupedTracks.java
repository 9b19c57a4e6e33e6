package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The playlist of one station, grouped into previous, current and next tracks. This is what a
 * playlist message of the websocket is read into; its "type" key is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeGroupedTracks implements Serializable {

	/**
	 * One of the {@link Station.StationID} websocket channel names, e.g. "HR3".
	 */
	private String channel;
	/**
	 * Both lists start empty and the setters never store null, so getters and remove() can use
	 * them without null checks.
	 */
	private List<Track> previous = new ArrayList<>();
	private Track current;
	private List<Track> next = new ArrayList<>();

	public TimeGroupedTracks() {
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * The station of the channel, or null for an unknown channel. Looked up on each call, since a
	 * Station is not Serializable.
	 */
	@JsonIgnore
	public Station getStation() {
		Station.StationID stationID = Station.StationID.find(channel);
		if (stationID == null) {
			return null;
		}
		return RadioStationManager.getInstance().getStation(stationID);
	}

	public List<Track> getPrevious() {
		return previous;
	}

	/**
	 * Keeps a mutable copy; null gives an empty list.
	 */
	public void setPrevious(List<Track> previous) {
		this.previous = previous != null ? new ArrayList<>(previous) : new ArrayList<Track>();
	}

	public Track getCurrent() {
		return current;
	}

	public void setCurrent(Track current) {
		this.current = current;
	}

	public List<Track> getNext() {
		return next;
	}

	public void setNext(List<Track> next) {
		// Same as setPrevious: a mutable copy, or an empty list for null, because getNextDesc
		// sorts it in place and remove() replaces it.
		this.next = next != null ? new ArrayList<>(next) : new ArrayList<Track>();
	}

	/**
	 * Sorts the previous tracks newest first, in place, and returns that list itself, so tracks
	 * added to it belong to this object.
	 */
	@JsonIgnore
	public List<Track> getPreviousDesc() {
		sortDescendingInPlace(previous);
		return previous;
	}

	/**
	 * Sorts the next tracks newest first, in place, and returns that list itself; its last element
	 * is the nearest upcoming track.
	 */
	@JsonIgnore
	public List<Track> getNextDesc() {
		sortDescendingInPlace(next);
		return next;
	}

	/**
	 * A new list of the previous tracks and the current one, newest first.
	 */
	@JsonIgnore
	public List<Track> getNonFutureTracksDesc() {
		// Copied so that adding current leaves the previous list unchanged.
		List<Track> tracks = new ArrayList<>(previous);
		if (current != null) {
			tracks.add(current);
		}
		return TrackUtil.sortDescending(tracks);
	}

	/**
	 * A new list of all tracks (next, current and previous), newest first.
	 */
	@JsonIgnore
	public List<Track> getAllTracksDesc() {
		// The order of adding does not matter, as the result is sorted. The copy keeps next itself
		// unchanged.
		List<Track> tracks = new ArrayList<>(next);
		if (current != null) {
			tracks.add(current);
		}
		tracks.addAll(previous);
		return TrackUtil.sortDescending(tracks);
	}

	/**
	 * The track playing at the (shifted) time the active states were last computed, or null.
	 */
	@JsonIgnore
	public Track getActiveTrack() {
		return TrackUtil.getActiveTrack(getAllTracksDesc());
	}

	/**
	 * Removes all tracks of the given types, the current one included.
	 */
	public void remove(List<Track.Type> types) {
		previous = TrackUtil.remove(previous, types);
		next = TrackUtil.remove(next, types);
		// Current is matched by type like the listed tracks; a null current stays null.
		if (current != null && types.contains(current.getType())) {
			current = null;
		}
	}

	private static void sortDescendingInPlace(List<Track> tracks) {
		// The same list object is cleared and refilled, so a reference taken from getPrevious or
		// getNext sees the new order.
		List<Track> sorted = TrackUtil.sortDescending(tracks);
		tracks.clear();
		tracks.addAll(sorted);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TimeGroupedTracks that = (TimeGroupedTracks) o;
		// List equality depends on order, so sorting a list in place through getPreviousDesc or
		// getNextDesc can change the result of equals.
		return Objects.equals(channel, that.channel)
				&& Objects.equals(previous, that.previous)
				&& Objects.equals(current, that.current)
				&& Objects.equals(next, that.next);
	}

	@Override
	public int hashCode() {
		return Objects.hash(channel, previous, current, next);
	}
}
