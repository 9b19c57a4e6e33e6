/*
 * Represents a story teaser with a raw content type string, a content type derived from it, and an
 * optional teaser lead. getPlayableTeaserLead picks the lead's video or audio when that item
 * shares its image with the lead. Only the raw string is parcelled, not the derived type, so
 * getContentType re-derives the type lazily after unparcelling.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryTeaser extends TeaserBase {
    private Integer teaserSize;
    private boolean hasPhoto;
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean hasComment;

    @JsonProperty("sophora:contentType")
    private String contentTypeString;

    /**
     * A cache derived from contentTypeString. It is not parcelled, so it is null after the Parcel
     * constructor until getContentType rebuilds it.
     */
    private ContentType contentType;
    private TeaserLead teaserLead;

    public StoryTeaser() {

    }

    public StoryTeaser(JSONObject source) throws JSONException {
        super(source);

        if (source.has("sophora:contentType")) {
            contentTypeString = source.getString("sophora:contentType");
        }

        if (source.has("teaserLead")) {
            teaserLead = new TeaserLead(source.getJSONObject("teaserLead"));
        }

        // Runs after the string is read, so the cached type matches whatever JSON supplied,
        // including an absent key.
        contentType = ContentType.parse(contentTypeString);
    }

    /**
     * Re-derives the type when the cache is empty. This covers instances built through the Parcel
     * constructor, and those where Jackson set only the string field.
     */
    public ContentType getContentType() {
        if (contentType == null) {
            contentType = ContentType.parse(contentTypeString);
        }
        return contentType;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }

    /**
     * Updates the raw string and the cached type together, so the two cannot drift apart.
     */
    public void setContentTypeString(String contentType) {
        this.contentTypeString = contentType;
        this.contentType = ContentType.parse(contentType);
    }

    public TeaserLead getTeaserLead() {
        return teaserLead;
    }

    public void setTeaserLead(TeaserLead teaserLead) {
        this.teaserLead = teaserLead;
    }

    /**
     * Video wins over audio. Each candidate qualifies only when its own image ID equals the ID of
     * the lead's image. For example, if the lead image has ID "a", the video's image has "b" and
     * the audio's image has "a", the audio is returned.
     */
    public PlayableTeaser getPlayableTeaserLead() {

        TeaserLead teaserLead = getTeaserLead();
        if (teaserLead == null) {
            return null;
        }
        if (equalsTeaserImage(teaserLead.getVideo(), teaserLead.getImage())) {
            return teaserLead.getVideo();
        } else if (equalsTeaserImage(teaserLead.getAudio(), teaserLead.getImage())) {
            return teaserLead.getAudio();
        }
        return null;
    }

    /**
     * False whenever either argument is null or the teaser has no image ID.
     */
    private boolean equalsTeaserImage(TeaserBase teaser, ImageTeaser imgTeaser) {
        return teaser != null && imgTeaser != null && getImageId(teaser) != null && getImageId(teaser).equals(imgTeaser.getId());
    }

    private String getImageId(TeaserBase teaser) {
        if (teaser != null && teaser.getImage() != null) {
            return teaser.getImage().getId();
        }
        return null;
    }

    /**
     * Follows the order of writeToParcel exactly. teaserSize uses a presence byte, and the four
     * flags each take one byte.
     */
    protected StoryTeaser(Parcel in) {
        super(in);
        teaserSize = in.readByte() == 0x00 ? null : in.readInt();
        hasPhoto = in.readByte() != 0x00;
        hasVideo = in.readByte() != 0x00;
        hasAudio = in.readByte() != 0x00;
        hasComment = in.readByte() != 0x00;
        contentTypeString = in.readString();
        teaserLead = (TeaserLead) in.readValue(TeaserLead.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (teaserSize == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(teaserSize);
        }
        dest.writeByte((byte) (hasPhoto ? 0x01 : 0x00));
        dest.writeByte((byte) (hasVideo ? 0x01 : 0x00));
        dest.writeByte((byte) (hasAudio ? 0x01 : 0x00));
        dest.writeByte((byte) (hasComment ? 0x01 : 0x00));
        dest.writeString(contentTypeString);
        // writeValue records the type, so the Parcel constructor's readValue can rebuild the
        // TeaserLead, or null.
        dest.writeValue(teaserLead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoryTeaser> CREATOR = new Parcelable.Creator<StoryTeaser>() {
        @Override
        public StoryTeaser createFromParcel(Parcel in) {
            return new StoryTeaser(in);
        }

        @Override
        public StoryTeaser[] newArray(int size) {
            return new StoryTeaser[size];
        }
    };
}
