/*
 * Home screen tests launch MainActivity through StartApp and check the category tabs, paging of
 * the article list, the entry viewer and its long-press menu, the governor camera tab, the region
 * and event tabs, offline behaviour, and how start data shapes the adapter rows. List content
 * comes from BackendServer, and paging is checked through offsets(), which reads the offsets of
 * the get_entry_list requests the server received for a type. Tab pages are found by their type_id
 * among the child fragments of the fragment tagged main_tab_fragment. Timed work runs by advancing
 * the main looper's clock, and state is set up before launch by writing straight to the
 * Sydetor_Storage preferences.
 */
package jp.sydetor.apps.sydetor.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.CommonEntryViewActivity;
import jp.sydetor.apps.sydetor.activities.EntryListActivity;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.adapters.EntryAdapter;
import jp.sydetor.apps.sydetor.fragments.CommonEntryListFragment;
import jp.sydetor.apps.sydetor.fragments.GovernorCamFragment;
import jp.sydetor.apps.sydetor.models.PrefsStorage;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.MainTab;
import jp.sydetor.apps.sydetor.models.sydetor.SMMaps;
import jp.sydetor.apps.sydetor.models.sydetor.StartData;
import jp.sydetor.apps.sydetor.models.sydetor.WeatherInfo;
import jp.sydetor.apps.sydetor.viewholders.WeatherHolder;
import jp.sydetor.backend.BackendServer;

import static jp.sydetor.backend.StartApp.cutBackend;
import static jp.sydetor.backend.StartApp.launch;
import static jp.sydetor.backend.StartApp.settle;
import static jp.sydetor.backend.StartApp.shownList;
import static jp.sydetor.backend.StartApp.texts;
import static jp.sydetor.backend.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tab test writes a last-view time into this store to age the stored tab before a launch.
     */
    private final PrefsStorage prefs = new PrefsStorage(app, "Sydetor_Storage");

    @Test
    public void categoryTabsFollowTheStoredOrderAndReturnToTheLastTab() {
        // Saving the order 7, 60, 2 and a last viewed index of 2 makes the launch show those three
        // titles and open on tab 2.
        new MainTab(app).saveSortOrder(Arrays.asList(new MainTab(7, false), new MainTab(60), new MainTab(2)));
        new MainTab(app).saveLastView(2);
        MainActivity home = launch();
        assertEquals("[トップ, 地域, イベント]", titles(home.findViewById(R.id.tabs)));
        assertEquals(2, pager(home).getCurrentItem());
        pager(home).setCurrentItem(1);
        // A tab picked by the user must be restored by the next launch.
        assertEquals(1, pager(launch()).getCurrentItem());
        // The last-view time is set in seconds to 3 hours and 60 seconds ago, that is now minus
        // 10860. The launch after that must open on tab 0.
        prefs.putLong("sm_main_tab_last_time_view_", System.currentTimeMillis() / 1000 - 3 * 3600 - 60);
        assertEquals(0, pager(launch()).getCurrentItem());
    }

    @Test
    public void articleListPagesToTheEndAndStartsAgainOnPull() throws Exception {
        // The first page fills the list to 52 items; later requests go out at offsets 0, 50 and
        // 100, and a second page takes the list to 72.
        RecyclerView list = shownList(launch().findViewById(R.id.pager));
        assertEquals(52, list.getAdapter().getItemCount());
        // With the backend cut, scrolling to the end cannot load a page. After restarting the
        // server, the same scroll must load the second page, so a failed load has to allow a
        // retry.
        cutBackend();
        list.scrollToPosition(51);
        settle();
        BackendServer.startForApp();
        list.scrollToPosition(0);
        waitUntil("the top", () -> !list.canScrollVertically(-1));
        list.scrollToPosition(51);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 72);
        list.scrollToPosition(71);
        waitUntil("the end", () -> !list.canScrollVertically(1));
        list.scrollToPosition(0);
        waitUntil("the top", () -> !list.canScrollVertically(-1));
        // Pulling from the top reloads from offset 0. The received offsets become 0, 50, 0, the
        // list shrinks back to 52, and a scroll to the end loads the second page again.
        pull((ViewGroup) list.getParent());
        waitUntil("the first page again", () -> offsets(0).size() == 3 && list.getAdapter().getItemCount() == 52);
        assertEquals(Arrays.asList(0, 50, 0), offsets(0));
        // Child 2 is the first article row, shown as its title and site name, and it accepts long
        // clicks.
        assertEquals("トップ記事 1  サンプル新聞", texts(list.getChildAt(2)));
        assertTrue(list.getChildAt(2).performLongClick());
        list.scrollToPosition(51);
        waitUntil("the second page again", () -> list.getAdapter().getItemCount() == 72);
    }

    @Test
    public void aRecreatedHomeKeepsItsPagesAndPagesOnFromTheLastOffset() {
        // Clears earlier requests so that offsets() counts only this test's page loads.
        BackendServer.startForApp().clearReceived();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        waitUntil("the home", () -> list(controller.get(), 0) != null && list(controller.get(), 0).getChildCount() > 0);
        list(controller.get(), 0).scrollToPosition(51);
        waitUntil("the second page", () -> list(controller.get(), 0).getAdapter().getItemCount() == 72);
        // recreate rebuilds the activity. The restored list must hold both pages (72 items), and
        // exactly one fragment may be attached to the new activity.
        controller.recreate();
        MainActivity home = controller.get();
        waitUntil("the restored list", () -> list(home, 0) != null && list(home, 0).getAdapter().getItemCount() == 72);
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        // The page after the restore must ask for offset 100, so the paging offset survives
        // recreation instead of starting again at 0.
        list(home, 0).scrollToPosition(71);
        waitUntil("the next page", () -> offsets(0).size() == 3);
        assertEquals(Arrays.asList(0, 50, 100), offsets(0));
    }

    @Test
    public void entryListScreensShowTheirTitlesAndEntries() {
        BackendServer.startForApp();
        // Each case holds a type id, the expected title and the first entry title. It is split
        // into at most three parts so the entry title keeps its inner space. Type 1 lists 3 items
        // and each region type lists 6.
        String[] cases = {"1 おすすめ記事 おすすめ: 日曜市の歩き方", "61 東部 東部: 室戸の朝市", "62 中部 中部: 高知城の紅葉",
                "63 西部 西部: 四万十川の川遊び"};
        for (String c : cases) {
            String[] s = c.split(" ", 3);
            EntryListActivity.start(app, Integer.parseInt(s[0]));
            EntryListActivity screen = started(EntryListActivity.class);
            assertEquals(s[1], screen.getSupportActionBar().getTitle());
            waitUntil(s[0], () -> shownList(screen.findViewById(R.id.content_frame)) != null);
            RecyclerView list = shownList(screen.findViewById(R.id.content_frame));
            assertEquals(s[2] + "  サンプル新聞", texts(list.getChildAt(0)));
            assertEquals(s[0].equals("1") ? 3 : 6, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void tappedEntryOpensInTheViewerWithItsButtons() {
        // Child 2 of the home list opens the viewer. The intent is peeked first so the same intent
        // can build a second viewer later.
        shownList(launch().findViewById(R.id.pager)).getChildAt(2).performClick();
        Intent open = shadowOf(app).peekNextStartedActivity();
        CommonEntryViewActivity viewer = started(CommonEntryViewActivity.class);
        String link = "https://news.example/0/1";
        WebView web = viewer.findViewById(R.id.webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Opening the viewer must store one read-history entry and send save_entry_access with the
        // same link. An entry without maps hides the maps button.
        BackendServer server = BackendServer.startForApp();
        waitUntil("the access", () -> server.lastReceived("save_entry_access") != null
                && ArticleEntry.loadReadHistory(app).size() == 1);
        assertEquals(link, ArticleEntry.loadReadHistory(app).get(0).getLink());
        assertEquals(link, server.lastReceived("save_entry_access").get("link").getAsString());
        assertEquals(View.GONE, viewer.findViewById(R.id.maps_btn).getVisibility());

        // The first click stores the entry for later and shows the filled bookmark. A second
        // viewer built from the same intent starts filled, and its click removes the entry and
        // restores the border icon.
        ImageButton later = viewer.findViewById(R.id.read_later_btn);
        later.performClick();
        assertEquals(link, ArticleEntry.loadReadLater(app).get(0).getLink());
        assertEquals(R.drawable.ic_bookmark_blue, shadowOf(later.getDrawable()).getCreatedFromResId());
        CommonEntryViewActivity again = Robolectric.buildActivity(CommonEntryViewActivity.class, open).setup().get();
        later = again.findViewById(R.id.read_later_btn);
        assertEquals(R.drawable.ic_bookmark_blue, shadowOf(later.getDrawable()).getCreatedFromResId());
        later.performClick();
        assertTrue(ArticleEntry.loadReadLater(app).isEmpty());
        assertEquals(R.drawable.ic_bookmark_border_trans46, shadowOf(later.getDrawable()).getCreatedFromResId());

        // The browser button starts a view intent for the link. Share puts the title, a newline
        // and the link as EXTRA_TEXT inside a chooser intent, which shared() reads.
        viewer.findViewById(R.id.op_to_browser_btn).performClick();
        assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
        viewer.findViewById(R.id.share_btn).performClick();
        assertEquals("トップ記事 1\n" + link, shared());
        // With two history entries, back goes one page back instead of finishing; with one page
        // left, the next press finishes the viewer.
        shadowOf(web).pushEntryToHistory(link);
        shadowOf(web).pushEntryToHistory(link + "/more");
        viewer.findViewById(R.id.back_btn).performClick();
        assertEquals(link, web.getOriginalUrl());
        assertFalse(viewer.isFinishing());
        viewer.findViewById(R.id.back_btn).performClick();
        assertTrue(viewer.isFinishing());

        // The lenient JSON gives the entry a maps_id, so the viewer shows the maps button. Its
        // click passes the entry's maps JSON, with id 2, as the maps_data extra.
        CommonEntryViewActivity.start(app, ArticleEntry.fromJsonObject(json("{title:t,link:l,website_name:w,"
                + "img_url:null,maps_id:2,id:2,lat:33.56,lng:133.53,map_type:1}")).toJson());
        viewer = started(CommonEntryViewActivity.class);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.maps_btn).getVisibility());
        viewer.findViewById(R.id.maps_btn).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("maps_data").contains("\"id\":2"));
    }

    @Test
    public void longPressMenuTogglesReadLaterAndOpensOrSharesTheEntry() {
        RecyclerView list = shownList(launch().findViewById(R.id.pager));
        // Row 0 is not an article and ignores long clicks; row 3 holds the second article.
        assertFalse(list.getChildAt(0).performLongClick());
        String link = "https://news.example/0/2";
        // The menu items are read later, open in browser and share. Item 0 toggles, so once the
        // entry is saved its label switches to the remove wording.
        AlertDialog menu = menu(list.getChildAt(3));
        assertEquals("後で読む  ブラウザで開く  共有する...", texts(menu.getListView()));
        shadowOf(menu).clickOnItem(0);
        assertEquals(link, ArticleEntry.loadReadLater(app).get(0).getLink());
        menu = menu(list.getChildAt(3));
        assertTrue(texts(menu.getListView()).startsWith("後で読むから削除  "));
        shadowOf(menu).clickOnItem(0);
        assertTrue(ArticleEntry.loadReadLater(app).isEmpty());
        // menu() waits for a newly shown dialog, so each item click uses a fresh menu.
        shadowOf(menu(list.getChildAt(3))).clickOnItem(1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + link, browser.getAction() + " " + browser.getDataString());
        shadowOf(menu(list.getChildAt(3))).clickOnItem(2);
        assertEquals("トップ記事 2\n" + link, shared());
    }

    @Test
    public void cameraTabReloadsEveryTwoSecondsWhilePlaying() throws Exception {
        // The camera server can't be reached here: the app's Picasso records each request and
        // answers it with a small bitmap.
        List<String> loads = new CopyOnWriteArrayList<>();
        // Replaces Picasso's static singleton by reflection so that the app's image loads go
        // through this instance. It is set back to null at the end of the test.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The request transformer sees each request before it loads and records its URI, so loads
        // counts every frame asked for.
        singleton.set(null, new Picasso.Builder(app).requestTransformer(r -> {
            loads.add(r.uri.toString());
            return r;
        }).addRequestHandler(new RequestHandler() {
            public boolean canHandleRequest(Request r) {
                return true;
            }

            public Result load(Request r, int policy) {
                // A 2x2 bitmap reported as loaded from the network is enough to put a drawable on
                // the camera image view.
                return new Result(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        // The stored order yields the three titles below, with the camera tab at index 2.
        new MainTab(app).saveSortOrder(Arrays.asList(new MainTab(7), new MainTab(20)));
        MainActivity home = launch();
        assertEquals("[トップ, ニュース, 知事室中継]", titles(home.findViewById(R.id.tabs)));
        pager(home).setCurrentItem(2);
        waitUntil("the camera", () -> cam(home) != null && cam(home).getView() != null);
        View view = cam(home).getView();
        TextView status = view.findViewById(R.id.cam_status);
        waitUntil("the first frame", () -> ((android.widget.ImageView) view.findViewById(R.id.cam_img)).getDrawable() != null);
        assertTrue(loads.get(0).startsWith("http://chijicam.pref.kochi.lg.jp/axis-cgi/jpg/image.cgi"));

        // A tap starts playback: the status text changes and the play icon hides. Two 2000 ms
        // advances of the looper clock add two reloads, for three loads in all.
        view.findViewById(R.id.cam_layout).performClick();
        assertEquals("中継中" + View.GONE, status.getText() + "" + view.findViewById(R.id.play_img).getVisibility());
        idle(2000);
        idle(2000);
        assertEquals(3, loads.size());
        // A tap stops playback, and 4 s idle adds no load. Playing again and then pausing the
        // activity must also stop reloading, leaving 3 loads and the play icon visible.
        view.findViewById(R.id.cam_layout).performClick();
        assertEquals("停止中", status.getText().toString());
        idle(4000);
        view.findViewById(R.id.cam_layout).performClick();
        new Instrumentation().callActivityOnPause(home);
        idle(4000);
        assertEquals(3, loads.size());
        assertEquals("停止中" + View.VISIBLE, status.getText() + "" + view.findViewById(R.id.play_img).getVisibility());

        // Each governor button starts a view intent for its page.
        view.findViewById(R.id.governor_room_btn).performClick();
        assertEquals("http://www.pref.kochi.lg.jp/chiji/", shadowOf(app).getNextStartedActivity().getDataString());
        view.findViewById(R.id.governor_task_btn).performClick();
        assertEquals("http://www.pref.kochi.lg.jp/chiji/ugoki/", shadowOf(app).getNextStartedActivity().getDataString());
        singleton.set(null, null);
    }

    @Test
    public void regionTabChainsItsThreeRegionsAndEventTabPutsItsHighlightOnTop() {
        MainActivity home = launch();
        // Index 5 is the region tab (type 60). Its list chains three regions of six rows each,
        // with a label at rows 0, 6 and 12, for 18 in all. Clicking label row 0 opens the list for
        // type 62.
        pager(home).setCurrentItem(5);
        waitUntil("the region list", () -> items(list(home, 60)).size() == 18);
        List<String> region = items(list(home, 60));
        assertEquals(Arrays.asList("中部", "中部: 高知城の紅葉"), region.subList(0, 2));
        assertEquals(Arrays.asList("東部", "東部: 室戸の朝市"), region.subList(6, 8));
        assertEquals(Arrays.asList("西部", "西部: 四万十川の川遊び"), region.subList(12, 14));
        assertEquals("西部: 梼原の建築", region.get(17));
        list(home, 60).getChildAt(0).performClick();
        assertEquals(62, shadowOf(app).getNextStartedActivity().getIntExtra("type_id", 0));

        pager(home).setCurrentItem(2);
        // The event tab (type 2) shows its highlight first, followed by three entries.
        waitUntil("the event list", () -> items(list(home, 2)).size() == 4);
        assertEquals("[特集: 高知の夏祭り, 花火大会の観覧席が決定, 週末のマルシェ情報, 子ども向けワークショップ開催]",
                items(list(home, 2)).toString());
        assertEquals("特集: 高知の夏祭り", texts(list(home, 2).getChildAt(0)));
    }

    @Test
    public void offlineListsAskForNothingOfferAPullAndTheViewerStillKeepsHistory() {
        BackendServer server = BackendServer.startForApp();
        server.clearReceived();
        // A null active network puts the app offline. The list screen must hide progress and keep
        // the refresh layout visible for a pull, and it must send no get_entry_list for type 1.
        // The viewer must still record read history without sending save_entry_access for link l.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EntryListActivity.start(app, 1);
        EntryListActivity screen = started(EntryListActivity.class);
        CommonEntryViewActivity.start(app, entry("l").toJson());
        started(CommonEntryViewActivity.class);
        waitUntil("the history", () -> ArticleEntry.loadReadHistory(app).size() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refresh_layout).getVisibility());
        // requests still in flight from earlier tests (the region tab's chain) may land here, so
        // only this test's type and link count
        assertTrue(server.received("get_entry_list").stream().noneMatch(m -> m.get("type").getAsInt() == 1));
        assertTrue(server.received("save_entry_access").stream().noneMatch(m -> "l".equals(m.get("link").getAsString())));
    }

    @Test
    public void startDataDecidesTheFestivalCellAndRowKinds() {
        // View type 1 builds the weather row, whose description is empty before any start data is
        // applied.
        WeatherHolder before = (WeatherHolder) new EntryAdapter(app, 0).onCreateViewHolder(new FrameLayout(app), 1);
        assertEquals("", before.weatherDescView.getText().toString());
        StartData.applyStartData(app, json("{weather:{'11':{today:{type:'114',word:'曇りのち雨',highest:'21',lowest:14}}},"
                + "hl_data:null,android_last_version:3,yosakoi_cell_enable:false}"));
        assertEquals(3, new StartData(app).getLastVersion());
        assertEquals(1, new EntryAdapter(app, 0).getItemCount());
        assertEquals(0, new EntryAdapter(app, 11).getItemCount());
        WeatherInfo today = new WeatherInfo(app).getDayForecast(11);
        assertEquals("曇りのち雨 21 14", today.getWord() + " " + today.getHighest() + " " + today.getLowest());
        // Weather type 114 maps to the rain-after-cloudy drawable, and type 130 is expected to
        // give no icon.
        assertEquals(R.drawable.img_weather_rain_after_cloudy, shadowOf(today.getIcon(app)).getCreatedFromResId());
        today.setType(130);
        assertNull(today.getIcon(app));

        StartData.applyStartData(app, json("{weather:{},android_last_version:1,yosakoi_cell_enable:true}"));
        EntryAdapter top = new EntryAdapter(app, 0);
        // After enabling the festival cell, type 0 starts with a placeholder and then a read-later
        // row, and type 11 holds one row.
        assertTrue(top.getItems().get(0).isPlaceholder() && top.getItems().get(1).isReadLater());
        assertEquals(1, new EntryAdapter(app, 11).getItemCount());
        ArticleEntry savedHighlight = ArticleEntry.createHighlight("x", 2);
        savedHighlight.setSaved(true);
        ArticleEntry saved = entry("s");
        saved.setSaved(true);
        // The view types, in order, are placeholder 1, an entry with null title and link 2, saved
        // highlight 3, saved entry 4 and plain entry 0, joined as 12340.
        EntryAdapter kinds = new EntryAdapter(app, 2, Arrays.asList(ArticleEntry.createPlaceholder(),
                ArticleEntry.createEntry(null, null), savedHighlight, saved, entry("a")));
        String viewTypes = "";
        for (int i = 0; i < kinds.getItemCount(); i++) {
            viewTypes += kinds.getItemViewType(i);
        }
        assertEquals("12340", viewTypes);
    }

    @Test
    public void serverEntriesCarryMapsAndStoredHighlightsAreFoundByType() {
        // An entry without maps fields gets no SMMaps, and a JSON null img_url reads back as null.
        // With the fields present, maps_id '7' given as a string, type 3, lat and lng are kept,
        // and map_words keeps its JSON array text.
        ArticleEntry plain = ArticleEntry.fromJsonObject(json("{title:t,link:l,website_name:w,img_url:null}"));
        assertNull(plain.getImageUrl());
        assertNull(plain.getMaps());
        SMMaps maps = ArticleEntry.fromJsonObject(json("{title:t,link:l,website_name:w,img_url:'i',"
                + "maps_id:'7',id:2,lat:1.5,lng:2.5,map_type:3,map_words:['x']}")).getMaps();
        assertEquals("7 3 1.5 2.5 [\"x\"]", maps.getId() + " " + maps.getType() + " " + maps.getLat() + " "
                + maps.getLng() + " " + maps.getWords());

        // Highlights are stored as an entry plus a type, and findHighlightById looks them up by
        // that type. Type 2 returns lb, marked saved but not as a highlight, and 0 finds nothing.
        ArticleEntry.saveHighlightData(app, "[{entry:{title:a,link:la,website_name:w,img_url:null},type:4},"
                + "{entry:{title:b,link:lb,website_name:w,img_url:null},type:2}]");
        ArticleEntry found = ArticleEntry.findHighlightById(app, 2);
        assertEquals("lb", found.getLink());
        assertTrue(found.isSaved() && !found.isHighlight());
        assertNull(ArticleEntry.findHighlightById(app, 0));
    }

    /**
     * Builds the next started activity from the intent the app fired; unlike
     * FeatureFlowsTest.open, it does not check the class.
     */
    private <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the text placed inside the chooser intent that sharing started.
     */
    private String shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static ViewPager pager(MainActivity home) {
        return home.findViewById(R.id.pager);
    }

    /**
     * Searches the child fragments of the host tagged main_tab_fragment for one of the given class
     * whose type_id argument matches. It returns null while the host or the page is absent, so
     * wait conditions can poll it.
     */
    private static Fragment page(MainActivity home, Class<?> type, int typeId) {
        Fragment tabs = home.getSupportFragmentManager().findFragmentByTag("main_tab_fragment");
        for (Fragment f : tabs == null ? new ArrayList<Fragment>() : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getArguments().getInt("type_id") == typeId) {
                return f;
            }
        }
        return null;
    }

    /**
     * The camera page is the GovernorCamFragment with type_id 0.
     */
    private static GovernorCamFragment cam(MainActivity home) {
        return (GovernorCamFragment) page(home, GovernorCamFragment.class, 0);
    }

    /**
     * Returns null until the page fragment exists and has a view, so callers can wait on it.
     */
    private static RecyclerView list(MainActivity home, int type) {
        Fragment f = page(home, CommonEntryListFragment.class, type);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Takes the titles of all the adapter's items, not only the rows laid out as children; a null
     * list gives an empty list.
     */
    private static List<String> items(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (ArticleEntry e : list == null ? new ArrayList<ArticleEntry>() : ((EntryAdapter) list.getAdapter()).getItems()) {
            titles.add(e.getTitle());
        }
        return titles;
    }

    /**
     * Joins the tab titles into one bracketed, comma-separated string for a single comparison.
     */
    private static String titles(TabLayout tabs) {
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    /**
     * Collects the offset of each get_entry_list request that BackendServer.startForApp() reports
     * for this type, in the order the server lists them.
     */
    private static List<Integer> offsets(int type) {
        List<Integer> offsets = new ArrayList<>();
        for (JsonObject m : BackendServer.startForApp().received("get_entry_list")) {
            if (m.get("type").getAsInt() == type) {
                offsets.add(m.get("offset").getAsInt());
            }
        }
        return offsets;
    }

    /**
     * A minimal entry whose link and title are both set to the argument.
     */
    private static ArticleEntry entry(String link) {
        ArticleEntry e = new ArticleEntry();
        e.setLink(link);
        e.setTitle(link);
        return e;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, which drives the
     * camera's timed reloads.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // A pull down the refresh layout. The host draws nothing, so the spinner's animation is ended
    // here as a drawn frame would end it.
    private static void pull(ViewGroup layout) throws Exception {
        // All events share one timestamp. The finger moves from y 10 to 610 in 30 moves of 20
        // pixels before lifting.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        // onAnimationEnd is not public on View, so reflection calls it on each child that is not
        // the RecyclerView.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof RecyclerView)) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /**
     * Remembers the latest dialog first, so the wait ends only on a newly shown menu and not on
     * one left over from an earlier long press.
     */
    private static AlertDialog menu(View row) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(row.performLongClick());
        waitUntil("the menu", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
