/*
 * Binds the list of regional reports from a reports document with Jackson; unknown fields are
 * ignored and the list stays null if the field is missing.
 */
package de.hr.hrradio.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The written weather reports of all regions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reports {
    private List<Report> report;

    public List<Report> getReport() {
        return report;
    }

    public void setReport(List<Report> report) {
        this.report = report;
    }
}
