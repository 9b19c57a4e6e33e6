package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Highest and lowest temperature of a day in degrees Celsius, kept as sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Temperature {
    /**
     * Both values are kept as strings, so any sign or formatting from the feed passes through
     * unparsed.
     */
    private String high;
    private String low;

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }
}
