package jp.sydetor.apps.sydetor;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.backend.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals("トップ記事 1  サンプル新聞", StartApp.texts(list.getChildAt(2)));

        TextView home = activity.findViewById(R.id.text_home);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), home.getCurrentTextColor());
        activity.findViewById(R.id.drawer_menu_settings_btn).performClick();
        StartApp.waitUntil("the settings screen", () -> activity.findViewById(R.id.pager) == null);
        assertEquals(ContextCompat.getColor(activity, R.color.gray_777), home.getCurrentTextColor());
    }
}
