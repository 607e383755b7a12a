/*
 * Shows a swipeable intro made of IntroFragment pages with a dot indicator and a button that
 * closes the screen. The launch extra isFirstStart decides whether the first page is included: 5
 * pages on first start, otherwise 4 pages that begin at page index 1.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.IntroFragment;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;

import me.relex.circleindicator.CircleIndicator;

public class FirstIntroActivity extends AppCompatActivity {

    private static final String KEY_IS_FIRST_START = "is_first_start";

    private Context mContext;
    private ViewPager mPager;
    private TextView mSkipBtn;
    private boolean isFirstStart;

    public static void start(Context context, boolean isFirstStart) {
        Intent intent = new Intent(context, FirstIntroActivity.class);
        intent.putExtra(KEY_IS_FIRST_START, isFirstStart);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_intro);
        // A missing extra counts as false, so the shorter four-page set is shown.
        isFirstStart = this.getIntent().getBooleanExtra(KEY_IS_FIRST_START, false);
        mPager = findViewById(R.id.pager);
        // The adapter reads isFirstStart for its count and page indices, so the flag must be set
        // first.
        mPageAdapter = new IntroTabPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPageAdapter);

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        mSkipBtn = findViewById(R.id.skip_btn);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same button either skips the intro or, outside the first start, is labelled "閉じる"
        // (close); either way it just finishes.
        if (!isFirstStart) mSkipBtn.setText("閉じる");
    }

    public class IntroTabPagerAdapter extends FragmentStatePagerAdapter {
        public IntroTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // 初回起動以外は画面数を一つ少なくする
            return isFirstStart ? 5 : 4;
        }

        @Override
        public Fragment getItem(int p) {
            // Shifts indices so pager positions 0..3 map to pages 1..4, leaving out page 0.
            if (!isFirstStart) p += 1;
            return IntroFragment.newInstance(p);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the adapter's data set
            // changes.
            return POSITION_NONE;
        }
    }

    /**
     * It is declared after the inner class but assigned in onCreate before the pager uses it.
     */
    private IntroTabPagerAdapter mPageAdapter;

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.sendScreenView(this, getClass().getSimpleName());
    }

}
