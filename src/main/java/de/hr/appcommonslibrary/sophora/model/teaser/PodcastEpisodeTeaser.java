package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PodcastEpisodeTeaser extends TeaserBase implements PlayableTeaser, Parcelable, ParagraphBoxItem {
    @JsonProperty("mediaUrl")
    private String mediaUrl;

    @JsonProperty("hr:copyright")
    private String copyright;

    @JsonProperty("hr:duration")
    private String duration;

    @JsonProperty("hr:audioAuthor")
    private String audioAuthor;

    @JsonProperty("airdateDate")
    private String airdateDate;

    @JsonProperty("airdateWithoutTime")
    private Boolean airdateWithoutTime;


    public PodcastEpisodeTeaser() {

    }

    /**
     * Each optional key is read only when present, so a missing key leaves that field null. A key
     * present with a value of the wrong type makes getString or getBoolean throw JSONException.
     */
    public PodcastEpisodeTeaser(JSONObject source) throws JSONException {
        super(source);

        if (source.has("mediaUrl")) {
            mediaUrl = source.getString("mediaUrl");
        }

        if (source.has("hr:copyright")) {
            copyright = source.getString("hr:copyright");
        }

        if (source.has("hr:audioAuthor")) {
            audioAuthor = source.getString("hr:audioAuthor");
        }


        if (source.has("hr:duration")) {
            duration = source.getString("hr:duration");
        }

        if (source.has("airdateDate")) {
            airdateDate = source.getString("airdateDate");
        }

        if (source.has("airdateWithoutTime")) {
            airdateWithoutTime = source.getBoolean("airdateWithoutTime");
        }
    }

    /**
     * Always returns an empty string for episodes, whatever TeaserBase holds.
     */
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

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * Returns null when no duration was read. Otherwise the raw duration string goes to
     * HSDateFormatter.
     */
    @Override
    public String getFormattedDuration() {
        if (duration != null) {
            return HSDateFormatter.getFormattedTime(duration);
        }
        return null;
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

    public String getAudioAuthor() {
        return audioAuthor;
    }

    public void setAudioAuthor(String audioAuthor) {
        this.audioAuthor = audioAuthor;
    }

    @Override
    public boolean isAudio() {
        return true;
    }

    /**
     * The author doubles as the source shown for the episode.
     */
    @Override
    public String getSource() {
        return audioAuthor;
    }

    /**
     * The second argument is true only when airdateWithoutTime is explicitly false. A null flag
     * and a true flag both pass false.
     */
    @Override
    public String getFormattedAirDate() {
        return HSDateFormatter.getFormattedDate(airdateDate, (airdateWithoutTime != null) && (!airdateWithoutTime));
    }

    /**
     * Uses only the big image URL. It returns null when there is no image or that URL is absent.
     */
    @Override
    public String getImageUrl() {
        if ((getImage() != null) && (getImage().getBigImageUrl() != null)) {
            return getImage().getBigImageUrl();
        }

        return null;
    }

    @Override
    public String getSubtitleUrl() {
        return null;
    }

    /**
     * The superclass reads its fields first, then these five strings and one byte are read in the
     * order writeToParcel wrote them.
     */
    protected PodcastEpisodeTeaser(Parcel in) {
        super(in);
        mediaUrl = in.readString();
        copyright = in.readString();
        audioAuthor = in.readString();
        duration = in.readString();
        airdateDate = in.readString();
        // A single byte carries the nullable Boolean in three states: 2 means null, 0 means false
        // and any other value means true. For example, a stored true is written as 1 and read back
        // as true.
        byte tmpAirdateWithoutTime = in.readByte();
        airdateWithoutTime = tmpAirdateWithoutTime == 2 ? null : tmpAirdateWithoutTime != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must come first, because the Parcel constructor calls super(in)
        // before reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mediaUrl);
        dest.writeString(copyright);
        dest.writeString(audioAuthor);
        dest.writeString(duration);
        dest.writeString(airdateDate);
        if (airdateWithoutTime == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (airdateWithoutTime ? 1 : 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastEpisodeTeaser> CREATOR = new Creator<PodcastEpisodeTeaser>() {
        @Override
        public PodcastEpisodeTeaser createFromParcel(Parcel in) {
            return new PodcastEpisodeTeaser(in);
        }

        @Override
        public PodcastEpisodeTeaser[] newArray(int size) {
            return new PodcastEpisodeTeaser[size];
        }
    };
}
