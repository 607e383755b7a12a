/*
 * Serves the yosakoi data. One class models a team (id, name, tid), a place (id, name and the
 * dancing, waiting and moving texts), and a label row with id 0. saveYosakoiData stores the raw
 * JSON, and loadTeams and loadPlaces parse its "team_list" and "place_list" arrays through
 * loadYosakoiData. Favorite teams are kept as a separate Gson array: loadFavoriteTeams reads it,
 * then addFavoriteTeam and removeFavoriteTeam rewrite it in full. The instance methods that touch
 * storage need the YosakoiTeam(Context) constructor.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import jp.sydetor.apps.sydetor.models.PrefsStorage;

public class YosakoiTeam {

    private int id;
    private String name;
    private String dancing;
    private String waiting;
    private String moving;
    private String tid;
    private PrefsStorage storage;
    private Context context;
    private String label;

    public YosakoiTeam() {

    }

    public YosakoiTeam(Context context) {
        this.context = context;
        this.storage = new PrefsStorage(context, "Sydetor_Storage");
    }

    public YosakoiTeam(int id, String name, String tid) {
        this.id = id;
        this.name = name;
        this.tid = tid;
    }

    public YosakoiTeam(String label, String name) {
        this.id = 0;
        this.label = label;
        this.name = name;
    }

    public YosakoiTeam(int id, String name, String dancing, String waiting, String moving) {
        this.id = id;
        this.name = name;
        this.dancing = dancing;
        this.waiting = waiting;
        this.moving = moving;
    }

    public static void saveYosakoiData(Context context, String data) {
        PrefsStorage prefs = new PrefsStorage(context, "Sydetor_Storage");
        prefs.putString("yosakoi_data", data);
    }

    public int getId() {
        return id;
    }

    /**
     * Matches by id only, so a label row (id 0) matches any entry whose id is 0.
     */
    public boolean containsId(List<YosakoiTeam> teamList) {

        for (int i=0; i<teamList.size(); i++) {

            YosakoiTeam t = teamList.get(i);

            if (this.id == t.getId()) {
                return true;
            }

        }

        return false;
    }

    /**
     * Appends without checking for an existing entry, so adding the same team twice stores it
     * twice. containsId can be used to check first.
     */
    public void addFavoriteTeam(YosakoiTeam team) {
        List<YosakoiTeam> favList = loadFavoriteTeams();
        favList.add(team);
        Gson gson = new Gson();
        String json = gson.toJson(favList);
        this.storage.putString("yosakoi_fav_team", json);
    }

    public void removeFavoriteTeam(YosakoiTeam team) {

        List<YosakoiTeam> favList = loadFavoriteTeams();

        // Only the first entry with the same id is removed. If no entry has that id, the list is
        // written back unchanged.
        for (int i=0; i<favList.size(); i++) {

            YosakoiTeam p = favList.get(i);

            if (team.getId() == p.getId()) {
                favList.remove(i);
                break;
            }

        }

        Gson gson = new Gson();
        String json = gson.toJson(favList);
        this.storage.putString("yosakoi_fav_team", json);

    }

    /**
     * Expects saveYosakoiData to have stored a JSON object first.
     */
    public JsonObject loadYosakoiData() {
        String jsonString = this.storage.getString("yosakoi_data");
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(jsonString).getAsJsonObject();
        return json;
    }

    public List<YosakoiTeam> loadTeams() {

        List<YosakoiTeam> teams = new ArrayList<>();
        JsonObject json = loadYosakoiData();

        JsonArray list = json.get("team_list").getAsJsonArray();

        for (int i=0; i<list.size(); i++) {
            JsonObject obj = list.get(i).getAsJsonObject();

            // Ids arrive as strings and are parsed, so "12" gives 12. tid is optional and stays
            // null when the key is absent.
            int id = Integer.valueOf(obj.get("id").getAsString());
            String name = obj.get("name").getAsString();
            String tid = obj.get("tid") != null ? obj.get("tid").getAsString() : null;

            teams.add(new YosakoiTeam(id, name, tid));
        }

        return teams;
    }

    public List<YosakoiTeam> loadPlaces() {

        List<YosakoiTeam> places = new ArrayList<>();
        JsonObject json = loadYosakoiData();

        JsonArray list = json.get("place_list").getAsJsonArray();

        for (int i=0; i<list.size(); i++) {

            JsonObject obj = list.get(i).getAsJsonObject();

            // Each place must carry all five keys. dancing, waiting and moving are kept as the
            // given strings.
            int id = Integer.valueOf(obj.get("id").getAsString());
            String name = obj.get("name").getAsString();
            String dancing = obj.get("dancing").getAsString();
            String waiting = obj.get("waiting").getAsString();
            String moving = obj.get("moving").getAsString();

            places.add(new YosakoiTeam(id, name, dancing, waiting, moving));
        }

        return places;
    }

    public List<YosakoiTeam> loadFavoriteTeams() {
        List<YosakoiTeam> favList = new ArrayList<>();
        String json = this.storage.getString("yosakoi_fav_team");
        if (json == null) return favList;

        JsonParser parser = new JsonParser();
        JsonArray fav = parser.parse(json).getAsJsonArray();

        for (int i=0; i<fav.size(); i++) {
            Gson gson = new Gson();
            // Each element becomes a YosakoiTeam again, with the fields Gson wrote in
            // addFavoriteTeam or removeFavoriteTeam.
            YosakoiTeam p = gson.fromJson(fav.get(i).toString(), YosakoiTeam.class);
            favList.add(p);
        }

        return favList;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getDancing() {
        return dancing;
    }

    public String getWaiting() {
        return waiting;
    }

    public String getMoving() {
        return moving;
    }

    public String getTid() {
        return tid;
    }

}
