/*
 * Binds one region's written report from JSON: the id is the value a Forecast's region refers to,
 * and the text is the report itself; unknown fields are ignored.
 */
package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The written weather report of one region.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Report {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
