package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * One entry of a station's playlist: a pushed track (music, news, traffic, weather) or a filler
 * made by the app (EPG, DUMMY). Start and end are epoch milliseconds of the broadcast time.
 * Type, state, active flag, reliable time codes and the artist display string are set by the app,
 * not read from the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track implements Serializable {

	public enum Type {
		NEWS,
		MUSIC,
		TRAFFIC,
		WEATHER,
		EPG,
		DUMMY,
		// Types the app does not know are read as UNKNOWN and removed later.
		@JsonEnumDefaultValue UNKNOWN
	}

	public enum State {
		PAST,
		LAST,
		PRESENT,
		FUTURE
	}

	private String id;
	private Type type;
	private String title;
	private String artist;
	private String composer;
	/**
	 * Start and end are nullable because the JSON may lack them; getDuration and isJumpable both
	 * handle null.
	 */
	private Long start;
	private Long end;
	private ArtistImage artistImage;

	private String artistDisplayString;
	/**
	 * Tracks read from JSON come through the no-argument constructor, so this stays false unless
	 * set. Only the two-argument constructor sets it to true.
	 */
	private boolean reliableTcs;
	private State state;
	private boolean active;

	/**
	 * Used by Jackson; id, type and times come from the setters afterwards.
	 */
	public Track() {
	}

	/**
	 * Used for fillers made by the app; their times come from the program guide and count as
	 * reliable.
	 */
	public Track(String id, Type type) {
		this.id = id;
		this.type = type;
		this.reliableTcs = true;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getComposer() {
		return composer;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}

	public ArtistImage getArtistImage() {
		return artistImage;
	}

	public void setArtistImage(ArtistImage artistImage) {
		this.artistImage = artistImage;
	}

	/**
	 * Never null: an empty string when no artist is known, so callers can show or measure it as it is.
	 */
	@JsonIgnore
	public String getArtistDisplayString() {
		return artistDisplayString != null ? artistDisplayString : "";
	}

	@JsonIgnore
	public void setArtistDisplayString(String artistDisplayString) {
		this.artistDisplayString = artistDisplayString;
	}

	@JsonIgnore
	public void setReliableTcs(boolean reliableTcs) {
		this.reliableTcs = reliableTcs;
	}

	@JsonIgnore
	public State getState() {
		return state;
	}

	@JsonIgnore
	public void setState(State state) {
		this.state = state;
	}

	@JsonIgnore
	public boolean isActive() {
		return active;
	}

	@JsonIgnore
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Zero while start or end is unknown.
	 */
	@JsonIgnore
	public long getDuration() {
		if (start == null || end == null) {
			return 0;
		}
		// For example, start 1000 and end 4000 give 3000 ms. An end before the start gives a
		// negative value.
		return end - start;
	}

	/**
	 * A track can be jumped to when its start is known and reliable. Music can't be jumped to for
	 * legal reasons.
	 */
	@JsonIgnore
	public boolean isJumpable() {
		// A null type is not MUSIC, so it does not block jumping.
		return start != null && reliableTcs && type != Type.MUSIC;
	}

	/**
	 * The small artist image, else the large one; null when there is none, so callers fall back to
	 * an icon.
	 */
	@JsonIgnore
	public String getThumbnailUrl() {
		if (artistImage == null || artistImage.getVariants() == null) {
			return null;
		}
		ArtistImageVariants variants = artistImage.getVariants();
		// Small wins over large, even when both are set; with both null the result is null.
		return variants.getS() != null ? variants.getS() : variants.getL();
	}

	/**
	 * Copies every field, the computed ones too. The artist image is shared, as it is never
	 * changed after parsing.
	 */
	public Track copy() {
		Track copy = new Track(id, type);
		copy.title = title;
		copy.artist = artist;
		copy.composer = composer;
		copy.start = start;
		copy.end = end;
		copy.artistImage = artistImage;
		copy.artistDisplayString = artistDisplayString;
		copy.reliableTcs = reliableTcs;
		copy.state = state;
		copy.active = active;
		return copy;
	}

	/**
	 * With identityOnly, two tracks match when they are the same entry of the playlist (same id and
	 * start), whatever their content or state; otherwise this is {@link #equals(Object)}.
	 */
	public boolean equals(Object o, boolean identityOnly) {
		if (!identityOnly) {
			return equals(o);
		}
		if (this == o) {
			return true;
		}
		if (!(o instanceof Track)) {
			return false;
		}
		Track track = (Track) o;
		// Type, content and state are ignored. Two tracks with null ids and the same start match.
		return Objects.equals(id, track.id) && Objects.equals(start, track.start);
	}

	/**
	 * Compares the whole content including state and active flag, so a state change counts as a
	 * change.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Track track = (Track) o;
		// Unlike the identity check, this requires the exact same class, so a subclass instance
		// never equals a Track.
		return reliableTcs == track.reliableTcs
				&& active == track.active
				&& Objects.equals(id, track.id)
				&& type == track.type
				&& Objects.equals(title, track.title)
				&& Objects.equals(artist, track.artist)
				&& Objects.equals(composer, track.composer)
				&& Objects.equals(start, track.start)
				&& Objects.equals(end, track.end)
				&& Objects.equals(artistImage, track.artistImage)
				&& Objects.equals(artistDisplayString, track.artistDisplayString)
				&& state == track.state;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; keep both in sync. The identity-only check has no
		// matching hash, so it can't serve as a key in hash-based collections.
		return Objects.hash(id, type, title, artist, composer, start, end, artistImage,
				artistDisplayString, reliableTcs, state, active);
	}

	@Override
	public String toString() {
		// Composer, image, display string and reliableTcs are left out.
		return "Track{" +
				"id='" + id + '\'' +
				", type=" + type +
				", title='" + title + '\'' +
				", artist='" + artist + '\'' +
				", start=" + start +
				", end=" + end +
				", state=" + state +
				", active=" + active +
				'}';
	}
}
