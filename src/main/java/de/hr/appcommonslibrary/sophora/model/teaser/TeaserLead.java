/*
 * Carries the optional lead media of a page, an image, a video and an audio teaser, each taken
 * from its own hr-nt key. It can be built from JSON or rebuilt from a Parcel; any of the three may
 * stay null.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TeaserLead implements Parcelable {

    private ImageTeaser image;

    private VideoTeaser video;

    private AudioTeaser audio;

    public TeaserLead() {

    }

    /**
     * Each key is optional and a missing one leaves its field null; a present value that is not an
     * object makes getJSONObject throw.
     */
    public TeaserLead(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("hr-nt:image")) {
            image = new ImageTeaser(jsonObject.getJSONObject("hr-nt:image"));
        }
        if (jsonObject.has("hr-nt:video")) {
            // Goes straight to the VideoTeaser constructor, so the nested object needs its own
            // jcr:primaryType or that constructor throws.
            video = new VideoTeaser(jsonObject.getJSONObject("hr-nt:video"));
        }
        if (jsonObject.has("hr-nt:audio")) {
            audio = new AudioTeaser(jsonObject.getJSONObject("hr-nt:audio"));
        }
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }

    public VideoTeaser getVideo() {
        return video;
    }

    public void setVideo(VideoTeaser video) {
        this.video = video;
    }

    public AudioTeaser getAudio() {
        return audio;
    }

    public void setAudio(AudioTeaser audio) {
        this.audio = audio;
    }


    /**
     * Reads in the same order writeToParcel writes; readValue restores nulls written by
     * writeValue.
     */
    protected TeaserLead(Parcel in) {
        image = (ImageTeaser) in.readValue(ImageTeaser.class.getClassLoader());
        video = (VideoTeaser) in.readValue(VideoTeaser.class.getClassLoader());
        audio = (AudioTeaser) in.readValue(AudioTeaser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is image, video, audio and must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(image);
        dest.writeValue(video);
        dest.writeValue(audio);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TeaserLead> CREATOR = new Parcelable.Creator<TeaserLead>() {
        @Override
        public TeaserLead createFromParcel(Parcel in) {
            return new TeaserLead(in);
        }

        @Override
        public TeaserLead[] newArray(int size) {
            return new TeaserLead[size];
        }
    };
}
