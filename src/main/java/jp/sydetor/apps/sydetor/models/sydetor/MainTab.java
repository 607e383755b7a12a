/*
 * Keeps the user's list of main tabs as JSON in the shared preference storage: each tab is a
 * numeric type with a title and a visibility flag. saveSortOrder writes the list that loadTabs
 * reads back. getLastViewIndex turns the type stored by saveLastView into a position in the list
 * that loadTabs(false) builds. The storage-backed methods need the MainTab(Context) constructor,
 * because the type constructors set no storage.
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

public class MainTab {

    private Context context;
    /**
     * Type code: updateTitle maps it to the title, and loadTabs and getLastViewIndex match tabs by
     * it.
     */
    private int type;
    private String title;
    private PrefsStorage storage;
    private boolean visible = true;

    public MainTab() {

    }

    public MainTab(Context context) {
        this.context = context;
        this.storage = new PrefsStorage(context, "Sydetor_Storage");
    }

    public MainTab(int type, boolean visible) {
        this.type = type;
        this.visible = visible;
        updateTitle();
    }

    public MainTab(int type) {
        this.type = type;
        this.visible = true;
        updateTitle();
    }

    /**
     * Known types get a fixed title. Any other type leaves the title as it was, so a tab built
     * from an unknown type keeps a null title.
     */
    public void updateTitle() {

        String title;

        switch (type) {
            case 0:
                title = "トップ";
                break;
            case 7:
                title = "ニュース";
                break;
            case 60:
                title = "地域";
                break;
            case 2:
                title = "イベント";
                break;
            case 3:
                title = "観光";
                break;
            case 4:
                title = "グルメ";
                break;
            case 20:
                title = "知事室中継";
                break;
            case 5:
                title = "ライフスタイル";
                break;
            case 11:
                title = "よさこい";
                break;
            default:
                // unknown types keep their current title
                return;
        }

        this.title = title;

    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getType() {
        return type;
    }

    /**
     * Seven visible tabs used when no order has been saved. The top tab (type 0) and type 20 are
     * not in it; loadTabs adds them where needed.
     */
    public List<MainTab> defaultTabs() {
        List<MainTab> list = new ArrayList<>();
        list.add(new MainTab(7));
        list.add(new MainTab(2));
        list.add(new MainTab(3));
        list.add(new MainTab(4));
        list.add(new MainTab(60));
        list.add(new MainTab(5));
        list.add(new MainTab(11));
        return list;
    }

    public List<MainTab> loadTabs(boolean sort) {

        List<MainTab> tabList = new ArrayList<>();

        String json = this.storage.getString("sm_main_tab_sort_data");
        if (json == null) {
            tabList = defaultTabs();
        } else {

            JsonParser parser = new JsonParser();
            JsonArray tabs = parser.parse(json).getAsJsonArray();

            for (int i=0; i<tabs.size(); i++) {
                Gson gson = new Gson();
                MainTab p = gson.fromJson(tabs.get(i).toString(), MainTab.class);
                // For sorting, every saved tab is kept so that hidden ones can be switched back
                // on; otherwise hidden tabs are dropped.
                if (sort || p.isVisible()) {
                    tabList.add(p);
                }
            }

        }

        // The top tab is put at index 0, which is the fallback index in getLastViewIndex. Example:
        // with nothing saved, the list is the top tab plus the seven defaults, eight in all.
        if (!sort) {
            tabList.add(0, new MainTab(0));
        } else {
            // In sort mode, types 20 and 11 are appended as hidden when absent, so they can be
            // enabled there. With the defaults, this adds only type 20.
            if (!containsType(tabList, 20)) {
                tabList.add(new MainTab(20, false));
            }
            if (!containsType(tabList, 11)) {
                tabList.add(new MainTab(11, false));
            }
        }

        return tabList;

    }

    private boolean containsType(List<MainTab> list, int type) {
        for (int i=0; i<list.size(); i++) {
            if (type == list.get(i).getType()) {
                return true;
            }
        }
        return false;
    }

    public int getLastViewIndex() {

        long current = System.currentTimeMillis() / 1000;
        long saved = this.storage.getLong("sm_main_tab_last_time_view_");

        // after three hours away, start again from the top tab; each view restarts the count
        if (saved > 0 && (current - saved) > 60 * 60 * 3) {
            // Example: saved 1000 and current 12000 give 11000 seconds, which is above 10800, so
            // type 0 is stored and index 0 is returned.
            saveLastView(0);
            this.storage.putLong("sm_main_tab_last_time_view_", current);
            return 0;
        } else {
            // When no positive time was saved, the reset is skipped and only the time is recorded.
            this.storage.putLong("sm_main_tab_last_time_view_", current);
        }

        String json = this.storage.getString("sm_main_tab_last_view");
        if (json == null) {
            saveLastView(0);
            return 0;
        }

        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(json).getAsJsonObject();
        int type = obj.get("type").getAsInt();

        // The saved type is looked up among the visible tabs, with the top tab first. A type that
        // is now hidden or gone gives 0.
        List<MainTab> tabList = loadTabs(false);
        for (int i=0; i<tabList.size(); i++) {

            MainTab t = tabList.get(i);
            if (t.getType() == type) {
                return i;
            }
        }

        return 0;
    }

    public void saveLastView(int type) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", type);
        String json = obj.toString();
        this.storage.putString("sm_main_tab_last_view", json);
    }

    /**
     * Visible tabs go first and hidden ones after, and each group keeps its given order. For
     * example, [A visible, B hidden, C visible] is saved as [A, C, B].
     */
    public void saveSortOrder(List<MainTab> tabList) {
        List<MainTab> newTabList = new ArrayList<>();
        for (int i=0; i<tabList.size(); i++) {
            MainTab t = tabList.get(i);
            if (t.isVisible()) {
                newTabList.add(t);
            }
        }

        for (int i=0; i<tabList.size(); i++) {
            MainTab t = tabList.get(i);
            if (!t.isVisible()) {
                newTabList.add(t);
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(newTabList);
        this.storage.putString("sm_main_tab_sort_data", json);
    }

}
