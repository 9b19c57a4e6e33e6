/*
 * Fetches the weather JSON from the configured forecast URL, rewrites each "icon" object as a
 * one-element array, then binds the "data" member to Weather with Jackson. Network, JSON and
 * mapping failures reach the caller as IOException or JSONException.
 */
package de.hr.hrradio.weather.model.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.weather.model.Weather;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi {

    public static Weather getWeather(Context context) throws IOException, JSONException {
        String json = HttpJsonClient.get(context, ServiceUrlLoader.URL_CONFIG.getWeatherForecast());

        // wrap every single "icon" object into an array
        while (json.indexOf("\"icon\":{") != -1) {
            // Each pass wraps the first unwrapped icon, so "icon":{"type":"3"} becomes
            // "icon":[{"type":"3"}]. The key is then followed by [ instead of {, and the loop ends
            // once no such key is left.
            int startIndexIcon = json.indexOf("\"icon\":{");
            int endIndexIcon = json.indexOf("}", startIndexIcon) + 1;
            String jsonSubstring = json.substring(startIndexIcon, endIndexIcon);
            jsonSubstring = jsonSubstring.replace("{", "[{").replace("}", "}]");
            // String.replace swaps every identical occurrence, so repeated identical icon objects
            // are all wrapped in the same pass.
            json = json.replace(json.substring(startIndexIcon, endIndexIcon), jsonSubstring);
        }

        JSONObject jObj = new JSONObject(json);
        // Only the "data" member is kept; getJSONObject throws JSONException if it is missing or
        // not an object.
        jObj = jObj.getJSONObject("data");

        return new ObjectMapper().readValue(jObj.toString(), Weather.class);
    }
}
