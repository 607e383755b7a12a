/*
 * Runs MainActivity under Robolectric against a local backend from BackendServer, using StartApp
 * helpers to launch, wait and read the texts in a view. One test checks the launcher start: the
 * tab titles, the first rows of the shown list and the colours of the drawer items. Another takes
 * the start first through a missing network and then through a cut backend, and checks that each
 * case shows a retry dialog whose positive button tries again. The last recreates the activity
 * before the start is answered and checks that the new screen gets its list and that only one
 * reload receiver stays registered.
 */
package jp.sydetor.apps.sydetor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.backend.BackendServer;
import jp.sydetor.backend.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsTabsAndFirstRowsFromTheBackend() {
        MainActivity activity = StartApp.launch();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        assertEquals("トップ", tabs.getTabAt(0).getText());
        assertEquals("ニュース", tabs.getTabAt(1).getText());
        assertEquals("よさこい", tabs.getTabAt(7).getText());

        RecyclerView list = StartApp.shownList(activity.findViewById(R.id.pager));
        assertTrue(StartApp.texts(list.getChildAt(0)).contains("晴れ"));
        assertTrue(StartApp.texts(list.getChildAt(1)).contains("よさこい祭り"));
        // The third row's texts read exactly as the first top article followed by its site name.
        assertEquals("トップ記事 1  サンプル新聞", StartApp.texts(list.getChildAt(2)));

        TextView home = activity.findViewById(R.id.text_home);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), home.getCurrentTextColor());
        activity.findViewById(R.id.drawer_menu_settings_btn).performClick();
        // Opening settings replaces the pager, so waiting for the pager to go marks the switch;
        // after it, the home label turns gray.
        StartApp.waitUntil("the settings screen", () -> activity.findViewById(R.id.pager) == null);
        assertEquals(ContextCompat.getColor(activity, R.color.gray_777), home.getCurrentTextColor());
    }

    @Test
    public void aStartWithoutNetworkOrAnswerOffersToTryAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so it can be restored after the offline start.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        AlertDialog offline = retryDialog("ネットワークに接続されていません", null);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is back but the backend is cut, so the retry reaches the second,
        // failed-fetch dialog.
        StartApp.cutBackend();
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing the offline dialog makes the wait require a newer dialog instead of accepting
        // that one, which may still be the latest.
        AlertDialog failed = retryDialog("データを取得できませんでした", offline);

        // With the backend running again, the third try must bring up the home pager and its list.
        BackendServer.startForApp();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitUntil("the home list", () -> activity.findViewById(R.id.pager) != null
                && StartApp.shownList(activity.findViewById(R.id.pager)) != null);
    }

    @Test
    public void aStartRecreatedBeforeItsAnswerStartsOnceInTheNewScreen() throws Exception {
        BackendServer server = BackendServer.startForApp();
        // Clears earlier requests so the count of start calls covers only this test.
        server.clearReceived();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        // Recreating right after setup can happen before the first start has been answered.
        controller.recreate();
        MainActivity activity = controller.get();
        // The original screen and the recreated one each send start, hence two received calls.
        StartApp.waitUntil("two answered starts", () -> server.received("start").size() == 2
                && activity.findViewById(R.id.pager) != null
                && StartApp.shownList(activity.findViewById(R.id.pager)) != null);
        StartApp.settle();
        // Exactly one receiver for the reload broadcast remains, so the destroyed screen no longer
        // holds one and the new screen did not register twice.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(MainActivity.BROADCAST_RELOAD_MAIN_TAB)).count());
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Waits for a showing dialog that differs from before, then checks its message; before is null
     * when no earlier dialog exists.
     */
    private static AlertDialog retryDialog(String message, AlertDialog before) {
        StartApp.waitUntil(message, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
