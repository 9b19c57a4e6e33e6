/*
 * Extends TeaserBase with a target URL and link text, read from the sophora-extension:url and
 * hr:linkText keys after the base class parses its own. In the Parcel the base class's fields come
 * first, followed by url and linkText.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkTeaser extends TeaserBase implements Parcelable {

	private String url;
	private String linkText;
	
	public LinkTeaser() {
	}
	
	/**
	 * The base class parses first; both extra keys are optional and leave null when absent.
	 */
	public LinkTeaser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject.has("sophora-extension:url")) {
            setUrl(jsonObject.getString("sophora-extension:url"));
        }
        if (jsonObject.has("hr:linkText")) {
            setLinkText(jsonObject.getString("hr:linkText"));
        }
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinkText() {
		return linkText;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

    /**
     * super(in) must run first so the base class consumes its own fields before url and linkText,
     * mirroring writeToParcel.
     */
    protected LinkTeaser(Parcel in) {
        super(in);
        url = in.readString();
        linkText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(linkText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static creator by name when unparcelling; it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LinkTeaser> CREATOR = new Parcelable.Creator<LinkTeaser>() {
        @Override
        public LinkTeaser createFromParcel(Parcel in) {
            return new LinkTeaser(in);
        }

        @Override
        public LinkTeaser[] newArray(int size) {
            return new LinkTeaser[size];
        }
    };
	
}
