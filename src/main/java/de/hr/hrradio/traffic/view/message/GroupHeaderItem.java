/*
 * Marks a header row in the traffic message list and carries the TransportSource whose title the
 * adapter shows above that source's messages.
 */
package de.hr.hrradio.traffic.view.message;

import de.hr.hrradio.traffic.model.TransportSource;

class GroupHeaderItem implements ListItem {

    private final TransportSource transportSource;

    public GroupHeaderItem(TransportSource transportSource) {
        this.transportSource = transportSource;
    }

    public TransportSource getTransportSource() {
        return transportSource;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
