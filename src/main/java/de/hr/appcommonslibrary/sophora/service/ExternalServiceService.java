/*
 * Fetches a JSON service list and returns only its external service teasers.
 */
package de.hr.appcommonslibrary.sophora.service;

import android.content.Context;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalServiceService {

    public static List<ExternalServiceTeaser> getExternalServices(Context context, String serviceUrl) throws IOException, JSONException {
        String jsonString = HttpJsonClient.get(context, serviceUrl);
        JSONObject json = new JSONObject(jsonString);
        // A missing "serviceList" key makes getJSONArray throw JSONException.
        List<TeaserBase> serviceList = TeaserBase.decodeTeasers(json.getJSONArray("serviceList"));

        List<ExternalServiceTeaser> result = new ArrayList<>();
        for (TeaserBase teaserBase : serviceList) {
            // Teasers of any other type are dropped, the kept items stay in list order, and the
            // result is empty rather than null when none match.
            if (teaserBase instanceof ExternalServiceTeaser) {
                result.add((ExternalServiceTeaser) teaserBase);
            }
        }
        return result;
    }


}
