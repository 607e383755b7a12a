/*
 * Shows one article entry, received as a JSON string extra, inside a web view fragment, with a row
 * of buttons for back, open in browser, share, read-later bookmark and maps. onCreate parses the
 * entry, checks whether its link is already in the stored read-later list to pick the bookmark
 * icon, attaches the fragment only on first creation, records read history and, when online, posts
 * an access log. The back button and the hardware back key both step back through the web view's
 * history first and close the screen only when there is none left. The fragment reference is put
 * into the saved-state bundle and read back under the same tag, so back handling still reaches the
 * web view after the activity is recreated.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.CommonWebViewFragment;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.sydetor.SMMaps;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;

import okhttp3.Response;

public class CommonEntryViewActivity extends AppCompatActivity {
    private static final String TAG_WEBVIEW_FRAGMENT = "common_entry_webview_fragment";

    private static final String KEY_URL = "webview_url";
    private static final String KEY_DATA = "entry_data";

    private Context mContext;
    private CommonWebViewFragment mFragment;
    private ArticleEntry mEntry;
    private List<ArticleEntry> mReadLater;
    private boolean isReadLater;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such as
     * the application context, which Android requires to carry this flag.
     */
    public static void start(Context context, String entryDataJsonString) {
        Intent starter = new Intent(context, CommonEntryViewActivity.class);
        starter.putExtra(KEY_DATA, entryDataJsonString);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_view);
        // The application context is used for storage, drawables and tracking, so none of these
        // calls holds on to the activity.
        mContext = getApplicationContext();

        String jsonStr = getIntent().getStringExtra(KEY_DATA);
        mEntry = ArticleEntry.fromJson(jsonStr);

        // The read-later list is loaded once here, and isReadLater then drives both the bookmark
        // icon and which branch the toggle takes in the click handler.
        mReadLater = ArticleEntry.loadReadLater(mContext);
        isReadLater = mEntry.containsLink(mReadLater);

        // On recreation the fragment manager re-adds the old fragment itself, so a new one is made
        // only on first creation; in that case mFragment is set later by onRestoreInstanceState.
        if(savedInstanceState == null) {
            mFragment = CommonWebViewFragment.newInstance(mEntry.getLink());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mFragment, TAG_WEBVIEW_FRAGMENT)
                    .commitAllowingStateLoss();
        }

        // load menu icon resource
        ImageButton backBtn = findViewById(R.id.back_btn);
        ImageButton opToBrowser = findViewById(R.id.op_to_browser_btn);
        ImageButton shareBtn = findViewById(R.id.share_btn);
        ImageButton mapsBtn = findViewById(R.id.maps_btn);
        // Hidden by default and shown only when the entry carries maps data, so the maps click
        // case never sees a null SMMaps.
        mapsBtn.setVisibility(View.GONE);
        ImageButton readLater = findViewById(R.id.read_later_btn);
        readLater.setImageDrawable(
                ContextCompat.getDrawable(mContext, isReadLater ?
                        R.drawable.ic_bookmark_blue : R.drawable.ic_bookmark_border_trans46));

        // menu listener
        backBtn.setOnClickListener(optionOnClick);
        opToBrowser.setOnClickListener(optionOnClick);
        shareBtn.setOnClickListener(optionOnClick);
        readLater.setOnClickListener(optionOnClick);
        mapsBtn.setOnClickListener(optionOnClick);

        if(mEntry.getMaps() != null) {
            mapsBtn.setVisibility(View.VISIBLE);
        }

        // Called every time onCreate runs, before the access log is sent.
        ArticleEntry.addReadHistory(this, mEntry);

        saveAccess();
    }

    /**
     * One listener serves all five buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener optionOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.back_btn:
                    // With web history the break inside the if keeps finish() from running;
                    // finish() is reached only when mFragment is null or has nothing to go back
                    // to.
                    if(mFragment != null && mFragment.canGoBack()) {
                        WebView webView = mFragment.getWebView();
                        webView.goBack();
                        break;
                    }
                    finish();
                    break;

                case R.id.op_to_browser_btn:
                    AnalyticsTracker.sendEvent(mContext, "open_to_browser", "selected", "CommonEntryViewActivity");
                    AppUtils.openUrl(mContext, mEntry.getLink());
                    break;

                case R.id.share_btn:
                    AnalyticsTracker.sendEvent(mContext, "share", "selected", "CommonEntryViewActivity");
                    AppUtils.shareItem(CommonEntryViewActivity.this, mEntry);
                    break;

                case R.id.read_later_btn:
                    ImageButton readLater = (ImageButton)v;
                    // Each tap flips the flag, swaps the icon and updates storage, so icon, flag
                    // and stored list stay in step.
                    if(isReadLater) {
                        AnalyticsTracker.sendEvent(mContext, "delete_read_later", "selected", "CommonEntryViewActivity");
                        // removing Read-Later
                        isReadLater = false;
                        readLater.setImageDrawable(
                                ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_border_trans46));
                        ArticleEntry.removeReadLater(mContext, mEntry);

                    } else {
                        AnalyticsTracker.sendEvent(mContext, "save_read_later", "selected", "CommonEntryViewActivity");
                        // adding Read-Later
                        isReadLater = true;
                        readLater.setImageDrawable(
                                ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_blue));
                        ArticleEntry.addReadLater(mContext, mEntry);
                    }
                    // Reloaded after either branch so mReadLater matches what was just written.
                    mReadLater = ArticleEntry.loadReadLater(mContext);
                    break;

                case R.id.maps_btn:
                    AnalyticsTracker.sendEvent(mContext, "entry_maps", "selected", "CommonEntryViewActivity");
                    // Non-null here because the button is visible only when getMaps() returned a
                    // value in onCreate.
                    SMMaps maps = mEntry.getMaps();
                    MapsEntryActivity.start(mContext, maps.toJson());
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: web history is consumed first, and only when there is none does
        // the key fall through to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && mFragment != null && mFragment.canGoBack()) {
            WebView webView = mFragment.getWebView();
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // save access log
    private void saveAccess() {
        // No request is made while offline; both callbacks are empty, so the outcome of the log
        // call is ignored.
        if(!AppUtils.isNetworkConnected(mContext)) {
            return;
        }
        ApiRequests.saveEntryAccess(mContext, mEntry.getLink(), new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String responseString) { }
            @Override
            public void onFailure(Response response, Throwable cause) { }
        });
    }

    // ----------------------------------
    // save/restore state
    // ----------------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same tag that onRestoreInstanceState reads, so the reference can be
        // recovered after recreation.
        if(mFragment != null) {
            getSupportFragmentManager().putFragment(outState, TAG_WEBVIEW_FRAGMENT, mFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFragment = (CommonWebViewFragment)getSupportFragmentManager().getFragment(savedInstanceState, TAG_WEBVIEW_FRAGMENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported each time the screen becomes visible, not only when it is created.
        AnalyticsTracker.sendScreenView(this, this.getClass().getSimpleName());
    }
}
