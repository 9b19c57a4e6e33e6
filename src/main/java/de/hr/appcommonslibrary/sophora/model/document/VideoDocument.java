package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.VideoTeaser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for documents with content type video
 */
public class VideoDocument extends DocumentBase {

	// media url string
	private String mediaUrl;

	// copyright information
	private String copyright;

	// duration of the video
	private String duration;

	// date of airdate field
	private String airdateDate;

	// information about has or has no time information
	private Boolean airdateWithoutTime;

	/**
	 * Constructor
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public VideoDocument(JSONObject jsonObject) throws JSONException, IOException {
		super(jsonObject);

		// mediaUrl
		if (jsonObject.has("mediaUrl")) {
			mediaUrl = jsonObject.getString("mediaUrl");
		}

		// copyright
		if (jsonObject.has("hr:copyright")) {
			setCopyright(jsonObject.getString("hr:copyright"));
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
			// org.json getBoolean accepts a JSON boolean or the strings "true" and "false" in any
			// case, and throws otherwise. The boxed Boolean stays null when the key is absent,
			// which keeps "unknown" distinct from false.
			airdateWithoutTime = jsonObject.getBoolean("airdateWithoutTime");
		}
	}

	@Override
	public TeaserBase getTeaser() {
		VideoTeaser teaser = new VideoTeaser();
		teaser.setMediaUrl(mediaUrl);
		teaser.setCopyright(copyright);
		teaser.setDuration(duration);
		teaser.setAirdateDate(airdateDate);
		teaser.setAirdateWithoutTime(airdateWithoutTime);
		// The base fill must run before setShorttext(null) so that any short text it set is
		// removed; swapping the two lines would let it through.
		fillWithTeaserBaseMetadata(teaser);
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
