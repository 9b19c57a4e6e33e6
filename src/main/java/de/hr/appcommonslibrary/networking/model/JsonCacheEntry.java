package de.hr.appcommonslibrary.networking.model;

import java.util.Date;

/**
 * One row of the {@link JsonCache}: the JSON body, its write time in epoch milliseconds and its
 * expiry time.
 */
public class JsonCacheEntry {

    private final String json;
    private final long timestamp;
    /**
     * A Date rather than epoch milliseconds like timestamp; compare the two through getTime().
     */
    private final Date expire;

    public JsonCacheEntry(String json, long timestamp, Date expire) {
        this.json = json;
        this.timestamp = timestamp;
        this.expire = expire;
    }

    public String getJson() {
        return json;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Date getExpire() {
        return expire;
    }
}
