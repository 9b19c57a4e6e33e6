/*
 * Feed teaser with no extra fields. The JSON constructor only forwards the object to TeaserBase,
 * which reads all teaser values.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedTeaser extends TeaserBase implements android.os.Parcelable, ParagraphBoxItem {

    public FeedTeaser() {}

    public FeedTeaser(JSONObject json) throws JSONException {
        super(json);
    }
}
