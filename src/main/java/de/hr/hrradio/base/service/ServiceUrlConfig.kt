/*
 * Describes a JSON service configuration of nullable URL strings and per-station sets, annotated
 * so Jackson skips unknown properties at every level. StationSet and RegioStreamSet hold one entry
 * per station and resolve a StationID to its entry through getForStation. Every field defaults to
 * null, so callers must expect absent entries.
 */
package de.hr.hrradio.base.service

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import de.hr.hrradio.commons.radiostations.Station.StationID
import de.hr.hrradio.commons.radiostations.Station.StationID.*

@JsonIgnoreProperties(ignoreUnknown = true)
class ServiceUrlConfig {
    // Per-station strings; read one through getForStation instead of picking the field by hand.
    var streams: StationSet? = null
    var regioStreams: RegioStreamSet? = null
    var epg: StationSet? = null
    var epgDay: StationSet? = null
    var today: StationSet? = null
    var news: String? = null
    var contact: StationSet? = null
    var contactEmail: String? = null
    var transport: Transport? = null

    var infoDocuments: InfoDocuments? = null
    var weatherForecast: String? = null
    var playlistWS: String? = null
    var playlistWSv2: String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class InfoDocuments {
        var imprint: String? = null
        var imprintWeb: String? = null
        var regionalStreams: String? = null
        var hsAppPromo: String? = null
        var faq: String? = null
        var openSource: String? = null
        var feedbackForm: String? = null
        var contactEmail: String? = null
        var sleeptimer: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class StationSet {
        var hr1: String? = null
        var hr2: String? = null
        var hr3: String? = null
        var hr4: String? = null
        var youfm: String? = null
        var hrinfo: String? = null
        /**
         * Maps a StationID to the field of the same name, e.g. HR3 gives hr3. A null ID or any ID
         * not listed in the when falls to else and yields null, as does a field the JSON left
         * unset.
         */
        fun getForStation(stationID: StationID?): String? {
            return when (stationID) {
                HR1 -> hr1
                HR2 -> hr2
                HR3 -> hr3
                HR4 -> hr4
                HRINFO -> hrinfo
                YOUFM -> youfm
                else -> null
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class Transport {
        var messages: String? = null
        var allRoutes: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class RegioStreamSet {
        var hr1: List<RegioStream?>? = null
        var hr2: List<RegioStream?>? = null
        var hr3: List<RegioStream?>? = null
        var hr4: List<RegioStream?>? = null
        var youfm: List<RegioStream?>? = null
        var hrinfo: List<RegioStream?>? = null
        /**
         * Same mapping as StationSet.getForStation, but it yields the station's list of regional
         * streams. A null result means no matching ID or no list configured, and the list itself
         * may contain null entries.
         */
        fun getForStation(stationID: StationID?): List<RegioStream?>? {
            return when (stationID) {
                HR1 -> hr1
                HR2 -> hr2
                HR3 -> hr3
                HR4 -> hr4
                HRINFO -> hrinfo
                YOUFM -> youfm
                else -> null
            }
        }
    }

    /**
     * Regio Stream Item
     *
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class RegioStream {
        /**
         * Each regional stream entry has name, url and id, all nullable and left null when absent
         * from the JSON.
         */
        var name: String? = null
        var url: String? = null
        var id: String? = null
    }
}
