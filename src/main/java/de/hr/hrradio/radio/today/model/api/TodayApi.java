/*
 * Loads the teaser groups shown for today on a station by looking up the station's URL in the
 * loaded URL configuration and passing it to TeaserService; network and parsing errors propagate
 * to the caller.
 */
package de.hr.hrradio.radio.today.model.api;

import android.content.Context;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class TodayApi {

    public static List<TeaserGroup> getTodayTeasers(
            Context context, Station.StationID id) throws IOException, JSONException {
        return TeaserService.getTeaser(context, ServiceUrlLoader.URL_CONFIG.getToday().getForStation(id));
    }
}
