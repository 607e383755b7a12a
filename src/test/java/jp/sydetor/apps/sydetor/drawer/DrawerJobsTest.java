/*
 * Drives the drawer items of MainActivity and the screens they lead to under Robolectric, with the
 * local backend and StartApp waits. Helpers click a drawer button and wait for its fragment to
 * resume, wait for a list to show a given number of rows, build activities from captured intents,
 * and read the URL last loaded into a WebView. Started activities are not launched on their own;
 * the tests read their intents from the application's queue of started intents, which drain
 * empties so that each check sees only what its own click started. The tests cover content
 * switching and back, read-later and history order, feedback sending, settings rows, and the event
 * calendar and day view.
 */
package jp.sydetor.apps.sydetor.drawer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.CommonEntryViewActivity;
import jp.sydetor.apps.sydetor.activities.EventCalDayViewActivity;
import jp.sydetor.apps.sydetor.activities.EventCalMainActivity;
import jp.sydetor.apps.sydetor.activities.FirstIntroActivity;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.activities.OssLicenseActivity;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.PushSettings;
import jp.sydetor.backend.BackendServer;
import jp.sydetor.backend.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes one intent from the queue of started activities, or null when the queue is empty.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Empties the queue so the next call to next returns only an intent started after this point.
     */
    private void drain() {
        while (next() != null) {
        }
    }

    /**
     * Returns null until a fragment with this tag has been added.
     */
    static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits until the tagged fragment exists and is resumed, because the switch has not finished
     * by the time the click returns.
     */
    static void open(MainActivity activity, int button, String tag) {
        activity.findViewById(button).performClick();
        StartApp.waitUntil(tag, () -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
    }

    private static int colour(MainActivity activity, int text) {
        return ((TextView) activity.findViewById(text)).getCurrentTextColor();
    }

    /**
     * Waits until the list inside main_content has exactly rows children, then looks the list up
     * again and returns it.
     */
    private static RecyclerView list(MainActivity activity, int rows) {
        StartApp.waitUntil(rows + " rows", () -> {
            RecyclerView list = StartApp.shownList(activity.findViewById(R.id.main_content));
            return list != null && list.getChildCount() == rows;
        });
        return StartApp.shownList(activity.findViewById(R.id.main_content));
    }

    /**
     * Scrolls first because only a laid-out position has a view holder; an off-screen row would
     * otherwise give null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        StartApp.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Creates, starts and resumes an activity for the intent, so an intent taken from next can be
     * opened and inspected directly.
     */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Every test entry carries the same site name, which follows the title in the texts of a list
     * row.
     */
    static ArticleEntry entry(String title, String link) {
        ArticleEntry entry = new ArticleEntry();
        entry.setTitle(title);
        entry.setLink(link);
        entry.setWebsiteName("サンプル新聞");
        return entry;
    }

    @Test
    public void drawerItemsReplaceContentColourTheItemAndBackReturnsHome() {
        MainActivity activity = StartApp.launch();
        int active = ContextCompat.getColor(activity, R.color.colorPrimary);
        int inactive = ContextCompat.getColor(activity, R.color.gray_777);
        // Each pair holds a drawer button and its label, matched by index with the fragment tags
        // below.
        int[][] items = {
                {R.id.drawer_menu_read_later_btn, R.id.text_read_later},
                {R.id.drawer_menu_read_history_btn, R.id.text_history},
                {R.id.drawer_menu_feedback_btn, R.id.text_feedback},
                {R.id.drawer_menu_settings_btn, R.id.text_settings}};
        String[] tags = {"read_later_fragment", "read_history_fragment", "feedback_fragment", "app_settings_fragment"};
        // Holds the label that was active before each click, starting from home, so the test can
        // check it turned inactive.
        int previousText = R.id.text_home;
        for (int i = 0; i < items.length; i++) {
            open(activity, items[i][0], tags[i]);
            // Exactly one fragment sits in main_content after each switch, so a new item replaces
            // the old one rather than stacking on it.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getId() == R.id.main_content).count());
            assertEquals(active, colour(activity, items[i][1]));
            assertEquals(inactive, colour(activity, previousText));
            previousText = items[i][1];
        }

        drain();
        // The event calendar item starts its own activity instead of swapping fragments, so the
        // settings fragment stays in place.
        activity.findViewById(R.id.drawer_menu_eventcal_btn).performClick();
        assertEquals(EventCalMainActivity.class.getName(), next().getComponent().getClassName());
        assertNotNull(fragment(activity, "app_settings_fragment"));

        // Back from a drawer screen returns home: the pager reappears, the settings fragment is
        // removed, one fragment remains and the label colours swap back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.waitUntil("home again", () -> activity.findViewById(R.id.pager) != null);
        assertNull(fragment(activity, "app_settings_fragment"));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(active, colour(activity, R.id.text_home));
        assertEquals(inactive, colour(activity, R.id.text_settings));
    }

    @Test
    public void readLaterListsNewestFirstAndDropsWhatTheViewerRemoved() {
        // The entries are added before launch, oldest first, so the second one must show on top.
        ArticleEntry.addReadLater(app, entry("古い記事", "https://news.example/a"));
        ArticleEntry.addReadLater(app, entry("新しい記事", "https://news.example/b"));
        BackendServer.startForApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        StartApp.waitUntil("home", () -> activity.findViewById(R.id.drawer_menu_read_later_btn) != null);
        open(activity, R.id.drawer_menu_read_later_btn, "read_later_fragment");
        RecyclerView list = list(activity, 2);
        assertEquals("新しい記事  サンプル新聞", StartApp.texts(list.getChildAt(0)));
        assertEquals("古い記事  サンプル新聞", StartApp.texts(list.getChildAt(1)));

        drain();
        // Clicking the top row starts the viewer; home is paused and stopped around it, as a real
        // switch of screens would do.
        list.getChildAt(0).performClick();
        controller.pause().stop();
        // The viewer built from that intent has its read later button pressed, which takes the
        // already saved entry out of read later.
        build(CommonEntryViewActivity.class, next()).findViewById(R.id.read_later_btn).performClick();
        controller.restart().resume();
        // Back on home, clicking the old row starts nothing because its entry is gone, and the
        // list then reloads with one row.
        list.getChildAt(0).performClick();
        assertNull(next());
        list = list(activity, 1);
        assertEquals("古い記事  サンプル新聞", StartApp.texts(list.getChildAt(0)));
    }

    @Test
    public void readHistoryListsNewestFirst() {
        ArticleEntry.addReadHistory(app, entry("先に読んだ記事", "https://news.example/a"));
        // Each add is awaited before the next, so the stored order of the two entries is certain.
        StartApp.waitUntil("first", () -> ArticleEntry.loadReadHistory(app).size() == 1);
        ArticleEntry.addReadHistory(app, entry("後で読んだ記事", "https://news.example/b"));
        StartApp.waitUntil("second", () -> ArticleEntry.loadReadHistory(app).size() == 2);
        MainActivity activity = StartApp.launch();
        open(activity, R.id.drawer_menu_read_history_btn, "read_history_fragment");
        RecyclerView list = list(activity, 2);
        assertEquals("後で読んだ記事  サンプル新聞", StartApp.texts(list.getChildAt(0)));
        assertEquals("先に読んだ記事  サンプル新聞", StartApp.texts(list.getChildAt(1)));
    }

    @Test
    public void feedbackSendsTheTypedTextOnlineOnlyAndKeepsItWhenSendingFails() throws Exception {
        MainActivity activity = StartApp.launch();
        open(activity, R.id.drawer_menu_feedback_btn, "feedback_fragment");
        View form = fragment(activity, "feedback_fragment").getView();
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        StartApp.waitUntil("send item", () -> toolbar.getMenu().findItem(R.id.action_fb_send) != null);
        MenuItem send = toolbar.getMenu().findItem(R.id.action_fb_send);
        EditText input = form.findViewById(R.id.feedback_input);
        input.setText("地図を大きくしてほしい");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, sending must leave the form as it is, with the input still
        // visible.
        shadowOf(cm).setActiveNetworkInfo(null);
        toolbar.getMenu().performIdentifierAction(R.id.action_fb_send, 0);
        // The condition holds at once, so this only passes through StartApp's waiting step before
        // the check.
        StartApp.waitUntil("a while", () -> true);
        assertEquals(View.VISIBLE, input.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The network is back but the backend is cut, so the send fails: the input returns, the
        // progress hides and a toast reports the failure.
        StartApp.cutBackend();
        toolbar.getMenu().performIdentifierAction(R.id.action_fb_send, 0);
        StartApp.waitUntil("the failed send", () -> input.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.progress).getVisibility());
        assertEquals("送信できませんでした", ShadowToast.getTextOfLatestToast());
        BackendServer.startForApp();

        toolbar.getMenu().performIdentifierAction(R.id.action_fb_send, 0);
        StartApp.waitUntil("sent", () -> form.findViewById(R.id.sent_text).getVisibility() == View.VISIBLE);
        // Calling startForApp again gives access to the server, so its received requests can be
        // read.
        BackendServer server = BackendServer.startForApp();
        // Only one save_feedback arrived: the offline try never sent, and the try against the cut
        // backend did not reach the server.
        assertEquals(1, server.received("save_feedback").size());
        assertEquals("地図を大きくしてほしい", server.lastReceived("save_feedback").get("content").getAsString());
        // After a successful send the input hides and the send item disappears.
        assertEquals(View.GONE, input.getVisibility());
        assertFalse(send.isVisible());
    }

    @Test
    public void settingsRowsStoreSendAndOpenTheirPages() {
        // Weather is stored off before launch, to check that the switch reads the stored settings.
        PushSettings stored = new PushSettings(app);
        stored.setWeatherEnabled(false);
        stored.save();
        MainActivity activity = StartApp.launch();
        open(activity, R.id.drawer_menu_settings_btn, "app_settings_fragment");
        RecyclerView list = StartApp.shownList(activity.findViewById(R.id.main_content));
        // Row 1 reflects the stored weather flag, while rows 2 and 3 keep their default on state.
        assertFalse(((Switch) row(list, 1).findViewById(R.id.right_switch)).isChecked());
        assertTrue(((Switch) row(list, 3).findViewById(R.id.right_switch)).isChecked());
        Switch recommended = row(list, 2).findViewById(R.id.right_switch);
        assertTrue(recommended.isChecked());
        // Toggling the recommended switch saves at once and sends all three flags to the backend
        // as one JSON string.
        recommended.performClick();
        assertFalse(new PushSettings(app).isEntryRecommendedEnabled());
        BackendServer server = BackendServer.startForApp();
        StartApp.waitUntil("push settings sent", () -> server.lastReceived("save_push_receive") != null);
        assertEquals("{\"weather\":false,\"entry_recommended\":false,\"sydetor_notice\":true}",
                server.lastReceived("save_push_receive").get("push_receive").getAsString());

        drain();
        // Row 5 opens the intro again, now with a close label on its skip button.
        row(list, 5).performClick();
        FirstIntroActivity intro = build(FirstIntroActivity.class, next());
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("閉じる", ((TextView) intro.findViewById(R.id.skip_btn)).getText().toString());

        // Rows 6 to 8 open these addresses in an outside viewer, in this order.
        String[] sites = {"http://blog.app.example", "http://app.example/terms", "http://app.example/privacy"};
        for (int i = 0; i < sites.length; i++) {
            row(list, 6 + i).performClick();
            // Idling the main looper lets the click's posted work start the intent before next
            // reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(sites[i], view.getDataString());
        }

        // Row 11 shares the app through a chooser whose inner intent has text ending in the site
        // address.
        row(list, 11).performClick();
        Intent chooser = next();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://app.example"));
        row(list, 12).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=jp.sydetor.apps.sydetor", next().getDataString());
        row(list, 13).performClick();
        // Row 13 opens the license screen, whose WebView loads the backend's license page.
        assertEquals("https://main-backend.example/api/external/oss-android", loaded(build(OssLicenseActivity.class, next())));
    }

    @Test
    public void eventCalendarShowsCountDotsFollowsScrollingAndOpensTheTappedDay() throws Exception {
        BackendServer.startForApp().clearReceived();
        EventCalMainActivity activity = build(EventCalMainActivity.class, null);
        // The count request goes out when the calendar opens.
        StartApp.waitUntil("calendar", () -> activity.findViewById(R.id.main_layout).isShown());
        assertNotNull(BackendServer.startForApp().lastReceived("get_count_event_cal"));
        CompactCalendarView calendar = activity.findViewById(R.id.calendar);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        LocalDate today = LocalDate.now();
        // Today and the next two days carry 2, 1 and 3 dot events, built from the counts the
        // backend returns.
        int[] dots = {2, 1, 3};
        for (int offset = 0; offset < 3; offset++) {
            Date day = format.parse(today.plusDays(offset).toString());
            assertEquals(dots[offset], calendar.getEvents(day).size());
        }
        // The year and month labels share a parent, whose texts together form the header line.
        View header = (View) activity.findViewById(R.id.cal_year).getParent();
        assertEquals(today.getYear() + "年  " + today.getMonthValue() + "月", StartApp.texts(header));

        drain();
        // A tap at the calendar's centre lands on a day of the shown month, so only the yyyy-MM-
        // prefix of the day string is checked.
        float x = calendar.getWidth() / 2f;
        float y = calendar.getHeight() / 2f;
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent dayView = next();
        assertEquals(EventCalDayViewActivity.class.getName(), dayView.getComponent().getClassName());
        assertTrue(dayView.getStringExtra("cal_day_string").startsWith(today.toString().substring(0, 8)));

        // Scrolling to the next month updates the header to match.
        calendar.showNextMonth();
        today = today.plusMonths(1);
        assertEquals(today.getYear() + "年  " + today.getMonthValue() + "月", StartApp.texts(header));
    }

    @Test
    public void dayViewListsTheDaysEventsAndOpensThemInTheViewer() {
        BackendServer.startForApp().clearReceived();
        String today = LocalDate.now().toString();
        // start puts a day view intent carrying the date into the queue, and the test then builds
        // the activity from that intent.
        EventCalDayViewActivity.start(app, null, today);
        EventCalDayViewActivity activity = build(EventCalDayViewActivity.class, next());
        assertEquals(today, activity.getSupportActionBar().getTitle());
        assertEquals("高知県内", activity.getSupportActionBar().getSubtitle());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        StartApp.waitUntil("events", () -> list.getChildCount() == 2);
        // The day request carries the date in the same yyyy-MM-dd form that was given to start.
        assertEquals(today, BackendServer.startForApp().lastReceived("get_cal_day_event_list").get("day").getAsString());
        assertEquals("中央公園で朝市  サンプル新聞", StartApp.texts(list.getChildAt(0)));
        assertEquals("夕方のジャズライブ  サンプルタウン誌", StartApp.texts(list.getChildAt(1)));

        list.getChildAt(1).performClick();
        // The second row opens the viewer on that row's own link.
        assertEquals("https://news.example/events/0/2", loaded(build(CommonEntryViewActivity.class, next())));
    }
}
