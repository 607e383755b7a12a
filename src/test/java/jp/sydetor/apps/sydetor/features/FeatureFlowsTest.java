/*
 * End-to-end feature tests drive the app under Robolectric from the home screen. A row is clicked,
 * next() takes the activity intent the app started from the shadow application, and open() builds
 * that activity from the same intent so the next step can act on it. Started intents are consumed
 * in the order the app fired them, so an intent left unread makes a later open() compare the wrong
 * class name. Network answers come from BackendServer, and several checks also read what the app
 * sent to it by request name. The flows covered are the weather row, the festival screens with
 * favourites, notification taps, custom tabs, the first-start tutorial, the update dialog and the
 * push-token upload.
 */
package jp.sydetor.apps.sydetor.features;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.support.customtabs.ICustomTabsService;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Proxy;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.*;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;
import jp.sydetor.backend.BackendServer;
import jp.sydetor.backend.StartApp;

import static jp.sydetor.backend.StartApp.texts;
import static jp.sydetor.backend.StartApp.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlowsTest {

    /**
     * The Robolectric application for the current test; its shadow records the started activities,
     * broadcasts and bound services that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Removes and returns the oldest started activity intent not yet consumed, or null when there
     * is none; the tutorial test relies on that null to show that a second start opens nothing.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Asserts that the next started intent targets type, then creates, starts and resumes that
     * activity with the same intent so it sees the extras the app passed. If nothing was started,
     * next() gives null and this fails with a NullPointerException rather than an assertion.
     */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads the URL last handed to the screen's webview, as recorded by the WebView shadow.
     */
    static String page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Which list counts as shown inside the home pager is decided by StartApp.shownList.
     */
    static RecyclerView home(MainActivity main) {
        return StartApp.shownList(main.findViewById(R.id.pager));
    }

    @Test
    public void weatherRowOpensAreaElevenWeatherPage() {
        // The first home row is expected to be the weather row, and its page must be the weather
        // URL for area 11.
        home(StartApp.launch()).getChildAt(0).performClick();
        WeatherMainActivity weather = open(WeatherMainActivity.class);
        assertEquals("天気", weather.getSupportActionBar().getTitle());
        assertEquals(ApiRequests.getWeatherUrl(11), page(weather));
    }

    @Test
    public void festivalCellStoresDataAndOpensTeamsPlacesAndFavourites() {
        MainActivity main = StartApp.launch();
        home(main).getChildAt(1).performClick();
        YosakoiMainActivity top = open(YosakoiMainActivity.class);
        RecyclerView rows = top.findViewById(R.id.recyclerview);
        // The festival rows are waited for until there are exactly three; only then must the
        // server have received get_yosakoi_data.
        waitUntil("festival rows", () -> rows.getChildCount() == 3);
        assertNotNull(BackendServer.startForApp().lastReceived("get_yosakoi_data"));
        assertEquals("チーム一覧", texts(rows.getChildAt(0)));

        rows.getChildAt(0).performClick();
        // In the team list, kana group labels sit at children 0 and 3, with teams between them.
        RecyclerView teams = open(YosakoiListActivity.class).findViewById(R.id.recyclerview);
        assertEquals("あ 行", texts(teams.getChildAt(0)));
        assertEquals("か 行", texts(teams.getChildAt(3)));
        View asahi = teams.getChildAt(1);
        assertEquals("あさひ連", texts(asahi));
        // Tapping the star area stores the team. The icon change is waited for, and the stored
        // list is then read fresh through a new YosakoiTeam built from the context.
        asahi.findViewById(R.id.fav_layout).performClick();
        waitUntil("the filled star", () -> star(teams.getChildAt(1)) == R.drawable.ic_favorite);
        assertEquals(1, new YosakoiTeam(app).loadFavoriteTeams().get(0).getId());
        // A tap on the row body starts a view intent carrying TID 101. The wait only peeks, so
        // next() can still take that intent afterwards.
        teams.getChildAt(1).performClick();
        waitUntil("the team page", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("http://dokoiko.inforyoma.or.jp/smart/team_disp.asp?TID=101", next().getDataString());

        // Row 2 opens the favourites list. The star is then cleared through the teams list opened
        // earlier, and the stored favourites must become empty.
        rows.getChildAt(2).performClick();
        RecyclerView favourites = open(YosakoiListActivity.class).findViewById(R.id.recyclerview);
        assertEquals("あさひ連", texts(favourites.getChildAt(0)));
        teams.getChildAt(1).findViewById(R.id.fav_layout).performClick();
        waitUntil("the empty star", () -> star(teams.getChildAt(1)) == R.drawable.ic_favorite_border);
        assertTrue(new YosakoiTeam(app).loadFavoriteTeams().isEmpty());

        // Row 1 opens the place list. Child 0 is a place line with its counts, and clicking child
        // 1 opens the detail page for place id 2.
        rows.getChildAt(1).performClick();
        RecyclerView places = open(YosakoiListActivity.class).findViewById(R.id.recyclerview);
        assertEquals("中央公園  演舞中: 2  待機中: 3  来ゆう: 1", texts(places.getChildAt(0)));
        places.getChildAt(1).performClick();
        YosakoiWDetailActivity detail = open(YosakoiWDetailActivity.class);
        assertEquals("追手筋", detail.getSupportActionBar().getTitle());
        assertEquals(ApiRequests.getYosakoiPlaceDetailUrl(2), page(detail));
    }

    /**
     * Returns the drawable resource id the row's icon was made from, so the filled and the empty
     * star can be told apart without comparing bitmaps.
     */
    static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the intent a notification tap delivers: the JSON payload plus the id of the
     * notification it should cancel.
     */
    static Intent push(String data, int id) {
        return new Intent(Intent.ACTION_MAIN).putExtra("notification_data", data).putExtra("notification_type_id", id);
    }

    @Test
    public void notificationTapOpensItsTargetAndCancelsTheNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three notifications are posted first so that each tap can be checked to cancel only its
        // own id; after all three taps the manager holds none.
        manager.notify(5, new Notification());
        manager.notify(6, new Notification());
        manager.notify(7, new Notification());
        BackendServer.startForApp();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, push("{\"type\":1}", 5)).setup();
        // Type 1 opens the weather screen, which is waited for by peeking. The queued intents are
        // then cleared so that the next next() sees only the list screen.
        waitUntil("the weather page", () -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().endsWith("WeatherMainActivity");
        });
        assertNull(shadowOf(manager).getNotification(5));
        shadowOf(app).clearNextStartedActivities();

        // newIntent delivers the second tap to the running activity. Type 2 starts
        // EntryListActivity with type_id 1 without any wait.
        main.newIntent(push("{\"type\":2}", 6));
        Intent list = next();
        assertEquals(EntryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("type_id", 0));
        assertNull(shadowOf(manager).getNotification(6));

        // Type 3 with an open_url must start a view intent for that address.
        main.newIntent(push("{\"type\":3,\"open_url\":\"https://news.example/n/3\"}", 7));
        waitUntil("the browser", () -> "https://news.example/n/3".equals(shadowOf(app).peekNextStartedActivity().getDataString()));
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void openSiteBroadcastUsesTheBoundCustomTabsBrowser() {
        // Registers a fake browser: an activity that handles browsable http views, and a service
        // that answers the custom tabs action, so that a custom tabs package can be found.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.browser.tabs", "org.browser.tabs.Browser");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.browser.tabs", "org.browser.tabs.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // Binding to the tabs service returns this binder, whose local interface is a proxy of
        // ICustomTabsService that answers true to each call.
        Binder service = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {ICustomTabsService.class}, (proxy, method, args) -> true);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(tabs, service);

        MainActivity main = StartApp.launch();
        AppUtils.broadcastOpenSite(app, "https://news.example/site");
        // The open-site broadcast is handled by the running home activity, so the tab intent is
        // peeked on main's shadow. The intent must carry the browser package and a session binder
        // extra.
        waitUntil("the custom tab", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tab = next();
        assertEquals("https://news.example/site", tab.getDataString());
        assertEquals("org.browser.tabs", tab.getPackage());
        assertNotNull(tab.getExtras().getBinder("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void tutorialShowsFivePagesOnFirstStartOnly() {
        // A bare MainActivity on first start must open the five-page intro, and the skip button
        // must finish it.
        BackendServer.startForApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        FirstIntroActivity intro = open(FirstIntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(texts(pager).startsWith("インストールしていただき"));
        intro.findViewById(R.id.skip_btn).performClick();
        assertTrue(intro.isFinishing());

        // A second MainActivity start in the same test is expected to start no activity at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(next());
    }

    @Test
    public void updateDialogForNewerVersionOpensStorePage() {
        // Setting the installed version code to 0 is what makes this launch show the update
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        StartApp.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that work queued by the button click runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=jp.sydetor.apps.sydetor", next().getDataString());
    }

    @Test
    public void pushTokenIsSentAfterStart() {
        StartApp.launch();
        BackendServer server = BackendServer.startForApp();
        // The token upload is waited for by its request name. Its token and device_uuid must equal
        // the values the app reads locally.
        waitUntil("save_push_token", () -> server.lastReceived("save_push_token") != null);
        JsonObject sent = server.lastReceived("save_push_token");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("token").getAsString());
        assertEquals(AppUtils.getDeviceUuid(app), sent.get("device_uuid").getAsString());
    }

    @Test
    public void eventCalAreaSettingsOpensThroughStart() {
        // start is called with the application context rather than an activity. open then checks
        // that the intent targets the settings screen and that the built screen does not finish
        // itself.
        EventCalAreaSettingsActivity.start(app);
        AppCompatActivity settings = open(EventCalAreaSettingsActivity.class);
        assertFalse(settings.isFinishing());
    }
}
