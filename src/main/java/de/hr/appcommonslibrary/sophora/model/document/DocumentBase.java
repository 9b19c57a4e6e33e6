/*
 * Shared base for parsed documents. The constructor reads the common fields from one JSON object:
 * jcr:primaryType is required, and every other key is read only when present. Nested parts are
 * parsed by their own classes: copy text by Copytext, the image by ImageTeaser, each author entry
 * by AuthorItem. Subclasses supply getTeaser and can call fillWithTeaserBaseMetadata to copy the
 * shared fields into their teaser. Dates stay as strings, and the AsDate getters parse them on
 * each call through HSDateFormatter.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentBase {

    /**
     * The string fields stay null when their key is absent from the JSON.
     */
    private String sophoraId;
    private String primaryType;
    private String title;
    private String combinedTitle;
    private String shorttext;
    private String topline;
    private String jsonUrl;
    private String sharingUrl;
    private String publicationDate;
    private String modificationDate;
    private String programRefName;
    private String programRefDate;

    //Default false, wenn das Feld nicht vorhanden ist.
    private boolean programRefTime;

    // Quellenangaben
    private List<String> sources = new ArrayList<String>();

    // Autoren-/ Personenangaben
    private List<AuthorItem> authorItems = new ArrayList<AuthorItem>();

    // Default 'true', wenn das Feld nicht gesetzt ist.
    private boolean displayPageLead = true;

    /**
     * Both stay null when their key is missing, while the two lists above start empty.
     */
    private Copytext copytext;
    private ImageTeaser image;

    /**
     * A JSONException from any getter or nested constructor aborts the whole object; IOException
     * only passes through from the nested Copytext parsing.
     */
    public DocumentBase(JSONObject jsonObject) throws JSONException, IOException{
        if(jsonObject.has("sophora:id")) {
            sophoraId = jsonObject.getString("sophora:id");
        }

        // Required: getString throws JSONException when jcr:primaryType is missing, unlike the
        // optional keys read around it.
        primaryType = jsonObject.getString("jcr:primaryType");

        if(jsonObject.has("hr:title")) {
            title = jsonObject.getString("hr:title");
        }

        if(jsonObject.has("hr:combinedTitle")) {
            combinedTitle = jsonObject.getString("hr:combinedTitle");
        }

        if(jsonObject.has("hr:shorttext")) {
            shorttext = jsonObject.getString("hr:shorttext");
        }

        if(jsonObject.has("hr:topline")) {
            topline = jsonObject.getString("hr:topline");
        }

        if(jsonObject.has("jsonUrl")) {
            jsonUrl = jsonObject.getString("jsonUrl");
        }

        if(jsonObject.has("sharingUrl")) {
            sharingUrl = jsonObject.getString("sharingUrl");

            if (sharingUrl != null) {
                sharingUrl = sharingUrl.replace("http://app.", "http://");
                sharingUrl = sharingUrl.replace("https://app.", "https://");
            }
        }

        if(jsonObject.has("publicationDate")) {
            publicationDate = jsonObject.getString("publicationDate");
        }

        if(jsonObject.has("modificationDate")) {
            modificationDate = jsonObject.getString("modificationDate");
        }

        if(jsonObject.has("hr:programRefName")) {
            programRefName = jsonObject.getString("hr:programRefName");
        }

        if(jsonObject.has("hr:programRefDate")) {
            programRefDate = jsonObject.getString("hr:programRefDate");
        }

        if(jsonObject.has("hr:programRefTime")) {
            // Stays false when the key is missing; getBoolean throws for any value that is not a
            // boolean or the string "true" or "false".
            programRefTime = jsonObject.getBoolean("hr:programRefTime");
        }

        if(jsonObject.has("hr:copytext")) {
            copytext = new Copytext(jsonObject.getJSONObject("hr:copytext"));
        }

        if(jsonObject.has("hr-nt:image")) {
            image = new ImageTeaser(jsonObject.getJSONObject("hr-nt:image"));
        }

        if(jsonObject.has("hr:source")) {
            // Each entry is read with getString, in array order, and added to the list that was
            // created with the field.
            JSONArray array = jsonObject.getJSONArray("hr:source");
            for(int j = 0; j < array.length(); j++) {
                sources.add(array.getString(j));
            }
        }

        if(jsonObject.has("authorItems")) {
            // Each element must be a JSON object; one bad element fails the whole document.
            JSONArray array = jsonObject.getJSONArray("authorItems");
            for(int j = 0; j < array.length(); j++) {
                authorItems.add(new AuthorItem(array.getJSONObject(j)));
            }
        }

        // isNull is true for a missing key as well as for an explicit JSON null, so both keep the
        // default true. optBoolean yields false for any value that is neither a boolean nor "true"
        // or "false", so such a value turns the flag off.
        if(!jsonObject.isNull("hr:displayPageLead")) {
            displayPageLead = jsonObject.optBoolean("hr:displayPageLead");
        }
    }

    public abstract TeaserBase getTeaser();

    /**
     * Copies the shared fields into the teaser, passing the document's own image and author list
     * objects to the setters. sophoraId, sources, copytext and the programRef fields are not
     * copied. A caller that sets one of these fields on the teaser before this call gets it
     * overwritten, so values that differ must be set afterwards.
     */
    public void fillWithTeaserBaseMetadata(TeaserBase destination) {
        destination.setPrimaryTypeString(this.getPrimaryType());
        destination.setCombinedTitle(this.getCombinedTitle());
        destination.setJsonUrl(this.getJsonUrl());
        destination.setSharingUrl(this.getSharingUrl());
        destination.setTitle(this.getTitle());
        destination.setTopline(this.getTopline());
        destination.setShorttext(this.getShorttext());
        destination.setImage(this.getImage());
        destination.setPublicationDate(this.getPublicationDate());
        destination.setModificationDate(this.getModificationDate());
        destination.setAuthorItems(this.getAuthorItems());
        destination.setDisplayPageLead(this.isDisplayPageLead());
    }

    public String getSophoraId() {
        return sophoraId;
    }

    public void setSophoraId(String sophoraId) {
        this.sophoraId = sophoraId;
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

    public String getCombinedTitle() {
        return combinedTitle;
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

    public String getPublicationDate(){
        return publicationDate;
    }

    public void setPublicationDate(String publicationDate){
        this.publicationDate = publicationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public ImageTeaser getImage() {
        return image;
    }

    public void setImage(ImageTeaser image) {
        this.image = image;
    }
    public Copytext getCopytext() {
        return copytext;
    }

    public void setCopytext(Copytext copytext) {
        this.copytext = copytext;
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

    public String getProgramRefName() {
        return programRefName;
    }

    public void setProgramRefName(String programRefName) {
        this.programRefName = programRefName;
    }

    public boolean isProgramRefTime() {
        return programRefTime;
    }

    public void setProgramRefTime(boolean programRefTime) {
        this.programRefTime = programRefTime;
    }

    public List<String> getSources() {
        return sources;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public List<AuthorItem> getAuthorItems() {
        return authorItems;
    }
    public void setAuthorItems(List<AuthorItem> authorItems) {
        this.authorItems = authorItems;
    }

    public String getProgramRefDate() {
        return programRefDate;
    }

    public void setProgramRefDate(String programRefDate) {
        this.programRefDate = programRefDate;
    }
    public boolean isDisplayPageLead() {
        return displayPageLead;
    }

    public void setDisplayPageLead(boolean displayPageLead) {
        this.displayPageLead = displayPageLead;
    }

    /**
     * Parses the string again on every call; for a missing key HSDateFormatter receives null, and
     * the result then depends on that helper.
     */
    public Date getPublicationDateAsDate() {
        return HSDateFormatter.parseDateString(publicationDate);
    }

    public Date getModificationDateAsDate() {
        return HSDateFormatter.parseDateString(modificationDate);
    }

    /**
     * programRefDate is filled only from hr:programRefDate, so this follows the same null handling
     * as the other date getters.
     */
    public Date getProgramRefDateAsDate() {
        return HSDateFormatter.parseDateString(programRefDate);
    }
}
