/*
 * Reads optional properties from a JSONObject and returns null or false when the key is absent
 * instead of throwing.
 */
package de.hr.appcommonslibrary.sophora.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDecodeUtil {

    public static String getString(JSONObject document, String property) throws JSONException {
        if (document.has(property)) {
            return document.getString(property);
        }
        
        return null;
    }

    public static boolean getBoolean(JSONObject document, String property) throws JSONException {
        if (document.has(property)) {
            // optBoolean gives false for a value it cannot read as a boolean, so absent and
            // unreadable keys both give false.
            return document.optBoolean(property, false);
        } 
        
        return false;
    }
}
