/*
 * Models a tag teaser identified by an external ID, with a raw content type string. The nested
 * enum maps that string to internal, external or unknown. Equality and hashing use only the
 * external ID. Both fields are parcelled after the TeaserBase data.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagTeaser extends TeaserBase implements Parcelable {

    public enum ContentType {
        INTERN,
        EXTERN,
        UNKNOWN;

        /**
         * Matching is exact and case-sensitive. Only "extern" and "intern" map to known values, so
         * null, "Extern" or any other string gives UNKNOWN.
         */
        public static ContentType parse(String contentType) {
            if (contentType == null) {
                return UNKNOWN;
            }
            switch (contentType) {
                case "extern":
                    return ContentType.EXTERN;
                case "intern":
                    return ContentType.INTERN;
                default:
                    return ContentType.UNKNOWN;
            }
        }
    }

    @JsonProperty("sophora:externalId")
    private String externalId;

    @JsonProperty("sophora:contentType")
    private String contentTypeString;

    public TagTeaser() {

    }

    public TagTeaser(JSONObject source) throws JSONException {
        super(source);

        if (source.has("sophora:externalId")) {
            externalId = source.getString("sophora:externalId");
        }

        if (source.has("sophora:contentType")) {
            contentTypeString = source.getString("sophora:contentType");
        }
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * The string is parsed again on every call. Nothing is cached, so a change through
     * setContentTypeString takes effect immediately.
     */
    public ContentType getContentType() {
        return ContentType.parse(contentTypeString);
    }


    public String getContentTypeString() {
        return contentTypeString;
    }

    public void setContentTypeString(String contentType) {
        this.contentTypeString = contentType;
    }

    /**
     * Equality depends only on externalId, which may be null; hashCode matches it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TagTeaser) {
            // Two tags that both lack an external ID compare equal. Any object passing the
            // instanceof check, including a subclass instance, can match.
            return Objects.equals(externalId, ((TagTeaser) o).externalId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null externalId hashes to 0, which matches equals treating two null IDs as equal.
        return Objects.hashCode(externalId);
    }

    /**
     * Reads in the same order writeToParcel uses: superclass data, then the external ID, then the
     * content type string.
     */
    protected TagTeaser(Parcel in) {
        super(in);
        externalId = in.readString();
        contentTypeString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(externalId);
        dest.writeString(contentTypeString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TagTeaser> CREATOR = new Parcelable.Creator<TagTeaser>() {
        @Override
        public TagTeaser createFromParcel(Parcel in) {
            return new TagTeaser(in);
        }

        @Override
        public TagTeaser[] newArray(int size) {
            return new TagTeaser[size];
        }
    };
}
