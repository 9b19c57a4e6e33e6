/*
 * Adds an optional navigation icon and a dark variant of it to the common teaser fields. The
 * fields are filled either by Jackson, through the annotated keys and the empty constructor, or by
 * the JSON constructor, which reads the same keys.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DossierTeaser extends TeaserBase implements ParagraphBoxItem {

    @JsonProperty("hr-nt:navigationIcon")
    private ImageTeaser navigationIcon;

    @JsonProperty("hr-nt:navigationDarkIcon")
    private ImageTeaser navigationDarkIcon;

    public DossierTeaser() {}

    /**
     * super(json) parses the common fields first. Each icon is read only if its key exists, so an
     * absent icon stays null, and a value that is not an object makes getJSONObject throw
     * JSONException.
     */
    public DossierTeaser(JSONObject json) throws JSONException {
        super(json);

        if(json.has("hr-nt:navigationIcon"))
            navigationIcon = new ImageTeaser(json.getJSONObject("hr-nt:navigationIcon"));

        if(json.has("hr-nt:navigationDarkIcon"))
            navigationDarkIcon = new ImageTeaser(json.getJSONObject("hr-nt:navigationDarkIcon"));
    }

    public ImageTeaser getNavigationIcon() {
        return navigationIcon;
    }

    public void setNavigationIcon(ImageTeaser navigationIcon) {
        this.navigationIcon = navigationIcon;
    }

    public ImageTeaser getNavigationDarkIcon() {
        return navigationDarkIcon;
    }

    public void setNavigationDarkIcon(ImageTeaser navigationDarkIcon) {
        this.navigationDarkIcon = navigationDarkIcon;
    }
}
