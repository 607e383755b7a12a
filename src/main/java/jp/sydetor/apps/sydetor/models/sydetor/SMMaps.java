/*
 * Holds one map marker's position, id, category and word list, built either from a server JSON
 * object or through setters, and picks a marker icon for the category. The constructor accepts two
 * key spellings for id, type and words. This lets it read plain marker objects as well as article
 * objects that carry marker data under maps_id, map_type and map_words.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import jp.sydetor.apps.sydetor.R;

public class SMMaps {

    private double lat;

    private double lng;

    private int id;

    private int type;

    private JsonArray words;

    public SMMaps(){}

    /**
     * lat, lng and id are required. id is read as a string and parsed, so 12 or "12" gives 12,
     * while a fractional value throws NumberFormatException.
     */
    public SMMaps(JsonObject entry){
        lat = entry.get("lat").getAsDouble();
        lng = entry.get("lng").getAsDouble();

        id = Integer.valueOf(entry.get("id").getAsString());
        // When maps_id is present, it replaces the value read from id.
        if(entry.get("maps_id") != null){
           id = Integer.valueOf(entry.get("maps_id").getAsString());
        }

        // type takes precedence over map_type. With neither key present, type stays 0, and getIcon
        // returns null for 0.
        if(entry.get("type") != null){
            type = Integer.valueOf(entry.get("type").getAsString());
        } else if(entry.get("map_type") != null){
            type = Integer.valueOf(entry.get("map_type").getAsString());
        }

        if(entry.get("words") != null){
            words = entry.get("words").getAsJsonArray();
        } else if(entry.get("map_words") != null){
            words = entry.get("map_words").getAsJsonArray();
        }
    }

    public BitmapDescriptor getIcon(){
        int icon;

        // Only -1 and 1 to 4 have icons. Any other type, including the default 0, returns null, so
        // callers must handle a null descriptor.
        switch (type){
            case -1:
                icon = R.drawable.ic_map_marker_info; break;
            case 1:
                icon = R.drawable.ic_map_marker_cafe; break;
            case 2:
                icon = R.drawable.ic_map_marker_res; break;
            case 3:
                icon = R.drawable.ic_map_marker_shop; break;
            case 4:
                icon = R.drawable.ic_map_marker_event; break;
            default: return null;
        }

        return BitmapDescriptorFactory.fromResource(icon);
    }

    public int getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getType() {
        return type;
    }

    public JsonArray getWords() {
        return words;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWords(JsonArray words) {
        this.words = words;
    }

    public String toJson(){
        return new Gson().toJson(this);
    }
}
