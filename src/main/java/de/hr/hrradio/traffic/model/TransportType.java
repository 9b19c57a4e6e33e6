/*
 * Lists road and public transport route kinds. Each kind has a display title, a sort index from 1
 * to 15 in declaration order that TransportRoute.compareTo uses, and an optional abbreviation
 * prefix.
 */
package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum TransportType {
    /**
     * abbreviationPrefix is null for kinds that have none, so callers of getAbbreviationPrefix
     * must handle null.
     */
    FREEWAY("Autobahn", 1, null),
    NATIONWIDE_ROAD("Bundesstraße", 2, null),
    COUNTRY_ROAD("Landstraße", 3, "L"),
    DISTRICT_ROAD("Kreisstraße", 4, "K"),
    UNKNOWN_PRIVATE("Unbekannt", 5, null),
    REGIONAL_EXPRESS_TRAIN("Regionalexpress", 6,"RE"),
    REGIONAL_TRAIN("Regionalbahn", 7, "RB"),
    LOCAL_TRAIN("S-Bahn", 8, "S"),
    SUBWAY("U-Bahn", 9, "U"),
    TRAM("Tram", 10, null),
    REGIO_TRAM("RegioTram", 11, "RT"),
    BUS("Bus", 12, null),
    COLLECTIVE_TAXI("Anrufsammeltaxi", 13, null),
    UNKNOWN_PUBLIC("Unbekannt", 14, null),
    @JsonEnumDefaultValue UNKNOWN("Unbekannt", 15, null),
    ;

    /**
     * Groups the two kind-specific unknown types. Arrays.asList makes this list fixed-size.
     */
    public static List<TransportType> NA_TYPES = Arrays.asList(UNKNOWN_PRIVATE, UNKNOWN_PUBLIC);

    private String title;
    private Integer sortIndex;
    private String abbreviationPrefix;

    TransportType(String title, Integer sortIndex, String abbreviationPrefix) {
        this.title = title;
        this.sortIndex = sortIndex;
        this.abbreviationPrefix = abbreviationPrefix;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getAbbreviationPrefix() {
        return abbreviationPrefix;
    }
}
