package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One day of a forecast. The type is "today", "tomorrow", "trend" or "extendedTrend"; the
 * display string is the name of the day, e.g. "Mittwoch".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Day {
    /**
     * This holds one of the four day types named above. As a plain string, an unexpected type from
     * the feed is kept unchanged.
     */
    private String type;
    private String displayString;
    private Temperature temperature;
    /**
     * This holds one entry per time of day (see Icon). The singular name matches the JSON field,
     * which Jackson maps by property name.
     */
    private List<Icon> icon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public void setTemperature(Temperature temperature) {
        this.temperature = temperature;
    }

    public List<Icon> getIcon() {
        return icon;
    }

    public void setIcon(List<Icon> icon) {
        this.icon = icon;
    }
}
