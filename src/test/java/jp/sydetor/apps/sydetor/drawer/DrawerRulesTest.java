/*
 * Checks finer rules of drawer data and screens: the order of read history and its fifty-entry
 * cap, read-later toggling from the viewer, when push settings persist, how event counts become
 * calendar dots, and back with the drawer open. Entries come from the DrawerJobsTest helpers with
 * links numbered n, and links reduces a list to those numbers so that assertions stay compact.
 */
package jp.sydetor.apps.sydetor.drawer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.CommonEntryViewActivity;
import jp.sydetor.apps.sydetor.activities.EventCalMainActivity;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.models.PrefsStorage;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.PushSettings;
import jp.sydetor.backend.BackendServer;
import jp.sydetor.backend.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ArticleEntry entry(int n) {
        return DrawerJobsTest.entry("記事 " + n, "https://news.example/" + n);
    }

    private String links(List<ArticleEntry> entries) {
        StringBuilder links = new StringBuilder();
        for (ArticleEntry e : entries) {
            links.append(e.getLink().substring(21)).append(' ');
        }
        return links.toString().trim();
    }

    /**
     * Opens the viewer for entry n, passed as JSON under entry_data, and presses its read later
     * button.
     */
    private void clickBookmark(int n) {
        Intent intent = new Intent(app, CommonEntryViewActivity.class).putExtra("entry_data", entry(n).toJson());
        DrawerJobsTest.build(CommonEntryViewActivity.class, intent).findViewById(R.id.read_later_btn).performClick();
    }

    @Test
    public void readHistoryMovesARereadLinkToTheFrontAndKeepsTheNewestFifty() {
        List<ArticleEntry> stored = new ArrayList<>();
        // Stores fifty entries newest first, 50 down to 1, directly in preferences under the
        // history key.
        for (int n = 50; n >= 1; n--) {
            stored.add(entry(n));
        }
        new PrefsStorage(app, "Sydetor_Storage").putString("sm_read_history", ArticleEntry.serializeList(stored));
        ArticleEntry.addReadHistory(app, entry(51));
        // Adding 51 puts it in front and drops the oldest, 1, so the fifty kept read 51 50 down to
        // 3 2.
        StartApp.waitUntil("51", () -> links(ArticleEntry.loadReadHistory(app)).startsWith("51 "));
        assertEquals(50, ArticleEntry.loadReadHistory(app).size());
        assertTrue(links(ArticleEntry.loadReadHistory(app)).endsWith(" 3 2"));

        // Rereading 30 moves it to the front without leaving a second copy, so the count stays
        // fifty.
        ArticleEntry.addReadHistory(app, entry(30));
        StartApp.waitUntil("30", () -> links(ArticleEntry.loadReadHistory(app)).startsWith("30 "));
        String history = links(ArticleEntry.loadReadHistory(app));
        assertTrue(history.startsWith("30 51 50 49"));
        assertEquals(50, history.split(" ").length);
        assertFalse(history.contains(" 30 "));
    }

    @Test
    public void viewerBookmarkAddsAtTheFrontAndRemovesOnlyItsOwnLink() {
        BackendServer.startForApp();
        ArticleEntry.addReadLater(app, entry(1));
        ArticleEntry.addReadLater(app, entry(3));
        clickBookmark(2);
        // A new link goes to the front: 2 comes before 3 and 1.
        assertEquals("2 3 1", links(ArticleEntry.loadReadLater(app)));
        // Pressing the button for a link that is already saved removes only that link.
        clickBookmark(3);
        assertEquals("2 1", links(ArticleEntry.loadReadLater(app)));
        clickBookmark(2);
        assertEquals("1", links(ArticleEntry.loadReadLater(app)));
    }

    @Test
    public void pushSettingsStayOnUntilAStoredInstanceSaves() {
        // A PushSettings built without a Context saves nothing that a Context-built one reads, so
        // the latter still reports every flag on.
        PushSettings loose = new PushSettings();
        loose.setWeatherEnabled(false);
        loose.save();
        PushSettings settings = new PushSettings(app);
        assertTrue(settings.isWeatherEnabled() && settings.isEntryRecommendedEnabled() && settings.isSydetorNoticeEnabled());
    }

    @Test
    public void calendarDotsFollowTheRoundedThirdAndWithoutCountsTheCalendarStillShows() throws Exception {
        // With the backend cut, the calendar still shows, and a toast reports the failed count
        // fetch.
        StartApp.cutBackend();
        EventCalMainActivity failed = DrawerJobsTest.build(EventCalMainActivity.class, null);
        StartApp.waitUntil("the calendar", () -> failed.findViewById(R.id.main_layout).isShown());
        assertEquals("イベント情報を取得できませんでした", ShadowToast.getTextOfLatestToast());

        BackendServer.startForApp().clearReceived();
        // Offline, no count request is sent and the progress view is gone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventCalMainActivity activity = DrawerJobsTest.build(EventCalMainActivity.class, null);
        StartApp.waitUntil("a while", () -> true);
        assertNull(BackendServer.startForApp().lastReceived("get_count_event_cal"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // Counts for the 10th to the 16th are paired with the expected colour indices of their
        // dots: 1 gives none, 2 gives 5, 14 gives 1 2 3, and -9 gives the same as 14.
        int[] counts = {1, 2, 5, 8, 11, 14, -9};
        String[] shades = {"", "5", "45", "34", "234", "123", "123"};
        JsonObject json = new JsonObject();
        for (int i = 0; i < counts.length; i++) {
            json.addProperty("2030-01-1" + i, counts[i]);
        }
        // A key in slash form yields no dots, as the check on the 20th shows.
        json.addProperty("2030/01/20", 9);
        // setCalView is private, so reflection feeds it the counts directly, without the backend.
        Method setCalView = EventCalMainActivity.class.getDeclaredMethod("setCalView", JsonObject.class);
        setCalView.setAccessible(true);
        setCalView.invoke(activity, json);

        int[] colours = {R.color.event_cal_cell_count_val1, R.color.event_cal_cell_count_val2,
                R.color.event_cal_cell_count_val3, R.color.event_cal_cell_count_val4, R.color.event_cal_cell_count_val5};
        CompactCalendarView calendar = activity.findViewById(R.id.calendar);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        for (int i = 0; i < counts.length; i++) {
            StringBuilder shade = new StringBuilder();
            // Each dot's colour is matched to its position among the five shades, 1 to 5, so that
            // 11 builds the string 234.
            for (Event event : calendar.getEvents(format.parse("2030-01-1" + i))) {
                for (int c = 0; c < colours.length; c++) {
                    if (ContextCompat.getColor(app, colours[c]) == event.getColor()) {
                        shade.append(c + 1);
                    }
                }
            }
            assertEquals("count " + counts[i], shades[i], shade.toString());
        }
        assertTrue(calendar.getEvents(format.parse("2030-01-20")).isEmpty());
        // The layout stays visible after the update.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesTheDrawer() {
        MainActivity activity = StartApp.launch();
        DrawerJobsTest.open(activity, R.id.drawer_menu_settings_btn, "app_settings_fragment");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation over the settings screen.
        drawer.openDrawer(Gravity.START, false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.waitUntil("drawer closed", () -> {
            // computeScroll moves the drawer's closing along, so its visibility can change while
            // the wait polls.
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.START);
        });
        // Back only closed the drawer; the settings fragment is still there.
        assertNotNull(DrawerJobsTest.fragment(activity, "app_settings_fragment"));
    }
}
