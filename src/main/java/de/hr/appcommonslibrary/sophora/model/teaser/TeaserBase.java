/*
 * Holds the fields shared by every teaser, a short preview of one content item, and turns JSON
 * into the right teaser subclass. Data enters three ways: Jackson binding through the annotated
 * fields, the hand-written JSONObject constructor, or an Android Parcel. The static decodeTeasers
 * walks an array and hands each element to parseTeaser, which picks a subclass by jcr:primaryType;
 * subclass constructors call the JSONObject constructor here first. Parcel reading and writing
 * must keep the same field order, and subclasses append their own fields after this class's block.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.AuthorItem;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;
import de.hr.appcommonslibrary.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class TeaserBase implements Serializable, Parcelable {

    @JsonProperty("sophora:id")
    private String sophoraId;

    @JsonProperty("jcr:primaryType")
    private String primaryTypeString;

    /**
     * Cached parse of primaryTypeString; it has no JSON annotation, so getPrimaryType fills it
     * lazily when only the string was set.
     */
    private PrimaryType primaryType;

    @JsonProperty("jsonUrl")
    private String jsonUrl;

    @JsonProperty("webviewUrl")
    private String webviewUrl;

    @JsonProperty("sharingUrl")
    private String sharingUrl;

    /**
     * The teaser or headline.
     */
    @JsonProperty("hr:title")
    private String title;

    /**
     * The combined title.
     */
    @JsonProperty("hr:combinedTitle")
    private String combinedTitle;

    /**
     * The additional headline.
     */
    @JsonProperty("hr:topline")
    private String topline;

    @JsonProperty("hr:shorttext")
    private String shorttext;

    @JsonProperty("publicationDate")
    private String publicationDate;

    @JsonProperty("modificationDate")
    private String modificationDate;

    @JsonProperty("structureNode")
    private String structureNode;

    @JsonProperty("hr-nt:image")
    private ImageTeaser image;


    /**
     * Not annotated, so it is filled only by the JSONObject constructor, the setter or a Parcel.
     */
    private MediaInfo mediaInfo;

    /**
     * No JSON key is read for this flag; it changes only through the setter or a Parcel.
     */
    private boolean overrideInDocument = false;

    /**
     * Stays true unless hr:displayPageLead is present, non-null and parses to something other than
     * true.
     */
    private boolean displayPageLead = true;

    /**
     * Non-null after both public constructors; it can become null through the setter or a Parcel
     * whose presence byte was zero.
     */
    private List<AuthorItem> authorItems;

    public TeaserBase() {
        authorItems = new ArrayList<>();
    }

    /**
     * Only jcr:primaryType is required: getString throws JSONException when it is missing, while
     * every other key is checked with has() and left null or default when absent.
     */
    public TeaserBase(JSONObject jsonObject) throws JSONException {
        authorItems = new ArrayList<>();
        if (jsonObject.has("sophora:id")) {
            sophoraId = jsonObject.getString("sophora:id");
        }


        primaryTypeString = jsonObject.getString("jcr:primaryType");
        primaryType = PrimaryType.parse(primaryTypeString);

        if (jsonObject.has("jsonUrl")) {
            jsonUrl = jsonObject.getString("jsonUrl");
        }
        if (jsonObject.has("sharingUrl")) {
            sharingUrl = jsonObject.getString("sharingUrl");
            if (sharingUrl != null) {
                sharingUrl = sharingUrl.replace("http://app.", "http://");
                sharingUrl = sharingUrl.replace("https://app.", "https://");
            }
        }
        if (jsonObject.has("webviewUrl")) {
            webviewUrl = jsonObject.getString("webviewUrl");
        }
        if (jsonObject.has("hr:title")) {
            title = jsonObject.getString("hr:title");
        }
        if (jsonObject.has("hr:combinedTitle")) {
            combinedTitle = jsonObject.getString("hr:combinedTitle");
        }
        if (jsonObject.has("hr:topline")) {
            topline = jsonObject.getString("hr:topline");
        }
        if (jsonObject.has("hr:shorttext")) {
            shorttext = jsonObject.getString("hr:shorttext");
        }

        if (jsonObject.has("publicationDate")) {
            publicationDate = jsonObject.getString("publicationDate");
        }
        if (jsonObject.has("modificationDate")) {
            modificationDate = jsonObject.getString("modificationDate");
        }

        if (jsonObject.has("structureNode")) {
            structureNode = jsonObject.getString("structureNode");
        }

        if (jsonObject.has("hr-nt:image")) {
            image = new ImageTeaser(jsonObject.getJSONObject("hr-nt:image"));
        }

        if (jsonObject.has("mediaInfo")) {
            mediaInfo = new MediaInfo(jsonObject.getJSONObject("mediaInfo"));
        }

        // isNull is true for a missing key or a JSON null, so the default survives both. Otherwise
        // the value is read as text: "" keeps true, "true" in any case gives true, and anything
        // else, such as "false" or "1", gives false.
        if (!jsonObject.isNull("hr:displayPageLead")) {

            String value = jsonObject.optString("hr:displayPageLead");


            if (value != null) {
                if (!value.isEmpty()) {
                    displayPageLead = Boolean.parseBoolean(value);
                }
                else {
                    displayPageLead = true;
                }
            }
            else {
                displayPageLead = jsonObject.optBoolean("hr:displayPageLead");
            }
        }

        // authorItems
        if (jsonObject.has("authorItems")) {
            // Each array element must be an object, or getJSONObject throws and the whole
            // constructor fails.
            JSONArray arr = jsonObject.getJSONArray("authorItems");
            for (int i=0; i<arr.length(); i++) {
                authorItems.add(new AuthorItem(arr.getJSONObject(i)));
            }
        }

    }

    public String getSophoraId() {
        return sophoraId;
    }

    public void setSophoraId(String sophoraId) {
        this.sophoraId = sophoraId;
    }

    public String getPrimaryTypeString() {
        return primaryTypeString;
    }

    public void setPrimaryTypeString(String primaryTypeString) {
        this.primaryTypeString = primaryTypeString;
        // Keeps the cached enum in step with the string so getPrimaryType never returns a stale
        // type.
        primaryType = PrimaryType.parse(primaryTypeString);
    }

    /**
     * Parses on first use when the cache is empty, covering objects whose string came in by
     * Jackson binding.
     */
    public PrimaryType getPrimaryType() {
        if (primaryType == null) {
            primaryType = PrimaryType.parse(primaryTypeString);
        }
        return primaryType;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public void setWebviewUrl(String webviewUrl) {
        this.webviewUrl = webviewUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCombinedTitle() {
        // Picks the first usable source: a non-empty combinedTitle, then topline and title joined,
        // e.g. topline "Hessen" and title "Wahl" give "Hessen: Wahl", then title alone, and
        // finally "" so callers never get null. Reads the title field directly, so subclass
        // overrides of getTitle are not used here.
        if (combinedTitle != null && !combinedTitle.isEmpty())
            return combinedTitle;
        else if (title != null && topline != null && !title.isEmpty() && !topline.isEmpty())
            return topline + ": " + title;
        else if (title != null && !title.isEmpty())
            return title;
        else
            return "";
    }

    public void setCombinedTitle(String combinedTitle) {
        this.combinedTitle = combinedTitle;
    }

    public String getTopline() {
        return topline;
    }

    public void setTopline(String topline) {
        this.topline = topline;
    }

    public String getShorttext() {
        return shorttext;
    }

    public void setShorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public String getStructureNode() {
        return structureNode;
    }

    public void setStructureNode(String structureNode) {
        this.structureNode = structureNode;
    }

    public boolean isOverrideInDocument() {
        return overrideInDocument;
    }

    public void setOverrideInDocument(boolean overrideInDocument) {
        this.overrideInDocument = overrideInDocument;
    }

    public boolean isDisplayPageLead() {
        return displayPageLead;
    }

    public void setDisplayPageLead(boolean displayPageLead) {
        this.displayPageLead = displayPageLead;
    }

    public List<AuthorItem> getAuthorItems() {
        return authorItems;
    }

    public void setAuthorItems(List<AuthorItem> authorItems) {
        this.authorItems = authorItems;
    }

    public boolean hasImage() {
        // Needs both an image object and that object's own check to pass.
        return image != null && image.hasImage();
    }

    /**
     * True only for livestream, video, audio and podcast episode types; it goes through
     * getPrimaryType so the lazy parse applies.
     */
    public boolean isPlayable() {
        return getPrimaryType() == PrimaryType.LIVESTREAM || getPrimaryType() == PrimaryType.VIDEO ||
                getPrimaryType() == PrimaryType.AUDIO ||
                getPrimaryType() == PrimaryType.PODCAST_EPISODE;
    }

    public Date getPublicationDateAsDate() {
        return HSDateFormatter.parseDateString(publicationDate);
    }

    public Date getModificationDateAsDate() {
        return HSDateFormatter.parseDateString(modificationDate);
    }

    /**
     * Prefers the modification date whenever that string is non-null, even if it is empty, and
     * falls back to the publication date otherwise.
     */
    public Date getLastActualizeDate() {
        if (modificationDate != null) {
            return HSDateFormatter.parseDateString(modificationDate);
        }
        return HSDateFormatter.parseDateString(publicationDate);
    }

    /**
     * Collects the display strings of authors, skipping null ones, and joins them after the prefix
     * "Von "; returns null when there are no authors or none yields a display string.
     */
    public String getAuthorDisplayString() {
        if (!authorItems.isEmpty()) {
            List<String> displayList = new ArrayList<>();
            for (AuthorItem item : authorItems) {


                String display = item.getDisplayString();

                if (display != null) {
                    displayList.add(display);
                }
            }

            if (!displayList.isEmpty()) {

                return "Von " + StringUtil.getCommaSeperatedString(displayList, true);
            }
        }
        return null;

    }

    /**
     * Builds a list of teasers in array order; elements that parseTeaser rejects are left out, so
     * the result can be shorter than the input.
     */
    public static List<TeaserBase> decodeTeasers(JSONArray teasersJson) throws JSONException, IOException {
        List<TeaserBase> teasers = new ArrayList<>();


        for (int i = 0; i < teasersJson.length(); i++) {

            // A JSON null element reads as the text "null" here and is skipped before
            // getJSONObject, which would throw on it.
            String test = teasersJson.getString(i);

            if (test.trim().equals("null")) {
                continue;
            }

            JSONObject teaserElement = teasersJson.getJSONObject(i);
            TeaserBase teaser = parseTeaser(teaserElement);
            if (teaser != null) {
                teasers.add(teaser);
            }
        }

        return teasers;
    }

    /**
     * Returns null when the element has no jcr:primaryType or its type has no case below;
     * otherwise it builds the matching subclass, whose constructor runs the base JSON parsing
     * first.
     */
    @SuppressWarnings("UnusedParameters")
    public static TeaserBase parseTeaser(JSONObject teaserElement) throws JSONException, IOException {
        if (!teaserElement.has("jcr:primaryType")) {
            return null;
        }
        PrimaryType primaryType = PrimaryType.parse(teaserElement.getString("jcr:primaryType"));

        switch (primaryType) {
            case STORY:
                return new StoryTeaser(teaserElement);

            case LIVESTREAM:
                return new LivestreamTeaser(teaserElement);

            case VIDEO:
                return new VideoTeaser(teaserElement);

            case AUDIO:
                return new AudioTeaser(teaserElement);

            case PODCAST_EPISODE:
                return new PodcastEpisodeTeaser(teaserElement);

            case PODCAST_CHANNEL:
                return new PodcastChannelTeaser(teaserElement);

            case GALLERY:
                return new GalleryTeaser(teaserElement);

            case LINK:
                return new LinkTeaser(teaserElement);

            case INDEX:
                return new DossierTeaser(teaserElement);

            case RADIO_PROGRAM:
                return new RadioProgramTeaser(teaserElement);

            case EVENT:
                return new EventTeaser(teaserElement);

            case EVENT_TAG:
                return new EventTagTeaser(teaserElement);

            case TICKER:
                return new TickerTeaser(teaserElement);

            case FEED:
                return new FeedTeaser(teaserElement);

            case TAG:
                return new TagTeaser(teaserElement);

            case GEOTAG:
                return new GeoTagTeaser(teaserElement);

            case EXTERNAL_SERVICE:
                return new ExternalServiceTeaser(teaserElement);


            default:
                return null;
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other, and subclasses read their extras after this.
     */
    protected TeaserBase(Parcel in) {
        sophoraId = in.readString();
        primaryTypeString = in.readString();
        primaryType = (PrimaryType) in.readValue(PrimaryType.class.getClassLoader());
        jsonUrl = in.readString();
        webviewUrl = in.readString();
        sharingUrl = in.readString();
        title = in.readString();
        combinedTitle = in.readString();
        topline = in.readString();
        shorttext = in.readString();
        publicationDate = in.readString();
        modificationDate = in.readString();
        structureNode = in.readString();
        image = (ImageTeaser) in.readValue(ImageTeaser.class.getClassLoader());
        mediaInfo = (MediaInfo) in.readValue(MediaInfo.class.getClassLoader());
        overrideInDocument = in.readByte() != 0;
        displayPageLead = in.readByte() != 0;

        // A presence byte tells a null list apart from an empty one, since one is written only
        // when the list exists.
        if (in.readByte() == 0x01) {
            authorItems = new ArrayList<>();
            in.readList(authorItems, AuthorItem.class.getClassLoader());
        } else {
            authorItems = null;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes and nullable objects through writeValue; the trailing byte
     * before the author list must match the check in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sophoraId);
        dest.writeString(primaryTypeString);
        dest.writeValue(primaryType);
        dest.writeString(jsonUrl);
        dest.writeString(webviewUrl);
        dest.writeString(sharingUrl);
        dest.writeString(title);
        dest.writeString(combinedTitle);
        dest.writeString(topline);
        dest.writeString(shorttext);
        dest.writeString(publicationDate);
        dest.writeString(modificationDate);
        dest.writeString(structureNode);
        dest.writeValue(image);
        dest.writeValue(mediaInfo);
        dest.writeByte((byte) (overrideInDocument ? 0x01 : 0x00));
        dest.writeByte((byte) (displayPageLead ? 0x01 : 0x00));

        if (authorItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(authorItems);
        }

    }

    /**
     * Always recreates a plain TeaserBase, so subclasses that must survive parceling as themselves
     * declare their own CREATOR, as TickerTeaser does.
     */
    public static final Parcelable.Creator<TeaserBase> CREATOR = new Parcelable.Creator<TeaserBase>() {
        @Override
        public TeaserBase createFromParcel(Parcel in) {
            return new TeaserBase(in);
        }

        @Override
        public TeaserBase[] newArray(int size) {
            return new TeaserBase[size];
        }
    };
}
