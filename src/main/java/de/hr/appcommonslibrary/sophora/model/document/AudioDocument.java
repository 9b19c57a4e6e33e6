/*
 * Parses an audio document from JSON, on top of the shared fields read by DocumentBase, and builds
 * an AudioTeaser from it. Each audio field is read only when its key is present and otherwise
 * stays null. getTeaser sets the audio fields first and then the shared teaser data, and finally
 * clears the shorttext again.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDocument extends DocumentBase {

    private String mediaUrl;
    private String copyright;
    private String audioAuthor;
    private String duration;
    private String airdateDate;
    /**
     * Boxed so that a missing key leaves null rather than false.
     */
    private Boolean airdateWithoutTime;

    public AudioDocument(JSONObject jsonObject) throws JSONException, IOException {
        // The base constructor runs first and throws JSONException when jcr:primaryType is absent,
        // so no audio field is read in that case.
        super(jsonObject);

        if(jsonObject.has("mediaUrl")) {
            mediaUrl = jsonObject.getString("mediaUrl");
        }

        if(jsonObject.has("hr:copyright")) {
            copyright = jsonObject.getString("hr:copyright");
        }

        if(jsonObject.has("hr:audioAuthor")) {
            audioAuthor = jsonObject.getString("hr:audioAuthor");
        }

        if(jsonObject.has("hr:duration")) {
            duration = jsonObject.getString("hr:duration");
        }

        if(jsonObject.has("airdateDate")) {
            airdateDate = jsonObject.getString("airdateDate");
        }

        if(jsonObject.has("airdateWithoutTime")) {
            // org.json's getBoolean also accepts the strings "true" and "false" and throws
            // JSONException for any other value.
            airdateWithoutTime = jsonObject.getBoolean("airdateWithoutTime");
        }
    }

    @Override
    public TeaserBase getTeaser() {
        // The order matters: fillWithTeaserBaseMetadata copies the document's shorttext into the
        // teaser, and only the later setShorttext(null) removes it; swapping these steps would
        // leave the document shorttext in the teaser.
        AudioTeaser teaserModel = new AudioTeaser();
        teaserModel.setMediaUrl(mediaUrl);
        teaserModel.setCopyright(copyright);
        teaserModel.setAudioAuthor(audioAuthor);
        teaserModel.setDuration(duration);
        teaserModel.setAirdateDate(airdateDate);
        teaserModel.setAirdateWithoutTime(airdateWithoutTime);

        //Weitere Teaserdaten, die jeder Teaser besitzt in die Basisklasse
        fillWithTeaserBaseMetadata(teaserModel);

        //Shorttext ist bei AudioTeaser null
        teaserModel.setShorttext(null);
        return teaserModel;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
}
