package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The forecast of one city: its id is the city key (see {@link City}), its region the id of the
 * matching {@link Report}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Forecast {
    private String id;
    /**
     * Kept as a string so it can be compared with Report.getId(); it is not the Region enum.
     */
    private String region;
    /**
     * The name is singular to match the JSON field "day", but it holds several days.
     */
    private List<Day> day;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<Day> getDay() {
        return day;
    }

    public void setDay(List<Day> day) {
        this.day = day;
    }
}
