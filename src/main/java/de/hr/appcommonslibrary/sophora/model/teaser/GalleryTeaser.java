package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for gallery objects. There are getter/setter methods to maintain those values.
 * <p/>
 * To extend this class you need to create a new class which inherits from this class and add the elements and information with the annotation {@link
 * JsonProperty} and this name. To gain the other element of the super class you need to create a new constructor with a {@link JSONObject} as parameter.
 * Don't forget to call the constructor of the super class ( <code>super(jsonObject)</code> in order to parse the other elements.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GalleryTeaser extends TeaserBase implements java.io.Serializable, android.os.Parcelable, ParagraphBoxItem {

    @JsonProperty("galleryImages")
    private List<ImageTeaser> images;


    /**
     * Starts with an empty list so getImages does not return null for a fresh instance.
     */
    public GalleryTeaser() {
        this.images = new ArrayList<>();
    }

    public GalleryTeaser(JSONObject json) throws JSONException {
        super(json);
        this.images = new ArrayList<>();
        // getJSONArray throws JSONException when galleryImages is missing or not an array, so this
        // key is required unlike most teaser fields.
        JSONArray images = json.getJSONArray("galleryImages");
        for (int i = 0; i < images.length(); i++) {
            this.images.add(new ImageTeaser(images.getJSONObject(i)));
        }
    }

    /**
     * Returns a list of Image elements
     *
     * @return ImageElements
     */
    public List<ImageTeaser> getImages() {
        return this.images;
    }

    /**
     * Sets the Image Elements of this gallery object element
     *
     * @param list the image elements
     */
    public void setImages(List<ImageTeaser> list) {
        // Stores the given list itself, so null is accepted and later getImages calls return it as
        // is.
        this.images = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A marker byte precedes the list so a null list can be told apart from an empty one; 0x00
        // means null, 0x01 means a list follows.
        if (images == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }
    }

    /**
     * Reads the same marker byte written by writeToParcel; any value other than 0x01 restores a
     * null list.
     */
    protected GalleryTeaser(Parcel in) {
        super(in);
        if (in.readByte() == 0x01) {
            images = new ArrayList<>();
            in.readList(images, ImageTeaser.class.getClassLoader());
        } else {
            images = null;
        }
    }

    public static final Creator<GalleryTeaser> CREATOR = new Creator<GalleryTeaser>() {
        @Override
        public GalleryTeaser createFromParcel(Parcel in) {
            return new GalleryTeaser(in);
        }

        @Override
        public GalleryTeaser[] newArray(int size) {
            return new GalleryTeaser[size];
        }
    };
}
