/*
 * Downloads one document as JSON and builds the model class that matches its "jcr:primaryType"
 * value. The type string is parsed into a PrimaryType, and each handled constant maps to one
 * document subclass whose constructor decodes the rest of the JSON.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.sophora.model.document.AudioDocument;
import de.hr.appcommonslibrary.sophora.model.document.DocumentBase;
import de.hr.appcommonslibrary.sophora.model.document.GalleryDocument;
import de.hr.appcommonslibrary.sophora.model.document.LivestreamDocument;
import de.hr.appcommonslibrary.sophora.model.document.PodcastEpisodeDocument;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.document.RadioProgramDocument;
import de.hr.appcommonslibrary.sophora.model.document.StoryDocument;
import de.hr.appcommonslibrary.sophora.model.document.VideoDocument;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentService {

    public static DocumentBase getDocument(Context context, String url) throws JSONException, IOException{
        String jsonString = HttpJsonClient.get(context, url);
        JSONObject json = new JSONObject(jsonString);
        // getString throws JSONException when the key is missing, so a response without a type
        // fails instead of returning null.
        PrimaryType primaryType = PrimaryType.parse(json.getString("jcr:primaryType"));
        switch (primaryType) {
            case STORY:
                return new StoryDocument(json);
            case VIDEO:
                return new VideoDocument(json);
            case AUDIO:
                return new AudioDocument(json);
            case PODCAST_EPISODE:
                return new PodcastEpisodeDocument(json);
            case LIVESTREAM:
                return new LivestreamDocument(json);
            case GALLERY:
                return new GalleryDocument(json);
            case RADIO_PROGRAM:
                return new RadioProgramDocument(json);
            default:
                // Primary types without a case here give null, so callers must check the result.
                return null;
        }
    }
}
