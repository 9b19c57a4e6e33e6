// Stand-in for the Piano analytics SDK (io.piano.android:analytics), which no registry serves.
// It sends nothing over the network: it keeps the events it is sent and logs them.
package io.piano.android.analytics;

import android.content.Context;
import android.util.Log;

import io.piano.android.analytics.model.Event;

import java.util.ArrayList;
import java.util.List;

public class PianoAnalytics {

    private static final String TAG = "PianoAnalytics";

    private static final List<Event> SENT_EVENTS = new ArrayList<>();

    private final Configuration configuration;

    private PianoAnalytics(Configuration configuration) {
        this.configuration = configuration;
    }

    public static PianoAnalytics init(Context context, Configuration configuration) {
        Log.i(TAG, "init: " + configuration);
        return new PianoAnalytics(configuration);
    }

    public void sendEvents(Event... events) {
        for (Event event : events) {
            synchronized (SENT_EVENTS) {
                SENT_EVENTS.add(event);
            }
            Log.i(TAG, "sendEvents: " + event + " (site " + configuration.getSite() + ")");
        }
    }

    /**
     * Every event sent through any instance so far, oldest first.
     */
    public static List<Event> getSentEvents() {
        synchronized (SENT_EVENTS) {
            return new ArrayList<>(SENT_EVENTS);
        }
    }
}
