/*
 * Extends the base teaser with ticker details: a content type string, an embedded URL and a topic
 * that is put in front of the title. Its Parcel support writes the base fields first and then its
 * three extras, and its own CREATOR rebuilds it as a TickerTeaser.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.appcommonslibrary.sophora.util.JsonDecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class TickerTeaser extends TeaserBase implements Parcelable {

    private String contentTypeString;
    private String tickerTopic;
    private String embeddedUrl;

    public TickerTeaser() {
        super();
    }

    /**
     * The base constructor runs first and throws without jcr:primaryType; the three extra keys are
     * read through JsonDecodeUtil.
     */
    public TickerTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        contentTypeString = JsonDecodeUtil.getString(jsonObject, "sophora:contentType");
        embeddedUrl = JsonDecodeUtil.getString(jsonObject, "embeddedUrl");
        tickerTopic = JsonDecodeUtil.getString(jsonObject, "hr:tickerTopic");
    }

    /**
     * Prefixes a non-empty topic, e.g. topic "Verkehr" and title "Stau" give "Verkehr: Stau";
     * getCombinedTitle in the base class reads the title field and so does not include the topic.
     */
    @Override
    public String getTitle() {
        if (tickerTopic != null && !tickerTopic.isEmpty()) {
            return tickerTopic + ": " + super.getTitle();
        }
        return super.getTitle();
    }

    public String getEmbeddedUrl() {
        return embeddedUrl;
    }

    public void setEmbeddedUrl(String embeddedUrl) {
        this.embeddedUrl = embeddedUrl;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }

    public void setContentTypeString(String contentTypeString) {
        this.contentTypeString = contentTypeString;
    }

    /**
     * Parses the stored string on every call; nothing is cached.
     */
    public ContentType getContentType() {
        return ContentType.parse(contentTypeString);
    }

    public String getTickerTopic() {
        return tickerTopic;
    }

    public void setTickerTopic(String tickerTopic) {
        this.tickerTopic = tickerTopic;
    }

    /**
     * The base block is read first, then embeddedUrl, contentTypeString and tickerTopic, matching
     * writeToParcel rather than the order of the JSON constructor.
     */
    protected TickerTeaser(Parcel in) {
        super(in);
        embeddedUrl = in.readString();
        contentTypeString = in.readString();
        tickerTopic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(embeddedUrl);
        dest.writeString(contentTypeString);
        dest.writeString(tickerTopic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overrides the base CREATOR so parceled tickers come back as TickerTeaser with their extra
     * fields.
     */
    public static final Parcelable.Creator<TickerTeaser> CREATOR = new Parcelable.Creator<TickerTeaser>() {
        @Override
        public TickerTeaser createFromParcel(Parcel in) {
            return new TickerTeaser(in);
        }

        @Override
        public TickerTeaser[] newArray(int size) {
            return new TickerTeaser[size];
        }
    };
}
