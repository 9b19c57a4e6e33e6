/*
 * Event teaser that adds nothing to TeaserBase. Parsing in the JSON constructor and Parcel
 * handling both come entirely from the superclass.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventTeaser extends TeaserBase implements android.os.Parcelable, ParagraphBoxItem {

    public EventTeaser() {
    }

    public EventTeaser(JSONObject json) throws JSONException {
        super(json);
    }
}
