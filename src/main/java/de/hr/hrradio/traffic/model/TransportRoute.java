/*
 * Describes a traffic route by its type, its source and a free-text route identifier, and defines
 * how routes sort. compareTo orders by source sort index, then by type sort index, then by tokens
 * that getSortObjects derives from the identifier, so digits compare as numbers rather than as
 * text. equals and hashCode use only type, source and identifier. equalsIgnoreFillChars also
 * ignores spaces and hyphens in the identifier.
 */
package de.hr.hrradio.traffic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransportRoute implements Comparable<TransportRoute> {
    private String id;
    private TransportType type;
    private TransportSource source;
    private String routeIdentifier;

    private SortObject[] sortObjects;

    /**
     * Leaves routeIdentifier null. It must be set before calling getSortObjects or
     * equalsIgnoreFillChars, or before compareTo reaches the identifier step, because each of
     * these reads it.
     */
    public TransportRoute() {
        id = "";
    }

    public TransportRoute(TransportType type, TransportSource source, String routeIdentifier, String id, SortObject[] sortObjects) {
        this.type = type;
        this.source = source;
        this.routeIdentifier = routeIdentifier;
        this.id = id;
        this.sortObjects = sortObjects;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TransportType getType() {
        return type;
    }

    public void setType(TransportType type) {
        this.type = type;
    }

    public TransportSource getSource() {
        return source;
    }

    public void setSource(TransportSource source) {
        this.source = source;
    }

    public String getRouteIdentifier() {
        return routeIdentifier;
    }

    public void setRouteIdentifier(String routeIdentifier) {
        this.routeIdentifier = routeIdentifier;
    }

    public void setSortObjects(SortObject[] sortObjects) {
        this.sortObjects = sortObjects;
    }

    /**
     * Builds a fresh list from routeIdentifier on every call. Each run of digits becomes one
     * numeric token, and every other character becomes a character token holding its upper-cased
     * char code. For example, "a 12" gives 'A' (65), ' ' (32) and the number 12, so letters
     * compare case-insensitively.
     */
    public List<SortObject> getSortObjects() {
        List<SortObject> sortObjects = new ArrayList<>();

        Pattern pattern = Pattern.compile("([0-9]+)|([^0-9])");
        Matcher matcher = pattern.matcher(this.routeIdentifier);
        while (matcher.find()) {
            String foundString = matcher.group();
            // A digit run too large for an int fails parsing here. It is then stored as a
            // character token of its first digit.
            if (isNumeric(foundString)) {
                sortObjects.add(new SortObject(Integer.parseInt(foundString), false));
            } else if (!foundString.isEmpty()) {
                String uppercaseValue = foundString.toUpperCase();
                sortObjects.add(new SortObject(uppercaseValue.charAt(0), true));
            }
        }
        return sortObjects;
    }

    private boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int compareTo(TransportRoute transportRoute) {
        // A null argument sorts before this route.
        if (transportRoute == null) {
            return 1;
        }

        int sourceCompared = compareSource(transportRoute);
        if (sourceCompared != 0) {
            return sourceCompared;
        }

        int typeCompared = compareType(transportRoute);
        if (typeCompared != 0) {
            return typeCompared;
        }

        return compareSortIndex(transportRoute);
    }

    /**
     * If either source is null, the sources count as equal and the comparison falls through to
     * type.
     */
    private int compareSource(TransportRoute transportRoute){
        if (transportRoute.getSource() == null || getSource() == null) {
            return 0;
        }
        return getSource().getSortIndex().compareTo(transportRoute.getSource().getSortIndex());
    }

    /**
     * The same constant, or null on either side, counts as equal. Otherwise the lower sort index
     * comes first, so FREEWAY (1) sorts before BUS (12).
     */
    private int compareType(TransportRoute transportRoute) {
        if (transportRoute.getType() == getType()) {
            return 0;
        }
        if (transportRoute.getType() == null || getType() == null) {
            return 0;
        }
        if (transportRoute.getType().getSortIndex().equals(getType().getSortIndex())) {
            return 0;
        }
        return getType().getSortIndex().compareTo(transportRoute.getType().getSortIndex());
    }

    /**
     * Walks the other route's tokens by position, and this route sorts first if it runs out of
     * tokens. Tokens of the same kind compare by value, and at the same position a numeric token
     * sorts before a character token. For example, "A5" against "A45" compares [A,5] with [A,45]
     * and returns -1.
     */
    private int compareSortIndex(TransportRoute transportRoute) {
        List<SortObject> transportRouteSortObjects = transportRoute.getSortObjects();
        List<SortObject> thisSortObjects = getSortObjects();
        // compare same prefix characters only
        for(int i = 0; i < transportRouteSortObjects.size(); i++) {
            if (thisSortObjects.size() <= i) {
                return -1;
            }
            SortObject otherSortObject = transportRouteSortObjects.get(i);
            SortObject thisSortObject = thisSortObjects.get(i);
            if (otherSortObject.isCharacter == thisSortObject.isCharacter) {
                int compared = Integer.valueOf(thisSortObject.getNumericRepresentation()).compareTo(otherSortObject.getNumericRepresentation());
                if (compared != 0) {
                    return compared;
                }
            } else {
                if (thisSortObject.isCharacter) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }

        // Every shared position matched, so the longer identifier sorts after the shorter one; for
        // example, "B27a" sorts after "B27".
        if (thisSortObjects.size() > transportRouteSortObjects.size()) {
            return 1;
        }

        return 0;
    }

    /**
     * Works like equals but removes spaces and hyphens from both identifiers first, so "A 5",
     * "A-5" and "A5" all match. Both identifiers must be non-null.
     */
    public boolean equalsIgnoreFillChars(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransportRoute that = (TransportRoute) o;
        String thisRouteIdentifier = this.routeIdentifier.replace(" ", "").replace("-", "");
        String thatRouteIdentifier = that.routeIdentifier.replace(" ", "").replace("-", "");
        return this.type == that.type &&
                this.source == that.source &&
                Objects.equals(thisRouteIdentifier, thatRouteIdentifier);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransportRoute that = (TransportRoute) o;
        return this.type == that.type &&
                this.source == that.source &&
                Objects.equals(this.routeIdentifier, that.routeIdentifier);
    }

    /**
     * Uses the same three fields as equals, so equal routes get the same hash. id plays no part in
     * either method.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, source, routeIdentifier);
    }

    /**
     * Holds one token from getSortObjects: numericRepresentation is either the parsed number or
     * the character code, and isCharacter says which one it is.
     */
    public static class SortObject {
        int numericRepresentation;
        boolean isCharacter;

        public SortObject() {
        }

        public SortObject(@JsonProperty("numericRepresentation") int numericRepresentation, @JsonProperty("isCharacter") boolean isCharacter) {
            this.numericRepresentation = numericRepresentation;
            this.isCharacter = isCharacter;
        }

        public int getNumericRepresentation() {
            return numericRepresentation;
        }

        public void setNumericRepresentation(int numericRepresentation) {
            this.numericRepresentation = numericRepresentation;
        }

        /**
         * Keeps the JSON name "isCharacter". Without the annotation, Jackson would derive
         * "character" from this is-prefixed getter.
         */
        @JsonProperty("isCharacter")
        public boolean isCharacter() {
            return isCharacter;
        }

        public void setCharacter(boolean character) {
            isCharacter = character;
        }
    }
}
