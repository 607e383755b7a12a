/*
 * Opens a toolbar screen showing a web view of the weather URL from ApiRequests.getWeatherUrl for
 * a fixed area.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.CommonWebViewFragment;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;

/**
 * The weather page for the area the home weather row shows (11).
 */
public class WeatherMainActivity extends ToolbarActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, WeatherMainActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.app_bar_content_layout, "天気");

        // Only on first creation, so a restored fragment is kept.
        if (savedInstanceState == null) {
            // The area is fixed here rather than read from the intent, so every caller gets the
            // same page.
            showContent(CommonWebViewFragment.newInstance(ApiRequests.getWeatherUrl(11)));
        }
    }
}
