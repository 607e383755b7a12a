/* Stand-in for Google Analytics' GoogleAnalytics (the real one reports to Google's servers and its package is not served whole): makes Trackers and keeps a process-wide record of the hits they send. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    private static final Object LOCK = new Object();
    private static GoogleAnalytics sInstance;
    private static final List<Map<String, String>> sSentHits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics() {
    }

    /** One instance per process; the context is not used. */
    public static GoogleAnalytics getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new GoogleAnalytics();
            }
            return sInstance;
        }
    }

    /** Returns a new Tracker for the tracking id each time. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Not in the real API: the stand-in's record of every hit sent by any Tracker in this process,
     * oldest first, as an unmodifiable copy, for tests to inspect.
     */
    public static List<Map<String, String>> getSentHits() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sSentHits));
        }
    }

    /** Not in the real API: empties the stand-in's record of sent hits. */
    public static void clearSentHits() {
        synchronized (LOCK) {
            sSentHits.clear();
        }
    }

    static void recordHit(Map<String, String> hit) {
        synchronized (LOCK) {
            sSentHits.add(hit);
        }
    }
}
