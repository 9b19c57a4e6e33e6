/*
 * Event tag teaser with no fields of its own. Its JSON constructor passes the whole object to
 * TeaserBase, which parses and parcels every value.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventTagTeaser extends TeaserBase implements android.os.Parcelable, ParagraphBoxItem {

    public EventTagTeaser() {
    }

    public EventTagTeaser(JSONObject json) throws JSONException {
        super(json);
    }
}
