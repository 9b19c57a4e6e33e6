/*
 * Wraps one TransportMessage as a message row, so the adapter can bind it with
 * TransportMessageViewHolder.
 */
package de.hr.hrradio.traffic.view.message;

import de.hr.hrradio.traffic.model.TransportMessage;

class TransportMessageItem implements ListItem {

    private final TransportMessage message;

    public TransportMessageItem(TransportMessage message) {
        this.message = message;
    }

    public TransportMessage getMessage() {
        return message;
    }

    @Override
    public int getType() {
        return TYPE_MESSAGE;
    }
}
