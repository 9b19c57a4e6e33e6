/*
 * Reads a radio program document from JSON. The superclass constructor parses the shared fields,
 * then the optional extended title and the nested author object are taken. getTeaser copies both
 * onto a RadioProgramTeaser before adding the base metadata.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.AuthorTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for documents with content type radio program
 */
public class RadioProgramDocument extends DocumentBase {

	// extended title
	private String extendedTitle;

	// author information
	private AuthorTeaser author;

	/**
	 * Constructor
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public RadioProgramDocument(JSONObject jsonObject) throws JSONException, IOException {
		super(jsonObject);

		// extendedTitle
		if (jsonObject.has("hr:extendedTitle")) {
			extendedTitle = jsonObject.getString("hr:extendedTitle");
		}

		// author
		if (jsonObject.has("hr-nt:author")) {
			// "hr-nt:author" must hold a JSON object; any other value makes getJSONObject throw
			// JSONException, and the document is not built.
			JSONObject authorObject = jsonObject.getJSONObject("hr-nt:author");
			author = new AuthorTeaser(authorObject);
		}
	}

	@Override
	public TeaserBase getTeaser() {
		RadioProgramTeaser teaser = new RadioProgramTeaser();
		teaser.setExtendedTitle(extendedTitle);
		teaser.setAuthor(author);
		fillWithTeaserBaseMetadata(teaser);
		return teaser;
	}

}
