/*
 * Shows a web view of one place's detail URL; the toolbar title and the place id both come from
 * the extras that startForPlace writes.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.CommonWebViewFragment;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;

/**
 * The detail page of one festival place, titled with its name.
 */
public class YosakoiWDetailActivity extends ToolbarActivity {

    /**
     * These keys pair startForPlace with onCreate; a change must be made in both places.
     */
    private static final String KEY_NAME = "place_name";
    private static final String KEY_PLACE_ID = "place_id";

    public static void startForPlace(Context context, String name, int id) {
        Intent starter = new Intent(context, YosakoiWDetailActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(KEY_NAME, name);
        starter.putExtra(KEY_PLACE_ID, id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing name extra yields a null title.
        setContentWithToolbar(R.layout.app_bar_content_layout, getIntent().getStringExtra(KEY_NAME));

        if (savedInstanceState == null) {
            // A missing id extra falls back to 0, which is still used to build the detail URL.
            showContent(CommonWebViewFragment.newInstance(ApiRequests.getYosakoiPlaceDetailUrl(getIntent().getIntExtra(KEY_PLACE_ID, 0))));
        }
    }
}
