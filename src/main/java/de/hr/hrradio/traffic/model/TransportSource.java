/*
 * Lists where a route's reports come from. Each source has a display title, a sort index that
 * TransportRoute.compareTo uses to order sources (lowest first) and the drawable ids for that
 * source's legend.
 */
package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.hr.hrradio.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum TransportSource {
    /**
     * Road traffic and the unknown source have no legend icons, so their lists are empty.
     */
    @JsonProperty("PRIVATE_TRANSPORT") PRIVATE_TRANSPORT("Straßenverkehr", 1, Collections.emptyList()),
    /**
     * The JSON value "RMV", like "NVV" below, maps to the longer constant name.
     */
    @JsonProperty("RMV") PUBLIC_TRANSPORT_RMV("RMV", 2, Arrays.asList(
            R.drawable.ic_transport_type_legend_regio_rmv,
            R.drawable.ic_transport_type_legend_sbahn_rmv,
            R.drawable.ic_transport_type_legend_ubahn_rmv,
            R.drawable.ic_transport_type_legend_bus_rmv,
            R.drawable.ic_transport_type_legend_tram_rmv,
            R.drawable.ic_transport_type_legend_taxi_rmv)),
    @JsonProperty("NVV") PUBLIC_TRANSPORT_NVV("NVV", 3, Arrays.asList(
            R.drawable.ic_transport_type_legend_regio_nvv,
            R.drawable.ic_transport_type_legend_tram_nvv,
            R.drawable.ic_transport_type_legend_regio_tram_nvv,
            R.drawable.ic_transport_type_legend_bus_nvv,
            R.drawable.ic_transport_type_legend_taxi_nvv)),
    /**
     * When Jackson's READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is on, unrecognised JSON
     * values fall back to this constant. Its index of 4 sorts it after the other sources.
     */
    @JsonEnumDefaultValue UNKNOWN("Unbekannt", 4, Collections.emptyList()),
    ;

    private String title;
    private Integer sortIndex;
    private List<Integer> legendResIds;

    TransportSource(String title, Integer sortIndex, List<Integer> legendResIds) {
        this.title = title;
        this.sortIndex = sortIndex;
        this.legendResIds = legendResIds;
    }

    public String getTitle() {
        return title;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public List<Integer> getLegendResIds() {
        return legendResIds;
    }
}
