/*
 * Represents one row of the article lists and stores the read-later, read-history and highlight
 * lists as JSON strings under separate keys in PrefsStorage. Entries come in two formats. Server
 * objects use snake_case keys and are read by fromJsonObject. Stored objects use the Java field
 * names, are written by toJson, serializeList and the add methods, and are read back by Gson.
 * Highlights are stored in a server-style wrapper, so loadHighlights goes through fromJsonObject,
 * while read later and read history round-trip through Gson.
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
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * List item for server articles, highlights, placeholders and the read-later and read-history
 * lists. The lists are stored as Gson JSON in the "Sydetor_Storage" prefs.
 */
public class ArticleEntry {

    private String title;

    private String link;

    private String url;

    private String websiteName;

    private String imageUrl;

    /**
     * Set only when the server object carries a non-null maps_id; otherwise null.
     */
    private SMMaps maps = null;

    private boolean highlight = false;
    private boolean placeholder = false;
    private boolean readLater = false;
    /**
     * Cleared by the add methods before an entry is stored, and set to true on each highlight
     * loaded from storage.
     */
    private boolean saved = false;

    /**
     * -1 means no type. createHighlight and loadHighlights set it through setType, and getType
     * returns it.
     */
    private int highlightType = -1;

    /**
     * title, link and website_name must be present, or getAsString fails on the missing element.
     * img_url must be present but may be JSON null, which leaves imageUrl null. When maps_id is
     * present and not null, the same object is passed to SMMaps, so it must also carry the lat,
     * lng and id keys that class needs.
     */
    public static ArticleEntry fromJsonObject(JsonObject jsonObject){
        ArticleEntry entry = new ArticleEntry();
        entry.setTitle(jsonObject.get("title").getAsString());
        entry.setLink(jsonObject.get("link").getAsString());
        entry.setWebsiteName(jsonObject.get("website_name").getAsString());

        if(!jsonObject.get("img_url").isJsonNull()){
            entry.setImageUrl(jsonObject.get("img_url").getAsString());
        }

        if(jsonObject.get("maps_id") != null && !jsonObject.get("maps_id").isJsonNull()){
            entry.setMaps(new SMMaps(jsonObject));
        }

        return entry;
    }

    /**
     * Fills url, not link, and marks the entry as read later.
     */
    public static ArticleEntry createEntry(String title, String url){
        ArticleEntry entry = new ArticleEntry();
        entry.setTitle(title);
        entry.setUrl(url);
        entry.setReadLater(true);
        return entry;
    }

    /**
     * The type number is stored as highlightType, which findHighlightById later matches on.
     */
    public static ArticleEntry createHighlight(String title, int type){
        ArticleEntry entry = new ArticleEntry();
        entry.setTitle(title);
        entry.setHighlight(true);
        entry.setType(type);
        return entry;
    }

    public static ArticleEntry createPlaceholder(){
        ArticleEntry entry = new ArticleEntry();
        entry.setPlaceholder(true);
        return entry;
    }

    /**
     * Gson maps the Java field names, such as websiteName, not the server keys. This matches the
     * format written by toJson and serializeList, not the format read by fromJsonObject.
     */
    public static ArticleEntry fromJson(String jsonString){
        return new Gson().fromJson(jsonString, ArticleEntry.class);
    }

    public static List<ArticleEntry> listFromJson(String json){
        JsonParser parser = new JsonParser();
        // The input must be a JSON array. Each element is serialized back to text and parsed by
        // fromJson.
        JsonArray array = parser.parse(json).getAsJsonArray();
        List<ArticleEntry> al = new ArrayList<>();

        for (int i=0;i<array.size();i++){
            ArticleEntry e = fromJson(array.get(i).toString());
            al.add(e);
        }

        return al;
    }

    public static ArrayList<ArticleEntry> loadHighlights(Context context){
        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        ArrayList<ArticleEntry> entries = new ArrayList<>();
        // When nothing is stored yet, an empty list is returned rather than null.
        String json = storage.getString("sm_highlight_entry_data");
        if(json == null){
            return entries;
        }

        JsonParser parser = new JsonParser();
        // The stored value is an array of wrapper objects, each holding an entry object in server
        // format and an integer type. That type is set on the entry as its highlight type.
        JsonArray jArray = parser.parse(json).getAsJsonArray();
        for (int i=0;i<jArray.size();i++){
            JsonObject jObj = jArray.get(i).getAsJsonObject();
            ArticleEntry entry = fromJsonObject(jObj.get("entry").getAsJsonObject());
            entry.setType(jObj.get("type").getAsInt());
            entry.setSaved(true);
            entries.add(entry);
        }

        return entries;
    }

    /**
     * Reads storage on each call and returns the first highlight whose type equals id, or null
     * when none matches.
     */
    public static ArticleEntry findHighlightById(Context context, int id){
        ArrayList<ArticleEntry> entries = loadHighlights(context);

        for(int i=0; i<entries.size(); i++){
            ArticleEntry e = entries.get(i);
            if(e.getType() == id){
                return e;
            }
        }

        return null;
    }

    /**
     * The string is stored unchanged, so it must be in the wrapper-array format that
     * loadHighlights parses.
     */
    public static void saveHighlightData(Context context, String json){
        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        storage.putString("sm_highlight_entry_data", json);
    }

    public static List<ArticleEntry> loadReadHistory(Context context){
        List<ArticleEntry> entries = new ArrayList<>();
        String json = new PrefsStorage(context, "Sydetor_Storage").getString("sm_read_history");
        if(json == null){
            return entries;
        }
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();

        for(int i = 0; i < array.size(); i++){
            ArticleEntry e = new Gson().fromJson(array.get(i).toString(), ArticleEntry.class);
            entries.add(e);
        }

        return entries;
    }

    /**
     * saved is cleared on the caller's thread before the storage work runs on the io scheduler.
     * The entry's link must be non-null.
     */
    public static void addReadHistory(final Context context, final ArticleEntry entry){
        entry.setSaved(false);

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
                // The load, the edit and the write all happen inside this io task, so the list is
                // read fresh each time the task runs.
                List<ArticleEntry> entries = loadReadHistory(context);

                for(int i=0; i<entries.size(); i++){
                    // Only the first entry with the same link is removed, and the new entry then
                    // goes to the front. Revisiting a link therefore moves it to the top instead
                    // of adding a copy.
                    if(entry.getLink().equals(entries.get(i).getLink())){
                        entries.remove(i);
                        break;
                    }
                }

                entries.add(0, entry);

                // Keep only the 50 most recent entries.
                if(entries.size() > 50){
                    // Example: with 50 entries stored and a new link, the list grows to 51, and
                    // this copy keeps indexes 0 to 49, dropping the oldest.
                    List<ArticleEntry> entries2 = new ArrayList<>();
                    for(int i=0; i<50; i++){
                        entries2.add(entries.get(i));
                    }
                    entries = entries2;
                }

                storage.putString("sm_read_history", new Gson().toJson(entries));
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, String>() {
            @Override
            public String call(Throwable throwable) {
                // Any error in the storage task ends as a null value instead of an error signal,
                // and nothing is done with that value.
                return null;
            }
        }).subscribe();
    }

    /**
     * Runs on the caller's thread. Removes the first stored entry whose link equals the given
     * entry's link, then rewrites the whole list. The given entry's link must be non-null.
     */
    public static void removeReadLater(Context context, ArticleEntry entry){
        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        List<ArticleEntry> entries = loadReadLater(context);

        for(int i=0; i<entries.size(); i++){
            if(entry.getLink().equals(entries.get(i).getLink())){
                entries.remove(i);
                break;
            }
        }

        storage.putString("sm_read_later_data", new Gson().toJson(entries));
    }

    public static List<ArticleEntry> loadReadLater(Context context){
        List<ArticleEntry> entries = new ArrayList<>();
        String json = new PrefsStorage(context, "Sydetor_Storage").getString("sm_read_later_data");
        if(json == null){
            return entries;
        }
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();

        for(int i = 0; i < array.size(); i++){
            ArticleEntry e = new Gson().fromJson(array.get(i).toString(), ArticleEntry.class);
            entries.add(e);
        }

        return entries;
    }

    /**
     * Inserts at the front without checking for an existing link, and this list has no size cap,
     * unlike read history.
     */
    public static void addReadLater(Context context, ArticleEntry entry){
        entry.setSaved(false);
        PrefsStorage storage = new PrefsStorage(context, "Sydetor_Storage");
        List<ArticleEntry> entries = loadReadLater(context);
        entries.add(0, entry);
        storage.putString("sm_read_later_data", new Gson().toJson(entries));
    }

    public static String serializeList(List<ArticleEntry> entryList){
        return new Gson().toJson(entryList);
    }

    public void setType(int type) {
        this.highlightType = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaps(SMMaps maps) {
        this.maps = maps;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Compares by link with equals, so this entry's link must be non-null; entries in the list may
     * have a null link.
     */
    public boolean containsLink(List<ArticleEntry> entries){
        for(int i=0; i<entries.size(); i++){
            if(getLink().equals(entries.get(i).getLink())){
                return true;
            }
        }

        return false;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setReadLater(boolean readLater) {
        this.readLater = readLater;
    }

    public boolean isReadLater() {
        return readLater;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() { return link; }

    public String getWebsiteName() {
        return websiteName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return highlightType;
    }

    public SMMaps getMaps() {
        return maps;
    }

    /**
     * Uses Gson's field-name format, including the nested maps object, which fromJson reads back.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
