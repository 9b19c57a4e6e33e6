/*
 * Pairs an optional author teaser with optional text that follows the author, both read from JSON,
 * and joins them into one display line. The item can be written to a Parcel and restored from one.
 * Author first, then text, is the order that writeToParcel writes and that the Parcel constructor
 * reads.
 */
package de.hr.appcommonslibrary.sophora.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import de.hr.appcommonslibrary.sophora.model.teaser.AuthorTeaser;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorItem implements Parcelable {

    private AuthorTeaser author;
    private String textAfterAuthor;

    /**
     * Both keys are optional; a missing key leaves its field null. A present hr-nt:author that is
     * not a JSON object makes getJSONObject throw.
     */
    public AuthorItem(JSONObject jsonObject) throws JSONException {

        if(jsonObject.has("hr-nt:author")) {
            author = new AuthorTeaser(jsonObject.getJSONObject("hr-nt:author"));
        }

        if(jsonObject.has("hr:textAfterAuthor")) {
            textAfterAuthor = jsonObject.getString("hr:textAfterAuthor");
        }
    }

    public AuthorTeaser getAuthor() {
        return author;
    }

    public void setAuthor(AuthorTeaser author) {
        this.author = author;
    }

    public String getTextAfterAuthor() {
        return textAfterAuthor;
    }

    public void setTextAfterAuthor(String textAfterAuthor) {
        this.textAfterAuthor = textAfterAuthor;
    }

    /**
     * Example: title "Reporter" with text "and agencies" gives "Reporter and agencies"; title only
     * gives "Reporter"; text only gives "and agencies" with no leading space; with neither the
     * method returns null.
     */
    public String getDisplayString() {
        String result;
        StringBuilder builder = new StringBuilder();

        if (author != null && author.getTitle() != null) {
            builder.append(author.getTitle());
        }

        if (textAfterAuthor != null) {
            // A separating space is added only when something was already appended.
            if (!builder.toString().isEmpty()) {
                builder.append(" ");
            }

            builder.append(textAfterAuthor);
        }

        result = builder.toString();

        // An empty result is reported as null, even when empty strings were set for both parts.
        if (!result.isEmpty()) {
            return result;
        } else {
            return null;
        }
    }

    // Parcelling part
    protected AuthorItem(Parcel in){
        // Must read in the same order that writeToParcel writes. readValue uses AuthorTeaser's
        // class loader to recreate the written object, and a null author comes back as null.
        this.author = (AuthorTeaser) in.readValue(AuthorTeaser.class.getClassLoader());
        this.textAfterAuthor = in.readString();
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeValue(this.author);
        dest.writeString(this.textAfterAuthor);
    }

    public static final Parcelable.Creator<AuthorItem> CREATOR = new Parcelable.Creator<AuthorItem>() {
        @Override
        public AuthorItem createFromParcel(Parcel source){
            return new AuthorItem(source);
        }

        @Override
        public AuthorItem[] newArray(int size){
            return new AuthorItem[size];
        }
    };

}
