/*
 * Binds the list of city forecasts from a forecast document with Jackson, ignoring unknown fields;
 * the list stays null when the field is absent.
 */
package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The forecasts of all cities.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Forecasts {
    private List<Forecast> forecast;

    public List<Forecast> getForecast() {
        return forecast;
    }

    public void setForecast(List<Forecast> forecast) {
        this.forecast = forecast;
    }
}
