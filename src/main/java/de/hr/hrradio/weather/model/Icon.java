package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The weather of one time of day ("morning", "midday", "evening"); the type is the number of the
 * weather symbol as a string, "1" to "42".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Icon {
    private String time;
    /**
     * This is a number kept as text, so parse it before any range check. As strings, "10" sorts
     * before "2".
     */
    private String type;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
