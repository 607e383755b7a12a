package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.MapsEntryFragment;

/**
 * One shop on a map with the articles linked to it.
 */
public class MapsEntryActivity extends AppCompatActivity {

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
        setContentView(R.layout.app_bar_content_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("マップ");

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, MapsEntryFragment.newInstance(getIntent().getStringExtra(KEY_MAPS_DATA)))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
