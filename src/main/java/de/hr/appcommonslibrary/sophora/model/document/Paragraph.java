package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a paragraph inside a story or a box inside a paragraph
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paragraph {

	// the identifier for client side which is created on client side creation
	private String clientId = UUID.randomUUID().toString();

	// the type of the paragraph
	private String primaryType;

	// the style defines the rendering of the paragraph
	private String style;

	// the text of the paragraph
	private String text;

	// the title of the paragraph
	private String title;

	// the author of the citation
	private String citeAuthor;

	// metadata of a paragraph box (media box) inside a paragraph
	private ParagraphBox paragraphBox;

	// constants for paragraph style
	public static String STYLE_PARAGRAPH = "paragraph";
	/**
	 * These constants are public and not final, so any caller can reassign them globally.
	 */
	public static String STYLE_HEADLINE = "headline";
	public static String STYLE_QUOTE = "cite";
	public static String STYLE_INFO = "Infobox";
	public static String STYLE_PARAGRAPH_TEXT = "paragraphText";

	/**
	 * Constructor
	 *
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public Paragraph(JSONObject jsonObject) throws JSONException, IOException {
		// primary type
		primaryType = jsonObject.getString("jcr:primaryType");

		// style
		style = jsonObject.getString("sophora-extension:style");

		// text
		if (jsonObject.has("sophora-extension:text")) {
			// Type and style are required and throw if absent; text, title, cite author and box
			// are optional and stay null.
			text = jsonObject.getString("sophora-extension:text");
		}

		// title
		if (jsonObject.has("hr:title")) {
			title = jsonObject.getString("hr:title");
		}

		// cite author
		if (jsonObject.has("hr:citeAuthor")) {
			citeAuthor = jsonObject.getString("hr:citeAuthor");
		}

		// paragraph box
		if (jsonObject.has("sophora-extension:paragraphbox")) {
			JSONObject jsonObjectParagraphBox = jsonObject.getJSONObject("sophora-extension:paragraphbox");
			// A present box key whose value is not an object throws JSONException instead of being
			// skipped.
			paragraphBox = new ParagraphBox(jsonObjectParagraphBox);
		}
	}

	/* Getters und Setters */

	public String getPrimaryType() {
		return primaryType;
	}

	public void setPrimaryType(String primaryType) {
		this.primaryType = primaryType;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ParagraphBox getParagraphBox() {
		return paragraphBox;
	}

	public void setParagraphBox(ParagraphBox paragraphBox) {
		this.paragraphBox = paragraphBox;
	}

	public String getCiteAuthor() {
		return citeAuthor;
	}

	public void setCiteAuthor(String citeAuthor) {
		this.citeAuthor = citeAuthor;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A fresh random UUID per instance, never read from JSON, so two parses of the same paragraph
	 * get different ids.
	 */
	public String getClientId() {
		return clientId;
	}
}
