/* Stand-in for Google Analytics' Tracker (the real one reports to Google's servers): adds the screen name and tracking id to each hit and records it in GoogleAnalytics. */
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    /** The screen name added as "&cd" to later hits; null stops adding it. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Copies the hit, adds "&cd" (the current screen name, when one is set) and "&tid" (the
     * tracking id), and appends the copy to GoogleAnalytics.getSentHits().
     */
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        if (mScreenName != null) {
            copy.put("&cd", mScreenName);
        }
        copy.put("&tid", mTrackingId);
        GoogleAnalytics.recordHit(Collections.unmodifiableMap(copy));
    }
}
