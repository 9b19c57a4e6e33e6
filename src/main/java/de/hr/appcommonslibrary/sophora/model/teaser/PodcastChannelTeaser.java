/*
 * A podcast channel teaser with no state of its own. Both constructors defer entirely to
 * TeaserBase, which does all parsing and parcelling.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastChannelTeaser extends TeaserBase implements Parcelable, ParagraphBoxItem {

    public PodcastChannelTeaser() {

    }

    public PodcastChannelTeaser(JSONObject source) throws JSONException {
        super(source);
    }

}
