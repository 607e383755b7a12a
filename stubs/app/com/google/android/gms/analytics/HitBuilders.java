/* Stand-in for Google Analytics' HitBuilders (the real ones feed hits reported to Google's servers): build hits as parameter maps. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Builds a screen-view hit: "&t" = "screenview". */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /**
     * Builds an event hit: "&t" = "event", with "&ec" (category), "&ea" (action) and "&el"
     * (label) for those that were set to non-null values.
     */
    public static class EventBuilder {
        private String mCategory;
        private String mAction;
        private String mLabel;

        public EventBuilder setCategory(String category) {
            mCategory = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            mAction = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "event");
            if (mCategory != null) {
                hit.put("&ec", mCategory);
            }
            if (mAction != null) {
                hit.put("&ea", mAction);
            }
            if (mLabel != null) {
                hit.put("&el", mLabel);
            }
            return hit;
        }
    }
}
