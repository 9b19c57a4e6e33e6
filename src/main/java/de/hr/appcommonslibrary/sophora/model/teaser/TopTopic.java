/*
 * Copies up to three string values from the JSON object; a missing key leaves its field null, so
 * every getter may return null. With no setters, a topic stays as constructed.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an index's top topics: a title and the urls of the topic page.
 */
@SuppressWarnings("unused")
public class TopTopic {

    private String title;

    private String jsonUrl;

    private String webviewUrl;

    public TopTopic(JSONObject jsonObject) throws JSONException {
        // Each read is guarded by has, since getString throws for an absent key.
        if (jsonObject.has("hr:title")) {
            title = jsonObject.getString("hr:title");
        }
        if (jsonObject.has("jsonUrl")) {
            jsonUrl = jsonObject.getString("jsonUrl");
        }
        if (jsonObject.has("webviewUrl")) {
            webviewUrl = jsonObject.getString("webviewUrl");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }
}
