/*
 * Fixed set of ten cities, each with a short key, a display name, a Region and a web page address.
 * WeatherUtil finds a constant by its key or display name by scanning values(), and toString
 * returns the display name.
 */
package de.hr.hrradio.weather.model;

public enum City {
    KORBACH("ko", "Korbach", Region.NORDHESSEN, "http://hessenschau.de/wetter/korbach/index.html"),
    KASSEL("ks", "Kassel", Region.NORDHESSEN, "http://hessenschau.de/wetter/kassel/index.html"),
    MARBURG("mr", "Marburg", Region.MITTELHESSEN, "http://hessenschau.de/wetter/giessen/index.html"),
    GIESSEN("gi", "Gießen", Region.MITTELHESSEN, "http://hessenschau.de/wetter/giessen/index.html"),
    BAD_HERSFELD("hef", "Bad Hersfeld", Region.OSTHESSEN, "http://hessenschau.de/wetter/bad-hersfeld/index.html"),
    FULDA("fd", "Fulda", Region.OSTHESSEN, "http://hessenschau.de/wetter/fulda/index.html"),
    FRANKFURT("f", "Frankfurt", Region.RHEIN_MAIN, "http://hessenschau.de/wetter/frankfurt/index.html"),
    WIESBADEN("wi", "Wiesbaden", Region.RHEIN_MAIN, "http://hessenschau.de/wetter/wiesbaden/index.html"),
    DARMSTADT("da", "Darmstadt", Region.SUEDHESSEN, "http://hessenschau.de/wetter/darmstadt/index.html"),
    MICHELSTADT("mi", "Michelstadt", Region.SUEDHESSEN, "http://hessenschau.de/wetter/michelstadt/index.html");
    /**
     * Short code that WeatherUtil.getCityByKey matches exactly; for example "gi" resolves to
     * GIESSEN.
     */
    String key;
    /**
     * Display name that toString returns and WeatherUtil.getCityByName compares against.
     */
    String name;
    Region region;
    private String websiteUrl;

    City(String key, String name, Region region, String websiteUrl) {
        this.key = key;
        this.name = name;
        this.region = region;
        this.websiteUrl = websiteUrl;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Each enum constant exists once per class loader, so this setter and the ones below change
     * the value for every holder of the constant and for later WeatherUtil lookups.
     */
    public void setKey(final String key) {
        this.key = key;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Region getRegion() {
        return this.region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public String getWebsiteUrl() {
        return this.websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    /**
     * Gives the display name, so GIESSEN prints as "Gießen" rather than its constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
