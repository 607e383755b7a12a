package jp.sydetor.backend;

/*
 * The start command's runner (not a test of the suite): starts the app as the launcher does,
 * under Robolectric (the Android host here), against the backend stand-in, and prints what the
 * home screen shows. Run: mvn -B -q test -Dtest=StartApp
 * Its static helpers (launch, cutBackend, waitUntil, settle, shownList, texts) serve the tests as well.
 */

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.models.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = launch();
        RecyclerView list = shownList(activity.findViewById(R.id.pager));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + titles);
        for (int i = 0; i < list.getChildCount() && i < 8; i++) {
            System.out.println("Row " + (i + 1) + ": " + texts(list.getChildAt(i)));
        }
    }

    /**
     * Starts the backend stand-in and MainActivity as the launcher does, and waits until the home
     * list shows rows.
     */
    public static MainActivity launch() {
        BackendServer.startForApp().clearReceived();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitUntil("the home list", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                View pager = activity.findViewById(R.id.pager);
                RecyclerView list = pager == null ? null : shownList(pager);
                return list != null && list.getChildCount() >= 3;
            }
        });
        return activity;
    }

    /**
     * Points the app's posts at a closed port on this machine, so each one fails until
     * BackendServer.startForApp() points them back.
     */
    public static void cutBackend() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ApiClient.BASE_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, while the network and Rx
     * threads post their results to it.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Runs the main looper for half a second of real time, for answers that change nothing on
     * screen.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The first RecyclerView on screen under the view, or null. A pager's neighbouring pages lie
     * off the screen, so their lists don't count.
     */
    public static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = shownList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the view's TextViews, in order, joined by two spaces.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    line.append(line.length() == 0 ? "" : "  ").append(text);
                }
            }
        }
        return line.toString();
    }
}
