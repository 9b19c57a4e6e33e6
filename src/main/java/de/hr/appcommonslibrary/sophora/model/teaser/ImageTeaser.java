package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson skips JSON keys that have no matching property instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageTeaser implements Parcelable, Serializable, ParagraphBoxItem {

	@JsonProperty("sophora:id")
	private String id;

	@JsonProperty("hr:title")
	private String title;

	@JsonProperty("hr:copyright")
	private String copyright;

	@JsonProperty("sophora-extension:caption")
    private String caption;

    @JsonProperty("sophora-extension:captionHtml")
    private String captionHtml;

	@JsonProperty("imageVariantUrls")
	private ImageVariants imageVariants;

	/**
	 * Derived rather than parsed, and never written to a Parcel; it stays false until a
	 * constructor or setImageVariants finds a non-null fallback URL.
	 */
	private boolean hasImage = false;

	/**
	 * Leaves every field null and hasImage false.
	 */
	public ImageTeaser() {
	}

	/**
	 * Each key is copied only when present, so missing keys leave their field null; getJSONObject
	 * throws JSONException if imageVariantUrls holds something other than an object.
	 */
	public ImageTeaser(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("sophora:id")) {
			setId(jsonObject.getString("sophora:id"));
		}
		if (jsonObject.has("hr:title")) {
			setTitle(jsonObject.getString("hr:title"));
		}
        if (jsonObject.has("hr:copyright")) {
            setCopyright(jsonObject.getString("hr:copyright"));
        }
        if (jsonObject.has("sophora-extension:caption")) {
            setCaption(jsonObject.getString("sophora-extension:caption"));
        }
        if (jsonObject.has("sophora-extension:captionHtml")) {
            setCaptionHtml(jsonObject.getString("sophora-extension:captionHtml"));
        }
		if (jsonObject.has("imageVariantUrls")) {
			setImageVariants(new ImageVariants(jsonObject.getJSONObject("imageVariantUrls")));
		}
        // Without an imageVariantUrls key the fallback is null, so hasImage keeps its false
        // default.
        if(getFallbackImageUrl() != null)
        {
            hasImage = true;
        }
	}

	@Override
	public PrimaryType getPrimaryType() {
		return PrimaryType.IMAGE;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public ImageVariants getImageVariants() {
		return imageVariants;
	}

	public void setImageVariants(ImageVariants imageVariants) {
		this.imageVariants = imageVariants;
        // Keeps hasImage in step with the new variants; passing null resets it to false.
        hasImage = getFallbackImageUrl() != null;
	}

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionHtml() {
        return captionHtml;
    }

    public void setCaptionHtml(String captionHtml) {
        this.captionHtml = captionHtml;
    }

	public boolean hasImage() {
	    return hasImage;
	}

	/**
	 * Priority order is 16to9, 16to9_medium, 16to9_small, 16toX, 16toX_medium, Xto9, Xto9_medium,
	 * image_medium, image_small; the 4to3 and 1to1 keys are never read here. For example, with
	 * only 4to3 and image_small set it returns image_small; with only 1to1 set it returns null,
	 * and hasImage is false.
	 */
	public String getFallbackImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant16to9() != null)
		{
			return this.imageVariants.getVariant16to9();
		}
		else if(this.imageVariants.getVariant16to9Medium() != null)
		{
			return this.imageVariants.getVariant16to9Medium();
		}
		else if(this.imageVariants.getVariant16to9Small() != null)
		{
			return this.imageVariants.getVariant16to9Small();
		}
		else if(this.imageVariants.getVariant16toX() != null)
		{
			return this.imageVariants.getVariant16toX();
		}
		else if(this.imageVariants.getVariant16toXMedium() != null)
		{
			return this.imageVariants.getVariant16toXMedium();
		}
		else if(this.imageVariants.getVariantXto9() != null)
		{
			return this.imageVariants.getVariantXto9();
		}
		else if(this.imageVariants.getVariantXto9Medium() != null)
		{
			return this.imageVariants.getVariantXto9Medium();
		}
    else if(this.imageVariants.getVariantImageMedium() != null)
    {
      return this.imageVariants.getVariantImageMedium();
    }
    else if(this.imageVariants.getVariantImageSmall() != null)
    {
      return this.imageVariants.getVariantImageSmall();
    }
		else
		{
			return null;
		}
	}

	/**
	 * Since 16to9 is also the fallback's first choice, the result always equals
	 * getFallbackImageUrl().
	 */
	public String getBigImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant16to9() != null)
		{
			return this.imageVariants.getVariant16to9();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

  /**
   * Prefers image_small, which the fallback ranks last. With both 16to9 and image_small set, this
   * returns image_small while the fallback would return 16to9.
   */
  public String getArdSmallImageUrl() {
    if (this.imageVariants == null) {
      return null;
    } else if (this.imageVariants.getVariantImageSmall() != null) {
      return this.imageVariants.getVariantImageSmall();
    }
    return getFallbackImageUrl();
  }

  /**
   * Same pattern as getArdSmallImageUrl but with image_medium; with image_medium missing it
   * returns the fallback's top choice.
   */
  public String getArdMediumImageUrl() {
    if (this.imageVariants == null) {
      return null;
    } else if (this.imageVariants.getVariantImageMedium() != null) {
      return this.imageVariants.getVariantImageMedium();
    }
    return getFallbackImageUrl();
  }

	/**
	 * If 16to9_medium is missing, the fallback starts at 16to9, so with only 16to9 set this
	 * returns the 16to9 URL.
	 */
	public String getMediumImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant16to9Medium() != null)
		{
			return this.imageVariants.getVariant16to9Medium();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	/**
	 * If 16to9_small is missing, the fallback can return 16to9 or 16to9_medium before reaching
	 * anything else.
	 */
	public String getSmallImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant16to9Small() != null)
		{
			return this.imageVariants.getVariant16to9Small();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	/**
	 * The fallback never reads the 4to3 keys, so a missing 4to3 yields a variant of another key
	 * family, or null.
	 */
	public String get4To3BigImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant4to3() != null)
		{
			return this.imageVariants.getVariant4to3();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	public String get4To3MediumImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant4to3Medium() != null)
		{
			return this.imageVariants.getVariant4to3Medium();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	public String get4To3SmallImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant4to3Small() != null)
		{
			return this.imageVariants.getVariant4to3Small();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	/**
	 * As with the 4to3 getters, a missing 1to1 falls through to a non-1to1 variant or null.
	 */
	public String get1To1BigImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant1to1() != null)
		{
			return this.imageVariants.getVariant1to1();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	public String get1To1MediumImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant1to1Medium() != null)
		{
			return this.imageVariants.getVariant1to1Medium();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	public String get1To1SmallImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariant1to1Small() != null)
		{
			return this.imageVariants.getVariant1to1Small();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	/**
	 * Puts Xto9 and Xto9_medium ahead of the 16to9 and 16toX variants, which the fallback would
	 * otherwise pick first.
	 */
	public String getGalleryImageUrl()
	{
		if(this.imageVariants == null)
		{
			return null;
		}
		else if(this.imageVariants.getVariantXto9() != null)
		{
			return this.imageVariants.getVariantXto9();
		}
		else if(this.imageVariants.getVariantXto9Medium() != null)
		{
			return this.imageVariants.getVariantXto9Medium();
		}
		else
		{
			return getFallbackImageUrl();
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes; hasImage is not in the Parcel and is
	 * recomputed from the restored variants.
	 */
	protected ImageTeaser(Parcel in) {
		id = in.readString();
		title = in.readString();
		copyright = in.readString();
		caption = in.readString();
        captionHtml = in.readString();
		// The class loader lets readValue find ImageVariants' CREATOR; a null written by
		// writeValue comes back as null.
		imageVariants = (ImageVariants) in.readValue(ImageVariants.class.getClassLoader());
		if(getFallbackImageUrl() != null)
		{
			hasImage = true;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(copyright);
        dest.writeString(caption);
        dest.writeString(captionHtml);
		// writeValue tags the value's type and accepts null, which readValue above relies on.
		dest.writeValue(imageVariants);
	}

	/**
	 * Android looks up this static field by name to rebuild instances; it delegates to the
	 * protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ImageTeaser> CREATOR = new Parcelable.Creator<ImageTeaser>() {
		@Override
		public ImageTeaser createFromParcel(Parcel in) {
			return new ImageTeaser(in);
		}

		@Override
		public ImageTeaser[] newArray(int size) {
			return new ImageTeaser[size];
		}
	};

}
