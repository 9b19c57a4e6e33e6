/*
 * Describes one radio program entry with an extended title, UTC start and end times, an optional
 * author and song-title flags. The data comes from JSON or Jackson. isLive compares the stored
 * time window against the current clock. The Parcel constructor and writeToParcel mirror each
 * other field by field after the TeaserBase data.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioProgramTeaser extends TeaserBase implements Parcelable {
    @JsonProperty("hr:extendedTitle")
    private String extendedTitle;
    @JsonProperty("startingMsUtc")
    private Long startingMs;
    @JsonProperty("endingMsUtc")
    private Long endingMs;
    @JsonProperty("hr-nt:author")
    private AuthorTeaser author;

    @JsonProperty("hr-epg:hasSongTitle")
    private boolean hasSongTitle;

    @JsonProperty("hr-epg:noSongTitleText")
    private String noSongTitleText;

    public RadioProgramTeaser() {

    }

    /**
     * For optional keys, the has check leaves the field null when the key is absent. When the key
     * is present, optString and optLong fall back to defaults instead of throwing. A non-numeric
     * time, for example, becomes 0.
     */
    public RadioProgramTeaser(JSONObject source) throws JSONException {
        super(source);

        if (source.has("hr:extendedTitle")) {
            extendedTitle = source.optString("hr:extendedTitle");
        }

        if (source.has("startingMsUtc")) {
            startingMs = source.optLong("startingMsUtc");
        }

        if (source.has("endingMsUtc")) {
            endingMs = source.optLong("endingMsUtc");
        }

        // The key is read without a has check, so an absent or non-boolean value gives false.
        hasSongTitle = source.optBoolean("hr-epg:hasSongTitle");

        if (source.has("hr-epg:noSongTitleText")) {
            noSongTitleText = source.optString("hr-epg:noSongTitleText");
        }

        if (source.has("hr-nt:author")) {
            // Unlike the opt reads above, getJSONObject throws JSONException when the author value
            // is present but not an object.
            this.author = new AuthorTeaser(source.getJSONObject("hr-nt:author"));
        }
    }

    /**
     * Both bounds are inclusive, and the result is false whenever either timestamp is null. For
     * example, with start 1000 and end 2000, a clock reading of 1500 or exactly 2000 gives true,
     * and 2001 gives false.
     */
    public boolean isLive() {
        if ((startingMs != null) && (endingMs != null)) {
            long now = System.currentTimeMillis();
            return (startingMs <= now) && (endingMs >= now);
        } else {
            return false;
        }
    }

    public String getExtendedTitle() {
        return extendedTitle;
    }

    public void setExtendedTitle(String extendedTitle) {
        this.extendedTitle = extendedTitle;
    }

    public Long getStartingMs() {
        return startingMs;
    }

    public void setStartingMs(Long startingMs) {
        this.startingMs = startingMs;
    }

    public Long getEndingMs() {
        return endingMs;
    }

    public void setEndingMs(Long endingMs) {
        this.endingMs = endingMs;
    }

    public AuthorTeaser getAuthor() {
        return author;
    }

    public void setAuthor(AuthorTeaser author) {
        this.author = author;
    }

    public boolean hasSongTitle() {
        return hasSongTitle;
    }

    public void setHasSongTitle(boolean hasSongTitle) {
        this.hasSongTitle = hasSongTitle;
    }

    public String getNoSongTitleText() {
        return noSongTitleText;
    }

    public void setNoSongTitleText(String noSongTitleText) {
        this.noSongTitleText = noSongTitleText;
    }

    protected RadioProgramTeaser(Parcel in) {
        super(in);
        extendedTitle = in.readString();
        // Each timestamp is preceded by a presence byte. Zero means null and no long follows.
        startingMs = in.readByte() == 0x00 ? null : in.readLong();
        endingMs = in.readByte() == 0x00 ? null : in.readLong();
        hasSongTitle = in.readByte() != 0;
        noSongTitleText = in.readString();
        // readValue relies on the type information that writeValue stores, and it returns null
        // when null was written.
        author = (AuthorTeaser) in.readValue(AuthorTeaser.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(extendedTitle);
        // presence flag before each nullable timestamp
        if (startingMs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(startingMs);
        }
        if (endingMs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(endingMs);
        }
        dest.writeByte((byte) (hasSongTitle ? 1 : 0));
        dest.writeString(noSongTitleText);
        // The author is written last. The Parcel constructor reads it last as well.
        dest.writeValue(author);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RadioProgramTeaser> CREATOR = new Parcelable.Creator<RadioProgramTeaser>() {
        @Override
        public RadioProgramTeaser createFromParcel(Parcel in) {
            return new RadioProgramTeaser(in);
        }

        @Override
        public RadioProgramTeaser[] newArray(int size) {
            return new RadioProgramTeaser[size];
        }
    };
}
