/*
 * Models a voting teaser, which adds only an embedded URL, read by Jackson from "embeddedUrl", to
 * the common teaser fields; unknown JSON keys are ignored.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.model.document.ParagraphBoxItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VotingTeaser extends TeaserBase implements ParagraphBoxItem {

    @JsonProperty("embeddedUrl")
    private String embeddedUrl;

    public String getEmbeddedUrl() {
        return embeddedUrl;
    }

    public void setEmbeddedUrl(String embeddedUrl) {
        this.embeddedUrl = embeddedUrl;
    }
}
