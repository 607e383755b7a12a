/*
 * Robolectric tests of the rules behind the toolbar features: how MainTab builds tab lists from
 * defaults and from the preference store, and when the remembered tab falls back to the top one.
 * They also check how SMMaps reads ids, words and icons from point JSON, and how the home, the
 * viewer and the shop map handle edge cases. prefs() opens the same store the app writes, so tests
 * plant or read raw keys directly. ToolbarJobsTest shares prefs(), and its viewer and mapOf
 * helpers are reused here.
 */
package jp.sydetor.apps.sydetor.toolbar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.activities.MapsEntryActivity;
import jp.sydetor.apps.sydetor.models.PrefsStorage;
import jp.sydetor.apps.sydetor.models.sydetor.MainTab;
import jp.sydetor.apps.sydetor.models.sydetor.SMMaps;
import jp.sydetor.backend.BackendServer;
import jp.sydetor.backend.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ToolbarRulesTest {

    /**
     * Opens the Sydetor_Storage store anew on each call; tests use it to plant or read the raw
     * keys that the app uses.
     */
    static PrefsStorage prefs() {
        return new PrefsStorage(RuntimeEnvironment.getApplication(), "Sydetor_Storage");
    }

    /**
     * Joins the tab types, marking hidden tabs with a trailing "h", for example "7 2 20h".
     */
    private static String types(List<MainTab> tabs) {
        String types = "";
        for (MainTab tab : tabs) {
            types += tab.getType() + (tab.isVisible() ? "" : "h") + " ";
        }
        return types.trim();
    }

    private static SMMaps maps(String json) {
        return new SMMaps(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void tabListsForHomeAndSortFromDefaultsAndFromTheStore() {
        // With no stored order, the sort list (true) has eight tabs with type 20 hidden last. The
        // home list (false) starts with type 0 and leaves the hidden tab out.
        MainTab store = new MainTab(RuntimeEnvironment.getApplication());
        assertEquals("7 2 3 4 60 5 11 20h", types(store.loadTabs(true)));
        assertEquals("0 7 2 3 4 60 5 11", types(store.loadTabs(false)));

        // Here hiding type 7 and showing type 20 puts the hidden 7 behind the now-visible 20 in
        // the sort list, and the home list drops it.
        List<MainTab> tabs = store.loadTabs(true);
        tabs.get(0).setVisible(false);
        tabs.get(7).setVisible(true);
        store.saveSortOrder(tabs);
        assertEquals("2 3 4 60 5 11 20 7h", types(store.loadTabs(true)));
        assertEquals("0 2 3 4 60 5 11 20", types(store.loadTabs(false)));
        // Type 7 keeps its title after the move, now at index 7.
        assertEquals("ニュース", store.loadTabs(true).get(7).getTitle());
    }

    @Test
    public void lastViewedTabIndexFallsBackToTopWhenHiddenUnknownOrStale() {
        MainTab store = new MainTab(RuntimeEnvironment.getApplication());
        // With nothing saved the index is 0, the top tab.
        assertEquals(0, store.getLastViewIndex());
        store.saveLastView(3);
        assertEquals(3, store.getLastViewIndex());

        // Sort index 2 is type 3, the tab remembered at home index 3; once it is hidden, the index
        // falls back to 0.
        List<MainTab> tabs = store.loadTabs(true);
        tabs.get(2).setVisible(false);
        store.saveSortOrder(tabs);
        assertEquals(0, store.getLastViewIndex());

        // The remembered tab is kept by type (see the {"type":0} value below), and its index is
        // recomputed against the current home list: here 4 reads back as 3.
        store.saveLastView(4);
        assertEquals(3, store.getLastViewIndex());
        // app code reads the wall clock here, so the view times are put back by hand
        long now = System.currentTimeMillis() / 1000;
        // A view two hours old still counts; reading the index keeps it and stamps the view time
        // to now.
        prefs().putLong("sm_main_tab_last_time_view_", now - 2 * 3600);
        assertEquals(3, store.getLastViewIndex());
        assertTrue(prefs().getLong("sm_main_tab_last_time_view_") >= now);
        // Three hours and 60 seconds old is stale: the index falls back to 0 and the stored last
        // view resets to type 0.
        prefs().putLong("sm_main_tab_last_time_view_", System.currentTimeMillis() / 1000 - 3 * 3600 - 60);
        assertEquals(0, store.getLastViewIndex());
        assertEquals("{\"type\":0}", prefs().getString("sm_main_tab_last_view"));
    }

    @Test
    public void mapPointKeysIconsAndHandOff() {
        // Numbers may arrive as strings. maps_id wins over id for getId (9, not 5), words is read
        // ahead of map_words, and type 3 chooses the shop icon even with map_type present.
        SMMaps point = maps("{\"id\":\"5\",\"maps_id\":\"9\",\"lat\":1.5,\"lng\":2.5,\"type\":\"3\",\"map_type\":\"1\","
                + "\"words\":[\"a\"],\"map_words\":[\"b\"]}");
        assertEquals(9, point.getId());
        assertEquals(R.drawable.ic_map_marker_shop, point.getIcon().getResourceId());
        assertEquals("a", point.getWords().get(0).getAsString());

        // toJson round-trips the point: the copy reads the same id, coordinates and type.
        SMMaps again = maps(point.toJson());
        assertEquals(9, again.getId());
        assertEquals(1.5, again.getLat(), 0);
        assertEquals(2.5, again.getLng(), 0);
        assertEquals(3, again.getType());

        // Without maps_id, getId falls back to id; without words, map_words is used; with no type,
        // map_type -1 gives the info icon.
        SMMaps fallback = maps("{\"id\":5,\"lat\":0,\"lng\":0,\"map_type\":-1,\"map_words\":[\"b\"]}");
        assertEquals(5, fallback.getId());
        assertEquals(R.drawable.ic_map_marker_info, fallback.getIcon().getResourceId());
        assertEquals("b", fallback.getWords().get(0).getAsString());

        // There is no icon when neither type nor map_type is given, nor for type 7 on its own.
        assertNull(maps("{\"id\":5,\"lat\":0,\"lng\":0}").getIcon());
        assertNull(maps("{\"id\":5,\"lat\":0,\"lng\":0,\"type\":7}").getIcon());
    }

    @Test
    public void reloadBroadcastLeavesOtherScreensAlone() {
        MainActivity home = StartApp.launch();
        // Opening settings from the drawer replaces the tab pager.
        home.findViewById(R.id.drawer_menu_settings_btn).performClick();
        StartApp.waitUntil("the settings screen", () -> home.findViewById(R.id.pager) == null);
        // A reload broadcast must neither bring the pager back nor drop the settings fragment;
        // idling the main looper for a second lets any pending reload run before the checks.
        home.sendBroadcast(new Intent(MainActivity.BROADCAST_RELOAD_MAIN_TAB));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(home.findViewById(R.id.pager));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("app_settings_fragment"));
    }

    @Test
    public void viewerWithoutAPointHidesTheMapsButton() {
        View button = ToolbarJobsTest.viewer("\"maps_id\":null").findViewById(R.id.maps_btn);
        // A null maps_id means there is no point, so the button is GONE and takes no space.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void shopMapOfflineAsksNothingButStillShowsThePoint() {
        BackendServer.startForApp().clearReceived();
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the app sees itself as offline.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, MapsEntryActivity.class).putExtra("maps_data", "{\"id\":1,\"lat\":3,\"lng\":4,\"type\":2}");
        MapsEntryActivity shop = Robolectric.buildActivity(MapsEntryActivity.class, intent).setup().get();
        RecyclerView list = StartApp.shownList(shop.findViewById(R.id.content_frame));
        // Idling for a second gives any request the screen would post time to be sent.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No article request reaches the backend and the list stays empty, yet the map still shows
        // the passed point with the type 2 icon.
        assertEquals(0, BackendServer.startForApp().received("get_maps_entry_list").size());
        assertEquals(0, list.getChildCount());
        GoogleMap map = ToolbarJobsTest.mapOf(shop.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.map));
        assertEquals(R.drawable.ic_map_marker_res, map.getMarkers().get(0).getIcon().getResourceId());
    }
}
