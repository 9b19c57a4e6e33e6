/*
 * Plain JVM tests, with no Robolectric runner, of the two TransportUtil rules the traffic pages
 * use. One test checks the order sortTransportMessages gives to mixed messages. The other checks
 * which messages filterTransportMessages keeps for a list of favourite routes. The message helper
 * wraps each route in an otherwise empty TransportMessage.
 */
package de.hr.hrradio.traffic.util;

import static de.hr.hrradio.traffic.model.TransportSource.PRIVATE_TRANSPORT;
import static de.hr.hrradio.traffic.model.TransportSource.PUBLIC_TRANSPORT_NVV;
import static de.hr.hrradio.traffic.model.TransportSource.PUBLIC_TRANSPORT_RMV;
import static de.hr.hrradio.traffic.model.TransportType.BUS;
import static de.hr.hrradio.traffic.model.TransportType.COUNTRY_ROAD;
import static de.hr.hrradio.traffic.model.TransportType.FREEWAY;
import static de.hr.hrradio.traffic.model.TransportType.LOCAL_TRAIN;
import static de.hr.hrradio.traffic.model.TransportType.NATIONWIDE_ROAD;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;

/** The rules the message list and the favourites page rest on: order and favourite matching. */
public class TransportUtilTest {

    @Test
    public void messagesSortBySourceThenTypeThenIdentifierWithNumbersByValueIgnoringCase() {
        // The input is deliberately mixed across sources, types and identifier styles, so each
        // part of the sort key is exercised.
        List<TransportMessage> sorted = TransportUtil.sortTransportMessages(Arrays.asList(
                message(BUS, PUBLIC_TRANSPORT_RMV, "10"), message(BUS, PUBLIC_TRANSPORT_NVV, "1"),
                message(BUS, PUBLIC_TRANSPORT_RMV, "X2"), message(FREEWAY, PRIVATE_TRANSPORT, "A66"),
                message(BUS, PUBLIC_TRANSPORT_RMV, "9"), message(COUNTRY_ROAD, PRIVATE_TRANSPORT, "3"),
                message(LOCAL_TRAIN, PUBLIC_TRANSPORT_RMV, "8"), message(FREEWAY, PRIVATE_TRANSPORT, "A5a"),
                message(FREEWAY, PRIVATE_TRANSPORT, "a5")));

        List<String> identifiers = new ArrayList<>();
        for (TransportMessage message : sorted) {
            identifiers.add(message.getRoute().getRouteIdentifier());
        }
        // Trace: the private messages come first, freeways before the country road, and within
        // freeways "a5" < "A5a" < "A66", ignoring case and comparing 5 with 66 by value. The RMV
        // messages follow, the local train "8" before the buses, then "9" before "10" by value,
        // though "10" sorts before "9" as text, and "X2" after them. The NVV bus "1" comes last.
        assertEquals(Arrays.asList("a5", "A5a", "A66", "3", "8", "9", "10", "X2", "1"), identifiers);
    }

    @Test
    public void favouritesMatchSameTypeAndSourceWithIdentifiersIgnoringSpacesAndHyphensOnly() {
        // Only message 0 and message 4 should match. Message 1 has the wrong type, message 2 the
        // wrong source, and "A.5" keeps its dot, so it differs from "A5".
        List<TransportMessage> messages = Arrays.asList(
                message(FREEWAY, PRIVATE_TRANSPORT, "A 5"), message(NATIONWIDE_ROAD, PRIVATE_TRANSPORT, "A5"),
                message(FREEWAY, PUBLIC_TRANSPORT_RMV, "A5"), message(FREEWAY, PRIVATE_TRANSPORT, "A.5"),
                message(BUS, PUBLIC_TRANSPORT_NVV, "X-1 7"));

        // "A-5" matches "A 5", and "X17" matches "X-1 7", once spaces and hyphens are dropped.
        List<TransportMessage> matched = TransportUtil.filterTransportMessages(messages, Arrays.asList(
                new TransportRoute(FREEWAY, PRIVATE_TRANSPORT, "A-5", "", null),
                new TransportRoute(BUS, PUBLIC_TRANSPORT_NVV, "X17", "", null)));

        // The matches keep the input order.
        assertEquals(Arrays.asList(messages.get(0), messages.get(4)), matched);
    }

    private static TransportMessage message(TransportType type, TransportSource source, String identifier) {
        TransportMessage message = new TransportMessage();
        message.setRoute(new TransportRoute(type, source, identifier, "", null));
        return message;
    }
}
