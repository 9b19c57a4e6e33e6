package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;
import de.hr.appcommonslibrary.sophora.util.JsonDecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown keys in the teaser JSON are skipped instead of making Jackson deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoTeaser extends TeaserBase implements PlayableTeaser, Parcelable, ParagraphBoxItem {

    @JsonProperty("mediaUrl")
    private String mediaUrl;

    @JsonProperty("subtitleUrl")
    private String subtitleUrl;

    @JsonProperty("hr:copyright")
    private String copyright;

    @JsonProperty("hr:duration")
    private String duration;

    @JsonProperty("airdateDate")
    private String airdateDate;

    @JsonProperty("airdateWithoutTime")
    private Boolean airdateWithoutTime;

    /**
     * Jackson needs this no-arg constructor and then fills the fields through the annotated
     * properties.
     */
    public VideoTeaser() {

    }

    public VideoTeaser(JSONObject json) throws JSONException {
        super(json);
        this.mediaUrl = JsonDecodeUtil.getString(json, "mediaUrl");
        this.subtitleUrl = JsonDecodeUtil.getString(json, "subtitleUrl");
        this.copyright = JsonDecodeUtil.getString(json, "hr:copyright");
        this.duration = JsonDecodeUtil.getString(json, "hr:duration");
        this.airdateDate = JsonDecodeUtil.getString(json, "airdateDate");
        // optBoolean gives false when the key is missing or is not a boolean, so this constructor
        // never leaves the flag null; only the setter, Jackson or a parcel can make it null.
        this.airdateWithoutTime = json.optBoolean("airdateWithoutTime");
    }

    @Override
    public String getShorttext() {
        // Video teasers carry no short text, so callers get an empty string and never null.
        return "";
    }

    @Override
    public boolean isAudio(){
        return false;
    }

    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAirdateDate() {
        return airdateDate;
    }

    public void setAirdateDate(String airdateDate) {
        this.airdateDate = airdateDate;
    }

    public Boolean getAirdateWithoutTime() {
        return airdateWithoutTime;
    }

    public void setAirdateWithoutTime(Boolean airdateWithoutTime) {
        this.airdateWithoutTime = airdateWithoutTime;
    }

    @Override
    public String getSource() {
        return this.copyright;
    }

    @Override
    public String getFormattedAirDate() {
        // The second argument is true only when the flag is set and false: null gives false, true
        // gives false, and false gives true.
        return HSDateFormatter.getFormattedDate(this.airdateDate, this.airdateWithoutTime != null && !this.airdateWithoutTime);
    }

    @Override
    public String getFormattedDuration() {
        // Without a duration no formatting is attempted and null is returned.
        return this.duration != null ? HSDateFormatter.getFormattedTime(this.duration) : null;
    }

    @Override
    public String getImageUrl() {
        // Returns the big variant of the base image, or null when there is no image or the image
        // has no big URL.
        if (getImage() != null && getImage().getBigImageUrl() != null) {
            return getImage().getBigImageUrl();
        }
        return null;
    }

    // Parcelling part
    protected VideoTeaser(Parcel in) {
        // Reads must follow the exact order and types of writeToParcel, base fields first, or
        // every later value is read from the wrong position.
        super(in);
        this.mediaUrl = in.readString();
        this.subtitleUrl = in.readString();
        this.copyright = in.readString();
        this.duration = in.readString();
        this.airdateDate = in.readString();
        byte tmpAirdateWithoutTime = in.readByte();
        // The byte encodes a nullable Boolean: 2 means null, 0 means false, and any other value
        // means true.
        this.airdateWithoutTime = tmpAirdateWithoutTime == 2 ? null : tmpAirdateWithoutTime != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.subtitleUrl);
        dest.writeString(this.copyright);
        dest.writeString(this.duration);
        dest.writeString(this.airdateDate);
        // A plain boolean byte cannot carry null, so 2 marks a missing flag; for example, null is
        // written as 2 and read back as null.
        if (this.airdateWithoutTime == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.airdateWithoutTime ? 1 : 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild teasers from a parcel and to allocate typed arrays for
     * lists of them.
     */
    public static final Parcelable.Creator<VideoTeaser> CREATOR = new Parcelable.Creator<VideoTeaser>() {
        @Override
        public VideoTeaser createFromParcel(Parcel source) {
            return new VideoTeaser(source);
        }

        @Override
        public VideoTeaser[] newArray(int size) {
            return new VideoTeaser[size];
        }
    };
}
