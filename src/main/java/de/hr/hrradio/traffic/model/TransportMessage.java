/*
 * Holds one message as Jackson reads it from JSON: the title, subtitle and description strings
 * plus a route and an info object, each filled through its setter. JSON keys without a matching
 * property are skipped. Since the class is Serializable, Java serialization of a message also
 * needs its non-null route and info to be serializable.
 */
package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One traffic or public transport message. Route and info are null when the JSON has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransportMessage implements Serializable {
    private TransportRoute route;
    private TransportInfo info;
    private String title;
    private String subtitle;
    private String description;

    public TransportRoute getRoute() {
        return route;
    }

    public void setRoute(TransportRoute route) {
        this.route = route;
    }

    public TransportInfo getInfo() {
        return info;
    }

    public void setInfo(TransportInfo info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
