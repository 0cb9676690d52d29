// Stand-in for Google Analytics (not served by the registries here): only the members the app
// calls. It sends nothing; its Tracker writes each hit to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores trackingId; the library's tracker sends hits to that property.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
