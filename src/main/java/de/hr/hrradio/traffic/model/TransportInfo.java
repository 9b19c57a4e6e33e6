/*
 * Lists kinds of traffic report. When Jackson's default-value feature is enabled, any unrecognised
 * value becomes UNKNWON.
 */
package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum TransportInfo {
    FULL_LOCKOUT,
    TRAFFIC_JAM,
    ACCIDENT,
    WARN_HINT,
    CONSTRUCTION_SITE,
    CARRIAGEWAY_REDUCED,
    INFO,
    SLIP_DANGER,
    @JsonEnumDefaultValue UNKNWON,
}
