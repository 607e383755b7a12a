/*
 * Shows a list of entries for a numeric type id taken from the intent, in portrait, with a toolbar
 * whose up arrow closes the screen. The type picks both the toolbar title and a suffix appended to
 * the screen name sent to analytics; an id that matches no case leaves both empty. The list
 * fragment is created only on first creation and is saved and restored by tag in the same way as
 * the entry viewer.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.CommonEntryListFragment;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;

public class EntryListActivity extends AppCompatActivity {
    private static final String TAG_ENTRY_LIST_FRAGMENT = "common_entry_webview_fragment";
    private static final String KEY_TYPE = "type_id";

    private CommonEntryListFragment mFragment;

    public static void start(Context context, int typeId) {
        Intent starter = new Intent(context, EntryListActivity.class);
        starter.putExtra(KEY_TYPE, typeId);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * The empty default means an unmatched type reports the bare class name to analytics.
     */
    private String mPageType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_content_layout);

        // Locks this screen to portrait, so rotation does not recreate it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing extra gives 0, which matches no case: the title stays empty and the fragment
        // still receives 0.
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        String title = "";
        switch(type) {
            case 1:
                // featured
                title = "おすすめ記事";
                mPageType = "-Recommended";
                break;
            case 61:
                // east region
                title = "東部";
                mPageType = "-RegionEast";
                break;
            case 62:
                // central region
                title = "中部";
                mPageType = "-RegionCentral";
                break;
            case 63:
                // west region
                title = "西部";
                mPageType = "-RegionWest";
                break;
        }
        actionBar.setTitle(title);

        // When recreated, the fragment manager restores the existing fragment, and mFragment comes
        // back through onRestoreInstanceState.
        if(savedInstanceState == null) {
            mFragment = CommonEntryListFragment.newInstance(type);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mFragment, TAG_ENTRY_LIST_FRAGMENT)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ----------------------------------
    // save/restore state
    // ----------------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mFragment != null) {
            getSupportFragmentManager().putFragment(outState, TAG_ENTRY_LIST_FRAGMENT, mFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFragment = (CommonEntryListFragment)getSupportFragmentManager().getFragment(savedInstanceState, TAG_ENTRY_LIST_FRAGMENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The suffix chosen in onCreate is appended here; for example type 61 is reported as
        // "EntryListActivity-RegionEast".
        AnalyticsTracker.sendScreenView(this, this.getClass().getSimpleName() + mPageType);
    }
}
