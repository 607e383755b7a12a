/*
 * Sends Google Analytics hits: sendScreenView and sendEvent each build a fresh Tracker through
 * getTracker, with advertising-id collection turned on, then send one hit. Nothing is cached
 * between calls, so every hit goes through a newly created tracker.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {

    public static Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        Tracker tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableAdvertisingIdCollection(true);

        return tracker;
    }

    public static void sendScreenView(Context context, String screenName) {
        Tracker tracker = getTracker(context);
        // The screen name is set on the tracker itself, and the screen-view hit built next adds no
        // fields of its own.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        Tracker tracker = getTracker(context);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
