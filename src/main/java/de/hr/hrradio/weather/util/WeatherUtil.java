/*
 * Linear lookups over the parsed reports and over the City constants. Each returns the first
 * match, or null when nothing matches.
 */
package de.hr.hrradio.weather.util;

import de.hr.hrradio.weather.model.City;
import de.hr.hrradio.weather.model.Report;
import de.hr.hrradio.weather.model.Weather;

public class WeatherUtil {

    public static Report findReport(Weather weather, String id) {
        for (Report report : weather.getReports().getReport()) {
            // Matching is by exact, case-sensitive equality on the report id.
            if (report.getId().equals(id))
                return report;
        }
        return null;
    }

    public static City getCityByName(String name) {
        City[] cities = City.values();
        for (City city : cities) {
            // Compares the display name, so "Gießen" matches but "Giessen" and "GIESSEN" do not.
            if (city.getName().equals(name)) {
                return city;
            }
        }
        return null;
    }

    public static City getCityByKey(String key) {
        City[] cities = City.values();
        for (City city : cities) {
            // For example, "f" yields FRANKFURT.
            if (city.getKey().equals(key)) {
                return city;
            }
        }
        return null;
    }
}
