/*
 * Robolectric tests of the home toolbar's sort and maps actions and of the article viewer's maps
 * button. Each test launches the app through StartApp, drives one screen and reads back the tabs,
 * list rows, stored preferences or recorded map. The static helpers turn views and the stored sort
 * JSON into space-joined strings, so one assertEquals checks a whole order. Screen changes come in
 * pairs: a click queues an Intent, which is taken with started() and built by hand with
 * Robolectric.buildActivity. ToolbarRulesTest reuses viewer and mapOf, and this class reuses its
 * prefs().
 */
package jp.sydetor.apps.sydetor.toolbar;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.CommonEntryViewActivity;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.activities.MapsActivity;
import jp.sydetor.apps.sydetor.activities.MapsEntryActivity;
import jp.sydetor.apps.sydetor.activities.SortTabActivity;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.SMMaps;
import jp.sydetor.backend.BackendServer;
import jp.sydetor.backend.StartApp;

import static jp.sydetor.apps.sydetor.toolbar.ToolbarRulesTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolbarJobsTest {

    /**
     * Takes the next Intent queued on the application's shadow, or null if none is queued; each
     * call consumes one, so call it once per expected start.
     */
    static Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Captures the map through a one-slot array because a lambda can only write to effectively
     * final locals; the result is non-null only if the callback ran before getMapAsync returned.
     */
    static GoogleMap mapOf(Object fragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Joins the tab titles in order with single spaces, so three tabs give "トップ ニュース イベント"; trim
     * drops the last trailing space, and an empty TabLayout yields "".
     */
    static String tabs(MainActivity home) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles += tabs.getTabAt(i).getText() + " ";
        }
        return titles.trim();
    }

    /**
     * Renders each attached row as its title followed by "✓ " when the checked view is VISIBLE, or
     * " " otherwise, so rows read like "ニュース✓ 観光 イベント✓". Only child views on screen are read, not
     * every adapter item, so rows scrolled out of view would be absent.
     */
    static String rows(RecyclerView list) {
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += StartApp.texts(row.findViewById(R.id.title))
                    + (row.findViewById(R.id.checked).getVisibility() == View.VISIBLE ? "✓ " : " ");
        }
        return rows.trim();
    }

    /**
     * Reads the stored order back as the "type" of each element in the JSON array under
     * sm_main_tab_sort_data, for example "7 3 2 20 11". A numeric type prints bare; a string type
     * would keep its quotes.
     */
    static String stored() {
        String types = "";
        for (Object t : JsonParser.parseString(prefs().getString("sm_main_tab_sort_data")).getAsJsonArray()) {
            types += JsonParser.parseString(t.toString()).getAsJsonObject().get("type") + " ";
        }
        return types.trim();
    }

    /**
     * Runs the toolbar menu item as if it were tapped, and returns the Intent of the activity that
     * it started.
     */
    private static Intent clickAction(MainActivity home, int id) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        return started();
    }

    @Test
    public void sortTabsTogglesAndDragsStoreAndReloadTheHome() throws Exception {
        // Seeds a stored order of three tabs with the middle one hidden, so the home shows only
        // the two visible ones after its fixed first tab.
        prefs().putString("sm_main_tab_sort_data", "[{\"type\":7,\"title\":\"ニュース\",\"visible\":true},"
                + "{\"type\":3,\"title\":\"観光\",\"visible\":false},{\"type\":2,\"title\":\"イベント\",\"visible\":true}]");
        MainActivity home = StartApp.launch();
        assertEquals("トップ ニュース イベント", tabs(home));

        Intent intent = clickAction(home, R.id.action_sort);
        assertEquals(SortTabActivity.class.getName(), intent.getComponent().getClassName());
        SortTabActivity sort = Robolectric.buildActivity(SortTabActivity.class, intent).setup().get();
        RecyclerView list = sort.findViewById(R.id.recyclerview);
        // The sort screen lists the three stored tabs first and then two more unchecked rows,
        // which stored() later shows as types 20 and 11.
        assertEquals("ニュース✓ 観光 イベント✓ 知事室中継 よさこい", rows(list));

        // After two clicks the second row reads checked, and the saved array then holds all five
        // listed types, not only the three that were seeded.
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        assertEquals("7 3 2 20 11", stored());
        // The home reloads without being reopened; waitUntil polls until the now-visible tab
        // appears between ニュース and イベント.
        StartApp.waitUntil("the home reload", () -> tabs(home).equals("トップ ニュース 観光 イベント"));
        assertEquals("ニュース✓ 観光✓ イベント✓ 知事室中継 よさこい", rows(list));

        // a drag: what ItemTouchHelper calls while a row is dragged over the next one, then on release
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        // The callback field is private, so it is opened by reflection; this breaks if the helper
        // class names the field differently.
        field.setAccessible(true);
        // Assumes the ItemTouchHelper is the list's first item decoration; any decoration added
        // before it would make this cast fail.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(1);
        // Moving row 1 onto row 0 swaps the first two rows, and the assertion below shows the new
        // order is stored at once, before release.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(0));
        StartApp.waitUntil("the moved rows", () -> rows(list).equals("観光✓ ニュース✓ イベント✓ 知事室中継 よさこい"));
        assertEquals("3 7 2 20 11", stored());
        // clearView is the release step; back then returns to the home, which must show the
        // dragged order.
        callback.clearView(list, dragged);
        sort.onBackPressed();
        StartApp.waitUntil("the home in the dragged order", () -> tabs(home).equals("トップ 観光 ニュース イベント"));
    }

    @Test
    public void mapsShowOneMarkerPerPointAndOpenTheChosenShop() {
        Intent intent = clickAction(StartApp.launch(), R.id.action_maps);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = mapOf(maps.getSupportFragmentManager().findFragmentById(R.id.map));
        // Markers arrive asynchronously, so the test waits for all three before it reads the
        // camera.
        StartApp.waitUntil("the markers", () -> map.getMarkers().size() == 3);
        // The camera targets the plain average of the three points, for example latitude (33.559 +
        // 33.56 + 33.55) / 3 ≈ 33.5563, at zoom 14.
        assertEquals((33.559 + 33.56 + 33.55) / 3, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((133.531 + 133.53 + 133.54) / 3, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);

        List<Marker> markers = map.getMarkers();
        assertEquals(new LatLng(33.559, 133.531), markers.get(0).getPosition());
        assertEquals(R.drawable.ic_map_marker_cafe, markers.get(0).getIcon().getResourceId());
        assertEquals(R.drawable.ic_map_marker_res, markers.get(1).getIcon().getResourceId());
        assertEquals(R.drawable.ic_map_marker_event, markers.get(2).getIcon().getResourceId());

        // clickMarker is true only when the app's listener handled the tap; the shop Intent is
        // then read from the MapsActivity shadow, not from the application's.
        assertTrue(map.clickMarker(markers.get(0)));
        Intent shop = Shadows.shadowOf(maps).getNextStartedActivity();
        assertEquals(MapsEntryActivity.class.getName(), shop.getComponent().getClassName());
        // The chosen point travels as JSON in the maps_data extra; the first marker's point has id
        // 1.
        assertEquals(1, new SMMaps(JsonParser.parseString(shop.getStringExtra("maps_data")).getAsJsonObject()).getId());
    }

    /**
     * Builds a viewer for an article whose JSON has mapsFields spliced in as raw text, so the
     * argument must be comma-separated key/value pairs without braces; "\"maps_id\":null" gives an
     * article with no point.
     */
    static CommonEntryViewActivity viewer(String mapsFields) {
        ArticleEntry entry = ArticleEntry.fromJsonObject(JsonParser.parseString("{\"title\":\"駅前のカフェ\","
                + "\"link\":\"https://news.example/4/1\",\"website_name\":\"S\",\"img_url\":null," + mapsFields + "}")
                .getAsJsonObject());
        Intent view = new Intent(RuntimeEnvironment.getApplication(), CommonEntryViewActivity.class)
                .putExtra("entry_data", entry.toJson());
        return Robolectric.buildActivity(CommonEntryViewActivity.class, view).setup().get();
    }

    @Test
    public void viewerMapsButtonOpensTheShopMapWithItsArticles() {
        BackendServer backend = BackendServer.startForApp();
        // Empties the backend's record of requests, so the request checked below comes from this
        // test.
        backend.clearReceived();
        viewer("\"maps_id\":2,\"id\":2,\"lat\":33.56,\"lng\":133.53,\"map_type\":1").findViewById(R.id.maps_btn).performClick();
        Intent intent = started();
        assertEquals(MapsEntryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MapsEntryActivity> controller = Robolectric.buildActivity(MapsEntryActivity.class, intent).setup();
        StartApp.waitUntil("the shop's articles", () -> StartApp.shownList(controller.get().findViewById(R.id.content_frame)).getChildCount() == 1);
        // recreate rebuilds the shop screen as on a configuration change, and the checks below use
        // the new instance, so the articles must load again rather than be lost.
        MapsEntryActivity shop = controller.recreate().get();
        RecyclerView list = StartApp.shownList(shop.findViewById(R.id.content_frame));
        StartApp.waitUntil("the shop's articles again", () -> list.getChildCount() == 1);
        // The article request carries the point's maps_id, 2.
        assertEquals(2, backend.lastReceived("get_maps_entry_list").get("maps_id").getAsInt());
        // The map sits in a child fragment of the shop screen's first fragment.
        GoogleMap map = mapOf(shop.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.map));
        // A single point is centred exactly, at zoom 16, unlike the averaged zoom 14 of the
        // toolbar map.
        assertEquals(new LatLng(33.56, 133.53), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(33.56, 133.53), map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.ic_map_marker_cafe, map.getMarkers().get(0).getIcon().getResourceId());

        assertEquals("老舗食堂の日替わり定食  サンプル新聞", StartApp.texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        Intent article = started();
        assertEquals(CommonEntryViewActivity.class.getName(), article.getComponent().getClassName());
        // Tapping the row opens the viewer with that article's JSON in entry_data.
        assertEquals("https://news.example/maps/2/1", ArticleEntry.fromJson(article.getStringExtra("entry_data")).getLink());
    }
}
