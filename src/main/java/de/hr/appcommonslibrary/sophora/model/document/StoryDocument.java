/*
 * Builds a story document from JSON. It requires "sophora:contentType" and, when present, wraps
 * "teaserLead" in a TeaserLead. getTeaser hands both to a StoryTeaser and then fills in the shared
 * base metadata.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserLead;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for documents with content type story
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryDocument extends DocumentBase implements Serializable {

	// content type
	private String contentType;

	// teaser lead
	private TeaserLead teaserLead;

	/**
	 * Constructor
	 *
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public StoryDocument(JSONObject jsonObject) throws JSONException, IOException {
		super(jsonObject);
		// Read without a has() check, so a missing key throws JSONException: every story JSON must
		// carry a content type, unlike the optional teaser lead.
		contentType = jsonObject.getString("sophora:contentType");
		if (jsonObject.has("teaserLead")) {
			teaserLead = new TeaserLead(jsonObject.getJSONObject("teaserLead"));
		}
	}

	@Override
	public TeaserBase getTeaser() {
		StoryTeaser teaser = new StoryTeaser();
		// The raw content type string is passed through unparsed. teaserLead stays null when the
		// key was absent, and the teaser receives that null.
		teaser.setContentTypeString(contentType);
		teaser.setTeaserLead(teaserLead);
		fillWithTeaserBaseMetadata(teaser);
		return teaser;
	}

	/* Getters and Setters */

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public TeaserLead getTeaserLead() {
		return teaserLead;
	}

	public void setTeaserLead(TeaserLead teaserLead) {
		this.teaserLead = teaserLead;
	}
}
