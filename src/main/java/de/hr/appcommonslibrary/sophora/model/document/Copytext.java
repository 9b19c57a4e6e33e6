/*
 * Holds the paragraphs of a document's copy text in their JSON order, built from the "paragraphs"
 * array of a JSON object. The Jackson annotations map the same list and ignore unknown properties.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Copytext implements Serializable{

    /**
     * Starts as an empty list, so a missing paragraphs key gives no paragraphs rather than null.
     */
    @JsonProperty("paragraphs")
    private List<Paragraph> paragraphs = new ArrayList<Paragraph>();

    public Copytext(JSONObject jsonObject) throws JSONException, IOException {
        if(jsonObject.has("paragraphs")){
            JSONArray array = jsonObject.getJSONArray("paragraphs");
            // Each element must be a JSON object; any other element makes getJSONObject throw, and
            // the whole Copytext fails.
            for(int i = 0; i < array.length(); i++){
                paragraphs.add(new Paragraph(array.getJSONObject(i)));
            }
        }
    }

    public List<Paragraph> getParagraphs(){
        return paragraphs;
    }

    public void setParagraphs(List<Paragraph> paragraphs){
        this.paragraphs = paragraphs;
    }
}
