/*
 * Wraps a single service ID. The ID is parsed from the JSON key "Id" through JsonDecodeUtil, or
 * bound by Jackson to the same key, and it is parcelled as one string.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.appcommonslibrary.sophora.util.JsonDecodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceParameter implements Parcelable {
    @JsonProperty("Id")
    private String id;

    public ServiceParameter() {

    }

    public ServiceParameter(JSONObject jsonObject) throws JSONException {
        // The lookup is delegated to JsonDecodeUtil with the capitalised key "Id", which matches
        // the Jackson property name.
        id = JsonDecodeUtil.getString(jsonObject, "Id");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads back the one string written by writeToParcel.
     */
    protected ServiceParameter(Parcel in) {
        id = in.readString();
    }

    public static final Parcelable.Creator<ServiceParameter> CREATOR = new Parcelable.Creator<ServiceParameter>() {
        @Override
        public ServiceParameter createFromParcel(Parcel in) {
            return new ServiceParameter(in);
        }

        @Override
        public ServiceParameter[] newArray(int size) {
            return new ServiceParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
