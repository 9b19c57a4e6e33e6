package de.hr.hrradio.traffic.util;

import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportUtil {

    /**
     * Erzeugt eine Map von den übergebenen Verkehrsmeldungen, wobei die Keys auf die TransportSource zeigen und die Values eine Liste mit Transport Messages beinhaltet.
     */
    public static Map<TransportSource, List<TransportMessage>> groupMessagesBySource(List<TransportMessage> transportMessages) {
        Map<TransportSource, List<TransportMessage>> messagesBySource = new HashMap<>();
        for (TransportMessage curMsg : transportMessages) {
            // Messages with no route or no route type are dropped here, so they never show up in
            // any group.
            if (curMsg.getRoute() != null && curMsg.getRoute().getType() != null) {

                // Grouping is by source, even though the filter above checks the type.
                TransportSource curSource = curMsg.getRoute().getSource();
                if (messagesBySource.get(curSource) == null) {
                    messagesBySource.put(curSource, new ArrayList<>());
                }
                messagesBySource.get(curSource).add(curMsg);
            }
        }
        return messagesBySource;
    }

    /**
     * Erzeugt eine Map von den übergebenen TransportRoutes, wobei die Keys auf die TransportSource zeigen und die Values eine Liste mit Transport Routes beinhaltet.
     */
    public static Map<TransportSource, List<TransportRoute>> groupRoutesBySource(List<TransportRoute> transportRoutes) {
        Map<TransportSource, List<TransportRoute>> routesBySource = new HashMap<>();
        for (TransportRoute curTransportRoute : transportRoutes) {

            TransportSource curSource = curTransportRoute.getSource();
            if (routesBySource.get(curSource) == null) {
                routesBySource.put(curSource, new ArrayList<>());
            }
            routesBySource.get(curSource).add(curTransportRoute);
        }
        return routesBySource;
    }

    /**
     * Filtert die TransportMessages so, dass nur die zurückgeliefert werden, die auch in Bezug auf ihre TransportRoute in der Liste der Favoriten enthalten sind.
     */
    public static List<TransportMessage> filterTransportMessages(List<TransportMessage> transportMessages, List<TransportRoute> userFavoriteTransportRoutes) {
        List<TransportMessage> userFavoriteTransportMessages = new ArrayList<>();
        for (TransportMessage curMessage : transportMessages) {
            for (TransportRoute curTransportRoute : userFavoriteTransportRoutes) {
                // The comparison uses equalsIgnoreFillChars rather than equals, so routes whose
                // identifiers differ only in fill characters still match.
                if (curTransportRoute.equalsIgnoreFillChars(curMessage.getRoute())) {
                    userFavoriteTransportMessages.add(curMessage);
                    // Once is enough, even when several favourites match.
                    break;
                }
            }
        }
        return userFavoriteTransportMessages;
    }

    /**
     * Liefert alle TransportRoutes zurück, die zur übergebenen TransportSource passen
     */
    public static List<TransportRoute> filterTransportRoutes(List<TransportRoute> transportRoutes, TransportSource source) {
        List<TransportRoute> routes = new ArrayList<>();
        for (TransportRoute curTransportRoute : transportRoutes) {
            // Compared by identity (==), which is sufficient for enum-like constants.
            if (curTransportRoute.getSource() == source) {
                routes.add(curTransportRoute);
            }
        }
        return routes;
    }

    /**
     * Sortiert die TransportMessages anhand ihrer TransportRoutes.
     * Die übergebene Map wird zusammengefasst und das Ergebnis sortiert.
     * @return sortierte Liste von TransportMessages
     */
    public static List<TransportMessage> sortTransportMessages(Map<TransportSource, List<TransportMessage>> transportMessagesBySource) {
        List<TransportMessage> allMessages = new ArrayList<>();
        for (List<TransportMessage> curMessages : transportMessagesBySource.values()) {
            allMessages.addAll(curMessages);
        }
        return sortTransportMessages(allMessages);
    }

    /**
     * Sortiert die TransportMessages anhand ihrer TransportRoutes.
     * @return sortierte Liste von TransportMessages
     */
    public static List<TransportMessage> sortTransportMessages(Collection<TransportMessage> transportMessages) {
        ArrayList<TransportMessage> sortedTransportMessages = new ArrayList<>(transportMessages);
        Collections.sort(sortedTransportMessages, new Comparator<TransportMessage>() {
            public int compare(TransportMessage message, TransportMessage other) {
                TransportRoute route = message.getRoute();
                TransportRoute otherRoute = other.getRoute();
                // Any pair involving a route-less message counts as equal. This can break
                // transitivity, and Collections.sort may throw IllegalArgumentException on such
                // input.
                if (route != null && otherRoute != null) {
                    return route.compareTo(otherRoute);
                } else {
                    return 0;
                }
            }
        });
        return sortedTransportMessages;
    }

    /**
     * Sortiert die übergebene Liste von TransportRoutes.
     * @return sortierte Liste von TransportRoutes
     */
    public static List<TransportRoute> sortTransportRoutes(List<TransportRoute> transportRoutes) {
        Collections.sort(transportRoutes, new Comparator<TransportRoute>() {
            public int compare(TransportRoute route, TransportRoute other) {
                if (route != null && other != null) {
                    return route.compareTo(other);
                } else {
                    return 0;
                }
            }
        });
        return transportRoutes;
    }

    /**
     * Sortiert die Liste von übergebenen TransportSource-Objekten aufsteigend nach ihren zurückgelieferten SortIndex'en
     * @return Liste von TransportSource-Objekten
     */
    public static List<TransportSource> sortTransportSources(Collection<TransportSource> transportSources) {
        ArrayList<TransportSource> sortedSources = new ArrayList<>(transportSources);
        Collections.sort(sortedSources, new Comparator<TransportSource>() {
            @Override
            public int compare(TransportSource source, TransportSource other) {
                // A null sort index throws NullPointerException.
                return source.getSortIndex().compareTo(other.getSortIndex());
            }
        });
        return sortedSources;
    }

    /**
     * Sortiert die Liste von übergebenen TransportType-Objekten aufsteigend nach ihren zurückgelieferten SortIndex'en
     * @return Liste von TransportType-Objekten
     */
    public static List<TransportType> sortTransportTypes(Collection<TransportType> transportTypes) {
        ArrayList<TransportType> sortedTypes = new ArrayList<>(transportTypes);
        Collections.sort(sortedTypes, new Comparator<TransportType>() {
            public int compare(TransportType type, TransportType other) {
                return type.getSortIndex().compareTo(other.getSortIndex());
            }
        });
        return sortedTypes;
    }

    /**
     * Fügt eine Liste von Transport-Routen mit den verwaisten Favoriten zusammen. Verwaiste Favoriten sind dann welche, die
     * in der Liste der gerade auf Server verfügbaren Strecken nicht enthalten sind.
     * @param availableTransportRoutes List<TransportRoute> Available TransportRoutes
     * @param favRoutes List<TransportRoute> Favoriten
     * @return List<TransportRoute> Die available mit den orphans zusammengefügt
     */
    public static List<TransportRoute> addOrphanedFavRoutes(List<TransportRoute> availableTransportRoutes, List<TransportRoute> favRoutes) {
        List<TransportRoute> newTransportRoutes = new ArrayList<>(availableTransportRoutes);

        if (favRoutes == null) {
            return availableTransportRoutes;
        }

        // Wenn eine der favRoutes nicht in den verfügbaren Strecken enthalten ist, so sollte diese angehängt werden
        for (TransportRoute fav : favRoutes) {
            if (!availableTransportRoutes.contains(fav)) {
                newTransportRoutes.add(fav);
            }
        }
        return newTransportRoutes;
    }
}
