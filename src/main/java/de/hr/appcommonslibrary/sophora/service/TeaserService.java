/*
 * Fetches teaser JSON over HTTP and decodes it into a teaser index, a single teaser, teaser groups
 * or top topics. For groups, a response with "hr:columnGroup" yields one TeaserGroup per column
 * entry; otherwise its top-level "teasers" array becomes a single group. Both paths end by
 * dropping groups whose teaser list is empty.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserIndex;
import de.hr.appcommonslibrary.sophora.model.teaser.TopTopic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaserService {


    public static TeaserIndex getTeaserIndex(Context context, String indexUrl) throws IOException, JSONException {
        String jsonStr = HttpJsonClient.get(context, indexUrl);
        JSONObject json = new JSONObject(jsonStr);
        return new TeaserIndex(json);
    }

    public static List<TeaserGroup> getTeaser(Context context, String teaserUrl) throws IOException, JSONException {
        String jsonString = HttpJsonClient.get(context, teaserUrl);
        JSONObject json = new JSONObject(jsonString);
        return decodeTeaserGroups(json);
    }

    public static TeaserBase getSingleTeaser(Context context, String teaserUrl) throws JSONException, IOException{
        String jsonString = HttpJsonClient.get(context, teaserUrl);
        JSONObject json = new JSONObject(jsonString);
        return TeaserBase.parseTeaser(json);
    }

    /**
     * Creating TeaserGroup list from a teaser json and setting the teasers.
     */
    public static List<TeaserGroup> decodeTeaserGroups(JSONObject json) throws JSONException, IOException {
        List<TeaserGroup> teaserGroups = new ArrayList<>();
        // Column groups take precedence, so when this key is present the top-level "teasers" is
        // ignored.
        if(json.has("hr:columnGroup")) {

            JSONArray jsonGroups = json.getJSONArray("hr:columnGroup");
            for (int g = 0; g < jsonGroups.length(); g++) {
                JSONObject jsonGroup = jsonGroups.getJSONObject(g);
                // getString on an array returns its JSON text, so a list holding only null,
                // serialized as "[null]", is skipped; for example, "teasers": [null] creates no
                // group.
                if(jsonGroup.has("teasers") && !jsonGroup.getString("teasers").trim().equals("[null]")) {
                    TeaserGroup teaserGroup = new TeaserGroup(jsonGroup);
                    teaserGroups.add(teaserGroup);
                }
            }
        } else if (json.has("teasers") && !json.getString("teasers").trim().equals("[null]")){
            // Without column groups all teasers go into a single group
            TeaserGroup teaserGroup = new TeaserGroup();
            // The group is added before it is filled, and an empty decode result is removed later
            // by filterEmptyGroups.
            teaserGroups.add(teaserGroup);
            List<TeaserBase> teasers = TeaserBase.decodeTeasers(json.getJSONArray("teasers"));
            teaserGroup.getTeasers().addAll(teasers);
        }
        // Groups built from column entries may still hold no teasers, so filtering runs for both
        // paths.
        filterEmptyGroups(teaserGroups);
        return teaserGroups;
    }

    /**
     * Teaser list could be empty. This method removes empty groups from list.
     */
    private static void filterEmptyGroups(List<TeaserGroup> teaserGroups) {
        ListIterator<TeaserGroup> iter = teaserGroups.listIterator();
        while(iter.hasNext()){
            TeaserGroup teaserGroup = iter.next();
            if(teaserGroup.getTeasers().isEmpty()){
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list during iteration would cause.
                iter.remove();
            }
        }
    }

    public static List<TopTopic> getTopTopics(Context context, String teaserUrl) throws IOException, JSONException {
        List<TopTopic> topTopicList = new ArrayList<>();
        String jsonString = HttpJsonClient.get(context, teaserUrl);
        JSONObject json = new JSONObject(jsonString);
        // Without "hr:topTopics" an empty list is returned rather than null.
        if(json.has("hr:topTopics")) {
            JSONArray array = json.getJSONArray("hr:topTopics");
            for (int i = 0; i < array.length(); i++) {
                JSONObject topTopicJson = array.getJSONObject(i);
                TopTopic topTopic = new TopTopic(topTopicJson);
                topTopicList.add(topTopic);
            }
        }
        return topTopicList;
    }
}
