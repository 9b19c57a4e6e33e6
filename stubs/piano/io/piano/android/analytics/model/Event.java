// Stand-in for the Piano analytics SDK (io.piano.android:analytics), which no registry serves.
package io.piano.android.analytics.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Event {

    private final String name;
    private final List<Property> properties;

    private Event(String name, List<Property> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
    }

    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Event(name=" + name + ", properties=" + properties + ")";
    }

    public static class Builder {
        private final String name;
        private final List<Property> properties = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder properties(Collection<Property> properties) {
            this.properties.addAll(properties);
            return this;
        }

        public Event build() {
            return new Event(name, properties);
        }
    }
}
