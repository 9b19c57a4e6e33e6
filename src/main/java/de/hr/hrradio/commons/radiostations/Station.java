/*
 * Describes one broadcaster as a mutable holder of display, resource and tracking settings, keyed
 * by a StationID. The nested enum maps each station to a numeric id and a websocket channel name,
 * with a lookup by either one. Station itself only stores the values passed to its constructors
 * and setters, with no validation. Fields named with ResId or Color hold resource ids, and the
 * Integer fields stay null until they are set.
 */
package de.hr.hrradio.commons.radiostations;

import java.io.Serializable;

/**
 *
 * Radio station class which collects all relevant objects
 * for all layout / ressource / analytic variations.
 *
 */
public class Station {

    /**
     * Ids 1 to 6 and the channel names are all distinct, so each find method matches at most one
     * constant.
     */
    public enum StationID implements Serializable {
        /*
         * websocketChannelName is not the same as station "title"
         */

        HR1(1, "HR1"),
        HR2(2, "HR2"),
        HR3(3, "HR3"),
        HR4(4, "HR4"),
        HRINFO(5, "HR_INFO"),
        YOUFM(6, "YOUFM");

        /**
         * Numeric id used by find(int). It is independent of ordinal(), which starts at 0: HR1 has
         * ordinal 0 but id 1.
         */
        public final int id;
        public final String websocketChannelName;

        StationID(final int id, final String websocketChannelName) {
            this.id = id;
            this.websocketChannelName = websocketChannelName;
        }

        /**
         * Scans the values linearly and returns null rather than throwing for an unknown id, for
         * example find(0) or find(7), so callers must check for null.
         */
        public static StationID find(final int in) {
            for (final StationID d : StationID.values()) {
                if (d.id == in) {
                    return d;
                }
            }
            return null;
        }

        /**
         * Requires a case-sensitive exact match: find("HR_INFO") gives HRINFO, but find("HRINFO")
         * and find("hr1") give null. A null channel also gives null, because equals(null) is
         * false.
         */
        public static StationID find(final String channel) {
            for (final StationID d : StationID.values()) {
                if (d.websocketChannelName.equals(channel)) {
                    return d;
                }
            }
            return null;
        }
    }

    /**
     * No field is final, and each setter replaces its value without checks, so any holder of a
     * shared instance can change what the others see.
     */
    private StationID id;
    private String title;
    private int primaryLogoColor;
    private int linkColor;
    private int linkInteractionColor;
    private int primaryAlternativeColor;
    private int logoResId;
    private int notificationIconResId;
    /**
     * Integer fields default to null, so unboxing a getter result into an int before the matching
     * setter has run throws NullPointerException.
     */
    private Integer programFallbackImageResId;
    private Integer newsIconResId;
    private Integer musicIconResId;
    private Integer trafficIconResId;
    private Integer weatherIconResId;
    private Integer anchorIconResId;
    private Integer programSelectorIconResId;

    private String todayTabTitle;
    private Integer atInternetSiteId;
    private String ivwCategory;


    /**
     * Sets only id and title; every int field starts at 0, and every Integer and String field
     * starts at null until its setter runs.
     */
    public Station(final StationID paId, final String paTitle) {
        super();
        this.id = paId;
        this.title = paTitle;
    }


    /**
     * Sets only id, title, primary logo color and logo drawable; the other colors stay 0, and the
     * Integer and String fields stay null.
     */
    public Station(final StationID paId, final String paTitle,
                   final int primaryLogoColor, final String primaries, final int logoResId) {
        super();
        this.id = paId;
        this.title = paTitle;
        this.primaryLogoColor = primaryLogoColor;
        this.logoResId = logoResId;
    }

    public StationID getId() {
        return this.id;
    }

    public void setId(final StationID id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getPrimaryLogoColor() {
        return primaryLogoColor;
    }

    public void setPrimaryLogoColor(final int primaryLogoColor) {
        this.primaryLogoColor = primaryLogoColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(final int linkColor) {
        this.linkColor = linkColor;
    }

    public int getLinkInteractionColor() {
        return linkInteractionColor;
    }

    public void setLinkInteractionColor(final int linkInteractionColor) {
        this.linkInteractionColor = linkInteractionColor;
    }

    public int getPrimaryAlternativeColor() {
        return primaryAlternativeColor;
    }

    public void setPrimaryAlternativeColor(final int primaryAlternativeColor) {
        this.primaryAlternativeColor = primaryAlternativeColor;
    }


    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(final int logoResId) {
        this.logoResId = logoResId;
    }

    public int getNotificationIconResId() {
        return notificationIconResId;
    }

    public void setNotificationIconResId(int notificationIconResId) {
        this.notificationIconResId = notificationIconResId;
    }

    /**
     * Returns null if the setter was never called, for example on a Station built by either
     * constructor alone.
     */
    public Integer getProgramFallbackImageResId() {
        return programFallbackImageResId;
    }

    public void setProgramFallbackImageResId(Integer programFallbackImageResId) {
        this.programFallbackImageResId = programFallbackImageResId;
    }

    public void setTodayTabTitle(String todayTabTitle) {
        this.todayTabTitle = todayTabTitle;
    }

    public String getTodayTabTitle() {
        return todayTabTitle;
    }

    public void setAtInternetSiteId(Integer atInternetSiteId) {
        this.atInternetSiteId = atInternetSiteId;
    }

    /**
     * Returns the boxed site id, which is null unless setAtInternetSiteId was called.
     */
    public Integer getAtInternetSiteId() {
        return atInternetSiteId;
    }

    public void setIvwCategory(String ivwCategory) {
        this.ivwCategory = ivwCategory;
    }

    public String getIvwCategory() {
        return ivwCategory;
    }

    public Integer getNewsIconResId() {
        return newsIconResId;
    }

    public void setNewsIconResId(Integer newsIconResId) {
        this.newsIconResId = newsIconResId;
    }

    public Integer getMusicIconResId() {
        return musicIconResId;
    }

    public void setMusicIconResId(Integer musicIconResId) {
        this.musicIconResId = musicIconResId;
    }

    public Integer getTrafficIconResId() {
        return trafficIconResId;
    }

    public void setTrafficIconResId(Integer trafficIconResId) {
        this.trafficIconResId = trafficIconResId;
    }

    public Integer getWeatherIconResId() {
        return weatherIconResId;
    }

    public void setWeatherIconResId(Integer weatherIconResId) {
        this.weatherIconResId = weatherIconResId;
    }

    public Integer getAnchorIconResId() {
        return anchorIconResId;
    }

    public void setAnchorIconResId(Integer anchorIconResId) {
        this.anchorIconResId = anchorIconResId;
    }

    public Integer getProgramSelectorIconResId() {
        return programSelectorIconResId;
    }

    /**
     * Accepts null, which puts the field back to its unset state.
     */
    public void setProgramSelectorIconResId(Integer programSelectorIconResId) {
        this.programSelectorIconResId = programSelectorIconResId;
    }
}
