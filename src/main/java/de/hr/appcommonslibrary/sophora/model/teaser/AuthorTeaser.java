/*
 * Holds the author details of a teaser, read from a JSON object and passed between Android
 * components as a Parcelable. The JSON constructor sets a field only when its key exists, so any
 * missing key leaves that field null. The image is parsed as a nested ImageTeaser. writeToParcel
 * and the Parcel constructor must keep the same order (title, id, JSON URL, image), or values are
 * read into the wrong fields.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorTeaser implements android.os.Parcelable {
    private String title;
    private String sophoraId;
    private String jsonUrl;
    private ImageTeaser image;

    /**
     * Throws JSONException if hr-nt:image exists but is not a JSON object.
     */
    public AuthorTeaser(JSONObject teaserJson) throws JSONException {
        if(teaserJson.has("jsonUrl")) {
            jsonUrl = teaserJson.getString("jsonUrl");
        }

        if(teaserJson.has("hr:title")) {
            title = teaserJson.getString("hr:title");
        }

        if(teaserJson.has("sophora:id")) {
            sophoraId = teaserJson.getString("sophora:id");
        }

        if(teaserJson.has("hr-nt:image")) {
            image = new ImageTeaser(teaserJson.getJSONObject("hr-nt:image"));
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSophoraId() {
        return sophoraId;
    }

    public void setSophoraId(String sophoraId) {
        this.sophoraId = sophoraId;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.sophoraId);
        dest.writeString(this.jsonUrl);
        // writeValue stores a type marker before the value, so a null image survives the round
        // trip and is read back as null.
        dest.writeValue(this.image);
    }

    protected AuthorTeaser(Parcel in) {
        this.title = in.readString();
        this.sophoraId = in.readString();
        this.jsonUrl = in.readString();
        // ImageTeaser's class loader lets readValue rebuild the nested object; the cast holds
        // because writeToParcel wrote either an ImageTeaser or null here.
        this.image = (ImageTeaser) in.readValue(ImageTeaser.class.getClassLoader());
    }

    public static final Creator<AuthorTeaser> CREATOR = new Creator<AuthorTeaser>() {
        @Override
        public AuthorTeaser createFromParcel(Parcel source) {
            return new AuthorTeaser(source);
        }

        @Override
        public AuthorTeaser[] newArray(int size) {
            return new AuthorTeaser[size];
        }
    };
}
