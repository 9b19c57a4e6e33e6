/*
 * Jackson binding target for the "data" object of the weather feed, holding forecasts, reports and
 * a date string.
 */
package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON members without a matching property are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather {
    private Forecasts forecasts;
    private Reports reports;
    /**
     * The feed's "dt" member fills this field.
     */
    @JsonProperty("dt")
    private String date;

    public Forecasts getForecasts() {
        return forecasts;
    }

    public void setForecasts(Forecasts forecasts) {
        this.forecasts = forecasts;
    }

    public Reports getReports() {
        return reports;
    }

    public void setReports(Reports reports) {
        this.reports = reports;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
