// Stand-in for the Piano analytics SDK (io.piano.android:analytics), which no registry serves.
package io.piano.android.analytics.model;

public class Property {

    private final PropertyName name;
    private final String value;

    public Property(PropertyName name, String value) {
        this.name = name;
        this.value = value;
    }

    public PropertyName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
