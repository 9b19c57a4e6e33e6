/*
 * Wraps one TransportRoute as a route row for the favorites chooser list, and reports TYPE_ROUTE
 * so the adapter can pick its layout and view holder.
 */
package de.hr.hrradio.traffic.view.favorites;

import de.hr.hrradio.traffic.model.TransportRoute;

class TransportRouteItem implements ListItem {

    private final TransportRoute transportRoute;

    public TransportRouteItem(TransportRoute transportRoute) {
        this.transportRoute = transportRoute;
    }

    public TransportRoute getTransportRoute() {
        return transportRoute;
    }

    @Override
    public int getType() {
        return TYPE_ROUTE;
    }
}
