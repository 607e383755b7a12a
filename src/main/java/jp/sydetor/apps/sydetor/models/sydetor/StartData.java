/*
 * Applies the start data object received at launch. applyStartData stores its weather part and
 * optional highlight part through WeatherInfo and ArticleEntry. It then keeps the latest version
 * number and a yosakoi cell flag in the shared preference storage. The Context constructor reads
 * those two values back, and leaves the defaults 0 and false when nothing was saved.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.models.PrefsStorage;

public class StartData {

    private int lastVersion;
    private boolean yosakoiCellEnabled;
    private PrefsStorage storage;

    public StartData() {

    }

    public StartData(Context context) {
        this.storage = new PrefsStorage(context, "Sydetor_Storage");
        String saved = this.storage.getString("sm_start_data");

        if (saved == null) return;

        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(saved).getAsJsonObject();
        this.lastVersion = json.get("last_version").getAsInt();
        this.yosakoiCellEnabled = json.get("yosakoi_cell_enable").getAsBoolean();
    }

    public static StartData applyStartData(Context context, JsonObject json) {

        // The weather part is required and is saved first. hl_data is saved only when present and
        // not JSON null.
        WeatherInfo.saveWeatherData(context, json.get("weather").getAsJsonObject());

        if (json.get("hl_data") != null && !json.get("hl_data").isJsonNull()) {
            ArticleEntry.saveHighlightData(context, json.get("hl_data").toString());
        }

        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        StartData data = new StartData(context);
        // The values the constructor just read are replaced by the incoming ones. The server's
        // android_last_version is stored under last_version.
        data.setLastVersion(json.get("android_last_version").getAsInt());
        data.setYosakoiCellEnabled(json.get("yosakoi_cell_enable").getAsBoolean());

        JsonObject startJson = new JsonObject();
        startJson.addProperty("last_version", data.getLastVersion());
        startJson.addProperty("yosakoi_cell_enable", data.isYosakoiCellEnabled());
        storage.putString("sm_start_data", startJson.toString());

        return data;
    }

    public void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setYosakoiCellEnabled(boolean yosakoiCellEnabled) {
        this.yosakoiCellEnabled = yosakoiCellEnabled;
    }

    public boolean isYosakoiCellEnabled() {
        return yosakoiCellEnabled;
    }

    public int getLastVersion() {
        return lastVersion;
    }

}
