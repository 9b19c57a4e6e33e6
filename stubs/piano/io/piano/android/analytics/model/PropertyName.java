// Stand-in for the Piano analytics SDK (io.piano.android:analytics), which no registry serves.
package io.piano.android.analytics.model;

public class PropertyName {

    private final String key;

    public PropertyName(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
