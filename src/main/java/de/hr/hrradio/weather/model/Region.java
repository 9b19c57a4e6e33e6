package de.hr.hrradio.weather.model;

/**
 * The weather regions the cities belong to, with their display names.
 */
public enum Region {
    NORDHESSEN("Nordhessen"),
    MITTELHESSEN("Mittelhessen"),
    OSTHESSEN("Osthessen"),
    RHEIN_MAIN("Rhein-Main"),
    SUEDHESSEN("Südhessen");

    /**
     * This is the display text, with umlaut and hyphen. name() gives the constant instead, e.g.
     * SUEDHESSEN.
     */
    private final String name;

    Region(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
