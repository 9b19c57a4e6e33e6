package de.hr.hrradio.traffic.view.favorites;

import de.hr.hrradio.traffic.model.TransportType;

/**
 * Listeneintrag, der anstelle einer konkreten Strecke übergeben wird, um Überschriften
 * für einen TransportType vorzugeben.
 */
class GroupHeaderItem implements ListItem {

    private final TransportType transportType;

    /**
     * Header entry for one transport type in the route grid.
     */
    public GroupHeaderItem(final TransportType transportType) {
        super();
        this.transportType = transportType;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
