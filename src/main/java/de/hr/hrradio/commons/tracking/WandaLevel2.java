/*
 * Level-two tracking categories, each holding the label that getLevel2Value returns.
 */
package de.hr.hrradio.commons.tracking;

public enum  WandaLevel2 {
    RADIO("Radio"),
    TRANSPORT("Verkehr"),
    WEATHER("Wetter"),
    MORE("Mehr"),
    NEWS("News");

    private String level2Value;

    WandaLevel2(String level2Value) {
        this.level2Value = level2Value;
    }

    public String getLevel2Value() {
        return level2Value;
    }
}
