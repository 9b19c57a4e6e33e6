/*
 * Saves and restores the user's favourite routes as one JSON array string under a single key in
 * the default SharedPreferences. persistFavoriteTransportRoutes overwrites the whole stored list
 * each time. loadFavoriteTransportRoutes reads it back and turns a missing key or an unreadable
 * value into an empty list.
 */
package de.hr.hrradio.traffic.model.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.hrradio.traffic.model.TransportRoute;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TransportUserPreferenceManager {

    private final Context context;
    /**
     * Shared by load and persist; changing it leaves favourites saved under the old key
     * unreachable.
     */
    private final String favoriteTransportRoutesKey = "favoriteTransportRoutes";

    public TransportUserPreferenceManager(Context context) {
        this.context = context;
    }

    /**
     * Reads through the context argument, not the stored field. The list from Arrays.asList is
     * fixed-size, so callers can replace elements but not add or remove them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public List<TransportRoute> loadFavoriteTransportRoutes(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = preferences.getString(this.favoriteTransportRoutesKey, null);
        if (jsonString != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                return Arrays.asList(mapper.readValue(jsonString, TransportRoute[].class));
            } catch (Exception e) {
                Log.e(TransportUserPreferenceManager.class.getName(), "Die gespeicherten TransportRoutes konnten nicht aus den Preferences geladen werden", e);
            }
        }
        return Collections.emptyList();
    }

    public void persistFavoriteTransportRoutes(List<TransportRoute> transportRoutes) throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            // On a serialization error the editor is never applied, so the previously stored
            // favourites stay unchanged. apply() updates the in-memory preferences at once and
            // writes to disk in the background.
            editor.putString(this.favoriteTransportRoutesKey, new ObjectMapper().writeValueAsString(transportRoutes));
            editor.apply();
        } catch (JsonProcessingException e) {
            Log.e(TransportUserPreferenceManager.class.getName(), "Die TransportRoutes konnten nicht in den Preferences gesichert werden", e);
        }
    }
}
