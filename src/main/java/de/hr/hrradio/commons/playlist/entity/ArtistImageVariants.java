/*
 * A Jackson bean filled through its setters, with unknown keys ignored; either URL stays null when
 * its key is missing. equals and hashCode use both URLs, null-safe via Objects, so ArtistImage's
 * comparison can rely on them.
 */
package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * Image URLs of an {@link ArtistImage}: "l" the large one (big player), "s" the small one
 * (thumbnails).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtistImageVariants implements Serializable {

	private String l;
	private String s;

	public ArtistImageVariants() {
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ArtistImageVariants that = (ArtistImageVariants) o;
		// Two variants with both URLs null are equal.
		return Objects.equals(l, that.l) && Objects.equals(s, that.s);
	}

	@Override
	public int hashCode() {
		return Objects.hash(l, s);
	}
}
