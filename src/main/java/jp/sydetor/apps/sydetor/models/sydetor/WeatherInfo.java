/*
 * Stores the weather part of the start data, reads back one day's forecast as a value object, and
 * picks an icon for it. saveWeatherData keeps the raw JSON. getDayForecast loads it, picks the
 * entry for a day index, and builds a WeatherInfo through fromJson from its "today" object.
 * getIcon then maps the type code to a drawable. Only the day lookups use the context field; the
 * static methods and getIcon take a context argument.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.PrefsStorage;

public class WeatherInfo {

    private Context context;
    /**
     * Weather type code, looked up by getIcon.
     */
    private int type;
    private String word;
    /**
     * Highest and lowest temperatures as whole numbers, parsed in fromJson.
     */
    private int highest;
    private int lowest;

    public WeatherInfo() {

    }

    public WeatherInfo(Context context) {
        this.context = context;
    }

    /**
     * Numbers are read as strings and then parsed, so "type", "highest" and "lowest" may arrive as
     * JSON strings or numbers; "28" and 28 both give 28. A value that is not an integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static WeatherInfo fromJson(JsonObject json) {
        WeatherInfo info = new WeatherInfo();
        info.setType(Integer.valueOf(json.get("type").getAsString()));
        info.setWord(json.get("word").getAsString());
        info.setHighest(Integer.valueOf(json.get("highest").getAsString()));
        info.setLowest(Integer.valueOf(json.get("lowest").getAsString()));
        return info;
    }

    /**
     * Replaces any earlier weather data with the given object in full.
     */
    public static void saveWeatherData(Context context, JsonObject json) {
        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        storage.putString("smt_weather_data", json.toString());
    }

    /**
     * Reads what saveWeatherData stored, using the context passed in rather than the field. Before
     * any start data was saved, no day has weather.
     */
    public JsonObject loadWeatherData(Context context) {
        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        String saved = storage.getString("smt_weather_data");
        if (saved == null) return new JsonObject();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(saved).getAsJsonObject();
        return json;
    }

    public String getWord() {
        return word;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getHighest() {
        return highest;
    }

    /**
     * Several type codes share one drawable. A code without a case, including the default 0 of an
     * empty WeatherInfo, leaves id at 0 and yields null, so callers must handle a missing icon.
     */
    public Drawable getIcon(Context context) {

        int id = 0;

        switch (this.type) {
            case 101:
            case 102:
                id = R.drawable.img_weather_sunny;
                break;
            case 103:
            case 110:
                id = R.drawable.img_weather_cloudy_and_sunny;
                break;
            case 104:
            case 118:
                id = R.drawable.img_weather_rain_and_sunny;
                break;
            case 105:
            case 125:
                id = R.drawable.img_weather_snow_and_sunny;
                break;
            case 106:
                id = R.drawable.img_weather_cloudy_after_sunny;
                break;
            case 107:
                id = R.drawable.img_weather_rain_after_sunny;
                break;
            case 108:
                id = R.drawable.img_weather_snow_after_sunny;
                break;
            case 109:
                id = R.drawable.img_weather_cloudy;
                break;
            case 111:
                id = R.drawable.img_weather_small_rain;
                break;
            case 112:
            case 119:
            case 124:
            case 126:
                id = R.drawable.img_weather_snow;
                break;
            case 113:
                id = R.drawable.img_weather_sunny_after_cloudy;
                break;
            case 114:
                id = R.drawable.img_weather_rain_after_cloudy;
                break;
            case 115:
                id = R.drawable.img_weather_snow_after_cloudy;
                break;
            case 116:
                id = R.drawable.img_weather_rain;
                break;
            case 117:
                id = R.drawable.img_weather_heavy_rain;
                break;
            case 120:
                id = R.drawable.img_weather_sunny_after_rain;
                break;
            case 121:
                id = R.drawable.img_weather_cloudy_after_rain;
                break;
            case 122:
                id = R.drawable.img_weather_snow_after_rain;
                break;
            case 123:
                id = R.drawable.img_weather_sleet;
                break;
            case 127:
                id = R.drawable.img_weather_sunny_after_snow;
                break;
            case 128:
                id = R.drawable.img_weather_cloudy_after_snow;
                break;
            case 129:
                id = R.drawable.img_weather_rain_after_snow;
                break;
        }

        if (id == 0) return null;

        // The drawable is resolved with the context passed in, not the field.
        return ContextCompat.getDrawable(context, id);

    }

    public void setHighest(int highest) {
        this.highest = highest;
    }

    public int getLowest() {
        return lowest;
    }

    public void setLowest(int lowest) {
        this.lowest = lowest;
    }

    /**
     * The saved weather object is keyed by the day index as a string, for example "0" or "1". It
     * uses the context from WeatherInfo(Context), which is null after the no-arg constructor. Null
     * when that day has no entry.
     */
    public JsonObject getDayJson(int index) {
        JsonObject json = loadWeatherData(context);
        return json.getAsJsonObject(String.valueOf(index));
    }

    /**
     * The forecast is the "today" object under that day's entry, or an empty one without it.
     */
    public WeatherInfo getDayForecast(int index) {
        JsonObject day = getDayJson(index);
        // Example: index 1 reads the "1" entry and parses its "today" object. With no "1" entry,
        // an empty WeatherInfo is returned, and its type 0 gets no icon.
        return day == null ? new WeatherInfo() : WeatherInfo.fromJson(day.get("today").getAsJsonObject());
    }

}
