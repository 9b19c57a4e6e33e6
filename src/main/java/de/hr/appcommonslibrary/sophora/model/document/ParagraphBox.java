package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.LivestreamTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PodcastEpisodeTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TwitterTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.VideoTeaser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for paragraph box instances (media box) of story paragraphs. The box contains one of the following metadata:
 * image, video, audio, livestream, podcast episode, gallery, tweet or external service
 */
public class ParagraphBox {

	// paragraphBoxItems
	private List<ParagraphBoxItem> paragraphBoxItems = new ArrayList<>();

	// the identifier for client side which is created on client side creation
	private String clientId = UUID.randomUUID().toString();

	/**
	 * Constructor
	 *
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public ParagraphBox(JSONObject jsonObject) throws JSONException, IOException {
		// paragraph box items
		if (jsonObject.has("hr:paragraphBoxItems")) {

			// An absent key leaves the item list empty, and the accessors below then return null.
			JSONArray paragraphBoxItemsArray = jsonObject.getJSONArray("hr:paragraphBoxItems");
			for (int i = 0; i < paragraphBoxItemsArray.length(); i++) {
				JSONObject currentJsonObject = paragraphBoxItemsArray.getJSONObject(i);
				// Items with no mapping class are dropped silently, so the list can be shorter
				// than the JSON array.
				if (currentJsonObject != null) {
					Class clazz = getParagraphBoxItemImplClass(currentJsonObject);
					if (clazz != null) {
						ObjectMapper mapper = new ObjectMapper();
						// The JSON is re-serialized to a string so Jackson can bind it; Jackson
						// failures surface as IOException.
						ParagraphBoxItem paragraphBoxItem = (ParagraphBoxItem) mapper.readValue(currentJsonObject.toString(), clazz);
						paragraphBoxItems.add(paragraphBoxItem);
					}
				}
			}
		}
	}

	/**
	 * Returns the ParagraphBoxItemImpl class for the related primary type
	 *
	 * @param jsonObject
	 * @return class
	 * @throws JSONException
	 */
	private Class getParagraphBoxItemImplClass(JSONObject jsonObject) throws JSONException {
		// primary type (default is image)
		if (!jsonObject.has("jcr:primaryType")) {
			// Items without a primary type are treated as images.
			return ImageTeaser.class;
		}

		// parse the document type
		PrimaryType primaryType = PrimaryType.parse(jsonObject.getString("jcr:primaryType"));
		// Types such as STORY, LINK or UNKNOWN fall to default and yield null, which drops the
		// item.
		switch (primaryType) {
			case IMAGE:
				return ImageTeaser.class;
			case VIDEO:
				return VideoTeaser.class;
			case AUDIO:
				return AudioTeaser.class;
			case LIVESTREAM:
				return LivestreamTeaser.class;
			case PODCAST_EPISODE:
				return PodcastEpisodeTeaser.class;
			case GALLERY:
				return GalleryTeaser.class;
			case TWEET:
				return TwitterTeaser.class;
			case EXTERNAL_SERVICE:
				return ExternalServiceTeaser.class;
			default:
				return null;
		}
	}

	public ParagraphBoxItem getParagraphBoxItem() {
		if (!paragraphBoxItems.isEmpty()) {
			// Only the first item is returned; any further items are reachable through
			// getParagraphBoxItems.
			return paragraphBoxItems.get(0);
		}
		return null;
	}

	/* Getters und Setters */
	public List<ParagraphBoxItem> getParagraphBoxItems() {
		return paragraphBoxItems;
	}

	public void setParagraphBoxItems(List<ParagraphBoxItem> medien) {
		// The list is stored as given, so null is accepted and getType guards against it.
		this.paragraphBoxItems = medien;
	}

	/**
	 * Get the type of the current media box
	 *
	 * @return primary type of the first item, or null if there are no items
	 */
	public PrimaryType getType() {
		if (getParagraphBoxItems() != null && !getParagraphBoxItems().isEmpty()) {
			return getParagraphBoxItems().get(0).getPrimaryType();
		}
		return null;
	}

	/**
	 * Generated per instance like Paragraph's id, so it is not stable across re-parsing.
	 */
	public String getClientId() {
		return clientId;
	}
}
