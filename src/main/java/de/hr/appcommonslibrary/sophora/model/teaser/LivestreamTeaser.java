/*
 * Models a live-stream teaser: TeaserBase fields plus provider key, media URL, raw air-date string
 * and a nullable airdateWithoutTime flag. It serves as both a PlayableTeaser and a
 * ParagraphBoxItem. Most playable methods return fixed values: not audio, and null source,
 * formatted date, duration and subtitle URL. The image URL comes from the base teaser's image. The
 * Parcel form adds a three-state byte so the nullable Boolean survives a round trip.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.util.JsonDecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LivestreamTeaser extends TeaserBase implements Parcelable, PlayableTeaser, ParagraphBoxItem {

	@JsonProperty("hr:providerKey")
	private String providerKey;

	@JsonProperty("mediaUrl")
	private String mediaUrl;

	@JsonProperty("hr:airdate")
	private String airdateDate;

    @JsonProperty("airdateWithoutTime")
    private Boolean airdateWithoutTime;

	public LivestreamTeaser() {
	}

	public LivestreamTeaser(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		if (jsonObject.has("hr:providerKey")) {
			setProviderKey(jsonObject.getString("hr:providerKey"));
		}
		if (jsonObject.has("mediaUrl")) {
			setMediaUrl(jsonObject.getString("mediaUrl"));
		}
        setAirdateDate(JsonDecodeUtil.getString(jsonObject,"hr:airdate"));
        // optBoolean yields false for a missing or non-boolean key, so after this constructor the
        // flag is never null; only Jackson or the setter can leave it null.
        setAirdateWithoutTime(jsonObject.optBoolean("airdateWithoutTime"));
	}

	/**
	 * Returns an empty string rather than null.
	 */
	@Override
	public String getShorttext() {
		return "";
	}

	public String getProviderKey() {
		return providerKey;
	}

	public void setProviderKey(String providerKey) {
		this.providerKey = providerKey;
	}

	@Override
	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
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

	/**
	 * Null when there is no image or no URL; because getBigImageUrl follows the fallback chain, an
	 * image with only image_small set still yields that URL.
	 */
	@Override
	public String getImageUrl()
	{
		if(getImage() != null && getImage().getBigImageUrl() != null)
		{
			return getImage().getBigImageUrl();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Fixed answers: not audio, and null for source, formatted air date, formatted duration and
	 * subtitle URL, so callers must handle those nulls.
	 */
	@Override
	public boolean isAudio() {
		return false;
	}

	@Override
	public String getSource() {
		return null;
	}

	/**
	 * Null even when airdateDate is set; the raw string is available only through getAirdateDate.
	 */
	@Override
	public String getFormattedAirDate() {
		return null;
	}

	@Override
	public String getFormattedDuration() {
		return null;
	}

	@Override
	public String getSubtitleUrl() {
		return null;
	}

	/**
	 * Reads in the order writeToParcel writes: base fields, providerKey, mediaUrl, airdateDate,
	 * then the flag byte.
	 */
	protected LivestreamTeaser(Parcel in) {
		super(in);
		providerKey = in.readString();
		mediaUrl = in.readString();
		airdateDate = in.readString();
        // 2 marks a null value, 0/1 false/true
        byte tmpAirdateWithoutTime = in.readByte();
        // Any byte other than 2 and 0 also reads as true; a written 1 becomes true and 0 becomes
        // false.
        airdateWithoutTime = tmpAirdateWithoutTime == 2 ? null : tmpAirdateWithoutTime != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(providerKey);
		dest.writeString(mediaUrl);
		dest.writeString(airdateDate);
        // The value 2 lets the reader restore null separately from false.
        if (airdateWithoutTime == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (airdateWithoutTime ? 1 : 0));
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static creator by name when unparcelling; it delegates to the protected
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<LivestreamTeaser> CREATOR = new Parcelable.Creator<LivestreamTeaser>() {
		@Override
		public LivestreamTeaser createFromParcel(Parcel in) {
			return new LivestreamTeaser(in);
		}

		@Override
		public LivestreamTeaser[] newArray(int size) {
			return new LivestreamTeaser[size];
		}
	};

}
