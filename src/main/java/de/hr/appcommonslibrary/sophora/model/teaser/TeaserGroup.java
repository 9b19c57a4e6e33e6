/*
 * Groups a list of teasers under an optional title and type, built from a JSON object whose
 * teasers array is decoded by TeaserBase.decodeTeasers. The classification methods look at the
 * decoded teasers' primary types to tell video-only or mixed media groups apart from editorial
 * ones.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TeaserGroup {


    private String jsonUrl;

    /**
     * The primary type of the group.
     */
    private String primaryType;

    /**
     * The title of the group.
     */
    private String title;

    /**
     * Read as-is from JSON; unlike TeaserBase, no app. host prefix is removed.
     */
    private String sharingUrl;

    private List<TeaserBase> teasers;

    public TeaserGroup() {
        teasers = new ArrayList<>();
    }

    /**
     * The teasers array is required and getJSONArray throws JSONException without it; title,
     * jsonUrl and sharingUrl stay null when absent.
     */
    public TeaserGroup(JSONObject jsonObject) throws JSONException, IOException {
        teasers = new ArrayList<>();

        // optString yields "" rather than null when the key is missing.
        primaryType = jsonObject.optString("jcr:primaryType");

        if (jsonObject.has("title")) {
            title = jsonObject.getString("title");
        }

        if (jsonObject.has("jsonUrl")) {
            jsonUrl = jsonObject.getString("jsonUrl");
        }
        if (jsonObject.has("sharingUrl")) {
            sharingUrl = jsonObject.getString("sharingUrl");
        }

        JSONArray teasersJson = jsonObject.getJSONArray("teasers");

        teasers.addAll(TeaserBase.decodeTeasers(teasersJson));
    }

    public String getPrimaryType() {
        return primaryType;
    }

    public void setPrimaryType(String primaryType) {
        this.primaryType = primaryType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    public List<TeaserBase> getTeasers() {
        return teasers;
    }

    public void setTeasers(List<TeaserBase> teasers) {
        this.teasers = teasers;
    }

    /**
     * True only with at least three teasers that are all videos, e.g. three videos pass while two
     * videos or three videos and an audio do not.
     */
    public boolean isVideoClusterGroup() {

        if (getTeasers().isEmpty() || getTeasers().size() < 3) {
            return false;
        }

        for (TeaserBase teaser : getTeasers()) {
            if (teaser.getPrimaryType() != PrimaryType.VIDEO) {
                return false;
            }
        }

        return true;
    }

    /**
     * A group counts as editorial only when it has a non-empty title.
     */
    public boolean isEditorialGroup() {
        return title != null && !title.isEmpty();
    }

    /**
     * Like the video check but wider: at least three teasers, each of which must be video, audio,
     * livestream or podcast episode.
     */
    public boolean isMultimediaGroup() {

        if (getTeasers().isEmpty() || getTeasers().size() < 3) {
            return false;
        }

        for (TeaserBase teaser : getTeasers()) {

            List<PrimaryType> valids = Arrays.asList(PrimaryType.VIDEO,
                    PrimaryType.AUDIO, PrimaryType.LIVESTREAM, PrimaryType.PODCAST_EPISODE);
            if (!valids.contains(teaser.getPrimaryType())) {
                return false;
            }

        }

        return true;
    }
}
