package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.PodcastEpisodeTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for documents with content type podcast episode
 */
public class PodcastEpisodeDocument extends DocumentBase {

	// media url string
	private String mediaUrl;

	// copyright information
	private String copyright;

	// information about the author of the audio track
	private String audioAuthor;

	// duration of the audio track
	private String duration;

	// date of airdate field
	private String airdateDate;

	// information about has or has no time information
	private Boolean airdateWithoutTime;

	/**
	 * Constructor
	 *
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public PodcastEpisodeDocument(JSONObject jsonObject) throws JSONException, IOException {
		// Each field below is optional and stays null when absent, including the Boolean
		// airdateWithoutTime.
		super(jsonObject);

		// mediaUrl
		if (jsonObject.has("mediaUrl")) {
			mediaUrl = jsonObject.getString("mediaUrl");
		}

		// copyright
		if (jsonObject.has("hr:copyright")) {
			setCopyright(jsonObject.getString("hr:copyright"));
		}

		// audioAuthor
		if (jsonObject.has("hr:audioAuthor")) {
			audioAuthor = jsonObject.getString("hr:audioAuthor");
		}

		// duration
		if (jsonObject.has("hr:duration")) {
			setDuration(jsonObject.getString("hr:duration"));
		}

		// airdateDate
		if (jsonObject.has("airdateDate")) {
			setAirdateDate(jsonObject.getString("airdateDate"));
		}

		// airdateWithoutTime
		if (jsonObject.has("airdateWithoutTime")) {
			// getBoolean also accepts the strings "true" and "false"; any other value throws.
			airdateWithoutTime = jsonObject.getBoolean("airdateWithoutTime");
		}
	}

	@Override
	public TeaserBase getTeaser() {
		// Every parsed field is copied before base metadata is applied.
		PodcastEpisodeTeaser teaser = new PodcastEpisodeTeaser();
		teaser.setMediaUrl(mediaUrl);
		teaser.setCopyright(copyright);
		teaser.setAudioAuthor(audioAuthor);
		teaser.setDuration(duration);
		teaser.setAirdateDate(airdateDate);
		teaser.setAirdateWithoutTime(airdateWithoutTime);
		// Base metadata runs before the next line, which would otherwise be overwritten by it.
		fillWithTeaserBaseMetadata(teaser);
		// The short text copied from base metadata is deliberately cleared for podcast episode
		// teasers.
		teaser.setShorttext(null);
		return teaser;
	}

	/* Getters und Setters */

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAirdateDate() {
		return airdateDate;
	}

	public void setAirdateDate(String airdateDate) {
		this.airdateDate = airdateDate;
	}

	public Boolean getAirdateWithoutTime() {
		return airdateWithoutTime;
	}

	public void setAirdateWithoutTime(Boolean airdateWithoutTime) {
		this.airdateWithoutTime = airdateWithoutTime;
	}
}
