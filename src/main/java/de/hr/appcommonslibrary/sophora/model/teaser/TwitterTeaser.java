/*
 * Adds a tweet and its URL to the base teaser so it can appear as a paragraph box item. It has no
 * JSONObject or Parcel constructor, so these two fields are filled only by Jackson binding or the
 * setters.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class TwitterTeaser extends TeaserBase implements ParagraphBoxItem {

    @JsonProperty("tweet")
    private Tweet tweet;

    @JsonProperty("hr:tweetUrl")
    private String tweetUrl;

    public Tweet getTweet() {
        return tweet;
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
    }

    public String getTweetUrl() {
        return tweetUrl;
    }

    public void setTweetUrl(String tweetUrl) {
        this.tweetUrl = tweetUrl;
    }
}
