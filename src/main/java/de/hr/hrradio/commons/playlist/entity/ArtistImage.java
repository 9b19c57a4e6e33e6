package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * Image of a track's artist, in two sizes, with its copyright text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtistImage implements Serializable {

	private String copyright;
	private ArtistImageVariants variants;

	public ArtistImage() {
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public ArtistImageVariants getVariants() {
		return variants;
	}

	public void setVariants(ArtistImageVariants variants) {
		this.variants = variants;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass rather than instanceof: a subclass instance never equals an ArtistImage.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ArtistImage that = (ArtistImage) o;
		return Objects.equals(copyright, that.copyright) && Objects.equals(variants, that.variants);
	}

	@Override
	public int hashCode() {
		return Objects.hash(copyright, variants);
	}
}
