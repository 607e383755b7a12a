package jp.sydetor.backend;

/*
 * The start command's runner (not a test of the suite): starts the app as the launcher does,
 * under Robolectric (the Android host here), against the backend stand-in, and prints what the
 * home screen shows. Run: mvn -B -q test -Dtest=StartApp
 */

import android.content.Intent;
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

import java.time.Duration;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.startForApp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        RecyclerView list = null;
        for (int i = 0; i < 500 && (list == null || list.getChildCount() < 3); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            View pager = activity.findViewById(R.id.pager);
            list = pager == null ? null : findList(pager);
        }
        if (list == null) {
            throw new IllegalStateException("the home screen did not appear");
        }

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

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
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
