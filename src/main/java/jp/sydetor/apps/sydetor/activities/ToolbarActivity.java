package jp.sydetor.apps.sydetor.activities;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import jp.sydetor.apps.sydetor.R;

/**
 * A screen under its own toolbar, whose up button closes it.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Sets the layout, which holds the toolbar, and shows the title on it.
     */
    protected void setContentWithToolbar(int layoutId, String title) {
        setContentView(layoutId);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Puts the fragment into the layout's content frame.
     */
    protected void showContent(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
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
