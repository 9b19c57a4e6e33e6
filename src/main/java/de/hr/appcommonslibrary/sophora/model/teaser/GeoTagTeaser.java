/*
 * Geo tag teaser with no fields of its own. Its JSON constructor hands the object to TeaserBase.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for geoTag objects.
 */
public class GeoTagTeaser extends TeaserBase implements android.os.Parcelable {

    public GeoTagTeaser() {

    }

    public GeoTagTeaser(JSONObject json) throws JSONException {
        super(json);
    }
}
