package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.util.JsonDecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Embedded content of an external service; its content type names the service the user has to
 * agree to before it is loaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalServiceTeaser extends TeaserBase implements ParagraphBoxItem {

    /**
     * Jackson fills this field. The JSONObject constructor reads the same key by hand, so a key
     * change must be made in both places.
     */
    @JsonProperty("sophora:contentType")
    private String contentTypeString;

    public ExternalServiceTeaser() {
        super();
    }

    public ExternalServiceTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Same key as the Jackson annotation on the field.
        contentTypeString = JsonDecodeUtil.getString(jsonObject, "sophora:contentType");
    }

    /**
     * May be null when the JSON carries no content type.
     */
    public String getContentTypeString() {
        return contentTypeString;
    }

    protected ExternalServiceTeaser(Parcel in) {
        super(in);
        // Read after the base fields, in the order writeToParcel writes them. A new field must be
        // added at the same position in both.
        contentTypeString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, mirroring the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(contentTypeString);
    }

    /**
     * Required by Parcelable. Rebuilds the teaser through the protected parcel constructor.
     */
    public static final Parcelable.Creator<ExternalServiceTeaser> CREATOR = new Parcelable.Creator<ExternalServiceTeaser>() {
        @Override
        public ExternalServiceTeaser createFromParcel(Parcel in) {
            return new ExternalServiceTeaser(in);
        }

        @Override
        public ExternalServiceTeaser[] newArray(int size) {
            return new ExternalServiceTeaser[size];
        }
    };
}
