/*
 * Passes one map point's JSON from the caller to MapsEntryFragment: start stores it under
 * KEY_MAPS_DATA, and onCreate reads it back by the same key.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.MapsEntryFragment;

/**
 * One shop on a map with the articles linked to it.
 */
public class MapsEntryActivity extends ToolbarActivity {

    private static final String KEY_MAPS_DATA = "maps_data";

    public static void start(Context context, String mapsJson) {
        Intent starter = new Intent(context, MapsEntryActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(KEY_MAPS_DATA, mapsJson);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.app_bar_content_layout, "マップ");

        // After recreation the fragment manager restores the fragment; adding a new one would
        // replace it and lose its state.
        if (savedInstanceState == null) {
            showContent(MapsEntryFragment.newInstance(getIntent().getStringExtra(KEY_MAPS_DATA)));
        }
    }
}
