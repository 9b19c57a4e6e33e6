package de.hr.hrradio.traffic.model.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.traffic.model.TransportRoute;

import java.io.Serializable;
import java.util.List;

/**
 * All routes messages can exist for. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailableTransportRoutesResponse implements Serializable {
    /**
     * Stays null when the JSON has no "transportRoutes" field; the caller checks for that.
     */
    private List<TransportRoute> transportRoutes;

    /**
     * The stored list is handed out as is. Because the class is Serializable, its TransportRoute
     * elements must also be serializable for the response to be written.
     */
    public List<TransportRoute> getTransportRoutes() {
        return transportRoutes;
    }

    public void setTransportRoutes(List<TransportRoute> transportRoutes) {
        this.transportRoutes = transportRoutes;
    }
}
