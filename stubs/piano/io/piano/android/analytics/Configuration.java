// Stand-in for the Piano analytics SDK (io.piano.android:analytics), which no registry serves.
package io.piano.android.analytics;

public class Configuration {

    private final String collectDomain;
    private final int site;
    private final String path;
    private final boolean detectCrashes;

    private Configuration(Builder builder) {
        this.collectDomain = builder.collectDomain;
        this.site = builder.site;
        this.path = builder.path;
        this.detectCrashes = builder.detectCrashes;
    }

    public int getSite() {
        return site;
    }

    @Override
    public String toString() {
        return "Configuration(collectDomain=" + collectDomain + ", site=" + site + ", path=" + path
                + ", detectCrashes=" + detectCrashes + ")";
    }

    public static class Builder {
        private String collectDomain;
        private int site;
        private String path;
        private boolean detectCrashes;

        public Builder collectDomain(String collectDomain) {
            this.collectDomain = collectDomain;
            return this;
        }

        public Builder site(int site) {
            this.site = site;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder detectCrashes(boolean detectCrashes) {
            this.detectCrashes = detectCrashes;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
