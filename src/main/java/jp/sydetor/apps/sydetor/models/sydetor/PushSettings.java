/*
 * Holds three on/off switches for push categories as one JSON object in the shared preference
 * storage, and routes a received push payload to a screen. The Context constructor loads the saved
 * switches, the setters change them, and save writes toJson back under the same key. When nothing
 * was saved, all three stay on.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.activities.EntryListActivity;
import jp.sydetor.apps.sydetor.activities.WeatherMainActivity;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.PrefsStorage;

public class PushSettings {

    private PrefsStorage storage;
    private boolean weatherEnabled = true;
    private boolean entryRecommendedEnabled = true;
    private boolean sydetorNoticeEnabled = true;

    public PushSettings() {

    }

    /**
     * The saved object must hold all three keys that toJson writes. The no-arg constructor leaves
     * storage unset.
     */
    public PushSettings(Context context) {
        this.storage = new PrefsStorage(context, "Sydetor_Storage");

        String savedJson = this.storage.getString("sm_push_recieve_settings");
        if (savedJson == null) {
            return;
        }

        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(savedJson).getAsJsonObject();
        this.weatherEnabled = json.get("weather").getAsBoolean();
        this.entryRecommendedEnabled = json.get("entry_recommended").getAsBoolean();
        this.sydetorNoticeEnabled = json.get("sydetor_notice").getAsBoolean();
    }

    public static void handlePushPayload(Context context, String payload) {

        if (payload == null) {
            return;
        }

        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(payload).getAsJsonObject();

        // The payload's "type" picks the screen. Types other than 1, 2 and 3 do nothing.
        int type = json.get("type").getAsInt();

        switch(type) {
            case 1:
                WeatherMainActivity.start(context);
                break;
            case 2:
                EntryListActivity.start(context, 1);
                break;
            case 3:
                // Type 3 opens a site only when open_url is present and not JSON null; otherwise
                // the push is ignored.
                if (json.get("open_url") != null && !json.get("open_url").isJsonNull()) {
                    AppUtils.broadcastOpenSite(context, json.get("open_url").getAsString());
                }
                break;
        }

    }

    public void setWeatherEnabled(boolean weatherEnabled) {
        this.weatherEnabled = weatherEnabled;
    }

    public boolean isWeatherEnabled() {
        return weatherEnabled;
    }

    public void setEntryRecommendedEnabled(boolean entryRecommendedEnabled) {
        this.entryRecommendedEnabled = entryRecommendedEnabled;
    }

    public boolean isEntryRecommendedEnabled() {
        return entryRecommendedEnabled;
    }

    public void setSydetorNoticeEnabled(boolean sydetorNoticeEnabled) {
        this.sydetorNoticeEnabled = sydetorNoticeEnabled;
    }

    public boolean isSydetorNoticeEnabled() {
        return sydetorNoticeEnabled;
    }

    public void save() {

        // An instance made with the no-arg constructor has no storage, so save does nothing for
        // it.
        if (storage == null) {
            return;
        }

        this.storage.putString("sm_push_recieve_settings", toJson());

    }

    /**
     * These keys are the ones the Context constructor reads back.
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("weather", this.weatherEnabled);
        json.addProperty("entry_recommended", this.entryRecommendedEnabled);
        json.addProperty("sydetor_notice", this.sydetorNoticeEnabled);
        return json.toString();
    }

}
