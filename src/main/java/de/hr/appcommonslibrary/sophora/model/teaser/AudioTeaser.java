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
 * Model class for audio objects. There are getter/setter methods to maintain those values.
 * <p/>
 * To extend this class you need to create a new class which inherits from this class and add the elements and information with the annotation {@link
 * JsonProperty} and this name. To gain the other element of the super class you need to create a new constructor with a {@link JSONObject} as parameter.
 * Don't forget to call the constructor of the super class ( <code>super(jsonObject)</code> in order to parse the other elements.
 */
@SuppressWarnings({"UnusedDeclaration", "unused", "WeakerAccess"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioTeaser extends TeaserBase implements PlayableTeaser, Parcelable, ParagraphBoxItem {

    @JsonProperty("mediaUrl")
    private String mediaUrl;
    @JsonProperty("hr:copyright")
    private String copyright;

    @JsonProperty("hr:audioAuthor")
    private String audioAuthor;

    /**
     * Duration of this audio teaser
     */
    @JsonProperty("hr:duration")
    private String duration;

    @JsonProperty("airdateDate")
    private String airdateDate;
    @JsonProperty("airdateWithoutTime")
    private Boolean airdateWithoutTime;

    public AudioTeaser() {

    }

    // Calls the superclass constructor first so the shared teaser fields are parsed before the
    // audio-specific ones.
    public AudioTeaser(JSONObject json) throws JSONException {
        super(json);
        mediaUrl = JsonDecodeUtil.getString(json, "mediaUrl");
        copyright = JsonDecodeUtil.getString(json, "hr:copyright");
        audioAuthor = JsonDecodeUtil.getString(json, "hr:audioAuthor");
        duration = JsonDecodeUtil.getString(json, "hr:duration");
        airdateDate = JsonDecodeUtil.getString(json, "airdateDate");
        // optBoolean yields false when the key is missing or not a boolean, so a parsed teaser
        // never holds null here; only the setter or a parcel can make it null.
        airdateWithoutTime = json.optBoolean("airdateWithoutTime");
    }

    // Audio teasers have no short text; an empty string is returned instead of null.
    @Override
    public String getShorttext() {
        return "";
    }

    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * @return the copyright
     */
    public String getCopyright() {
        return copyright;
    }
    /**
     * @param copyright the copyright to set
     */
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    // Returns null when no duration is set rather than formatting a missing value.
    @Override
    public String getFormattedDuration() {
        if(duration != null)
            return HSDateFormatter.getFormattedTime(duration);
        return null;
    }

    // The stored value is handed unchanged to HSDateFormatter.getFormattedTime when formatting.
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

    public String getAudioAuthor() {
        return audioAuthor;
    }

    public void setAudioAuthor(String audioAuthor) {
        this.audioAuthor = audioAuthor;
    }

    // The source shown for an audio teaser is its audio author.
    @Override
    public String getSource() {
        return audioAuthor;
    }

    @Override
    public String getFormattedAirDate() {
        // The flag passed on is true only when airdateWithoutTime is explicitly false; null and
        // true both pass false.
        return HSDateFormatter.getFormattedDate(airdateDate, airdateWithoutTime != null && !airdateWithoutTime);
    }

    @Override
    public String getSubtitleUrl() {
        return null;
    }

    @Override
    public String getImageUrl() {
        // Returns the big image URL, or null when there is no image or it has no big URL.
        return getImage() != null && getImage().getBigImageUrl() != null ? getImage().getBigImageUrl() : null;
    }

    // Reads fields in exactly the order writeToParcel writes them, after the superclass part; any
    // reordering on one side corrupts every later field.
    protected AudioTeaser(Parcel in) {
        super(in);
        mediaUrl = in.readString();
        copyright = in.readString();
        audioAuthor = in.readString();
        duration = in.readString();
        airdateDate = in.readString();
        // 2 marks a null value, otherwise 0/1 for false/true
        byte tmpAirdateWithoutTime = in.readByte();
        // Restores the three-state Boolean: byte 2 becomes null, 0 becomes false, any other value
        // true.
        airdateWithoutTime = tmpAirdateWithoutTime == 2 ? null : tmpAirdateWithoutTime != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mediaUrl);
        dest.writeString(copyright);
        dest.writeString(audioAuthor);
        dest.writeString(duration);
        dest.writeString(airdateDate);
        // A Boolean cannot be written directly, so null is encoded as byte 2 to keep it distinct
        // from false (0) and true (1).
        if (airdateWithoutTime == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (airdateWithoutTime ? 1 : 0));
        }
    }

    @Override
    public boolean isAudio() {
        return true;
    }

    // Needed by Parcelable to rebuild instances through the protected Parcel constructor.
    public static final Creator<AudioTeaser> CREATOR = new Creator<AudioTeaser>() {
        @Override
        public AudioTeaser createFromParcel(Parcel in) {
            return new AudioTeaser(in);
        }

        @Override
        public AudioTeaser[] newArray(int size) {
            return new AudioTeaser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
