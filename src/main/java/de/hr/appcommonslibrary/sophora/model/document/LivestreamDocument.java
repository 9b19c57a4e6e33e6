package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.LivestreamTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for documents with content type livestream
 */
public class LivestreamDocument extends DocumentBase {

	// copy of the providerKey
	private String providerKey;

	// duration of the video
	private String duration;

	// url to media file
	private String mediaUrl;

	/**
	 * Constructor
	 *
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public LivestreamDocument(JSONObject jsonObject) throws JSONException, IOException {
		super(jsonObject);

		// providerKey
		if (jsonObject.has("hr:providerKey")) {
			// Each field is optional; an absent key leaves it null, but a present non-string value
			// throws.
			setProviderKey(jsonObject.getString("hr:providerKey"));
		}

		// duration
		if (jsonObject.has("hr:duration")) {
			setDuration(jsonObject.getString("hr:duration"));
		}

		// mediaUrl
		if (jsonObject.has("mediaUrl")) {
			// Assigned directly, without a setter, because this class has no mediaUrl setter.
			mediaUrl = jsonObject.getString("mediaUrl");
		}
	}

	@Override
	public TeaserBase getTeaser() {
		// Duration is parsed but never copied to the teaser; only providerKey and mediaUrl are.
		LivestreamTeaser teaser = new LivestreamTeaser();
		teaser.setProviderKey(providerKey);
		teaser.setMediaUrl(mediaUrl);
		// Base metadata is filled after the specific fields, so it wins if both set the same
		// property.
		fillWithTeaserBaseMetadata(teaser);
		return teaser;
	}

	/* Getters und Setters */

	public String getProviderKey() {
		return providerKey;
	}

	public void setProviderKey(String providerKey) {
		this.providerKey = providerKey;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
