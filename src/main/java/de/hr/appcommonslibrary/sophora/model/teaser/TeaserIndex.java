/*
 * Holds the decoded form of an index page: teaser groups and a list of top topics. Group decoding
 * is handed to TeaserService.decodeTeaserGroups whenever hr:columnGroup or teasers is present, and
 * top topics come from the hr:topTopics array.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import de.hr.appcommonslibrary.sophora.service.TeaserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TeaserIndex {

    private List<TeaserGroup> teaserGroups;
    private List<TopTopic> topTopics;

    public TeaserIndex() {
        teaserGroups = new ArrayList<>();
        topTopics = new ArrayList<>();
    }

    /**
     * Both lists start empty, so a JSON object with none of the keys still yields an index with
     * two empty lists.
     */
    public TeaserIndex(JSONObject jsonObject) throws JSONException, IOException {
        teaserGroups = new ArrayList<>();
        topTopics = new ArrayList<>();

        if (jsonObject.has("hr:columnGroup") || jsonObject.has("teasers")) {
            teaserGroups.addAll(TeaserService.decodeTeaserGroups(jsonObject));
        }

        if (jsonObject.has("hr:topTopics")) {
            JSONArray topicArr = jsonObject.getJSONArray("hr:topTopics");
            // Every element of hr:topTopics must be an object; one that is not makes getJSONObject
            // throw and aborts construction.
            for (int i=0; i<topicArr.length(); i++) {
                topTopics.add(new TopTopic(topicArr.getJSONObject(i)));
            }
        }
    }



    public List<TeaserGroup> getTeaserGroups() {
        return teaserGroups;
    }

    public void setTeaserGroups(List<TeaserGroup> teaserGroups) {
        this.teaserGroups = teaserGroups;
    }

    public List<TopTopic> getTopTopics() {
        return topTopics;
    }

    public void setTopTopics(List<TopTopic> topTopics) {
        this.topTopics = topTopics;
    }
}
