/*
 * Loads a station's program guide and keeps only the radio program teasers. Both methods take the
 * station's URL from ServiceUrlLoader.URL_CONFIG and load teaser groups through TeaserService.
 * They flatten every group in order and drop teasers of other types; the day variant first inserts
 * the formatted date into the URL. IOException and JSONException from loading reach the caller
 * unchanged.
 */
package de.hr.hrradio.radio.epg.model.api;

import android.content.Context;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.Station;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class EpgApi {

    /*
    Liefert die Sendungen eines Senders
     */
    public static List<RadioProgramTeaser> getEpg(Context context, Station.StationID stationID) throws IOException, JSONException {

        String serviceUrl = ServiceUrlLoader.URL_CONFIG.getEpg().getForStation(stationID);
        List<TeaserGroup> teaserGroups = TeaserService.getTeaser(context, serviceUrl);
        List<RadioProgramTeaser> radioProgramTeasers = new ArrayList<>();

        for (TeaserGroup teaserGroup : teaserGroups) {
            for (TeaserBase teaser : teaserGroup.getTeasers()) {
                // Filtering keeps group and teaser order; when there are no groups or no matching
                // teasers, the result is an empty list.
                if (teaser instanceof RadioProgramTeaser)
                    radioProgramTeasers.add((RadioProgramTeaser) teaser);
            }
        }

        return radioProgramTeasers;
    }

    /*
    Liefert Sendungen für einen gegebenen Tag
     */
    public static List<RadioProgramTeaser> getEpgForDay(Date date, Context context, Station.StationID stationID) throws IOException, JSONException {

        // The pattern is a four-digit year, month and day joined by hyphens; SimpleDateFormat uses
        // the device's default time zone, so the day is the local calendar day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(date);
        // String.replace substitutes every literal "{date}" in the station's day URL.
        String serviceUrl = ServiceUrlLoader.URL_CONFIG.getEpgDay().getForStation(stationID).replace("{date}", dateStr);
        List<TeaserGroup> teaserGroups = TeaserService.getTeaser(context, serviceUrl);
        List<RadioProgramTeaser> radioProgramTeasers = new ArrayList<>();

        for (TeaserGroup teaserGroup : teaserGroups) {
            for (TeaserBase teaser : teaserGroup.getTeasers()) {
                if (teaser instanceof RadioProgramTeaser)
                    radioProgramTeasers.add((RadioProgramTeaser) teaser);
            }
        }

        return radioProgramTeasers;
    }
}
