package com.fenlerel.office.analytics;

import android.util.Log;

import com.fenlerel.settings.flags.FeatureFlags;

import java.util.HashMap;
import java.util.Map;

/** An analytics event with optional string parameters, sent through a tracker. */
public final class AnalyticsEvent {
    private HashMap<String, String> params = new HashMap<>();
    private String eventName;
    Event.Tracker tracker = null;

    public AnalyticsEvent(String eventName, Event.Tracker tracker) {
        this.eventName = eventName;
        this.tracker = tracker;
    }

    /**
     * Adds a key/value pair for this event. If the key already exists, the value is replaced.
     * @param key Name of the logged value.
     * @param value Value to log.
     * @return Returns the instance for chaining.
     */
    public final AnalyticsEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends only when FeatureFlags.isReadOnly() is true and a tracker is set; otherwise it only
     * logs in debug. Any Throwable is swallowed, so a failing tracker never reaches the caller.
     */
    public final void send() {
        try {

            if (!FeatureFlags.isReadOnly()) {
                if (Event.debug)
                    Log.println(Log.DEBUG, "FAnalytics", "TCCmn.trackEvents() = false");
            } else if (tracker == null) {
                if (Event.debug)
                    Log.println(Log.DEBUG, "FAnalytics", "_tracker = null");
            } else {
                // An empty parameter map uses the name-only overload, so parameterless events
                // carry no map.
                if (params.isEmpty())
                    tracker.trackEvent(eventName);
                else
                    tracker.trackEvent(eventName, params);
                if (Event.debug) {
                    Log.println(Log.DEBUG, "FAnalytics", "Sent event: " + eventName + " with params: ");

                    for (Map.Entry<String, String> entry : params.entrySet())
                        Log.println(Log.DEBUG, "FAnalytics", entry.getKey() + ": " + entry.getValue());
                }
            }
        } catch (Throwable ex) {
            if (Event.debug)
                ex.printStackTrace();
        }
    }
}
