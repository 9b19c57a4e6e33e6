/*
 * Builds a gallery document from JSON. The superclass constructor reads the shared fields, then
 * each entry of the optional "galleryImages" array is wrapped in an ImageTeaser. getTeaser returns
 * a plain TeaserBase that carries only the base metadata.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for documents with content type gallery
 */
public class GalleryDocument extends DocumentBase {

	private List<ImageTeaser> imageTeasers = new ArrayList<>();

	/**
	 * Constructor
	 *
	 * @param jsonObject
	 * @throws JSONException
	 * @throws IOException
	 */
	public GalleryDocument(JSONObject jsonObject) throws JSONException, IOException {
		super(jsonObject);

		// galleryImages
		if (jsonObject.has("galleryImages")) {
			// A missing "galleryImages" key leaves the list empty. An array element that is not a
			// JSON object makes getJSONObject throw JSONException, and the document is not built.
			JSONArray array = jsonObject.getJSONArray("galleryImages");
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObject = array.getJSONObject(i);
				imageTeasers.add(new ImageTeaser(itemObject));
			}
		}
	}

	@Override
	public TeaserBase getTeaser() {
		TeaserBase teaser = new TeaserBase();
		fillWithTeaserBaseMetadata(teaser);
		return teaser;
	}
}
